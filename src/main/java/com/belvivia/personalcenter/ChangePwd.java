/*
 * Lets a logged-in user change their password. userName reads the stored name, password and id
 * from the "config" shared preferences. onClick checks the typed old password, the new password's
 * length and its confirmation, then posts the change. handler (what 300) reads the server reply
 * and saves the new password on success. A broadcast with the action
 * com.belvivia.personalcenter.LoginFragment makes the inner receiver reload the credentials and
 * redraw the name. That receiver is registered in onActivityCreated and unregistered in
 * onDestroyView.
 */
package com.belvivia.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChangePwd extends Fragment implements OnClickListener {
    private LinearLayout llBack;
    private EditText edOld, edNew, edConfirm;
    private Button btConfirm;
    /**
     * pwd, name and userId mirror the stored preferences and are refreshed by userName. pwdNew
     * keeps the last submitted new password so the reply handler can save it.
     */
    private String pwd, name, userId, pwdNew;
    private Handler handler;
    private ChangePwdBroadcatReceiver broadcatReceiver;
    private TextView tvName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.change_pwd, null);
        init(v);
        userName();
        // A name longer than 30 characters gets a fixed notice that the password cannot be
        // changed, instead of the name. An empty name leaves the label untouched.
        if (!name.equals("")) {
            if (name.length() > 30) {
                tvName.setText("QQ登录无法修改密码");
            } else {
                tvName.setText(name);
            }
        }
        btConfirm.setOnClickListener(this);
        llBack.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        broadcatReceiver = new ChangePwdBroadcatReceiver(); // 注册广播
        // Listening for this action lets the name label follow a new login while this fragment is
        // alive.
        getActivity().registerReceiver(broadcatReceiver, new IntentFilter("com.belvivia.personalcenter.LoginFragment"));
        // Created here rather than in onCreateView. The confirm click passes this field to the
        // network call, and onActivityCreated runs before the fragment receives clicks.
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 300:
                    String json = (String) msg.obj;
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            List<Map<String, Object>> list = JSONParsing.personalJSON(json);
                            if (list != null) {
                                // Success means changePwd equals "1" in the first parsed entry;
                                // any other value shows the failure message.
                                if (list.get(0).get("changePwd").toString().equals("1")) {
                                    MyToast.centerToast(getActivity(), "密码修改成功 !", Toast.LENGTH_SHORT);
                                    // After saving, the fields are emptied and userName re-reads
                                    // the stored values that the next change is checked against.
                                    Preferences.saveUserInfo(getActivity(), pwdNew);
                                    clean();
                                    userName();
                                } else {
                                    MyToast.centerToast(getActivity(), "密码修改失败,请重新尝试", Toast.LENGTH_SHORT);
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
    }

    private void init(View v) {
        llBack = (LinearLayout) v.findViewById(R.id.linearLayout_changePwd_back);
        btConfirm = (Button) v.findViewById(R.id.button_changePwd_confirm);
        edOld = (EditText) v.findViewById(R.id.editText_changePwd_oldPwd);
        edNew = (EditText) v.findViewById(R.id.editText_changePwd_newPwd);
        edConfirm = (EditText) v.findViewById(R.id.editText_changePwd_confirm);
        tvName = (TextView) v.findViewById(R.id.textView_changePwd_name);
    }

    private void userName() {
        // Missing keys fall back to empty strings, and the confirm path treats an empty password
        // or id as not logged in.
        SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        name = sp.getString("uname", "");
        pwd = sp.getString("pwd", "");
        userId = sp.getString("id", "");
    }

    private void clean() {
        edConfirm.setText("");
        edNew.setText("");
        edOld.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linearLayout_changePwd_back:
            ((PersonalCenter) getActivity()).showSetUpFragment();
            break;
        case R.id.button_changePwd_confirm:
            String pwdOld = edOld.getText().toString().trim();
            pwdNew = edNew.getText().toString().trim();
            String pwdConfirm = edConfirm.getText().toString().trim();
            // The checks run in order: a stored password must exist, the old password must match
            // it, the new one must be longer than 5 characters ("12345" is rejected, "123456"
            // accepted), the confirmation must match, and a user id must exist. An empty stored
            // password or user id ends silently, with no message.
            if (!pwd.equals("")) {
                if (pwdOld.equals(pwd)) {
                    if (pwdNew.length() > 5) {
                        if (pwdNew.equals(pwdConfirm)) {
                            if (!userId.equals("")) {
                                // Only the new password is form-encoded; userId is appended as it
                                // is.
                                String data = "userId=" + userId + "&pwd=" + Method.formEncode(pwdNew);
                                // The server reply arrives on handler as what 300.
                                Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvY2hhbmdlUHdk"), data, handler, 300);
                            }
                        } else {
                            MyToast.centerToast(getActivity(), "两次密码输入不一致,请重新输入", Toast.LENGTH_SHORT);
                        }
                    } else {
                        MyToast.centerToast(getActivity(), "请输入六位以上密码", Toast.LENGTH_SHORT);
                    }
                } else {
                    MyToast.centerToast(getActivity(), "原密码输入错误", Toast.LENGTH_SHORT);
                }
            }
            break;
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onActivityCreated, this stops broadcasts from reaching
        // tvName after the view is gone.
        getActivity().unregisterReceiver(broadcatReceiver);
        super.onDestroyView();
    }

    private class ChangePwdBroadcatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the same name display rule as onCreateView to the freshly read preferences.
            userName();
            if (!name.equals("")) {
                if (name.length() > 30) {
                    tvName.setText("QQ登录无法修改密码");
                } else {
                    tvName.setText(name);
                }
            }
        }
    }

}
