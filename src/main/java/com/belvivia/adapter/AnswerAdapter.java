/*
 * Shows the answers to one question as list rows and lets the question's poster adopt one of them.
 * Each row shows the answerer's name (with an optional colour), the reply text, the time, a floor
 * label and an avatar. Adopting runs as a chain of three posts. onClick posts the adopt request to
 * handler under Constant.CODE_CAINA. A "1" reply makes handler post a debit of the reward for the
 * asker to handlerCoin under code 66. A "Yes" reply there sends a broadcast and posts the matching
 * credit for the answerer back to handler under code 666. The steps pass state through the fields
 * flag, btClicked, answerUserId and coin, so each one must be set before the later step that reads
 * it.
 */
package com.belvivia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AnswerAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the holder of the row that getView bound most recently, because each getView call
	 * overwrites it.
	 */
	private ViewHolder holder;
	/**
	 * True while no answer counts as adopted. It turns false when the list data or the server
	 * reports an adoption, and from then on onClick does nothing.
	 */
	private boolean flag = true;
	//被采纳的回答者ID，用于给其充值好学币
	private String answerUserId = null;
	/**
	 * Only index 0 is read here: S_UserId is the asker's id and Q_QuesMoney is the reward as a
	 * string.
	 */
	private List<Map<String, Object>> listUser;
	private List<Map<String, Object>> tempList;
	/**
	 * coin keeps the reward string taken from Q_QuesMoney once adoption is confirmed, and both the
	 * credit post and the 666 toast read it.
	 */
	private String coin,name;
	/**
	 * Rebuilt on every getView call, so the most recently created instance is the one that
	 * receives the adopt reply and the 666 credit reply.
	 */
	private Handler handler;
	//点击采纳的那一行的按钮
	private Button btClicked;
	public AnswerAdapter(Context context,List<Map<String, Object>> list, List<Map<String, Object>> listUser) {
		this.listUser=listUser;
		this.context=context;
		this.list = list;
		this.flag = true;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		

		if(convertView==null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.answerfragment_item, null);
			holder.tvAnswer=(TextView) convertView.findViewById(R.id.textView_answerFragment_item);
			holder.tvName=(TextView) convertView.findViewById(R.id.textView_answerFragment_item_name);
			holder.tvID=(TextView) convertView.findViewById(R.id.textView_answerFragment_item_id);
			holder.btCaiNa=(Button) convertView.findViewById(R.id.button_answerFragment_item_caina);
			holder.ivHead=(ImageView) convertView.findViewById(R.id.imageView_answerFragment_item);
			holder.tvTime=(TextView) convertView.findViewById(R.id.textView_answerFragment_item_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		//发送广播
		final Handler handlerCoin = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 66:
					String json=(String) msg.obj;
						try {
							tempList = JSONParsing.personalJSON(json);
							// The broadcast and the credit go out only when the debit reply says
							// "Yes". For example, with coin "10" the asker gets wealth=-10 first
							// and the answerer then gets wealth=10.
							if(tempList.get(0).get("UpdateLeaMoneyYesOrNo").toString().equals("Yes")){
								Intent intent=new Intent("com.belvivia.homework.DialogActivity");
								context.sendBroadcast(intent);
									//采纳成功后，将coin数充值到被采纳者账号
									if(answerUserId!=null){
										int coinNum=Integer.valueOf(coin);
										String data="UserID="+answerUserId+"&wealth="+coinNum;
										String url="aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv"+
												"RE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk";
										// The credit reply is routed to the field handler under
										// 666, which shows the reward toast.
										Networking.doPost(Method.net(url), data, handler, 666);
									}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					break;

				default:
					break;
				}
			};
		};
		
		//接收cainaServer返回值的handler
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case Constant.CODE_CAINA:			
					String json = (String) msg.obj;
					if(json!=null){
						try {
							List<Map<String, Object>> list=JSONParsing.personalJSON(json);
							if(list.get(0).get("AnswerAdopt").toString().equals("1")){
								///采纳成功应该给答题者加coin币
								flag=false;
								btClicked.setEnabled(flag);
								btClicked.setFocusable(flag);
								btClicked.setFocusableInTouchMode(flag);
								
								String questionUserId=(String)listUser.get(0).get("S_UserId");
								coin=(String)listUser.get(0).get("Q_QuesMoney");
							//先从问题发布者钱包扣除悬赏的金币
								int numCoin=-Integer.valueOf(coin);
								String data="UserID="+questionUserId+"&wealth="+numCoin;
								String url="aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv"+
										"RE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk";
								Networking.doPost(Method.net(url), data, handlerCoin, 66);
								
							}
						} catch (JSONException e) {
							// If the reply can't be parsed, the label and the enabled state are
							// restored so that the asker can click again.
							btClicked.setText("采纳");//没有确认采纳, 恢复按钮
							btClicked.setEnabled(true);
							e.printStackTrace();
						}
					}
					break;
				// The reply to the answerer's credit post is handled here.
				case 666:
					String jsonCoin = (String) msg.obj;
					if(jsonCoin!=null){
						try {
							tempList = JSONParsing.personalJSON(jsonCoin);
							if(tempList!=null){
								if(tempList.get(0).get("UpdateLeaMoneyYesOrNo").toString().equals("Yes")){
									MyToast.centerToast(context, "奖励了"+coin+"个好学币", Toast.LENGTH_SHORT);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}

				
			};
		};
		

			// Scans the whole list and not just this row. If any answer has Coa_Adopt "1", the
			// question counts as settled and this row's button is disabled.
			for(int i=0;i<list.size();i++){
				String caiNaTag=list.get(i).get("Coa_Adopt").toString();
				if(caiNaTag.equals("1")){
					flag=false;
					holder.btCaiNa.setEnabled(flag);
					holder.btCaiNa.setFocusable(flag);
					holder.btCaiNa.setFocusableInTouchMode(flag);
					break;
				}
			}
			// Once an answer is adopted, only the adopted row keeps a visible button, labelled
			// "已采纳"; every other row hides it.
			if(!flag){
				String caiNaTab = list.get(position).get("Coa_Adopt").toString();
				if(caiNaTab.equals("1")){
					holder.btCaiNa.setVisibility(View.VISIBLE);
					holder.btCaiNa.setText("已采纳");
				}else{
					holder.btCaiNa.setVisibility(View.GONE);
				}
			}
			else if(flag){
				if(list.get(position).containsKey("C_Reply_Content")){
					//只有当前用户是提问者且不是该回答者时，才显示采纳按钮
					
					SharedPreferences sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
					String userId=sp.getString("id", "");
					String questionUserId=(String)listUser.get(0).get("S_UserId");
					// This local variable shadows the field of the same name; the field is set
					// only in onClick.
					String answerUserId=(String)list.get(position).get("R_UserId");
					if(userId.equals(answerUserId)){
						holder.btCaiNa.setVisibility(View.GONE);
					}else if(userId.equals(questionUserId)){
						holder.btCaiNa.setVisibility(View.VISIBLE);
					}else{
						holder.btCaiNa.setVisibility(View.GONE);
					}
						
				}
			}
		
		
		name=list.get(position).get("S_RealName").toString();
		String nameColor=list.get(position).get("S_shop_color").toString();
		// Method.flagColor decides whether S_shop_color is usable. When it isn't, the name falls
		// back to black.
		if(Method.flagColor(nameColor)){
			int color=Method.myColor(nameColor);
			holder.tvName.setTextColor(color);
		}else{
			holder.tvName.setTextColor(Color.BLACK);
		}
		// The server sends the literal text "null" for a missing name, and that case shows the
		// default "昵称".
		if(name!=null&&!name.equals("null")){
			name=list.get(position).get("S_RealName").toString();
		}else{
			name="昵称";
		}
		holder.tvName.setText(name);
		holder.tvAnswer.setText(list.get(position).get("C_Reply_Content").toString());
		String time=list.get(position).get("myTime").toString();
		time=Method.time(time);
		holder.tvTime.setText(time);
		// The floor label is one-based, so position 0 shows "1F".
		holder.tvID.setText((position+1)+"F");
		// Avatars are cached in memory only and never written to disk.
		DisplayImageOptions options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.build();
		String pathHead=(String) list.get(position).get("头像");
		String head = list.get(position).get("S_shop_head").toString();
		// When Method.picFlag accepts S_shop_head, its first five characters name a png on the
		// fixed avatar path. Otherwise the "头像" URL is used, or the bundled default when that
		// value is "null". A head string shorter than five characters would make substring throw.
		if(Method.picFlag(head)){
			head=head.substring(0, 5);
			String path = "http://app-server.example/Android/androidAnimalsHead/"+head+".png";
			imageLoader.displayImage(path, holder.ivHead,options);
		}else{
			if (pathHead.equals("null")) {
				imageLoader.cancelDisplayTask(holder.ivHead);//复用的行可能还在加载上一个回答者的头像
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_pic);
				// The default picture is rounded with the same helper that MeAdapter uses for its
				// avatar.
				bitmap=Method.getRoundedCornerBitmap(bitmap);
				holder.ivHead.setImageBitmap(bitmap);
			}else{
				imageLoader.displayImage(pathHead,holder.ivHead,options);
			}
		}
		
		SharedPreferences sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String myId=sp.getString("id", "");
		String userId=(String)listUser.get(0).get("S_UserId");
		// Only the asker gets a click listener, whether or not the button is visible.
		if(myId.equals(userId)){
			//只有自己是问题发布者时，才能点击进行采纳操作
			holder.btCaiNa.setOnClickListener(new MyClickListener(position,holder.btCaiNa));
		}
		return convertView;
	}
	/**
	 * Remembers the row position and that row's button, so that a click can read the row's ids and
	 * update the right button.
	 */
	private class MyClickListener implements View.OnClickListener{
		private int position;
		private Button btCaiNa;
		public MyClickListener(int position,Button btCaiNa) {
			this.position=position;
			this.btCaiNa=btCaiNa;
		}
		@Override
		public void onClick(View v) {
			// S_A_QueId identifies the answer being adopted and is sent as the post body.
			String id = list.get(position).get("S_A_QueId").toString();
			if (flag) {
				//点击后改成已采纳
				btCaiNa.setText("已采纳");
				btCaiNa.setEnabled(false);//等服务端回答, 不能再点
				// btClicked tells handler which button to keep disabled or to restore.
				// answerUserId records who is credited once the debit succeeds.
				btClicked=btCaiNa;
				answerUserId=(String)list.get(position).get("R_UserId");
				String data="S_A_QueId="+id;
				String url="aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv"+
						"RE01VUFuZHJvaWREYXRhLmFz bXgvQW5zd2VyQWRvcHQ";
				Networking.doPost(Method.net(url), data, handler, Constant.CODE_CAINA);
			}

		}
		
	}
	
	/**
	 * Caches the row's view lookups and is stored as the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder{
		private TextView tvName,tvID,tvAnswer,tvTime;
		private Button btCaiNa;
		private ImageView ivHead;
	}
}
