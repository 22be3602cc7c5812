/*
 * Runs the login form: login() checks that both trimmed fields are non-empty, then posts
 * form-encoded credentials through Networking with the handler and Constant.CODE_LOGIN, and shows
 * a progress dialog. The handler built in onActivityCreated reads the first map of the parsed
 * reply. It either toasts an error or marks the user logged in, switches PersonalCenter to its
 * personal-centre fragment, starts its service, saves the user info and sends a broadcast.
 * personalData() returns that parsed list once logged in, or a one-entry placeholder before then.
 */
package com.belvivia.personalcenter;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private Button buttonLogin;
	/**「账号密码输入框」*/
	private EditText etName, etPassword;
	/**「Fragment布局」*/
	private FrameLayout frameLayout;
	/**「登陆时等待对话框」*/
	private ProgressDialog progress;
	/**「网络线程消息更新」*/
	private Handler handler;
	/**「个人信息列表」*/
	private List<Map<String, Object>> list;
	/**「登陆标志」*/
	private boolean flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.login_fragment, container, false);
		buttonLogin = (Button) v.findViewById(R.id.button_login);
		etName = (EditText) v.findViewById(R.id.editText_login_name);
		etPassword = (EditText) v.findViewById(R.id.editText_login_mi);
		frameLayout = (FrameLayout) v
				.findViewById(R.id.framlayout_login_fragment);
		frameLayout.getBackground().setAlpha(0);// 设置fragment空白布局框背景透明
		// Alpha runs from 0 to 255, so 150 and 160 leave the inputs and the button about 60%
		// opaque, while 0 hides the frame background entirely.
		etName.getBackground().setAlpha(150);// 设置账号输入框
		etPassword.getBackground().setAlpha(150);// 设置密码输入框
		buttonLogin.getBackground().setAlpha(160);// 设置登陆按钮

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onTouch returns false, so the touch is not consumed and the click listener still fires
		// login().
		buttonLogin.setOnTouchListener(this);
		buttonLogin.setOnClickListener(this);
		// Two message kinds arrive here: CODE_LOGIN with the reply JSON in msg.obj, and CODE_CATCH
		// with error text that is toasted as is.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Constant.CODE_LOGIN) {
					String json = (String) msg.obj;
					try {
						list = JSONParsing.personalJSON(json);
						// Only the first map is read. SuccessOrNot "1" means the credentials were
						// accepted, and IdFromDataBase "old" then still blocks login with a
						// re-register prompt.
						String code = (String) list.get(0).get("SuccessOrNot");
						String daoType = (String) list.get(0).get(
								"IdFromDataBase");
						if (code.equals("1")) {
							if (daoType.equals("old")) {// 旧用户需要重新注册
								progress.dismiss();
								MyToast.centerToast(getActivity(), "请重新注册",
										Toast.LENGTH_SHORT);
							} else {
								String id = (String) list.get(0).get(
										"S_UserId");
								// These values are read untrimmed, while login() sent the trimmed
								// text, so surrounding spaces are saved with them.
								String uname = etName.getText().toString();
								String pwd = etPassword.getText().toString();
								progress.dismiss();
								// Both flags are set before saveUserInfo, so true is what gets
								// stored. The static PersonalCenter.flag is visible to the
								// activity as well.
								PersonalCenter.flag = true;
								flag = true;
								((PersonalCenter) getActivity())
										.showPersonalCenterFragment();
								((PersonalCenter) getActivity()).startService();
								Preferences.saveUserInfo(getActivity(), id,
										uname, pwd, flag);
								// The action string equals this class's full name; any receiver
								// registered for that action is told the login succeeded.
								Intent intent = new Intent(
										"com.belvivia.personalcenter.LoginFragment");
								getActivity().sendBroadcast(intent);
							}
						} else {
							progress.dismiss();
							MyToast.centerToast(getActivity(), "用户名或密码错误",
									Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == Constant.CODE_CATCH) {
					progress.dismiss();
					String text = (String) msg.obj;
					MyToast.textToast(getActivity(), text);
				}
			}
		};
	}

	/**「填入账号」*/
	public void setUserName(String text) {
		// Puts the cursor after the inserted text; a null text throws NullPointerException at
		// length().
		etName.setText(text);
		etName.setSelection(text.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			login();
			break;
		default:
			break;
		}
	}

	/**「获取用户个人信息」*/
	public List<Map<String, Object>> personalData() {
		// Before a successful login, the list field is replaced by a placeholder map: S_UserId -1,
		// S_Sex 0, a default nickname and su.G_GradeId 1.
		if (flag) {
			return list;
		} else {
			list = new ArrayList<Map<String, Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("S_UserId", -1);
			map.put("S_Sex", 0);
			map.put("S_RealName", "昵称");
			map.put("su.G_GradeId", 1);
			list.add(map);
			return list;
		}
	}

	/**「登陆验证」*/
	public void login() {
		// Trimming first means input made only of spaces counts as empty and gets the warning
		// toast.
		String username = etName.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		boolean isEmptyName = TextUtils.isEmpty(username);// 用户名是否为空
		boolean isEmptyPassword = TextUtils.isEmpty(password);// 密码是否为空
		if (!isEmptyName && !isEmptyPassword) {
			// Each value is encoded separately, so an '&' or '=' typed in a field cannot break the
			// uname/pwd pairs.
			String data = "uname=" + Method.formEncode(username) + "&pwd=" + Method.formEncode(password);
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"),
					data, handler, Constant.CODE_LOGIN);

			progress = new ProgressDialog(getActivity());
			progress.setMessage("正在登录...");
			progress.show();
		} else {
			MyToast.centerToast(getActivity(), "用户名或密码不能为空",
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (view.getId()) {
		case R.id.button_login:
			// ACTION_DOWN shows the pressed drawable; every other action, such as move, up or
			// cancel, restores the normal one.
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				buttonLogin.setBackgroundResource(R.drawable.fatie_btn1);
			} else {
				buttonLogin.setBackgroundResource(R.drawable.fatie_btn);
			}
			break;
		default:
			break;
		}
		return false;
	}

}
