/*
 * Shows a fixed five-entry menu, built once by getDate, with an icon, a label and a marker image
 * on each row. Each entry map holds a label, a drawable id and a tag string. The marker is hidden
 * on every row when updataFlag is true. Otherwise it appears only on rows whose tag is exactly
 * "true", which is the game-centre entry.
 */
package com.belvivia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivia.dm5u.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenterAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private Map<String, Object> map;
	/**
	 * Set once in the constructor; when true, it hides every row's marker.
	 */
	private boolean updataFlag;
	
	public PersonalCenterAdapter(Context context, boolean updataFlag) {
		this.context = context;
		this.updataFlag = updataFlag;
		// The data is built in the constructor, so getCount is valid as soon as the adapter
		// exists.
		getDate();
	}
	
	/**
	 * Rebuilds the list from scratch each time it is called. A fresh map is created for every
	 * entry, so the five entries never share a map, even though the map field is reused as a
	 * temporary.
	 */
	public void getDate() {
		list =  new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
		
		map.put("text", "微任务");
		// Only the exact string "true" shows a marker, so any other value, such as "flase", hides
		// it.
		map.put("tag", "flase");
		map.put("pic", R.drawable.renwu);
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("text", "问吧商城");
		map.put("tag", "flase");
		map.put("pic", R.drawable.quan);
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("text", "意见反馈");
		map.put("tag", "flase");
		map.put("pic", R.drawable.da);
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("text", "游戏中心");
		map.put("tag", "true");
		map.put("pic", R.drawable.shaoyishao);
		list.add(map);
		
		map = new HashMap<String, Object>();
		map.put("text", "分享到QQ");
		map.put("tag", "flase");
		map.put("pic", R.drawable.qqfx);
		list.add(map);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personalcenter_template, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView_personalcenter_template21);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.textView_personalcenter_template21);
			
			viewHolder.ivFlag = (ImageView) convertView
					.findViewById(R.id.imageview_personalcenter_template_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The "pic" value is a drawable resource id stored as an Integer, so the cast matches the
		// put calls in getDate.
		viewHolder.imageView.setImageResource((Integer) list.get(position)
				.get("pic"));
		viewHolder.textView.setText(list.get(position).get("text").toString());
		
		String flag = list.get(position).get("tag").toString();
		if(updataFlag){
			viewHolder.ivFlag.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.ivFlag.setVisibility(View.VISIBLE);
			// With updataFlag false, the entry's own tag decides whether its marker shows; of the
			// five entries, only "游戏中心" has "true".
			if(flag.equals("true")){
				viewHolder.ivFlag.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivFlag.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the three views looked up once per inflated row.
	 */
	private class ViewHolder {
		ImageView imageView, ivFlag;
		TextView textView;
	}

}
