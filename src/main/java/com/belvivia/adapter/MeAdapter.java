/*
 * Builds the rows of a profile screen from the user data passed in, with the avatar first and then
 * nickname, sex, grade and phone as title and value pairs. getDate turns listData into the
 * five-row list, or into fixed defaults when listData is null. The adapter uses two view types so
 * that the avatar row and the text rows each recycle their own layout.
 */
package com.belvivia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivia.dm5u.R;
import com.belvivia.tools.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Filled by getDate; calling getDate again rebuilds it from listData.
	 */
	public List<Map<String, Object>> list;
	private Map<String, Object> map;
	private List<Map<String, Object>> listData;
	private final int TYPE_ONE=0;
	private final int TYPE_TWO=1;
	public MeAdapter(Context context,List<Map<String, Object>> listData) {
		this.context=context;
		this.listData=listData;
		getDate();
	}
 @SuppressWarnings("resource")
public void getDate(){
	Bitmap bitmap;
	String nickname,sex,grade,phone;
	if(listData!=null){
		 nickname=(String) listData.get(0).get("S_RealName");
		 sex=(String) listData.get(0).get("S_Sex");
		 grade=(String) listData.get(0).get("su.G_GradeId");
		 // An optional second map in listData carries the avatar bitmap under "headPic". Without
		 // it the bundled default picture is used.
		 if(listData.size()>1){
			 bitmap=(Bitmap) listData.get(1).get("headPic");
		 }else{
			 bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.head_pic);
		 }
		String data=(String)listData.get(0).get("S_MobileNo");
		 // When the mobile field still holds the binding prompt text, a prompt is shown in place
		 // of a masked number.
		 if (data.equals("首次绑定送10好学币！")) {
			phone="首次绑定送20好学币！";
		}
		else{
		// Keeps everything except the last eight characters, plus the last three, joined by five
		// asterisks. For example, "12345678901" becomes "123*****901". A value shorter than eight
		// characters makes subSequence throw.
		String front=(String) data.subSequence(0, data.length()-8);
		String after=(String) data.subSequence(data.length()-3, data.length());
		phone=front+"*****"+after;
		}

	}
	else{
		nickname="问问";
		sex="男生";
		grade="一年级";
		phone="首次绑定送好学币";
	
	 bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.head_pic);
	}
	list=new ArrayList<>();
	
	map=new HashMap<>();
	map.put("headPic", bitmap);
	list.add(map);
	
	map=new HashMap<>();
	map.put("title","昵称");
	map.put("value",nickname);
	list.add(map);
	
	map=new HashMap<>();
	map.put("title","性别");
	map.put("value",sex);
	list.add(map);
	
	map=new HashMap<>();
	map.put("title","年级");
	map.put("value",grade);
	list.add(map);
	
	map=new HashMap<>();
	map.put("title","手机号");
	map.put("value",phone);
	list.add(map);
	
}
	@Override
	public int getItemViewType(int position) {
		// Position 0 is the avatar row, and every other position is a title and value row.
		if(position==0){	
			return this.TYPE_ONE;	
	}
		else{
			return this.TYPE_TWO;
	}
}
@Override
public int getViewTypeCount() {
	// Must equal the number of distinct types that getItemViewType returns, so that the list hands
	// back a convertView of the matching layout.
	return 2;
	
}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder1 holder1 = null; 
		ViewHolder2 holder2 = null;
		if(convertView==null){
			switch (type) {
			case TYPE_ONE:
				holder1 = new ViewHolder1();
				convertView=LayoutInflater.from(context).inflate(R.layout.me_template1,null); 
				holder1.imageView=(ImageView) convertView.findViewById(R.id.imageView_metemplate1_head);
				convertView.setTag(holder1);
				break;
			case TYPE_TWO:
				holder2 = new ViewHolder2();
				convertView=LayoutInflater.from(context).inflate(R.layout.me_template2,null); 
				holder2.textView21=(TextView) convertView.findViewById(R.id.textView_metemplate21);
				holder2.textView22=(TextView) convertView.findViewById(R.id.textView_metemplate22);
				convertView.setTag(holder2);
				break;
			}
			
			
		}else{
			switch (type) {
			case TYPE_ONE:
				// The tag cast is safe only because the view type reported by getItemViewType
				// makes the list pass back a view inflated for the same type.
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_TWO:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
		}
			

		
		
    }		
		switch (type) {
		case TYPE_ONE:
			Bitmap bitmap=(Bitmap) list.get(position).get("headPic");
		    // A null bitmap leaves whatever image the view already shows.
		    if(bitmap!=null){
		    	bitmap=Method.getRoundedCornerBitmap(bitmap);
		     	holder1.imageView.setImageBitmap(bitmap);
    	}
     	
			break;
		case TYPE_TWO:
			holder2.textView21.setText(list.get(position).get("title").toString());
			holder2.textView22.setText(list.get(position).get("value").toString());
			break;
		}
		return convertView;
	}
private class ViewHolder1{
	ImageView imageView;
}
private class ViewHolder2{
	TextView textView21,textView22;

}
}
