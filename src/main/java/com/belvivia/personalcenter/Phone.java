/*
 * Binds a mobile number to the logged-in account in two steps. First, clicking the verify button,
 * or leaving the phone field with an 11-character entry, posts a verification request. A
 * successful reply stores the server's code in yzm. Submit compares the typed code with yzm and
 * posts the bind request. After a successful bind, handler logs in again with the credentials
 * saved in the "config" preferences, and handlerPersonal refreshes MeFragment's coin count and
 * list; it may also post a one-time coin award whose reply returns to handler. delayTag, cleared
 * for 60 seconds by waitSleep's background thread, throttles repeated verification requests.
 */
package com.belvivia.personalcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvivia.adapter.MeAdapter;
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

public class Phone extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
	private Button btSubmit,btVerify;
	private EditText edPhone,edVerify;
	/**
	 * yzm stays null until a verification reply with isPhoneYesOrNo "1" arrives. phone is the
	 * number captured at the last verify click or phone-field focus loss, not the live field text,
	 * and submit sends that captured value.
	 */
	private String yzm,phone;
	private List<Map<String, Object>> list;
	/**
	 * Set once the button has sent a request or a reply has succeeded. While it is true, leaving
	 * the phone field no longer sends a request automatically.
	 */
	private boolean flag;
	private LinearLayout llBack;
	private MyApplication myApplication;
	/**
	 * Set after the coin award is posted, so later login replies to this fragment instance do not
	 * post it again.
	 */
	private boolean tagCoin = false;
	/**
	 * False for 60 seconds after any verification request; waitSleep sets it back to true from a
	 * background thread.
	 */
	private boolean delayTag = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.phone, container, false);
		llBack = (LinearLayout) v.findViewById(R.id.linearLayout_phone_return);
		btSubmit = (Button) v.findViewById(R.id.button_phone_submit);
		btVerify = (Button) v.findViewById(R.id.button_phone_validation);
		
		edPhone = (EditText) v.findViewById(R.id.editText_phone);
		edVerify = (EditText) v.findViewById(R.id.editText_phone_validation);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept so handlerPersonal can store the refreshed coin count application-wide.
		myApplication = (MyApplication) getActivity().getApplicationContext();
		llBack.setOnClickListener(this);
		btVerify.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		// The touch listener only swaps the button image and returns false, so the click listener
		// still fires.
		btSubmit.setOnTouchListener(this);
		// Losing focus on the phone field can send the verification request without a button
		// press.
		edPhone.setOnFocusChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_phone_return:
			((PersonalCenter) getActivity()).showMeFragment();
			break;
		case R.id.button_phone_validation:
			phone = edPhone.getText().toString().trim();
			MeFragment meFragment = (MeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_me);
			// The body is built by MeFragment.dataPhone with mode 6, the same mode the focus path
			// uses; the bind step uses 7.
			String data = meFragment.dataPhone(phone,6);
			// Only the length is checked, so "13800000000" passes and a 10-character entry reaches
			// the "check the number" toast. The wait message is tested before that toast, so
			// inside the 60-second window any entry, even a wrong one, gets the wait message.
			if (phone.length()==11 && delayTag) {
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"), data, handler, Constant.CODE_PERSONAL_VERIFY);
				MyToast.centerToast(getActivity(), "验证码已发送,请查看", Toast.LENGTH_SHORT);
				delayTag =false;
				waitSleep();
				flag = true;
			}
			else if (!delayTag) {
				MyToast.centerToast(getActivity(), "请稍等,60秒内未收到验证码,请重新点击", Toast.LENGTH_SHORT);
			}
			else {
				MyToast.centerToast(getActivity(), "请检查手机号", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_phone_submit:
			String verify = edVerify.getText().toString().trim();
			// yzm is only filled by a successful verification reply; until then every submit stops
			// here.
			if (TextUtils.isEmpty(yzm)) {
				MyToast.centerToast(getActivity(), "请检查手机号或验证码", Toast.LENGTH_SHORT);
			}
			else if(verify.equals(yzm) && phone.length()==11) {
				MeFragment fragment = (MeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_me);
				String dataPhone = fragment.dataPhone(phone, 7);
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"), dataPhone, handler, Constant.CODE_PERSONAL_PHONE);
			}
			else {
				MyToast.centerToast(getActivity(), "请检正确输入验证码", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.editText_phone:
			phone = edPhone.getText().toString().trim();
			MeFragment meFragment = (MeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_me);
			String data = meFragment.dataPhone(phone,6);
			// The hasFocus argument is ignored; the field's own focus state is read, so this fires
			// only when focus leaves it.
			if (!edPhone.hasFocus()) {
				if (phone.length()==11 &&!flag && delayTag) {
					MyToast.centerToast(getActivity(), "验证码已发送,请查看", Toast.LENGTH_SHORT);
					delayTag =false;
					waitSleep();
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uTWVzc2FnZQ"), data, handler, Constant.CODE_PERSONAL_VERIFY);
				}
			}
			break;

		default:
			break;
		}
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what routes the three replies: verification, bind and coin award.
			switch (msg.what) {
			case Constant.CODE_PERSONAL_VERIFY:
			String json = (String) msg.obj; 
			try {
				list = JSONParsing.personalJSON(json);
				// Assumes the parsed list has at least one entry; an empty list would throw before
				// any toast is shown.
				String phoneInfor = (String) list.get(0).get("isPhoneYesOrNo");
				if (phoneInfor.equals("1")) {
					yzm = (String) list.get(0).get("yzm");
					flag = true;
				}
				else {
					MyToast.centerToast(getActivity(), "请检查手机号", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
			e.printStackTrace();
			}
				break;
			case Constant.CODE_PERSONAL_PHONE:
			String jsonPhone = (String) msg.obj;
			try {
				list = JSONParsing.personalJSON(jsonPhone);
				String tag = (String) list.get(0).get("UpdateMobieYesOrNo");
				if (tag.equals("Yes")) {
					MyToast.centerToast(getActivity(), "恭喜你绑定成功", Toast.LENGTH_SHORT);
					FragmentActivity activity = getActivity();
					// Missing preference entries become empty strings, which are still encoded and
					// posted.
					SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
					String username = sp.getString("uname", "");
					String password = sp.getString("pwd", "");
					String dataPersonal = "uname=" + Method.formEncode(username) + "&" + "pwd=" + Method.formEncode(password);
					// The login reply goes to handlerPersonal with CODE_LOGIN, which rebuilds
					// MeFragment's list and may trigger the coin award.
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), dataPersonal, handlerPersonal, Constant.CODE_LOGIN);
					((PersonalCenter) getActivity()).showMeFragment();
					// Only the two text fields are cleared; yzm, phone and flag keep their values.
					clean();
				}
				else {
					MyToast.centerToast(getActivity(), "绑定失败,请重新操作", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				break;
				
			case Constant.CODE_PERSONAL_COIN:
			String jsonCoin = (String) msg.obj;
			try {
				list = JSONParsing.personalJSON(jsonCoin);
				String coinInfor = (String) list.get(0).get("UpdateLeaMoneyYesOrNo");
				if (coinInfor.equals("Yes")) {
					MyToast.centerToast(getActivity(), "恭喜你获得20个学习币", Toast.LENGTH_SHORT);
					FragmentActivity activity = getActivity();
					SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
					String username = sp.getString("uname", "");
					String password = sp.getString("pwd", "");
					String dataPersonal = "uname=" + Method.formEncode(username) + "&" + "pwd=" + Method.formEncode(password);
					// Code 121212 makes handlerPersonal refresh only the coin count, without
					// rebuilding the list or re-entering the award check.
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), dataPersonal, handlerPersonal, 121212);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				break;
			}
		}
	};
	Handler handlerPersonal = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Handles the full refresh after a bind. The award check reads the phone text
			// MeFragment already holds, not the new reply.
			if (msg.what == Constant.CODE_LOGIN) {
				String jsonPersonal = (String) msg.obj;
				try {
					list = JSONParsing.personalJSON(jsonPersonal);
					MeFragment meFragment = (MeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_me);
					String phoneData = (String) meFragment.dataPersonal().get(0).get("S_MobileNo");
					if (!tagCoin) {
						// The award is posted only when that text contains the literal 首次.
						if (phoneData.contains("首次")) {
							String id = (String) list.get(0).get("S_UserId");
							// For an S_UserId of "123" this builds "UserID=123&wealth=20"; the id
							// is not form-encoded.
							String data = "UserID=" + id + "&" + "wealth=" + 20;
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"), data, handler, Constant.CODE_PERSONAL_COIN);
							tagCoin = true;
						}
					}
					// S_Lea_Money must be parsed as an Integer for this cast to succeed.
					int leaMoney = (Integer) list.get(0).get("S_Lea_Money");
					MeFragment meminfor = (MeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_me);
					meminfor.setTextView(leaMoney+"");
					myApplication.setCoinNumber(leaMoney + "");
					//显示个人中心个人信息模块
					MeAdapter adapter = new MeAdapter(getActivity(), list);
					adapter.notifyDataSetChanged();
					meminfor.listView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The lighter refresh after a coin award, which updates only the coin count.
			if (msg.what == 121212) {
				String jsonPersonal = (String) msg.obj;
				try {
					MeFragment meFragment = (MeFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_me);
					list = JSONParsing.personalJSON(jsonPersonal);
					int leaMoney = (Integer) list.get(0).get("S_Lea_Money");
					meFragment.setTextView(leaMoney+"");
					myApplication.setCoinNumber(leaMoney + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.button_phone_submit:
			// ACTION_DOWN shows the pressed image; every other action, including moves, restores
			// the normal one.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btSubmit.setBackgroundResource(R.drawable.fatie_btn1);
			}
			else {
				btSubmit.setBackgroundResource(R.drawable.fatie_btn);
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Sleeps 60000 ms (60 seconds) on a new thread and then reopens the throttle. If the thread is
	 * interrupted, delayTag stays false.
	 */
	public void waitSleep(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					 Thread.sleep(60000);
					 delayTag = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Empties both input fields after a successful bind.
	 */
	public void clean(){
		edPhone.setText("");
		edVerify.setText("");
	}
}
