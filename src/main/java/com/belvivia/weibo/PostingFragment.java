/*
 * Lets the user compose a post of text, an image, or both, and submit it. Tapping the image offers
 * two sources: a camera capture saved to temp.jpg in external storage, or a gallery pick. Either
 * image goes through a crop activity, and the returned bitmap is written back to temp.jpg, with
 * its path kept in path. On submit, the code chooses one of three upload routes by checking which
 * of text and path are empty, and it disables the button while the request runs. The handler
 * re-enables the button when the reply arrives; on success it shows the list and asks
 * WeiBoFragment's handler to reload it.
 */
package com.belvivia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PostingFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private ImageView imageView;

	private EditText edContent;

	public Button btSubmit;

	/**
	 * Bitmap from the crop result's "data" extra.
	 */
	private Bitmap photo;

	/**
	 * Gallery URI that is handed to the crop step.
	 */
	private Uri uri;// 用于保存返回的uri地址

	/**
	 * File path of the cropped image. When it is null or empty, the post counts as having no
	 * image; it is set after a crop and cleared by clean().
	 */
	private String path;

	private List<Map<String, Object>> list;

	/**
	 * Result of the last Method.stop check; it is passed back into the next call.
	 */
	private boolean flag;

	/**
	 * A Handler built with no Looper binds to the creating thread, so these callbacks run on the
	 * UI thread. Each msg.what is one of the submit codes passed to Networking.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The list fragment is looked up on every message. Its handler, not this one, receives
			// the reload result sent under CODE_WEIBO_HEAD.
			WeiBoFragment weiBoFragment = (WeiBoFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_weibo);

			Handler handler = weiBoFragment.handler;

			switch (msg.what) {

			case Constant.CODE_WEIBO_SUBMIT:// 上传图文发帖

				// The button is re-enabled before the reply is checked, so after a failed upload
				// the user can press submit again.
				btSubmit.setEnabled(true);

				String reply = (String) msg.obj;

				MyToast.centerToast(getActivity(), reply, Toast.LENGTH_SHORT);

				// Success is detected by an exact match on the reply text, which is the same text
				// the plain-text branch shows on success. Any other reply is only toasted and the
				// form is kept.
				if (reply.equals("\u53d1\u5e16\u6210\u529f")) {

					((WeiBo) getActivity()).showWeiBoFragment();

					// Requests startNum 0 to endNum 9, the same range the plain-text branch
					// requests after a successful post.
					String data = "startNum=0&endNum=9";

					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUG9zdEJTU1BhZ2U"),
							data, handler, Constant.CODE_WEIBO_HEAD);

					// Only this image route resets the form after success; the plain-text route
					// leaves the text in place.
					clean();

				}

				break;

			case Constant.CODE_WEIBO_SUBMIT_CONTENT:// 纯文发帖

				btSubmit.setEnabled(true);

				String postTag = (String) msg.obj;

				if (postTag != null) {

					try {

						list = JSONParsing.personalJSON(postTag);

						// The first parsed row's "AddBBSTopic" value must equal "1"; for any other
						// value nothing is shown.
						String tag = (String) list.get(0).get("AddBBSTopic");

						if (tag.equals("1")) {

							MyToast.centerToast(getActivity(), "\u53d1\u5e16\u6210\u529f", Toast.LENGTH_SHORT);

							((WeiBo) getActivity()).showWeiBoFragment();

							String data = "startNum=0&endNum=9";

							Networking.doPost(
									Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUG9zdEJTU1BhZ2U"),
									data, handler, Constant.CODE_WEIBO_HEAD);

						}

					} catch (JSONException e) {

						e.printStackTrace();

					}
				}

				break;

			default:

				// Any other message code only re-enables the button.
				btSubmit.setEnabled(true);

				break;

			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.posting, container);

		imageView = (ImageView) v.findViewById(R.id.imageView_posting);

		btSubmit = (Button) v.findViewById(R.id.button_posting_TJ);

		edContent = (EditText) v.findViewById(R.id.editText_posting);

		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// onTouch returns false, so the click listener still fires after the background swap.
		btSubmit.setOnClickListener(this);

		btSubmit.setOnTouchListener(this);

		// Dialog item 0 starts the camera (PHOTOHRAPH) and item 1 opens the gallery (PHOTOZOOM);
		// each request code selects its own branch in onActivityResult.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(

				getActivity());

				builder.setTitle("图片选择");

				String[] items = { "相机拍照", "照片选择" };

				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {

						case 0:

							// 启动拍照, 并且带回数据

							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							// 指定调用相机拍照后照片的储存路径
							
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),

									"temp.jpg")));

							// EXTRA_OUTPUT makes the camera save to temp.jpg at the external
							// storage root, and the PHOTOHRAPH branch rebuilds that same path
							// instead of reading the result intent.
							startActivityForResult(i, Constant.PHOTOHRAPH);

							dialog.dismiss();
							
							break;

						case 1:

							// The picked image's URI comes back through data.getData() under the
							// PHOTOZOOM code.
							Intent intent = new Intent(Intent.ACTION_PICK, null);

							intent.setDataAndType(

							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,

							"image/*");

							startActivityForResult(intent, Constant.PHOTOZOOM);

							dialog.dismiss();

							break;

						}

					}

				});

				builder.show();

			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The camera result is handled before the null check on data, because the picture is
		// stored in a file and the intent may be null. If the camera returns a result other than
		// OK, the code falls through to the checks below.
		switch (requestCode) {

		case Constant.NONE:

			return;

		case Constant.PHOTOHRAPH:

			if (Activity.RESULT_OK == resultCode) {

				// 获得当前文件

				File file = new File(

				Environment.getExternalStorageDirectory() + "/temp.jpg");

				Uri uri = Uri.fromFile(file);

				startPhotoZoom(uri); // 开始对图片进行裁剪处理

				return;

			}

			break;

		}

		// Gallery and crop results carry their output in data; without data there is nothing to
		// read.
		if (data == null) {

			return;

		} else {


			switch (requestCode) {

			case Constant.PHOTOZOOM:

				uri = data.getData();

				startPhotoZoom(uri);

				break;

			case Constant.PHOTORESOULT:

				Bundle extras = data.getExtras();

				if (extras != null) {

					// The bitmap is available here because startPhotoZoom sets return-data to
					// true.
					photo = extras.getParcelable("data");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					if (null != photo) {

						// The bitmap is encoded as PNG, and PNG ignores the quality value of 100.
						// If photo is null, baos stays empty and an empty file is written.
						photo.compress(Bitmap.CompressFormat.PNG, 100, baos);

					}

					try {

						File root = new File(

						Environment.getExternalStorageDirectory(), "temp.jpg");

						// This overwrites the camera's temp.jpg with the cropped image. path is
						// set only if the write completes; otherwise it keeps its previous value.
						FileOutputStream fos = new FileOutputStream(root);

						fos.write(baos.toByteArray());

						fos.flush();

						fos.close();

						path = root.getPath();

					} catch (Exception e) {

						Log.d("文件路径错误", Log.getStackTraceString(e));

					}

					Bitmap bm = BitmapFactory.decodeFile(path);

					imageView.setImageBitmap(bm);

				}

				break;

			default:

				super.onActivityResult(requestCode, resultCode, data);

				break;

			}

		}

	}

	/**
	 * Asks the crop activity for a 500 by 500 output returned as a bitmap in the result extras;
	 * the result arrives under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", true); // 输出是X方向的比例

		intent.putExtra("aspectY", true);

		intent.putExtra("outputX", 500); // 输出X方向的像素

		intent.putExtra("outputY", 500);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, Constant.PHOTORESOULT);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.button_posting_TJ:

			// Reads "id" from the same "config" file that Preferences.saveUserInfo writes; the
			// default "" is treated as not logged in.
			String id = getActivity().getSharedPreferences("config",

			getActivity().MODE_PRIVATE).getString("id", "");

			String bbsContent = edContent.getText().toString().trim();

			// The checks run in order: not logged in, then nothing to post, then image only, then
			// text only, then text and image.
			if ("".equals(id)) {

				MyToast.centerToast(getActivity(), "\u8bf7\u5148\u767b\u5f55\u518d\u53d1\u5e16", Toast.LENGTH_SHORT);

				HomePage.showLogin();

			} else if (TextUtils.isEmpty(bbsContent) && TextUtils.isEmpty(path)) {

				MyToast.centerToast(getActivity(), "\u8bf7\u5148\u63cf\u8ff0\u53d1\u5e16\u5185\u5bb9", Toast.LENGTH_SHORT);

			} else if (TextUtils.isEmpty(bbsContent)) {

				// Image only: the image is converted by Method.uploadString and uploaded with
				// empty content text, and without a Method.stop check.
				String str = null;

				try {

					str = Method.uploadString(path);

				} catch (IOException e) {

					MyToast.centerToast(getActivity(), "\u56fe\u7247\u8def\u5f84\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT);

					// break leaves the switch, so nothing is sent and the button stays enabled.
					break;

				}

				try {

					btSubmit.setEnabled(false);// 使按钮失效

					Networking.uploadWeiBo(id, "", str, handler,

							Constant.CODE_WEIBO_SUBMIT);

				} catch (IOException e) {

					e.printStackTrace();

				}

			} else if (TextUtils.isEmpty(path)) {

				// Text only: the post is sent only when Method.stop returns true.
				flag = Method.stop(getActivity(), Constant.STOP, flag,

				bbsContent);

				if (flag) {

					btSubmit.setEnabled(false);

					// bytestr is left empty because this route has no image; the content is
					// form-encoded.
					String data = "userId=" + id + "&BBSContent="

							+ Method.formEncode(bbsContent) + "&bytestr=";

					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU3R1UG9zdEJCUw"), data,
							handler, Constant.CODE_WEIBO_SUBMIT_CONTENT);

				}

			} else {

				String str = null;

				try {

					str = Method.uploadString(path);

				} catch (IOException e) {

					MyToast.centerToast(getActivity(), "\u56fe\u7247\u8def\u5f84\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT);

					break;

				}

				// The image is read before the stop check, so a read failure ends the submission
				// without calling Method.stop.
				flag = Method.stop(getActivity(), Constant.STOP, flag, bbsContent);

				if (flag) {

					try {

						btSubmit.setEnabled(false);

						Networking.uploadWeiBo(id, bbsContent, str, handler,

						Constant.CODE_WEIBO_SUBMIT);

					} catch (IOException e) {

						e.printStackTrace();

					}

				}

			}

			break;

		}

	}

	/**
	 * Setting path to null makes the next submit count as having no image; the image view goes
	 * back to the placeholder drawable.
	 */
	public void clean() {
		edContent.setText(null);
		path = null;
		Bitmap bm = BitmapFactory
				.decodeResource(getResources(), R.drawable.xiangji);
		imageView.setImageBitmap(bm);
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		switch (v.getId()) {

		case R.id.button_posting_TJ:

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				// ACTION_DOWN shows the pressed background, and every other action, including
				// move, restores the normal background.
				btSubmit.setBackgroundResource(R.drawable.fatie_btn1);
			} else {
				btSubmit.setBackgroundResource(R.drawable.fatie_btn);
			}

			break;

		}

		return false;
	}

}
