/*
 * Shows one picture in full screen, requested through Networking.picPost with this activity's
 * handler as the reply target. The handler scales the returned bitmap to fit the screen and stores
 * it in resultBitmap, which the rotate button then reuses. The touch listener drags and
 * pinch-zooms the image by building a Matrix for the ImageView, and the shared mode field records
 * whether a drag or a zoom is in progress. onResume and onPause report to StatService.
 */
package com.belvivia.homework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.Networking;
import com.tencent.stat.StatService;

/**
 * 显示图片
 */
public class PicMagnify extends Activity {

	private ImageView imageView;
	private Button btReturn, btRotating;
	/**
	 * Fitted bitmap. It stays null until the handler receives a picture, and until then rotate
	 * clicks do nothing.
	 */
	private Bitmap resultBitmap;
	private float width, height;
	// 触摸模式：0 无，1 拖动，2 缩放
	private int mode = 0;

	// 定义两点间的距离
	private float startJuLi;
	// 定义中点
	private PointF pointMid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_magnify);
		imageView = (ImageView) findViewById(R.id.imageView_picMagnify);
		btReturn = (Button) findViewById(R.id.button_picMagnify);
		btRotating = (Button) findViewById(R.id.button_picMagnify_rotating);

		// The fit box is the full display width and 90% of its height, for example 1280 high gives
		// 1152.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = (float) (getWindowManager().getDefaultDisplay().getHeight() * 0.9);

		Intent intent = getIntent();
		// The picture path comes from the "path" extra when an id is passed, otherwise from
		// "picPath".
		int id = intent.getIntExtra("id", -1);
		if (id != -1) {
			String path = intent.getStringExtra("path");
			Networking.picPost(path, handler, Constant.CODE_HOMEWORK_QUESTION_HEAD_QUESTION_PIC);
		} else if (id == -1) {
			String path = intent.getStringExtra("picPath");
			if (!path.equals("null")) {
				Networking.picPost(path, handler, Constant.CODE_HOMEWORK_QUESTION_HEAD_QUESTION_PIC);
			}
		}

		// 图片旋转
		btRotating.setOnClickListener(new View.OnClickListener() {
			// The angle is measured from the unrotated resultBitmap each time, so successive
			// clicks show 90, 180, 270, then 0 degrees.
			int angle = 90;

			@Override
			public void onClick(View v) {
				if (resultBitmap != null) {
					Bitmap pic = rotating(angle, resultBitmap);
					imageView.setImageBitmap(pic);
					angle += 90;
					if (angle == 360) {
						angle = 0;
					}
				}
			}
		});
		// 返回
		btReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 触摸：拖动与缩放
		imageView.setOnTouchListener(new View.OnTouchListener() {

			private PointF pointF = new PointF();
			private Matrix matrix = new Matrix();
			private Matrix currentMatrix = new Matrix();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK strips the pointer index bits, so second-finger down and up events
				// match their cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mode = 1;
					// This snapshot is the base for each MOVE, so every translation is measured
					// from touch-down and does not build on earlier moves.
					currentMatrix.set(imageView.getImageMatrix());// 记录ImageView当前的移动位置
					pointF.set(event.getX(), event.getY());
					break;
				// 滑动事件
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) { // 移动
						float x = event.getX() - pointF.x;// 得到x轴的移动距离
						float y = event.getY() - pointF.y;// 得到y轴的移动距离
						matrix.set(currentMatrix);// 在当前的位置基础上移动
						matrix.postTranslate(x, y); // 平移
					}
					// 放大事件
					else if (mode == 2) {
						float endJuLi = juLi(event);
						// 起始距离过小时未记录中点，不进行缩放
						if (endJuLi > 10f && startJuLi > 10f) {
							// Fingers moving from 100 px apart to 150 px give a scale of 1.5,
							// applied about the midpoint.
							float scale = endJuLi / startJuLi;// 得到缩放倍数
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale, pointMid.x,
									pointMid.y);
						}
					}
					break;

				// 放大与缩小
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = 2;
					startJuLi = juLi(event);
					// 两指距离大于10个像素 进行手势缩放
					if (startJuLi > 10f) {
						pointMid = mid(event);
						currentMatrix.set(imageView.getImageMatrix());
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				}
				// The matrix is applied after every event, including down and up events where it
				// is left unchanged.
				imageView.setImageMatrix(matrix); // 必须刷新屏幕才可以看到变化
				return true;
			}

			// 取得两点间的距离
			private float juLi(MotionEvent event) {
				// Pointers 0 and 1 at a 3 by 4 px offset are 5 px apart.
				float x = event.getX(1) - event.getX(0);
				float y = event.getY(1) - event.getY(0);
				// 开平方
				return FloatMath.sqrt(x * x + y * y);
			}
		});
	}

	// 取得两点的中点
	public PointF mid(MotionEvent event) {
		float x = event.getX(1) + event.getX(0);
		float y = event.getY(1) + event.getY(0);
		return new PointF(x / 2, y / 2);
	}

	// 旋转
	public Bitmap rotating(int angle, Bitmap resultBitmap) {
		int w = resultBitmap.getWidth();
		int h = resultBitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Filtering smooths the rotated pixels, and the result is a new bitmap, so resultBitmap
		// stays unrotated.
		return Bitmap.createBitmap(resultBitmap, 0, 0, w, h, matrix, true);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_HOMEWORK_QUESTION_HEAD_QUESTION_PIC:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					int imgWidth = bitmap.getWidth();
					int imgHeight = bitmap.getHeight();
					// The smaller factor is chosen so both sides fit. For example, a 1440×1152
					// image in a 720×1152 box gives 0.5 and 1.0, so 0.5 is used, producing
					// 720×576.
					float scaleWidth = width / imgWidth;
					float scaleHeight = height / imgHeight;
					Matrix matrix = new Matrix();
					if (scaleWidth > scaleHeight) {
						matrix.postScale(scaleHeight, scaleHeight);
					} else {
						matrix.postScale(scaleWidth, scaleWidth);
					}
					resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth,
							imgHeight, matrix, true);
					imageView.setImageBitmap(resultBitmap);
				}
				break;
			}
		}
	};

	// 统计
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
