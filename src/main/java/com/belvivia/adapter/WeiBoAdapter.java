/*
 * Binds a list of post records, each a map read by fixed keys, to rows showing author name and
 * avatar, text, time, reply count and an optional picture. getView reuses rows through ViewHolder
 * tags, sets the row's views again on each call, and loads images through the shared ImageLoader.
 * Text longer than 108 characters is cut, and a ContentAfter toggle switches between the cut text
 * and the full text. Touching the avatar or the picture opens PicMagnify with that image's path.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvivia.dm5u.R;
import com.belvivia.homework.PicMagnify;
import com.belvivia.tools.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class WeiBoAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String headPic;
	/**
	 * Written by ContentAfter on each tap to decide whether that tap expands or collapses.
	 */
	private boolean contentFlag = false;
	/**
	 * Hold the first 108 characters and the rest of the latest long content; the row's toggle
	 * listener reads them right after they are set.
	 */
	private String tempBefore;
	private String tempAfterContent;
	/**
	 * Holder of the row being bound; replaced on every getView call.
	 */
	private ViewHolder holder;

	public WeiBoAdapter(Context context, List<Map<String, Object>> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row looks up its views once and stores them as the tag; a recycled row takes them
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shuo_item, null);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.textView_shuo_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.textView_shuo_content);
			holder.tvContentLook = (TextView) convertView
					.findViewById(R.id.textView_shuo_content_look);
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.imageView_shuo_head);
			holder.ivContent = (ImageView) convertView
					.findViewById(R.id.imageView_shuo_pic);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.textView_shuo_time);
			holder.tvReplyNumber = (TextView) convertView
					.findViewById(R.id.textView_shuo_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 回复数
		String replyNumber = list.get(position).get("AnswerCount").toString();
		holder.tvReplyNumber.setText(replyNumber + " 回复");
		String name = list.get(position).get("昵称").toString();
		// 昵称颜色
		String nameColor = list.get(position).get("colorName").toString();
		if (Method.flagColor(nameColor)) {
			int color = Method.myColor(nameColor);
			holder.tvNickname.setTextColor(color);
		} else {
			holder.tvNickname.setTextColor(Color.BLACK);
		}
		// 昵称
		if (name.equals("null")) {
			holder.tvNickname.setText("昵称");
		} else {
			// Names over 11 characters are cut to the first 10 plus "...". For example, a
			// 12-character name shows 10 characters and the dots, while an 11-character name is
			// shown whole.
			if (name.length() > 11) {
				String data = name.substring(0, 10);
				String result = data + "...";
				holder.tvNickname.setText(result);
			} else {
				holder.tvNickname.setText(list.get(position).get("昵称")
						.toString());
			}
		}

		String content = list.get(position).get("内容").toString();
		// 内容
		if (content != null && !TextUtils.isEmpty(content)) {
			holder.tvContent.setVisibility(View.VISIBLE);
			// Long text is split at 108; for example, 150 characters show the first 108 and keep
			// the other 42 for the toggle.
			if (content.length() > 108) {
				tempBefore = content.substring(0, 108);
				tempAfterContent = content.substring(108, content.length());
				holder.tvContentLook.setVisibility(View.VISIBLE);
				holder.tvContentLook.setText("查看全文");
				holder.tvContent.setText(tempBefore);
			} else {
				holder.tvContentLook.setVisibility(View.GONE);
				holder.tvContent.setText(content);
			}
		} else {
			holder.tvContent.setVisibility(View.GONE);
			holder.tvContentLook.setVisibility(View.GONE);
		}
		String timeTemp = list.get(position).get("myTime").toString();
		String time = Method.time(timeTemp);
		holder.tvTime.setText(time);
		String head = list.get(position).get("头像").toString();// 头像
		String picture = list.get(position).get("图片").toString();
		headPic = list.get(position).get("shopHead").toString();// 自定义头像
		// A custom avatar flag takes priority over the head URL; the file name of the png comes
		// from Method.pathData.
		if (Method.picFlag(headPic)) {
			// 设置图片地址为空或加载失败时显示的图片
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.head_pic)
					.showImageOnFail(R.drawable.head_pic).cacheInMemory(true)
					.cacheOnDisk(false).build();
			String picflag = Method.pathData(headPic);
			String path = "http://img.homework.example/Android/androidAnimalsHead/" + picflag + ".png";
			imageLoader.displayImage(path, holder.ivHead, options);
		}
		// 头像
		else {
			if (head.equals("null") || head == null) {
				imageLoader.cancelDisplayTask(holder.ivHead);// 复用的行可能还在加载上一行的头像
				@SuppressWarnings("deprecation")
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.head_pic);
				holder.ivHead.setImageBitmap(bitmap);
			} else {
				// 设置图片地址为空或加载失败时显示的图片
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.head_pic)
						.showImageOnFail(R.drawable.head_pic)
						.cacheInMemory(true).cacheOnDisk(false).build();
				imageLoader.displayImage(head, holder.ivHead, options);
			}

		}
		// 图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(false).build();
		// The string "null" marks a post without a picture, and its image view is hidden.
		if (picture.equals("null")) {
			holder.ivContent.setVisibility(View.GONE);
		} else {
			holder.ivContent.setVisibility(View.VISIBLE);
			imageLoader.displayImage(picture, holder.ivContent, options);
		}

		// 查看全文、再次收起
		holder.tvContentLook.setOnClickListener(new ContentAfter(tempBefore
				+ tempAfterContent, holder.tvContent, holder.tvContentLook,
				tempBefore));
		// 图片
		holder.ivContent.setOnTouchListener(new MyClickListener(position,
				(String) list.get(position).get("图片")));
		// 头像
		if (Method.picFlag(headPic)) {
			// Builds the same path that was loaded above, so the magnifier opens the custom avatar
			// image.
			String picflag = Method.pathData(headPic);
			String path = "http://img.homework.example/Android/androidAnimalsHead/" + picflag + ".png";
			holder.ivHead.setOnTouchListener(new MyClickListener(position, path));
		} else {
			// Otherwise the raw head value is passed on, which can be the string "null".
			holder.ivHead.setOnTouchListener(new MyClickListener(position, (String) list.get(position).get("头像")));
		}

		return convertView;

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		private TextView tvNickname;
		private TextView tvContent;
		private TextView tvContentLook;
		private TextView tvTime;
		private TextView tvReplyNumber;
		private ImageView ivHead;
		private ImageView ivContent;
		private LinearLayout llReply;

	}

	/**
	 * Toggles one row's text: data is the full text, contentBefore the first 108 characters, and
	 * tvTag the toggle label.
	 */
	private class ContentAfter implements OnClickListener {
		private String data;
		private TextView tv;
		private TextView tvTag;
		private String contentBefore;

		public ContentAfter(String data, TextView tv, TextView tvTag,
				String contentBefore) {
			super();
			this.data = data;
			this.tv = tv;
			this.tvTag = tvTag;
			this.contentBefore = contentBefore;
		}

		@Override
		public void onClick(View v) {
			// Shown text longer than 108 characters means the full text is on screen, so the tap
			// collapses it; otherwise the tap expands it.
			if (tv.getText().length() > 108) {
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
	 * Opens the magnifier for one image path.
	 */
	private class MyClickListener implements OnTouchListener {
		int position;
		String path;

		public MyClickListener(int position, String path) {
			super();
			this.position = position;
			this.path = path;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the release starts the activity; returning true consumes the whole gesture, so
			// the view gets no separate click.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Intent intent = new Intent();
				intent.setClass(context, PicMagnify.class);
				intent.putExtra("id", position);
				intent.putExtra("path", path);
				context.startActivity(intent);
			}
			return true;
		}
	}
}
