/*
 * Feedback form fragment. The submit button posts the typed text together with the stored user id.
 * When the parsed result flag is "1", the reply handler shows a thank-you toast and goes back to
 * the personal-center screen. While the button is pressed, a touch listener swaps its background.
 * The back area returns to the personal-center screen without sending anything.
 */
package com.belvivia.personalcenter;

import android.app.Activity;
import android.content.SharedPreferences;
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

//意见反馈
public class PersonalOpinion extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private EditText edContent;
	private LinearLayout llBack;
	private Button btTJ;
	/**
	 * Parsed reply; only the "UserFeedBacks" entry of the first map is read.
	 */
	private List<Map<String, Object>> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_opinion_fragment, container, false);
		edContent = (EditText) v.findViewById(R.id.editText_personalOpinionFragment);
		llBack = (LinearLayout) v.findViewById(R.id.linearLayout_personalOpinionFragment_back);
		btTJ = (Button) v.findViewById(R.id.button_personalOpinionFragment_TJ);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btTJ.setOnClickListener(this);
		// The button has both listeners; onTouch returns false, so the click still reaches
		// onClick.
		btTJ.setOnTouchListener(this);
		llBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.linearLayout_personalOpinionFragment_back:
			((PersonalCenter)getActivity()).showPersonalCenterFragment();
			break;
		case R.id.button_personalOpinionFragment_TJ:
			String content = edContent.getText().toString();
			SharedPreferences sp = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
			// With no stored id nothing is sent. With an id but empty text, a prompt toast appears
			// and break leaves the switch early.
			String userId = sp.getString("id", "");
			if(!userId.equals("")){
				if(TextUtils.isEmpty(content)){
					MyToast.centerToast(getActivity(), "请先输入内容", Toast.LENGTH_SHORT);
					break;
				}
				// The content is form-encoded. The id is sent as it is, under the T_UserType key.
				String data = "T_Feed_Cotents" + "=" + Method.formEncode(content) + "&" + "T_UserType" + "=" + userId;
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckZlZWRCYWNrcw"), data, handler, Constant.CODE_PERSONAL_OPINION);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.button_personalOpinionFragment_TJ:
			// ACTION_DOWN shows the pressed drawable; every other action, including move, up and
			// cancel, puts back the normal one.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				btTJ.setBackgroundResource(R.drawable.fatie_btn1);
			}else
				btTJ.setBackgroundResource(R.drawable.fatie_btn);
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the press state and the click still
		// happen.
		return false;
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Other codes are ignored. Any flag other than "1" gives no toast and leaves the form
			// on screen, and a JSONException from the parser is only printed.
			if(msg.what == Constant.CODE_PERSONAL_OPINION){
				String json = (String) msg.obj;
				try {
					list = JSONParsing.personalJSON(json);
					if(list != null){
						String success = (String) list.get(0).get("UserFeedBacks");
						if(success.equals("1")){
							MyToast.centerToast(getActivity(), "提交成功,感谢您的宝贵意见", Toast.LENGTH_SHORT);
							((PersonalCenter)getActivity()).showPersonalCenterFragment();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		};
	};
}
