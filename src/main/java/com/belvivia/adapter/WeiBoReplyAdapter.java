/*
 * Binds a list of reply records, each a map from string keys to values, to the rows of a ListView.
 * getView inflates a row or reuses one, keeps its child views in a ViewHolder stored as the row's
 * tag, and fills in the name and its colour, the content, a floor label and a formatted time from
 * the map. It then loads a head image through the shared ImageLoader singleton, which must be
 * initialised before rows are drawn; MyApplication.onCreate does this. The list is held by
 * reference, so later changes to it show once the adapter is redrawn.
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
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class WeiBoReplyAdapter extends BaseAdapter {
    /**
     * Each map must hold every key that getView reads; a missing key makes the toString call throw
     * a NullPointerException.
     */
    private List<Map<String,Object>> list;
    private Context context;
    private ListView listView;
    private ImageLoader imageLoader;
    public WeiBoReplyAdapter(Context applicationContext,List<Map<String,Object>> list,ListView listView){
        // getInstance returns the process-wide loader, and displayImage fails unless init was
        // called first, which MyApplication does in onCreate.
        imageLoader = ImageLoader.getInstance();
        this.context = applicationContext;
        this.list = list;
        this.listView = listView;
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
        // The row position serves as the id, so ids shift when items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Because the parent is null, the layout params on the item layout's root are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.weibo_replyfragment_item,null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.imageView_weiboReplyFragment_item);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.textView_weiboReplyFragment_item_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.textView_weiboReplyFragment_item);
            holder.tvTime = (TextView) convertView.findViewById(R.id.textView_weiboReplyFragment_item_time);
            holder.tvID = (TextView) convertView.findViewById(R.id.textView_weiboReplyFragment_item_id);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Records which row position this image view is currently showing.
        holder.ivHead.setTag(position);

        String name = list.get(position).get("S_RealName").toString();
        String nameColor = list.get(position).get("S_shop_color").toString();
        // Black is set explicitly when the colour is rejected, so a recycled row never keeps the
        // previous reply's colour.
        if (Method.flagColor(nameColor)) {
            int color = Method.myColor(nameColor);
            holder.tvNickname.setTextColor(color);
        } else {
            holder.tvNickname.setTextColor(Color.BLACK);
        }

        // The literal text "null" counts as no name and is replaced by a fixed placeholder
        // nickname.
        if(name.equals("null")){
            holder.tvNickname.setText("昵称");
        }else {
            holder.tvNickname.setText(name);
        }
        holder.tvContent.setText(list.get(position).get("R_Content").toString());
        // The floor label counts from 1: position 0 shows "1F" and position 4 shows "5F".
        holder.tvID.setText((position+1)+"F");

        String timeTemp   = list.get(position).get("myTime").toString();
        String time = Method.time(timeTemp);
        holder.tvTime.setText(time);


        // Images are cached in memory only, never on disk, and this options object is rebuilt on
        // every getView call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        String picPath = list.get(position).get("头像").toString();
        String head  = list.get(position).get("S_shop_head").toString();

        //装扮
        if(Method.picFlag(head)){
            // substring(0, 5) throws if head has fewer than five characters; for a head starting
            // "abcde" the path becomes WHEADPIC + "abcde.png".
            String data = head.substring(0, 5);
            String path = Constant.WHEADPIC+data+".png";
            imageLoader.displayImage(path,holder.ivHead,options);
        }else{

            // A null or literal "null" picture path selects the bundled default head.
            if(picPath==null ||picPath.equals("null")){
                // A recycled row may still be loading the previous reply's head; drop that load.
                imageLoader.cancelDisplayTask(holder.ivHead);
                // The default head is decoded from resources and rounded again on every call, with
                // no caching.
                Bitmap pic= BitmapFactory.decodeResource(context.getResources(),R.drawable.head_pic);
                Bitmap bitmap = Method.getRoundedCornerBitmap(pic);
                holder.ivHead.setImageBitmap(bitmap);
            }else{
                // displayImage replaces any earlier pending load for the same ImageView, so a
                // recycled row ends up showing this reply's picture.
                imageLoader.displayImage(picPath, holder.ivHead, options);
            }
        }

        return convertView;
    }
    /**
     * Holds a row's child views so that findViewById runs only when the row is first inflated.
     */
    private class ViewHolder{
        ImageView ivHead;
        TextView tvNickname,tvContent,tvTime,tvID;
    }
}
