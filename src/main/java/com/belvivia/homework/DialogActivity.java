/*
 * Lets the user pick how many coins to offer as a reward, bounded by the balance fetched from the
 * server. onCreate binds the views, attaches the click listener and builds the Handler, and only
 * then calls netCoin, because the Handler is passed to Networking.doPost to receive the reply. The
 * Handler parses the reply into coinNetNumber and shows it. Preset, plus and minus buttons change
 * coinSelectNumber. Confirm closes the activity and broadcasts both numbers under the action
 * string "com.belvivia.homework.DialogActivity".
 */
package com.belvivia.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class DialogActivity extends Activity implements View.OnClickListener {

	private Button bt2, bt5, bt10, bt15, bt20, btAdd, btMinus, btCancle, btConfirm;
	private TextView tvNowNumber, tvSelectCoin;
	/**
	 * Amount currently chosen. Plus stops at coinNetNumber, minus stops at 0, and each preset is
	 * applied only if the balance covers it.
	 */
	private int coinSelectNumber = 0;
	/**
	 * Balance from the server. It stays 0 until a reply arrives, or for good when no login is
	 * stored, so every preset above 0 and the plus button just show the toast.
	 */
	private int coinNetNumber;
	private Handler handler;
	private List<Map<String, Object>> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		init();
		click();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constant.CODE_LOGIN:
					String content = (String) msg.obj;
					if (content != null) {
						try {
							list = JSONParsing.personalJSON(content);
							if (list != null) {
								// Expects a non-empty list whose first map holds an Integer under
								// "S_Lea_Money". The value is unboxed here and becomes both the
								// displayed balance and the upper bound for selection.
								coinNetNumber = (int) list.get(0).get("S_Lea_Money");
								tvNowNumber.setText(coinNetNumber + "");
								// With a balance of 1 the selection label is set to "0". With a
								// balance of 3 the selection becomes 2, but the label is left
								// untouched.
								if (coinNetNumber >= 2) {
									coinSelectNumber = 2;

								} else {
									tvSelectCoin.setText("0");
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
		netCoin();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_dialog_2:
			buttonClick(bt2, bt5, bt10, bt15, bt20);
			// Only this preset resets the selection to 0 when the balance is too low. The other
			// presets keep whatever was selected before.
			if (coinNetNumber >= 2) {
				coinSelectNumber = 2;
				tvSelectCoin.setText("2");
			} else {
				coinSelectNumber = 0;
				tvSelectCoin.setText("0");
				MyToast.centerToast(DialogActivity.this, "好学币不足", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_dialog_5:
			buttonClick(bt5, bt2, bt10, bt15, bt20);
			if (coinNetNumber >= 5) {
				coinSelectNumber = 5;
				tvSelectCoin.setText("5");
			} else {
				MyToast.centerToast(DialogActivity.this, "好学币不足", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_dialog_10:
			buttonClick(bt10, bt2, bt5, bt15, bt20);
			if (coinNetNumber >= 10) {
				coinSelectNumber = 10;
				tvSelectCoin.setText("10");
			} else {
				MyToast.centerToast(DialogActivity.this, "好学币不足", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_dialog_15:
			buttonClick(bt15, bt2, bt5, bt10, bt20);
			if (coinNetNumber >= 15) {
				coinSelectNumber = 15;
				tvSelectCoin.setText("15");
			} else {
				MyToast.centerToast(DialogActivity.this, "好学币不足", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_dialog_20:
			buttonClick(bt20, bt2, bt5, bt10, bt15);
			if (coinNetNumber >= 20) {
				coinSelectNumber = 20;
				tvSelectCoin.setText("20");
			} else {
				MyToast.centerToast(DialogActivity.this, "好学币不足", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_dialog_add:
			// The strict comparison still lets the selection reach the balance exactly. For
			// example, balance 5 and selection 4 goes to 5, and the next press shows the toast.
			if (coinNetNumber > coinSelectNumber) {
				coinSelectNumber++;
				tvSelectCoin.setText(coinSelectNumber + "");
			} else {
				MyToast.centerToast(DialogActivity.this, "好学币不足", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_dialog_minus:
			if (coinSelectNumber > 0) {
				coinSelectNumber--;
				tvSelectCoin.setText(coinSelectNumber + "");
			} else {
				MyToast.centerToast(DialogActivity.this, "悬赏好学币必须大于0", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_dialog_cancle:
			DialogActivity.this.finish();
			break;
		case R.id.button_dialog_confirm:
			// finish() only schedules closing the activity, so the broadcast below is still sent.
			// A receiver registered for this action reads "coin" and "netCoin" from the extras.
			finish();
			Intent intent = new Intent("com.belvivia.homework.DialogActivity");
			intent.putExtra("coin", coinSelectNumber);
			intent.putExtra("netCoin", coinNetNumber);
			DialogActivity.this.sendBroadcast(intent);
			break;
		}
	}

	/**
	 * Highlights the first button with the deep blue shape and text colour and grays out the other
	 * four, so exactly one preset looks selected.
	 */
	public void buttonClick(Button btBlue, Button btGray1, Button btGray2, Button btGray3, Button btGray4) {
		btBlue.setBackgroundResource(R.drawable.shape_deepblue_edge);
		btGray1.setBackgroundResource(R.drawable.shape_gray_edge);
		btGray2.setBackgroundResource(R.drawable.shape_gray_edge);
		btGray3.setBackgroundResource(R.drawable.shape_gray_edge);
		btGray4.setBackgroundResource(R.drawable.shape_gray_edge);
		btBlue.setTextColor(getResources().getColor(R.color.deep_blue));
		btGray1.setTextColor(getResources().getColor(R.color.gray));
		btGray2.setTextColor(getResources().getColor(R.color.gray));
		btGray3.setTextColor(getResources().getColor(R.color.gray));
		btGray4.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Reads the stored credentials from the private "config" preferences. If either one is empty,
	 * it shows a placeholder and sends no request. Otherwise it form-encodes both and posts them
	 * to the address built by Method.net, and the reply reaches the Handler tagged CODE_LOGIN.
	 */
	public void netCoin() {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		String uname = sp.getString("uname", "");
		String pwd = sp.getString("pwd", "");
		if (uname.equals("") || pwd.equals("")) {
			tvNowNumber.setText("登录后查看");
			tvSelectCoin.setText("0");
		} else {
			String data = "uname=" + Method.formEncode(uname) + "&pwd=" + Method.formEncode(pwd);
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), data, handler, Constant.CODE_LOGIN);
		}
	}

	/**
	 * Sends every one of the nine buttons to the single onClick switch. It must run after init,
	 * since the fields are null before that.
	 */
	public void click() {
		bt2.setOnClickListener(DialogActivity.this);
		bt5.setOnClickListener(DialogActivity.this);
		bt10.setOnClickListener(DialogActivity.this);
		bt15.setOnClickListener(DialogActivity.this);
		bt20.setOnClickListener(DialogActivity.this);
		btAdd.setOnClickListener(DialogActivity.this);
		btMinus.setOnClickListener(DialogActivity.this);
		btCancle.setOnClickListener(DialogActivity.this);
		btConfirm.setOnClickListener(DialogActivity.this);
	}

	public void init() {
		tvNowNumber = (TextView) findViewById(R.id.textView_dialog_nowNumber);
		tvSelectCoin = (TextView) findViewById(R.id.textView_dialog_selectNumber);
		bt2 = (Button) findViewById(R.id.button_dialog_2);
		bt5 = (Button) findViewById(R.id.button_dialog_5);
		bt10 = (Button) findViewById(R.id.button_dialog_10);
		bt15 = (Button) findViewById(R.id.button_dialog_15);
		bt20 = (Button) findViewById(R.id.button_dialog_20);
		btAdd = (Button) findViewById(R.id.button_dialog_add);
		btMinus = (Button) findViewById(R.id.button_dialog_minus);
		btCancle = (Button) findViewById(R.id.button_dialog_cancle);
		btConfirm = (Button) findViewById(R.id.button_dialog_confirm);

	}

}
