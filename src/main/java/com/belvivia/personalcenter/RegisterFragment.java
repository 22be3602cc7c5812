/*
 * Registration form. Submit validates the fields locally, then posts a fixed login request (what
 * 20). When that reply's SuccessOrNot is "-1", it posts the registration built by getData
 * (CODE_REGISTER). A register reply of "1" switches to the login fragment, prefills the user name
 * and clears the form; "2" reports a duplicate name. The handler is created in onActivityCreated,
 * before the listeners that use it are attached.
 */
package com.belvivia.personalcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class RegisterFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
	private EditText ed_name, ed_password,ed_confirm,ed_nickname;
	private List<Map<String, Object>> list;
	private String data;
	private Button bt_submit;
	/**
	 * Null until onActivityCreated runs; the click path depends on it having been created.
	 */
	private Handler handler;
	private LinearLayout llBack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register_fragment, container, false);
		ed_name = (EditText) v.findViewById(R.id.editText_register_name);
		ed_password = (EditText) v.findViewById(R.id.editText_register_password);
		ed_confirm = (EditText) v.findViewById(R.id.editText_register_confirm);
		ed_nickname = (EditText) v.findViewById(R.id.editText_register_nickname);
		bt_submit = (Button) v.findViewById(R.id.button_register_zhuce);
		llBack = (LinearLayout) v.findViewById(R.id.linearLayout_register_return);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==Constant.CODE_REGISTER) {
					String jsonResult = (String) msg.obj;
					try {
						list = JSONParsing.personalJSON(jsonResult);
						String result = (String) list.get(0).get("regSuccessOrNot");
						if (result.equals("1") && result != null) {
							MyToast.centerToast(getActivity(), "恭喜你注册成功", Toast.LENGTH_SHORT);
							((PersonalCenter) getActivity()).showLoginFragment();
							//获取注册返回来的用户名将其显示在用户登录界面
							String nameLogin = ed_name.getText().toString().trim();
							// LoginFragment is looked up by its layout id so the new user name can
							// be prefilled there.
							LoginFragment loginFragment = (LoginFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_login);
							loginFragment.setUserName(nameLogin);
							//页面跳转之后清空 ET控件
							ed_name.setText(null);
							ed_nickname.setText(null);
							ed_password.setText(null);
							ed_confirm.setText(null);
						}
						else if (result.equals("2")) {
							MyToast.centerToast(getActivity(), "用户名已存在", Toast.LENGTH_SHORT);
						}
						else
						{
							MyToast.centerToast(getActivity(), "注册失败,请重新注册", Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// 20 is the request code of the pre-check post sent from onClick.
				if (msg.what==20) {
					try {
						String json = (String) msg.obj;
						list = JSONParsing.personalJSON(json);
						String result = (String) list.get(0).get("SuccessOrNot");
						// Only "-1" continues to registration; any other value shows the reply's
						// S_RealName as a toast.
						if (result.equals("-1")) {
							// getData re-reads the fields when the reply arrives, so edits made
							// while waiting are what gets sent.
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlclJlZzI"), getData(), handler, Constant.CODE_REGISTER);
						}
						else {
							String info = (String) list.get(0).get("S_RealName");
							MyToast.centerToast(getActivity(), info, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == Constant.CODE_CATCH) {
					MyToast.textToast(getActivity(), "请检查网络连接");
				}
			}
			
		};
		bt_submit.setOnClickListener(this);
		bt_submit.setOnTouchListener(this);
		llBack.setOnClickListener(this);
		 editTextClick();
	}
	
	/**
	 * Only warns, for example on "abc12" (5 characters) when focus leaves the field; it does not
	 * block submission.
	 */
	public void editTextClick(){
		ed_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = ed_password.getText().toString().trim();
				if (!ed_password.hasFocus()&& password.length()<6) {
					MyToast.centerToast(getActivity(), "请输入至少六位密码", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	
	/**
	 * Each value is form-encoded; the confirm field is left out. The result is also kept in data.
	 */
	public String  getData(){
		String userName = ed_name.getText().toString().trim();
		String psd = ed_password.getText().toString().trim();
		String nckName = ed_nickname.getText().toString().trim();
		data = "uname="+Method.formEncode(userName)+"&"+"pwd="+Method.formEncode(psd)+"&"+"RealName="+Method.formEncode(nckName);
		return data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going back carries the typed user name to the login form, then clears every field.
		case R.id.linearLayout_register_return:
			((PersonalCenter) getActivity()).showLoginFragment();
			
			String nameLogin = ed_name.getText().toString().trim();
			LoginFragment fragment = (LoginFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_login);
			fragment.setUserName(nameLogin);
			//清空ET中遗留的数据
			ed_name.setText(null);
			ed_nickname.setText(null);
			ed_password.setText(null);
			ed_confirm.setText(null);
			break;
		case R.id.button_register_zhuce:
			String name = ed_name.getText().toString().trim();
			String pas = ed_password.getText().toString().trim();
			String nck = ed_nickname.getText().toString().trim();
			String cmp = ed_confirm.getText().toString().trim();
			// Checks run in this order: name or password empty, confirm empty, length over 5 (at
			// least 6), password match, nickname empty. So "abcdef" with confirm "abcdeg" reaches
			// the mismatch toast.
			if (TextUtils.isEmpty(name)|| TextUtils.isEmpty(pas)) {
				MyToast.centerToast(getActivity(), "用户名或密码不能为空", Toast.LENGTH_SHORT);
			}
			else {
				if (TextUtils.isEmpty(cmp)) {
					MyToast.centerToast(getActivity(), "请输入确认密码", Toast.LENGTH_SHORT);
				}
				else {
					if (pas.length()>5) {
						if (pas.equals(cmp)) {
							if (!TextUtils.isEmpty(nck)) {
								//先请求登录接口，SuccessOrNot 为 -1 时再提交注册
								Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), Method.net("dW5hbWU9d2VuenVveWViYWhhJnB3ZD13ZW56dW95ZWJhaGE"), handler, 20);
							}
							else {
								MyToast.centerToast(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT);
							}
						}
						else {
							MyToast.centerToast(getActivity(), "请核对密码", Toast.LENGTH_SHORT);
						}
					}
					else {
						MyToast.centerToast(getActivity(), "请输入至少六位密码", Toast.LENGTH_SHORT);
					}
				}
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same press feedback as the submit button elsewhere; returning false lets onClick still
		// run.
		switch (v.getId()) {
		case R.id.button_register_zhuce:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bt_submit.setBackgroundResource(R.drawable.fatie_btn1);
			}
			else {
				bt_submit.setBackgroundResource(R.drawable.fatie_btn);
			}
			break;

		default:
			break;
		}
		return false;
	}
}
