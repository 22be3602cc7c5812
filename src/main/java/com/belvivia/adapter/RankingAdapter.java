/*
 * Shows a leaderboard of player maps in ranking_item rows, reusing view lookups through a
 * ViewHolder tag. The constructor may drop the entry at index 10 from the caller's list. getView
 * labels any entry at that index "My", shows "未上榜" as its name, and colours the rank numbers of
 * the first three rows. Each row shows a score read under the caller-supplied numberKey, an avatar
 * loaded by ImageLoader and a coloured, shortened name. selectBg is a separate helper that
 * highlights one of three given views.
 */
package com.belvivia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvivia.dm5u.R;
import com.belvivia.tools.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

//排行榜listview适配器
public class RankingAdapter extends BaseAdapter {


	private ImageLoader mLoader=ImageLoader.getInstance();//异步加载图片
	private List<Map<String, Object>> list;//适配器内容
	private Context context;//上下文
	/**
	 * number and colorName are per-row temporaries, overwritten on every getView call.
	 */
	private String number;//分数
	private String numberKey;//分数key
	private String colorName;//颜色名字
	
	/**
	 * The numberKey chosen here decides which map value is shown as the score and checked for the
	 * index 10 entry.
	 */
	public RankingAdapter(Context context, List<Map<String, Object>> list,
			String numberKey) {
		super();
		this.list = list;
		this.context = context;
		this.numberKey = numberKey;	
		//第11项的排名已在前十以内时从列表里删去
		if (list.size()>10) {
			if(list.get(10).containsKey(numberKey)){
				String ownRanking=list.get(10).get(numberKey).toString();
			
				// Drops the first three characters and parses the rest as an int. For example, a
				// value with three leading characters followed by "7" gives 7, which is under 11,
				// so index 10 is removed. A parse failure is swallowed and the entry stays.
				String result=ownRanking.substring(3,ownRanking.length());
				try {
					if (Integer.valueOf(result).intValue()<11) {
						// This removes from the list object passed in, so the caller's list
						// shrinks as well.
						list.remove(10);
					}
				} catch (Exception e) {
					
				}
				
			}
		}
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
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.ranking_item, null);
			holder.ivHead = (ImageView) convertView
					.findViewById(R.id.imageView_rankingItem);
			holder.tvPosition = (TextView) convertView
					.findViewById(R.id.textView_rankingItem_ranking);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.textView_rankingItem_name);
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.textView_rankingItem_number);
		
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//排名显示颜色
		if (position == 0) {
			holder.tvPosition.setText("" + (position + 1));
			holder.tvPosition.setTextColor(Color.YELLOW);
		} else if (position == 1) {
			holder.tvPosition.setText("" + (position + 1));
			holder.tvPosition.setTextColor(Color.LTGRAY);

		} else if (position == 2) {
			holder.tvPosition.setText("" + (position + 1));
			// Third place uses a fixed ARGB colour; rows after the third show position + 1 in
			// black.
			holder.tvPosition.setTextColor(0XFFCD950C);

		} else if(position == 10){
			// Index 10 shows "My" instead of the number 11, with black text reset for recycled
			// rows.
			holder.tvPosition.setText("My");
			holder.tvPosition.setTextColor(Color.BLACK);
		}else{
			holder.tvPosition.setText("" + (position + 1));
			holder.tvPosition.setTextColor(Color.BLACK);
		}

			//分数处理
			if (list.get(position).containsKey(numberKey)) {
				// The score is shown only when the map contains numberKey.
				number = list.get(position).get(numberKey).toString();
				holder.tvNumber.setText(number);

			}
			
			//当Androiapp有头像时直接显示头像，所有者为app
			String headPic=list.get(position).get("S_shop_head").toString();
			// When Method.picFlag accepts the marker, the avatar URL is built from Method.pathData
			// under a fixed base path. This adapter caches images on disk as well as in memory.
			if (Method.picFlag(headPic)) {
				DisplayImageOptions option = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.head_pic)
						.showImageOnFail(R.drawable.head_pic).cacheInMemory(true)
						.cacheOnDisk(true).build();
				String data=Method.pathData(headPic);
				String path="http://images.example/Android/androidAnimalsHead/"+data+".png";
				mLoader.displayImage(path, holder.ivHead, option);
			}
			//当没有头像时，显示默认头像
			else if(((String) list.get(position).get("H_HeadImg")).equals("null")){
					// With H_HeadImg equal to "null", the default head_pic is decoded and shown
					// directly.
					mLoader.cancelDisplayTask(holder.ivHead);// 复用的行可能还在加载上一行的头像
					Bitmap bitmap = BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.head_pic);
					holder.ivHead.setImageBitmap(bitmap);
			} else {
				DisplayImageOptions option = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.head_pic)
						.showImageOnFail(R.drawable.head_pic).cacheInMemory(true)
						.cacheOnDisk(true).build();
				mLoader.displayImage((String) list.get(position).get("H_HeadImg"),
						holder.ivHead, option);
			}
			
			//名字颜色
			String name=list.get(position).get("S_RealName").toString();
			colorName=list.get(position).get("S_shop_color").toString();
			// Method.flagColor checks the colour name; otherwise the name is reset to black so a
			// recycled row does not keep an earlier colour.
			if (Method.flagColor(colorName)) {
				int color = Method.myColor(colorName);
				holder.tvName.setTextColor(color);

			} else {
				holder.tvName.setTextColor(Color.BLACK);
			}
			// In every branch, the row at index 10 finally replaces the name with "未上榜".
			if (name.equals("null")||name==null) {
				holder.tvName.setText("昵称");
				if (position==10) {
					holder.tvName.setText("未上榜");
				}
			} else {
				// A 9-character name shows its first 6 characters plus "..."; names of up to 6
				// characters are shown whole.
				if (name.length()>6) {
					String data=name.substring(0,6);
					String nameNew=data+"...";
					holder.tvName.setText(nameNew);
					if (position==10) {
						holder.tvName.setText("未上榜");
					}
				} else {
					holder.tvName.setText(name);
					if (position==10) {
						holder.tvName.setText("未上榜");
					}
				
				}
			}
		return convertView;
	}
	/**
	 * 点击选项后改变背景颜色
	 * 
	 * @param blue
	 *            选中的控件
	 * @param gray1
	 *            未选中的控件1
	 * @param gray2
	 *            未选中的控件2
	 */
	public void selectBg(View blue, View gray1, View gray2) {
		// Highlights the chosen view in deep_blue and makes the other two transparent, using
		// colours from the adapter's context.
		blue.setBackgroundColor(context.getResources().getColor(
				R.color.deep_blue));
		gray1.setBackgroundColor(
				context.getResources().getColor(R.color.transparent));
		gray2.setBackgroundColor(
				context.getResources().getColor(R.color.transparent));
	}

	/**
	 * Holds one row's views; one instance is created per inflated row and reused through the row
	 * tag.
	 */
	private class ViewHolder {

		private TextView tvPosition, tvName, tvNumber;
		private ImageView ivHead;
	}
}
