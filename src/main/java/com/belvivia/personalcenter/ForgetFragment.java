/*
 * Resets a forgotten password in two server steps, both posted to the same encoded endpoint. The
 * first step sends the phone number with requestOrder=1. It runs on a button tap, or when the
 * phone field loses focus with 11 characters. The reply supplies an existence flag and the
 * verification code itself. The code typed by the user is checked locally against it on focus
 * loss, which sets tagVerify. Submit then sends the phone, new password and code with
 * requestOrder=3. Shared flags between the listeners and the handler decide which steps are
 * allowed: delayTag for the 60-second resend wait, tagVerify for the code check, and phone for a
 * confirmed number.
 */
package com.belvivia.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ForgetFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener, View.OnFocusChangeListener {// 忘了密码
	private LinearLayout ll_back;
	private Button bt_submit, btVerify;
	private EditText edPhone, edVerify, edNewPwd;
	private TextView tvPrompt;
	/**
	 * Holds the most recently parsed server reply.
	 */
	private List<Map<String, Object>> list;
	/**
	 * code is the ExistsYesOrNo flag and verify is the yzm value, and the typed code is compared
	 * against verify. phone is set only after the server accepts the number, and it is the number
	 * submit sends.
	 */
	private String code, verify, phone;
	/**
	 * True once the typed code has matched verify on focus loss; reset to false after a successful
	 * password change.
	 */
	private boolean tagVerify = false;
	private boolean delayTag = true;// 60秒请求间隙

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.forget_fragment, container, false);
		ll_back = (LinearLayout) v.findViewById(R.id.linearLayout_forget_return);
		bt_submit = (Button) v.findViewById(R.id.button_forget_submit);
		btVerify = (Button) v.findViewById(R.id.button_forget_validation);
		edPhone = (EditText) v.findViewById(R.id.editText_forget_phone);
		edVerify = (EditText) v.findViewById(R.id.editText_forget_validation);
		edNewPwd = (EditText) v.findViewById(R.id.editText_forget_newpwd);
		tvPrompt = (TextView) v.findViewById(R.id.textView_forget_text);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ll_back.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		btVerify.setOnClickListener(this);
		// The touch listener only swaps the button background; clicks are still handled by
		// onClick.
		bt_submit.setOnTouchListener(this);
		edPhone.setOnFocusChangeListener(this);
		edVerify.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_forget_return:
			((PersonalCenter) getActivity()).showLoginFragment();
			break;
		case R.id.button_forget_submit:
			String newPwd = edNewPwd.getText().toString().trim();
			// phone stays empty until a code request succeeds, so a number that was only typed is
			// not enough.
			if (TextUtils.isEmpty(phone)) {
				MyToast.centerToast(getActivity(), "请正确输入手机号", Toast.LENGTH_LONG);
			} else if (!tagVerify) {
				MyToast.centerToast(getActivity(), "请输入验证码", Toast.LENGTH_LONG);
			} else if (tagVerify && newPwd.length() < 6) {
				MyToast.centerToast(getActivity(), "请输入六位以上新密码", Toast.LENGTH_LONG);
			} else if (tagVerify && newPwd.length() > 5) {
				String data = "uname=" + Method.formEncode(phone) + "&pwd=" + Method.formEncode(newPwd)
						+ "&validation=" + Method.formEncode(edVerify.getText().toString().trim()) + "&requestOrder=3";
				Networking
						.doPost(
								Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvRm9yZ2V0UGFzc3dvcmQ"),
								data, handler, Constant.CODE_FORGET_THREE);
			} else {
				MyToast.centerToast(getActivity(), "验证码错误", Toast.LENGTH_LONG);
			}
			break;
		case R.id.button_forget_validation:
			String phone1 = edPhone.getText().toString().trim();
			// Only the length is checked, so any 11 characters pass.
			if (phone1.length() != 11) {
				MyToast.centerToast(getActivity(), "手机号无效,请正确输入手机号", Toast.LENGTH_LONG);
			} else {
				// delayTag is false while a request is pending and for 60 seconds after a
				// successful send.
				if (!delayTag) {
					MyToast.centerToast(getActivity(), "请稍等,60秒内未收到验证码,请重新点击", Toast.LENGTH_SHORT);
				} else {
					String data = "uname=" + phone1
							+ "&pwd=-1&validation=-1&requestOrder=1";
					Networking
							.doPost(
									Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvRm9yZ2V0UGFzc3dvcmQ"),
									data, handler, Constant.CODE_FORGET_ONE);
					delayTag = false;
				}
			}
			break;
		}
	}

	/**
	 * Clears only the text fields; phone and verify keep their values, so the automatic request on
	 * focus loss stays off afterwards.
	 */
	public void cleanEditText() {
		edNewPwd.setText("");
		edPhone.setText("");
		edVerify.setText("");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.button_forget_submit:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bt_submit.setBackgroundResource(R.drawable.fatie_btn1);
			} else {
				bt_submit.setBackgroundResource(R.drawable.fatie_btn);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the click still reaches onClick.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String newphone = null;
		String newverify = null;
		switch (v.getId()) {
		case R.id.editText_forget_phone:
			newphone = edPhone.getText().toString().trim();
			if (edPhone.hasFocus()) {
				tvPrompt.setText("请输入已绑定的手机号");
				tvPrompt.setTextColor(0xff2287c6);
			} else if (!edPhone.hasFocus() && (newphone.length() != 11)) {
				tvPrompt.setText("手机号无效,请正确输入手机号");
				tvPrompt.setTextColor(0xffff9900);
			} else if (!edPhone.hasFocus() && (newphone.length() == 11)
					&& delayTag && TextUtils.isEmpty(phone)) {
				String data = "uname=" + newphone
						+ "&pwd=-1&validation=-1&requestOrder=1";
				Networking
						.doPost(
								Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvRm9yZ2V0UGFzc3dvcmQ"),
								data, handler, Constant.CODE_FORGET_ONE);
				delayTag = false;
			}
			break;
		case R.id.editText_forget_validation:
			newverify = edVerify.getText().toString().trim();
			// Focusing the field before a code has arrived does nothing.
			if (edVerify.hasFocus() && TextUtils.isEmpty(verify)) {

			} else if (!edVerify.hasFocus() && newverify.equals(verify)) {
				MyToast.centerToast(getActivity(), "验证码正确", Toast.LENGTH_SHORT);
				tagVerify = true;
			} else if (edVerify.hasFocus()) {
				Log.d("edVerify", "获的焦点");
			} else {
				MyToast.centerToast(getActivity(), "请检查验证码", Toast.LENGTH_LONG);
			}
			break;
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String p_json;
			switch (msg.what) {
			case Constant.CODE_FORGET_ONE:
				p_json = (String) msg.obj;
				try {
					list = JSONParsing.personalJSON(p_json);
					code = (String) list.get(0).get("ExistsYesOrNo");
					verify = (String) list.get(0).get("yzm");
					// "1" means the number exists; any other value releases delayTag at once so
					// the user can retry.
					if (code.equals("1")) {
						tvPrompt.setText("验证码已发送至手机,请查看验证码");
						tvPrompt.setTextColor(0xff2287c6);
						phone = edPhone.getText().toString().trim();
						// Allow a new code request after 60 seconds
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// Sleeps 60000 ms off the main thread, then allows another
									// code request.
									Thread.sleep(60000);
									delayTag = true;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						delayTag = true;
						tvPrompt.setText("手机号无效,请正确输入手机号");
						tvPrompt.setTextColor(0xffff9900);
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed also releases the wait so the user can request
					// again.
					delayTag = true;
					Log.d("ForgetFragment", "数据解析异常"
							+ Log.getStackTraceString(e));
				}
				break;
			case Constant.CODE_FORGET_THREE:
				p_json = (String) msg.obj;
				try {
					list = JSONParsing.personalJSON(p_json);
					// The value "4" means the password was changed.
					if (((String) list.get(0).get("UpdatePwdYesOrNo")).equals("4")) {
						MyToast.centerToast(getActivity(), "恭喜你修改密码成功", Toast.LENGTH_LONG);
						tagVerify = false;
						((PersonalCenter) getActivity()).showLoginFragment();
						// The fields are cleared after switching back to the login screen, so the
						// form is empty if it is shown again.
						cleanEditText();
					} else {
						MyToast.centerToast(getActivity(), "修改失败请检查网络,重新提交", Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					Log.d("ForgetFragment", "数据解析异常"
							+ Log.getStackTraceString(e));
				}
				break;
			}
		}
	};
}
