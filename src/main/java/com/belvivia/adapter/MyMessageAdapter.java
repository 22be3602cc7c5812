/*
 * Binds a list of maps to rows of two record kinds: a row with a Q_Que_GradeName key is a
 * question, and any other row is a post. Each row shows its text, a formatted time and an optional
 * picture, which Universal Image Loader fetches with memory and disk caching. Question rows also
 * show grade and subject. Touching a row's picture opens PicMagnify with the row position and that
 * picture's path, which is chosen by the same record-kind test.
 */
package com.belvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.dm5u.R;
import com.belvivia.homework.PicMagnify;
import com.belvivia.tools.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class MyMessageAdapter extends BaseAdapter {
	
    private Context context;
    private List<Map<String, Object>> list;
	private ListView listView;
	
	/**
	 * A single loader instance serves every row, and each displayImage call binds one picture path
	 * to one row's ImageView.
	 */
	private ImageLoader imageLoader=ImageLoader.getInstance();//获得实例
	
    public MyMessageAdapter(Context context, 
			List<Map<String, Object>> list, ListView listView) {
		super();
		this.context = context;
		this.list = list;
		this.listView=listView;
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
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A layout is inflated only when the list has no recycled row to offer; the holder kept in
		// the tag lets recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mymessage_item, null);
			viewHolder.ivQuestion = (ImageView) convertView.findViewById(R.id.imageView_mymessage_item_pic);
			viewHolder.tvGrade=(TextView) convertView.findViewById(R.id.textView_mymessage_item_grade);
			viewHolder.tvSubject=(TextView) convertView.findViewById(R.id.textView_mymessage_item_subject);
			viewHolder.tvQuestion=(TextView) convertView.findViewById(R.id.textView_mymessage_item);
			viewHolder.tvTime=(TextView) convertView.findViewById(R.id.textView_mymessage_item_time);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.ivQuestion.setTag(position);
		
		//图片加载选项: 内存缓存
	   	DisplayImageOptions options = new DisplayImageOptions.Builder()
	   		.cacheInMemory(true)
	   		//开启硬盘缓存
	   		.cacheOnDisk(true)
	   		.build();
	   	
		////题目model---是否包含该项
		if (list.get(position).containsKey("Q_Que_GradeName")) {
			// Grade and subject are made visible again on each bind because a recycled view may
			// come from a post row that hid them.
			viewHolder.tvGrade.setVisibility(View.VISIBLE);
			viewHolder.tvSubject.setVisibility(View.VISIBLE);
			
			String contentQue=list.get(position).get("Q_Que_Content").toString();
			if (contentQue.equals("")||contentQue==null) {
				// Empty question text hides the text view entirely rather than leaving a blank
				// line.
				viewHolder.tvQuestion.setVisibility(View.GONE);
			}else {
				viewHolder.tvQuestion.setVisibility(View.VISIBLE);
				viewHolder.tvQuestion.setText(contentQue);
			}
			
			viewHolder.tvGrade.setText(list.get(position).get("Q_Que_GradeName").toString());
			viewHolder.tvSubject.setText(list.get(position).get("Q_Que_SubjectName").toString());
			String timeTemp=list.get(position).get("Q_Que_Time").toString();//得到时间格式
			// Method.time turns the raw Q_Que_Time value into the string shown.
			String time=Method.time(timeTemp);
			viewHolder.tvTime.setText(time);
			
			String questionPic=list.get(position).get("Q_Que_Figure6").toString();
			// For questions, the picture is hidden when the stored value is the text "null"; any
			// other value is handed to the loader as the image path.
			if (questionPic!=null&&!questionPic.equals("null")) {
				viewHolder.ivQuestion.setVisibility(View.VISIBLE);
				imageLoader.displayImage(questionPic, viewHolder.ivQuestion,options);
			}else {
				viewHolder.ivQuestion.setVisibility(View.GONE);
			}
		}else {	////微说model---是否包含该项
			// Post rows have no grade or subject, so both labels are hidden.
			viewHolder.tvGrade.setVisibility(View.GONE);
			viewHolder.tvSubject.setVisibility(View.GONE);
			
			String contentShuo=list.get(position).get("T_Contents").toString();
			if (contentShuo.equals("")||contentShuo==null) {
				viewHolder.tvQuestion.setVisibility(View.GONE);
			}else {
				viewHolder.tvQuestion.setVisibility(View.VISIBLE);
				viewHolder.tvQuestion.setText(contentShuo);
			}
			
			// Post rows keep their timestamp under t_time2 instead of Q_Que_Time.
			String timeTemp=list.get(position).get("t_time2").toString();//得到时间格式
			String time=Method.time(timeTemp);//格式化后的时间
			viewHolder.tvTime.setText(time);
			
			String weiboPic=list.get(position).get("S_BBS_Figure").toString();
			// For posts, the picture is hidden on an empty string rather than on the text "null".
			if (weiboPic!=null&&!weiboPic.equals("")) {
				viewHolder.ivQuestion.setVisibility(View.VISIBLE);
				imageLoader.displayImage(weiboPic, viewHolder.ivQuestion,options);//显示
			}else {
				viewHolder.ivQuestion.setVisibility(View.GONE);
			}
		}
		// A new listener is attached on each bind so the position it captures matches the record
		// now shown in this recycled view.
		viewHolder.ivQuestion.setOnTouchListener(new MyClickListener(position));
		return convertView;
	}
	
	//题目图片的监听
	private class MyClickListener implements View.OnTouchListener{
		
		int position;
		
		public MyClickListener(int position) {
			this.position=position;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP launches the viewer, but true is returned for every event, so the
			// picture view consumes the whole touch gesture.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				Intent intent=new Intent();
				intent.setClass(context, PicMagnify.class);
				// The "id" extra is the row position, not a record id.
				intent.putExtra("id", position);
				
				// The path key is chosen by the same Q_Que_GradeName test that getView uses, so
				// the viewer gets the picture that was displayed.
				if (list.get(position).containsKey("Q_Que_GradeName")) {
					intent.putExtra("path", (String)list.get(position).get("Q_Que_Figure6"));
				}else {
					intent.putExtra("path", (String)list.get(position).get("S_BBS_Figure"));
				}
				
				context.startActivity(intent);
				break;
			}
			return true;
		}
	}
	
	private class ViewHolder {
		private ImageView ivQuestion;
		private TextView tvGrade;
		private TextView tvSubject;
		private TextView tvQuestion;
		private TextView tvTime;
	}
	
}
