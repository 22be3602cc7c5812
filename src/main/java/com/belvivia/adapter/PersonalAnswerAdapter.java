/*
 * Lists replies to a question and runs an adoption flow for reply rows, which are rows with a
 * C_Reply_Content key. Clicking the adopt button posts an adoption request. A successful reply
 * then posts a negative wealth change for the current user and, if that succeeds, a matching
 * positive change for the answerer. Each response comes back as a Handler message: CODE_CAINA,
 * then 66, then 666. Avatars are fetched asynchronously and arrive as message 710. Adapter fields
 * such as flag, coin, answerUserId, btCaiNaClicked and handler are shared by all rows and carry
 * state between these steps.
 */
package com.belvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

//金币的来源----问题所悬赏-----

public class PersonalAnswerAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	/**
	 * Only the first element's Q_QuesMoney is read, as the reward amount; when this is null the
	 * reward transfer is skipped.
	 */
	private List<Map<String, Object>> listCoin;
	/**
	 * Holds the last parsed wealth-update response.
	 */
	private List<Map<String, Object>> listTemp;
	private Context context;
	private ListView listView;
	/**
	 * True until some reply is adopted; it is cleared by the Coa_Adopt scan in getView or by a
	 * successful adoption, and it gates every adopt click.
	 */
	private boolean flag=true;
	/**
	 * The reward amount as text, set on successful adoption and reused for the credit request and
	 * the toast.
	 */
	private String coin;
	/**
	 * Replaced on every getView call, so clicks post their results to the most recently built
	 * handler.
	 */
	private Handler handler;
	private ViewHolder holder;
	/**
	 * The answerer picked by the last click; the credit step runs only when this is non-null.
	 */
	private String answerUserId;
	private Button btCaiNaClicked; // 点击的采纳按钮

	/**
	 * This constructor leaves listCoin null, so adopting a reply never triggers a coin transfer.
	 */
	public PersonalAnswerAdapter(Context context, List<Map<String, Object>> list,
			ListView listView) {
		super();
		this.list = list;
		this.listView = listView;
		this.context = context;
		flag=true;
	}
	
	public PersonalAnswerAdapter(Context context, List<Map<String, Object>> list,
			List<Map<String, Object>> listCoin, ListView listView) {
		super();
		this.list = list;
		this.listView = listView;
		this.context = context;
		this.listCoin=listCoin;
		flag=true;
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.answerfragment_item, null);
			holder.ivHead = (ImageView)convertView.findViewById(R.id.imageView_answerFragment_item);
			holder.tvNickname = (TextView)convertView.findViewById(R.id.textView_answerFragment_item_name);
			holder.tvContent = (TextView)convertView.findViewById(R.id.textView_answerFragment_item);
			holder.tvId = (TextView)convertView.findViewById(R.id.textView_answerFragment_item_id);
			holder.tvTime=(TextView) convertView.findViewById(R.id.textView_answerFragment_item_time);
			holder.btCaiNa=(Button) convertView.findViewById(R.id.button_answerFragment_item_caina);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// This tag lets the 710 handler find the avatar view again through findViewWithTag.
		holder.ivHead.setTag(position);
		// Floor label counting from one: position 0 shows "1F".
		holder.tvId.setText( (position + 1)+"F");
		
		
		//更新赢得的好学币
		Handler handlerCoin = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The deduction reply: only "Yes" broadcasts to the DialogActivity action and then
				// credits the answerer with the same coin amount, with the result sent to handler
				// as 666.
				case 66:
					String json=(String) msg.obj;
					try {
						listTemp=JSONParsing.personalJSON(json);
						if (listTemp.get(0).get("UpdateLeaMoneyYesOrNo").toString().equals("Yes")) {
							Intent intent=new Intent("com.belvivia.homework.DialogActivity");
							context.sendBroadcast(intent);
							
							//把悬赏的好学币加给回答者
							if (answerUserId!=null) {
								// Positive amount for the answerer, the mirror of the negated
								// amount charged to the questioner.
								int coinNum=Integer.valueOf(coin);
								String data="UserID="+answerUserId+"&wealth="+coinNum;
								// Method.net builds the endpoint URL from its encoded argument;
								// this is the same endpoint the deduction request uses.
								String url=Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk");
			                    Networking.doPost(url, data, handler, 666);
							}
						}
					}catch (JSONException e) {
				    	e.printStackTrace();
				    }	
					break;
                default:
                	break;
				}
			}
		};
		
		handler = new Handler() {
		    @SuppressWarnings("unchecked")
			@Override
		    public void handleMessage(Message msg) {
		    	switch (msg.what) {
		    	// An AnswerAdopt value of "1" confirms the adoption; clearing flag blocks all
		    	// further adopt clicks, and the clicked button stays disabled.
		    	case Constant.CODE_CAINA://采纳结果的处理
		    		String json=(String) msg.obj;
		    		try {
						List<Map<String, Object>> list = JSONParsing.personalJSON(json);
						if (list.get(0).get("AnswerAdopt").toString().equals("1")) {
							flag=false;
							btCaiNaClicked.setEnabled(flag);
							//After the success, should modify the questioners money
							if (listCoin!=null) {
								coin=listCoin.get(0).get("Q_QuesMoney").toString();
								// The questioner pays the reward: Q_QuesMoney "20" becomes
								// wealth=-20 for the user id stored under "id" in the "config"
								// preferences.
								int num=-Integer.valueOf(coin);
								//获取的是提问者的(采纳回答者的是提问者),发送网络请求 做更改
								SharedPreferences sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
						        String userId=sp.getString("id", "");
								String data="UserID="+userId+"&wealth="+num;
								String url=Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk");
			                    Networking.doPost(url, data, handlerCoin, 66);
							}
						}
		    		}catch (JSONException e) {
		    			// If the response cannot be parsed, the button is re-enabled so the user
		    			// can try again.
		    			btCaiNaClicked.setText("采纳");//没有确认采纳, 恢复按钮
		    			btCaiNaClicked.setEnabled(true);
				    	e.printStackTrace();
				    }
		    		break;
		    	case 666:
		    		String jsonCoin=(String) msg.obj;
		    		if (jsonCoin!=null) {
		    			try {
		    				listTemp=JSONParsing.personalJSON(jsonCoin);
		    				if (listTemp!=null) {
		    					if (listTemp.get(0).get("UpdateLeaMoneyYesOrNo").toString().equals("Yes")) {
				    				// The toast reports the coin amount only after the answerer's
				    				// credit comes back as "Yes".
				    				MyToast.centerToast(context, "奖励了"+coin+"个好学币", Toast.LENGTH_SHORT);
								}
		    				}
			    		}catch (JSONException e) {
					    	e.printStackTrace();
					    }
					}
		    		break;
		    	case 710:
		    		Bitmap bitmap=(Bitmap) msg.obj;
		    		if (bitmap!=null) {
		    			// The handler built in the same getView call that requested the picture
		    			// captures that row's position. If the row has scrolled away, its tag no
		    			// longer matches, the lookup returns null and the bitmap is dropped.
		    			ImageView ivHead = (ImageView) listView.findViewWithTag(position);
		    			if (ivHead != null) {
		    				ivHead.setImageBitmap(bitmap);
		    			}
		    		}
		    		break;
		        default:
		        	break;
		        }
		    }
		};
		////回复model----是否包含该项
		if (list.get(position).containsKey("C_Reply_Content")) {
			// If any reply in the whole list is already adopted, adoption is closed for every row.
			for (int i = 0; i < list.size(); i++) {
				String caiNaTag = list.get(i).get("Coa_Adopt").toString();
				if (caiNaTag.equals("1")) {
					flag = false;
					holder.btCaiNa.setEnabled(flag);
					break;
				}
			}
			// Once adoption is closed, only the adopted reply keeps a visible button, labelled as
			// adopted; all other rows hide theirs.
			if (!flag) {
				String caiNaTab = list.get(position).get("Coa_Adopt").toString();
				if (caiNaTab.equals("1")) {
					holder.btCaiNa.setVisibility(View.VISIBLE);
					holder.btCaiNa.setText("已采纳");
				}else {
					holder.btCaiNa.setVisibility(View.GONE);
				}
			}else {
				if (list.get(position).containsKey("C_Reply_Content")) {
					SharedPreferences sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
					String userId=sp.getString("id", "");
					// This is a local variable, so it does not overwrite the answerUserId field
					// used by the credit step.
					String answerUserId=(String) list.get(position).get("R_UserId");
					// Users cannot adopt their own reply, so the button is hidden when the reply's
					// R_UserId equals the stored user id.
					if (userId.equals(answerUserId)) {
						holder.btCaiNa.setVisibility(View.GONE);
					}else {
						holder.btCaiNa.setVisibility(View.VISIBLE);
					}
				}
			}
			
			String name=list.get(position).get("S_RealName").toString();
			// A name stored as the text "null" is replaced by a placeholder nickname.
			if (name.equals("null")) {
				holder.tvNickname.setText("昵称");
			}else {
				holder.tvNickname.setText(name);
			}
			
			holder.tvContent.setText(list.get(position).get("C_Reply_Content").toString());
			String time=Method.time(list.get(position).get("myTime").toString());
			holder.tvTime.setText(time);
			
			///get the pic head
			String quePath=list.get(position).get("头像").toString();
			if (quePath!=null&&!quePath.equals("null")) {
				// The avatar loads asynchronously and is set later in the 710 case; until then, a
				// recycled view may still show the previous row's image.
				Networking.picPost(quePath, handler, 710);
			}else {
				// With no avatar path, the bundled head picture is rounded and set at once.
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_pic);
				bitmap = Method.getRoundedCornerBitmap(bitmap);
				holder.ivHead.setImageBitmap(bitmap);
			}
		}else {	////微回复model---是否包含该项
			
			// Non-reply rows can never be adopted, so their button is always hidden.
			holder.btCaiNa.setVisibility(View.GONE);
			
			String name=list.get(position).get("S_RealName").toString();
			if (name.equals("null")) {
				holder.tvNickname.setText("昵称");
			}else {
				holder.tvNickname.setText(name);
			}
			
			holder.tvContent.setText(list.get(position).get("R_Content").toString());
			String timeTemp=list.get(position).get("myTime").toString();//得到时间格式2015-06-09 11:10:47.0
			String timeTemp1=(String) timeTemp.subSequence(0, timeTemp.length()-3);//2015-06-09 11:10
			String time=(String) timeTemp1.subSequence(timeTemp1.length() - 9, timeTemp1.length());//最后9个字符
			holder.tvTime.setText(time);
			
			///get the pic head
			String weiPath=list.get(position).get("头像").toString();
			if (weiPath!=null&&!weiPath.equals("null")) {
				Networking.picPost(weiPath, handler, 710);
			}else {
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_pic);
				bitmap = Method.getRoundedCornerBitmap(bitmap);
				holder.ivHead.setImageBitmap(bitmap);
			}
		}
		// Each bind attaches a listener that captures this row's position and button.
		holder.btCaiNa.setOnClickListener(new MyClickListener(position, holder.btCaiNa));
		return convertView;
	}
	
	public class ViewHolder {
		private ImageView ivHead;
		private TextView tvNickname;
		private TextView tvContent;
		private TextView tvId;
		private TextView tvTime;
        private Button btCaiNa;
	}
	
	
	private class MyClickListener implements View.OnClickListener{
		
		private int position;
		private Button btCaiNa;
	    
		public MyClickListener(int position, Button btCaiNa) {
			this.position=position;
			this.btCaiNa=btCaiNa;
		}

		@Override
		public void onClick(View v) {
			// The request is keyed by the row's S_A_QueId value.
			String id=list.get(position).get("S_A_QueId").toString();
			if (flag) {
				// The button shows the adopted state at once and stays disabled while the server
				// answers.
				btCaiNa.setText("已采纳");
				btCaiNa.setEnabled(false);//等服务端回答, 不能再点
				
				// The answerer and button are stored in adapter fields because the handler
				// callback that runs later needs them.
				answerUserId=(String) list.get(position).get("R_UserId");
				btCaiNaClicked=btCaiNa;
				
				//Send to the server end
				String data="S_A_QueId="+id;
				String url=Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvQW5zd2VyQWRvcHQ");
                Networking.doPost(url, data, handler, Constant.CODE_CAINA);
			}
			
		}
		
	}
 
}
