/*
 * Supplies a fixed set of mall goods pictures to a list or grid. The constructor builds fifteen
 * entries from bundled drawables, each in its own map under the key "goods". getView sets the
 * picture for the entry at the given position. No other data is involved, and both the count and
 * the order are fixed at construction.
 */
package com.belvivia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvivia.dm5u.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallGoodsAdapter extends BaseAdapter {
private Context context;
private List<Map<String, Object>> list;
/**
 * Scratch reference for building entries; a new map is created for each entry, so the list entries
 * stay distinct.
 */
private Map<String, Object> map;
	public MallGoodsAdapter(Context context) {
		this.context=context;
		getList();
	}
	//模拟数据源
	private void getList(){	
		list=new ArrayList<>();
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_498);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_298);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_color);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_shu);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_niu);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_hu);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_tu);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_long);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_she);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_ma);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_yang);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_hou);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_ji);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_gou);
		list.add(map);
		
		map=new HashMap<>();
		map.put("goods", R.drawable.mall_zhu);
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
		
		// A recycled view is reused as is, but the ImageView is looked up again on every call
		// because no holder is kept.
		if(convertView==null){
		convertView=LayoutInflater.from(context).inflate(R.layout.maill_goods_item,null);
		}
		ImageView imageView=(ImageView) convertView.findViewById(R.id.imageView_mallGoodsItem);
		// The stored value is a drawable resource id, boxed as Integer by the map.
		imageView.setImageResource((Integer)list.get(position).get("goods"));
		return convertView;
	}
	

}
