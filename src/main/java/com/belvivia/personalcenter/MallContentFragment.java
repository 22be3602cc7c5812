/*
 * Sells a nickname colour for 30 coins in three steps chained through two handlers. A colour
 * button click records an ARGB value and a label, and colorSelect asks for confirmation when a
 * user id is stored. Confirming posts the choice; handler's 320 branch, on ShopColor "1", posts a
 * -30 wealth change. handlerCoin's 321 branch, on "Yes", applies the colour to MyApplication and
 * PersonalCenter, shows the coin count minus 30, and enables or disables every colour button
 * through buttonState. A receiver registered for the action "MallContentFragment" refreshes the
 * count from MyApplication.
 */
package com.belvivia.personalcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * The color and textColor fields keep the last button clicked and are only read when the final
 * reply arrives, so another click in between changes what gets applied.
 */
public class MallContentFragment extends Fragment implements View.OnClickListener {
	/**「颜色-蓝」*/
	private Button btBlue;
	/**「颜色-蓝紫」*/
	private Button btBlueViolet;
	/**「颜色-深橙」*/
	private Button btDarkOrange;
	/**「颜色-樱红」*/
	private Button btFuchsia;
	/**「颜色-金」*/
	private Button btGold;
	/**「颜色-灰」*/
	private Button btGray;
	/**「颜色-绿」*/
	private Button btGreen;
	/**「颜色-黄绿」*/
	private Button btYellowGreen;
	/**「颜色-红」*/
	private Button btRed;
	/**「颜色-黄」*/
	private Button btYellow;
	/**「个人信息列表」*/
	private List<Map<String, Object>> list;
	/**「好学币」*/
	private TextView tvCoinNumber;
	/**「弹出消息对话框」*/
	private AlertDialog.Builder builder;
	/**「颜色」*/
	private int color = 0;
	/**「记录选择的颜色名称」*/
	private String textColor = "";
	/**「自定义用户空间保存」*/
	private MyApplication myApplication;
	/**「接收广播，获取好学币数据」*/
	private MallContentBroadcast contentBroadcast;
	/**「用户ID」*/
	private String userId;
	/**「主线程信息刷新」*/
	private Handler handler = new Handler() {
		// Step two: receives the colour-purchase reply under code 320, or CODE_CATCH on a network
		// problem.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_CATCH:
				MyToast.centerToast(getActivity(), "请检查网络", Toast.LENGTH_LONG);
				break;
			// Only ShopColor "1" moves on to the coin deduction; any other value ends the purchase
			// without a message.
			case 320:
				String json = (String) msg.obj;
				if (json != null) {
					try {
						list = JSONParsing.personalJSON(json);
						if (list != null) {
							String shopColor = list.get(0).get("ShopColor")
									.toString();
							if (shopColor.equals("1")) {
								// -30 matches the price stated in the confirmation dialog and the
								// thresholds used in buttonState calls.
								String data = "UserID=" + userId
										+ "&wealth=-30";
								Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"),
										data, handlerCoin, 321);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	/**「主线程信息刷新」 */
	private Handler handlerCoin = new Handler() {
		// Step three: receives the coin-deduction reply under code 321; only "Yes" changes
		// anything.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_CATCH:
				MyToast.centerToast(getActivity(), "请检查网络", Toast.LENGTH_LONG);
				break;
			case 321:
				String json = (String) msg.obj;
				if (json != null) {
					try {
						list = JSONParsing.personalJSON(json);
						if (list != null) {
							String moneyUpdated = list.get(0)
									.get("UpdateLeaMoneyYesOrNo").toString();
							if (moneyUpdated.equals("Yes")) {
								MyToast.centerToast(getActivity(), "恭喜您购买成功!",
										Toast.LENGTH_LONG);
								Intent intent = new Intent(
										"com.belvivia.homework.DialogActivity");
								getActivity().sendBroadcast(intent);
								// color starts at 0 and every button sets a non-zero ARGB value,
								// so this skips only when no colour was picked in this fragment.
								if (color != 0 && !textColor.equals("")) {
									MyApplication applicationColor = (MyApplication) getActivity()
											.getApplicationContext();
									applicationColor.setColorName(textColor);
									// The first three characters form the short name, e.g. "蓝紫色T"
									// gives "蓝紫色" and "蓝 色T" gives "蓝 色"; the space pads
									// one-character names to that length.
									String colorResult = textColor.substring(0,
											3);
									((PersonalCenter) getActivity())
											.setMallMyItemsName(color,
													colorResult);
									((PersonalCenter) getActivity())
											.setMallMyItemsButton("取消使用");
								}
								myApplication = (MyApplication) getActivity()
										.getApplicationContext();
								// The shown balance is computed from MyApplication's stored count,
								// not from the reply: 75 shows 45 and stays enabled, 50 shows 20
								// and disables the buttons.
								String coin = myApplication.getCoinNumber();
								if (coin != null) {
									coinNumber = Integer.valueOf(coin);
									int resultCoin = coinNumber - 30;
									tvCoinNumber.setText(resultCoin + "");
									((PersonalCenter) getActivity())
											.setTvMallGoodsCoin(resultCoin
													+ "");
									// 30 is the price, so a balance below it cannot buy another
									// colour.
									if (resultCoin < 30) {
										buttonState("好学币不足 !", false, R.color.red);
									} else {
										buttonState("马上兑换", true, R.color.white);
									}
								} else {
									buttonState("检查网络 !", false, R.color.red);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	/** 「好学币」 */
	private int coinNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the layout's top element are not applied.
		View v = inflater.inflate(R.layout.mall_content_fragment, null);
		init(v);
		click();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment instance.
		contentBroadcast = new MallContentBroadcast();
		getActivity().registerReceiver(contentBroadcast,
				new IntentFilter("MallContentFragment"));
		return v;
	}

	/** 「设置监听」 */
	private void click() {
		btBlue.setOnClickListener(this);
		btBlueViolet.setOnClickListener(this);
		btFuchsia.setOnClickListener(this);
		btRed.setOnClickListener(this);
		btGreen.setOnClickListener(this);
		btDarkOrange.setOnClickListener(this);
		btGold.setOnClickListener(this);
		btYellow.setOnClickListener(this);
		btGray.setOnClickListener(this);
		btYellowGreen.setOnClickListener(this);
	}

	/** 「控件初始化」*/
	private void init(View v) {
		btBlue = (Button) v.findViewById(R.id.button_mallColor_Blue);
		btBlueViolet = (Button) v
				.findViewById(R.id.button_mallColor_BlueViolet);
		btFuchsia = (Button) v.findViewById(R.id.button_mallColor_Fuchsia);
		btRed = (Button) v.findViewById(R.id.button_mallColor_Red);
		btGreen = (Button) v.findViewById(R.id.button_mallColor_Green);
		btDarkOrange = (Button) v
				.findViewById(R.id.button_mallColor_DarkOrange);
		btGold = (Button) v.findViewById(R.id.button_mallColor_Gold);
		btYellow = (Button) v.findViewById(R.id.button_mallColor_Yellow);
		btGray = (Button) v.findViewById(R.id.button_mallColor_Gray);
		btYellowGreen = (Button) v
				.findViewById(R.id.button_mallColor_YellowGreen);
		tvCoinNumber = (TextView) v
				.findViewById(R.id.textView_mallContent_coinNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_mallColor_Blue:
			// Every colour uses alpha FF (opaque); each label ends in "T" and is three characters
			// before it, which colorSelect relies on.
			color = 0XFF0000FF;
			colorSelect("蓝 色T");
			break;
		case R.id.button_mallColor_BlueViolet:
			color = 0XFF8A2BE2;
			colorSelect("蓝紫色T");
			break;
		case R.id.button_mallColor_Fuchsia:
			color = 0XFFFF00FF;
			colorSelect("樱红色T");
			break;
		case R.id.button_mallColor_Red:
			color = 0XFFFF0000;
			colorSelect("红 色T");
			break;
		case R.id.button_mallColor_Green:
			color = 0XFF00FF00;
			colorSelect("绿 色T");
			break;
		case R.id.button_mallColor_YellowGreen:
			color = 0XFF9ACD32;
			colorSelect("黄绿色T");
			break;
		case R.id.button_mallColor_Gold:
			color = 0XFFFFD700;
			colorSelect("黄金色T");
			break;
		case R.id.button_mallColor_DarkOrange:
			color = 0XFFFF8C00;
			colorSelect("暗橙色T");
			break;
		case R.id.button_mallColor_Yellow:
			color = 0XFFFFFF00;
			colorSelect("黄 色T");
			break;
		case R.id.button_mallColor_Gray:
			color = 0XFF808080;
			colorSelect("灰 色T");
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(contentBroadcast);
	}

	private class MallContentBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The TextView shows the raw stored string. When it is non-null, the intent must carry
			// a "flag" extra, and only "color" updates the buttons.
			myApplication = (MyApplication) getActivity()
					.getApplicationContext();
			String coin = myApplication.getCoinNumber();
			tvCoinNumber.setText(coin);
			String flag = intent.getStringExtra("flag");
			if (coin != null) {
				int coinNumber = Integer.valueOf(coin);
				if (flag.equals("color")) {
					if (coinNumber < 30) {
						buttonState("好学币不足", false, R.color.red);
					} else {
						buttonState("马上兑换", true, R.color.white);
					}
				}
			} else {
				// A missing coin count disables all colour buttons and shows a red network prompt.
				buttonState("检查网络 !", false, R.color.red);
			}
		}
	}

	/** 「选择确定不同颜色 做初步判断」 */
	private void colorSelect(String colorName) {
		// The local String color shadows the int field. An empty or absent "id" in the "config"
		// preferences means no dialog is shown and nothing happens.
		textColor = colorName;
		String color = textColor.substring(0, 3);
		userId = getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE).getString("id", "");
		if (!userId.equals("")) {
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("确定要购买 " + color + "!");
			builder.setMessage("购买后首页、说说、排行榜页面 昵称颜色 将变为" + color
					+ ",消耗30个好学币");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// userId and textColor are read when "确定" is tapped, using the fields as they
					// are at that moment.
					String data = "uid=" + userId + "&mycolor=" + textColor;
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2hvcENvbG9y"),
							data, handler, 320);
				}
			});
			builder.show();
		}
	}

	/** 「设置颜色变化 及按钮状态」 */
	private void buttonState(String text, boolean flag, int color) {
		// Applies the same colour resource, text and enabled state to all ten buttons, so the
		// buttons always change together.
		btBlue.setTextColor(getActivity().getResources().getColor(color));
		btBlueViolet.setTextColor(getActivity().getResources()
				.getColor(color));
		btFuchsia.setTextColor(getActivity().getResources().getColor(color));
		btRed.setTextColor(getActivity().getResources().getColor(color));
		btGreen.setTextColor(getActivity().getResources().getColor(color));
		btDarkOrange.setTextColor(getActivity().getResources()
				.getColor(color));
		btGold.setTextColor(getActivity().getResources().getColor(color));
		btYellow.setTextColor(getActivity().getResources().getColor(color));
		btGray.setTextColor(getActivity().getResources().getColor(color));
		btYellowGreen.setTextColor(getActivity().getResources()
				.getColor(color));
		btBlue.setText(text);
		btBlueViolet.setText(text);
		btFuchsia.setText(text);
		btRed.setText(text);
		btGreen.setText(text);
		btDarkOrange.setText(text);
		btGold.setText(text);
		btYellow.setText(text);
		btGray.setText(text);
		btYellowGreen.setText(text);
		btBlue.setEnabled(flag);
		btBlueViolet.setEnabled(flag);
		btFuchsia.setEnabled(flag);
		btRed.setEnabled(flag);
		btGreen.setEnabled(flag);
		btDarkOrange.setEnabled(flag);
		btGold.setEnabled(flag);
		btYellow.setEnabled(flag);
		btGray.setEnabled(flag);
		btYellowGreen.setEnabled(flag);
	}

}
