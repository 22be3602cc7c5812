/*
 * Binds each question map in the list to a recycled question_item row, caching its view lookups in
 * a ViewHolder kept as the row's tag. For every row, getView fills in the answer count, reward,
 * coloured nickname, grade, subject, formatted time and question text. It then loads the avatar
 * and the question picture through the shared ImageLoader. Questions longer than 108 characters
 * are cut, and a ContentAfter listener on the toggle label swaps between the cut text and the full
 * text. Touch listeners on both images open PicMagnify with the row position and the image path.
 */
package com.belvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivia.dm5u.R;
import com.belvivia.homework.PicMagnify;
import com.belvivia.tools.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

//讨论区listview适配器
public class QuestionAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Map<String, Object>> list;
	private ImageLoader mLoader = ImageLoader.getInstance();
	/**
	 * Shared by every row's toggle listener, but each click recomputes it from the displayed text
	 * length, so it carries no state from one click to the next.
	 */
	private boolean contentFlag = false;//点击查看全文控制符
	private ViewHolder holder;// 存放控件
	/**
	 * These are overwritten each time a row is bound; the toggle listener copies the string values
	 * when it is built, so binding a later row does not change an earlier row's listener.
	 */
	private String tempAfter, tempBefore,path,head;//问题内容前后部分，图片路径，头像标记
		

	// 构造器
	public QuestionAdapter(Context context, List<Map<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_item, null);
			// 把每行控件的查找findViewById集中转存到每行的holder中
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.textView_question_item_name);
			holder.tv_question = (TextView) convertView
					.findViewById(R.id.textView_question_item);
			holder.tv_grade = (TextView) convertView
					.findViewById(R.id.textView_question_item_grade);
			holder.tv_subject = (TextView) convertView
					.findViewById(R.id.textView_question_item_subject);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.textView_question_item_time);
			holder.tv_coin = (TextView) convertView
					.findViewById(R.id.textView_question_item_coinNumber);
			holder.tv_look = (TextView) convertView
					.findViewById(R.id.textView_question_item_look);
			holder.tv_answerNumber = (TextView) convertView
					.findViewById(R.id.textView_question_item_replyNumber);
			holder.ivCoin = (ImageView) convertView
					.findViewById(R.id.imageView_question_item_coin);
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.imageView_question_item);
			holder.ivContent = (ImageView) convertView
					.findViewById(R.id.imageView_question_item_question);

			// The holder is stored as the tag so a recycled row reuses its lookups through getTag
			// instead of calling findViewById again.
			convertView.setTag(holder);

		} else {
			// 通过每行控件转存的holder来设置值
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null) {
			String answer=list.get(position).get("AnswerCount")
					.toString();
			holder.tv_answerNumber.setText(answer+" 回答");
			
			// A reward of exactly "0" hides both coin views; any other value shows them with the
			// trimmed amount. Both branches set visibility because a recycled row may still carry
			// the previous row's state.
			if (list.get(position).get("Q_QuesMoney").toString()
					.equals("0")) {
				holder.ivCoin.setVisibility(View.GONE);
				holder.tv_coin.setVisibility(View.GONE);
			} else {
				holder.ivCoin.setVisibility(View.VISIBLE);
				holder.tv_coin.setVisibility(View.VISIBLE);
				holder.tv_coin.setText(list.get(position).get("Q_QuesMoney")
						.toString().trim());
			}
			String name = list.get(position).get("昵称").toString();
			// 昵称颜色
			String nameColor = list.get(position).get("colorName").toString();

			// Method.flagColor decides whether the colour name is usable. Otherwise the name is
			// reset to black so a recycled row does not keep an earlier colour.
			if (Method.flagColor(nameColor)) {
				int color = Method.myColor(nameColor);
				holder.tv_name.setTextColor(color);
			} else {
				holder.tv_name.setTextColor(Color.BLACK);
			}
			// Missing values arrive as the literal text "null", not as Java null, so they are
			// compared as strings.
			if (name.equals("null")) {
				holder.tv_name.setText("昵称");
			} else {

				// A 15-character name shows its first 11 characters plus "..." (14 characters in
				// all); names of up to 12 characters are shown whole.
				if (name.length() > 12) {

					String data = name.substring(0, 11);
					String result = data + "...";

					holder.tv_name.setText(result);
				} else {
					holder.tv_name.setText(list.get(position).get("昵称")
							.toString());
				}
			}
			if (list.get(position).get("年级").toString().equals("null")) {
				holder.tv_grade.setText("未填写");
			} else {
				holder.tv_grade.setText(list.get(position).get("年级").toString());
			}
			if (list.get(position).get("科目").toString().equals("null")) {
				holder.tv_subject.setText("未填写");
			} else {
				holder.tv_subject
						.setText(list.get(position).get("科目").toString());
			}
			// This runs after the separate grade and subject branches and overrides them. When
			// both are missing, the placeholder appears once, under grade, and subject is left
			// blank.
			if (list.get(position).get("年级").toString().equals("null")
					&& list.get(position).get("科目").toString().equals("null")) {
				holder.tv_grade.setText("未填写");
				holder.tv_subject.setText("");
			}
			String question = list.get(position).get("问题").toString();
			// 判断问题内容是否为空，为空的话直接把textview隐藏.若过长显示查看全文
			if ((question == null) || TextUtils.isEmpty(question)) {
				holder.tv_question.setVisibility(View.GONE);
				holder.tv_look.setVisibility(View.GONE);
			} else {
				holder.tv_question.setVisibility(View.VISIBLE);
				// For example, a 150-character question shows its first 108 characters, keeps the
				// remaining 42 in tempAfter and reveals the toggle label. A question of 108
				// characters or fewer is shown whole and the label is hidden.
				if (question.length() > 108) {
					holder.tv_look.setVisibility(View.VISIBLE);
					holder.tv_look.setText("查看全文");
					// 截断，保存前后两部分
					tempBefore = question.substring(0, 108);
					tempAfter = question.substring(108, question.length());

					holder.tv_question.setText(tempBefore);
				} else {
					holder.tv_question.setText(question);
					holder.tv_look.setVisibility(View.GONE);
				}
			}
			// The raw myTime value is formatted by Method.time before display.
			String timeTemp = list.get(position).get("myTime").toString();
			String time = Method.time(timeTemp);
			holder.tv_time.setText(time);

		}
		// 当Androiapp有头像时直接显示头像，所有者为app
		head=list.get(position).get("shopHead").toString();
		// When Method.picFlag accepts the head marker, the avatar URL is built from the marker's
		// first five characters under a fixed base path. An empty URI or a failed load falls back
		// to head_pic.
		if (Method.picFlag(head)) {
			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.head_pic)
					.showImageOnFail(R.drawable.head_pic).cacheInMemory(true)
					.cacheOnDisk(false).build();

			String data=head.substring(0,5);
			String path="http://images.example/Android/androidAnimalsHead/"+data+".png";
			mLoader.displayImage(path, holder.ivHead, option);
		}
		// 当没有头像时，显示默认头像
		else if(((String) list.get(position).get("headImg头片")).equals("null")){
				mLoader.cancelDisplayTask(holder.ivHead);// 复用的行可能还在加载上一行的头像
				Bitmap bitmap = BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.head_pic);
				holder.ivHead.setImageBitmap(bitmap);
			
		} else {
			// Otherwise headImg头片 is used directly as the image URL, with the same head_pic
			// fallbacks.
			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.head_pic)
					.showImageOnFail(R.drawable.head_pic).cacheInMemory(true)
					.cacheOnDisk(false).build();
			mLoader.displayImage((String) list.get(position).get("headImg头片"),
					holder.ivHead, option);
		}
		// 问题图片
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(false).build();
		path=(String) list.get(position).get("问题图片");
		// A "null" picture path hides the image view; visibility is set in both branches because
		// rows are reused.
		if (path.equals("null")) {
			holder.ivContent.setVisibility(View.GONE);
		} else {
			holder.ivContent.setVisibility(View.VISIBLE);
			mLoader.displayImage((String) list.get(position).get("问题图片"),
					holder.ivContent, mOptions);
		}
		// 点击查看全文事件，从前后两部分做的
		holder.tv_look.setOnClickListener(new ContentAfter(tempBefore
				+ tempAfter, holder.tv_question, holder.tv_look, tempBefore));
		// 点击放大图片事件问题图片
		MyClickListener mlistener = new MyClickListener(
				position,
				(String) list.get(position).get("问题图片"));
		// A new listener replaces the previous one on every bind, so a recycled row always opens
		// the picture of the row now shown.
		holder.ivContent.setOnTouchListener(mlistener);
		// 点击放大图片事件头像
		
		if (Method.picFlag(head)) {
			// The magnified avatar path uses Method.pathData on the marker, under the same picFlag
			// check that chose the displayed avatar.
			String data = Method.pathData(head);
			String path = "http://images.example/Android/androidAnimalsHead/"
					+ data + ".png";
			MyClickListener mlistenerShop = new MyClickListener(position, path);
			holder.ivHead.setOnTouchListener(mlistenerShop);
		} else {
			MyClickListener mlistenerShop = new MyClickListener(
					position,
					(String) list.get(position).get("headImg头片"));
			holder.ivHead.setOnTouchListener(mlistenerShop);
		}
		return convertView;
	
	}
	//data:全部内容,contentBefore：显示的内容前部分,tv:内容控件,tvTag:查看全文/收起控件
	private class ContentAfter implements View.OnClickListener {
		/**
		 * data is the full question and contentBefore its first 108 characters, both captured when
		 * the row was bound.
		 */
		private String data, contentBefore;
		private TextView tv, tvTag;

		public ContentAfter(String data, TextView tv, TextView tvTag,
				String contentBefore) {
			super();
			this.data = data;
			this.tv = tv;
			this.tvTag = tvTag;
			this.contentBefore = contentBefore;
		}

		/**
		 * Uses the displayed text length to decide the direction. The collapsed text is 108
		 * characters, which is not over 108, so a click shows the full text and relabels the
		 * toggle. A second click sees, say, 150 characters and restores the 108-character text
		 * with the original label.
		 */
		@Override
		public void onClick(View v) {
			// 是否展开
			if (tv.getText().length() >108) {
				contentFlag = false;
			} else {
				contentFlag = true;
			}

			if (contentFlag) {
				tv.setText(data);
				tvTag.setText("收 起");
			} else {
				tv.setText(contentBefore);
				tvTag.setText("查看全文");
			}

		}

	}
	/**
	 * Holds one row's views; one instance is created per inflated row and reused through the row
	 * tag.
	 */
	private class ViewHolder {
		private TextView tv_question, tv_name, tv_grade, tv_subject, tv_time,
				tv_look,tv_coin,tv_answerNumber;//coin靛币tv_answerNumber回答数
		private ImageView ivHead, ivContent,ivCoin;

	}
	/**
	 * Opens the magnified picture for one image, built per bind with the row position and that
	 * image's path.
	 */
	private class MyClickListener implements View.OnTouchListener {
		int position;
		String path;

		public MyClickListener(int position, String path) {
			super();
			this.position = position;
			this.path = path;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			// The magnified view opens on release (a tap), not on finger down.
			case MotionEvent.ACTION_UP: {
				// PicMagnify receives the row position under "id" and the image path under "path".
				Intent intent = new Intent();
				intent.setClass(context, PicMagnify.class);
				intent.putExtra("id", position);
				intent.putExtra("path", path);
				context.startActivity(intent);
			}

			}
			// Returning true keeps the touch here until release; a scroll is taken over by the list,
			// which cancels the touch, so nothing opens.
			return true;
		}

	}
}
