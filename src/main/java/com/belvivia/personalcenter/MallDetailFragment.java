/*
 * Shows one mall item's picture, text and the user's coin balance, and lets the user buy it as a
 * head picture. A broadcast with action "MallGoodsFragment" fills the item fields (pic, flag,
 * mallNumber) and sets the submit button from the balance. A click either tells the user to phone
 * for the two recharge packs or asks for confirmation and posts a purchase request. When handler
 * sees ShopHead "1" it posts a coin deduction. handlerCoin then updates the hosting
 * PersonalCenter, the application's head and the shown balance. The fields filled by the broadcast
 * are read by every later step, so the broadcast must arrive before the first click.
 */
package com.belvivia.personalcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.baseactivity.MyApplication;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MallDetailFragment extends Fragment implements View.OnClickListener{
	private ImageView ivContentPic;
	private TextView tvContentText,tvCoinNumber;
	private Button btSubmit;
	/**
	 * Registered in onCreateView and unregistered in onDestroy; while registered it refills the
	 * item fields for each broadcast.
	 */
	private MallDetailBroadcase detailBroadcase;
	private AlertDialog.Builder dialog;
	private List<Map<String, Object>> list;
	private MyApplication myApplication;
	private String userId;
	/**
	 * Item state written by the receiver: flag is the item key, matched against the recharge-pack
	 * names and sent as myhead; mallNumber is the price deducted after purchase.
	 */
	private int pic;
	private String flag;
	private int coinNumber;
	private int mallNumber;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mall_detail_fragment, null);
		init(v);
		detailBroadcase = new MallDetailBroadcase();
		// The receiver is bound to the activity, not the view, so it keeps receiving until
		// onDestroy removes it.
		getActivity().registerReceiver(detailBroadcase, new IntentFilter("MallGoodsFragment"));
		btSubmit.setOnClickListener(this);
		return v;
	}
	
	private void init(View v) {
		ivContentPic = (ImageView) v.findViewById(R.id.imageView_mallDetail_content);
		tvContentText = (TextView) v.findViewById(R.id.textView_mallDetail_text);	
		tvCoinNumber = (TextView) v.findViewById(R.id.textView_mallDetail_coinNumber);
		btSubmit = (Button) v.findViewById(R.id.button_mallDetail_submit);
	}
	
	public void setIvAndTv(int pic,String text) {
		ivContentPic.setImageResource(pic);
		tvContentText.setText(text);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_mallDetail_submit :
			// The two recharge packs are not bought in-app; the user only gets a toast telling
			// them to phone for a card number.
			if(flag.equals("498充值礼包")) {
				MyToast.centerToast(getActivity(), "请拨打010-55501234提供帐号密码 获取充值卡号", Toast.LENGTH_LONG);
			} else if(flag.equals("298充值礼包")) {
				MyToast.centerToast(getActivity(), "请拨打010-55501234提供帐号密码 获取充值卡号", Toast.LENGTH_LONG);
			} else {
				dialog = new AlertDialog.Builder(getActivity());
				
				// The item name shown and passed on is the first five characters of flag, so flag
				// must hold at least five characters or substring throws.
				String mallName = flag.substring(0, 5);
				
				dialog.setTitle("确定要购买 "+mallName+" !");
				dialog.setMessage("购买后,首页、说说、排行榜页面头像将变为"+mallName+"!");
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The user id is read from the "config" preferences at confirm time; an
						// empty id means nothing is sent and the button stays enabled.
						SharedPreferences sp = getActivity().getSharedPreferences("config", getActivity().MODE_PRIVATE);
						userId = sp.getString("id", "");
						if(! userId.equals("")) {
							// Disabled before posting so repeated taps send no second request;
							// only clickButton enables it again, from the next broadcast or after
							// a successful deduction.
							btSubmit.setEnabled(false);
							String data = "uid="+userId+"&myhead="+flag;
							// The reply comes back on handler as message 310, or as
							// Constant.CODE_CATCH, which shows a network toast.
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2hvcEhlYWQ"), data, handler, 310);
						}
					}
				});
				dialog.setNegativeButton("取消",null);
				dialog.show();
			}
			break;	
		}
	}
	
	/**
	 * Sets label, text colour from a colour resource id, and enabled state in one call; the
	 * boolean parameter shadows the field flag.
	 */
	private void clickButton(String text,boolean flag,int id) {
		btSubmit.setText(text);
		btSubmit.setTextColor(getActivity().getResources().getColor(id));
		btSubmit.setEnabled(flag);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(detailBroadcase);
	}

	private class MallDetailBroadcase extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			pic = intent.getIntExtra("pic", 0);
			String text = intent.getStringExtra("text");	
			flag = intent.getStringExtra("flag");
			mallNumber = intent.getIntExtra("number", 0);
			
			setIvAndTv(pic,text);
			
			myApplication = (MyApplication) getActivity().getApplicationContext();
			String coinNumber = myApplication.getCoinNumber();
			tvCoinNumber.setText(coinNumber);
			
			// A null balance string means the balance is not loaded, so the button is disabled
			// with a check-network label; a non-numeric string makes Integer.valueOf throw.
			if (coinNumber != null) {
				MallDetailFragment.this.coinNumber=Integer.valueOf(coinNumber);	
				
				// Thresholds are fixed per item kind: 16600 for the 498 pack, 9800 for the 298
				// pack, 100 for any other item. A balance of 9900 enables the 298 pack but not the
				// 498 pack.
				if(flag.equals("498充值礼包")) {
					if (MallDetailFragment.this.coinNumber < 16600) {
						clickButton("好学币不足 !",false,R.color.red);
					}  else {
						clickButton("马上兑换",true,R.color.white);						
					}
				} else if(flag.equals("298充值礼包")) {
					if (MallDetailFragment.this.coinNumber < 9800) {
						clickButton("好学币不足 !",false,R.color.red);
					}  else {
						clickButton("马上兑换",true,R.color.white);						
					}
				} else {
					if (MallDetailFragment.this.coinNumber < 100) {
						clickButton("好学币不足 !",false,R.color.red);
					}  else {
						clickButton("马上兑换",true,R.color.white);						
					}
				}
			}else {
				clickButton("检查网络 !",false,R.color.red);				
			}
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 310:
				String json = (String) msg.obj;
				if(json != null) {
					try {
						list = JSONParsing.personalJSON(json);
						if(list != null) {
							// Only the first row is read; ShopHead "1" means the head was granted,
							// and coins are then taken by posting wealth as the negated price,
							// e.g. price 100 sends wealth=-100.
							Object shopHead = list.get(0).get("ShopHead");
							if(shopHead.toString().equals("1")) {
								String data = "UserID="+userId+"&wealth="+(-mallNumber);
								Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"), data, handlerCoin, 311);
							} else {
								MyToast.centerToast(getActivity(), "购买失败!", Toast.LENGTH_LONG);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
			case Constant.CODE_CATCH:
				MyToast.centerToast(getActivity(), "请检查网络", Toast.LENGTH_LONG);			
				break;
			}
		}
	};
	
	private Handler handlerCoin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 311:		
				String json = (String) msg.obj;
				if(json != null) {
					try {
						list = JSONParsing.personalJSON(json);						
						if(list != null) {
							// "Yes" confirms the deduction; any other value leaves the button
							// disabled and shows nothing.
							Object moneyUpdated = list.get(0).get("UpdateLeaMoneyYesOrNo");
							if(moneyUpdated.toString().equals("Yes")) {
								MyToast.centerToast(getActivity(), "恭喜您购买成功!", Toast.LENGTH_LONG);
								
								Intent intent = new Intent("com.belvivia.homework.DialogActivity");
								getActivity().sendBroadcast(intent);
								
								String mallName = flag.substring(0, 5);
								((PersonalCenter)getActivity()).setMallMyItemsHead(pic,mallName);
								((PersonalCenter)getActivity()).setMallMyItemsHeadButton("取消使用");
								
								myApplication = (MyApplication) getActivity().getApplicationContext();
								// The application keeps the bought item key as the current head;
								// its stored balance is not changed here.
								myApplication.setMallHead(flag);	
								String coinNumber = myApplication.getCoinNumber();
								if (coinNumber != null) {
									MallDetailFragment.this.coinNumber=Integer.valueOf(coinNumber);	
									// The remaining balance is derived locally, e.g. 350 stored
									// minus price 100 gives 250, shown here and in the activity.
									int resultCoin = MallDetailFragment.this.coinNumber-mallNumber;
									tvCoinNumber.setText(resultCoin+"");
									((PersonalCenter) getActivity()).setTvMallGoodsCoin(resultCoin+"");
									
									// After a purchase the button stays usable only if the rest
									// still covers the same price: 250 against 100 enables it, 50
									// against 100 disables it.
									if(resultCoin<mallNumber) {
										clickButton("好学币不足 !",false,R.color.red);
									} else {
										clickButton("马上兑换",true,R.color.white);
									}
								} else {
									clickButton("检查网络 !",false,R.color.red);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
			case Constant.CODE_CATCH:
				MyToast.centerToast(getActivity(), "请检查网络", Toast.LENGTH_LONG);			
				break;
			}
		}
	};
}
