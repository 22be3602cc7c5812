/*
 * Manages the mall's "my items" panel, where the user switches a bought avatar and a nickname
 * color on or off. onCreateView inflates the layout, hides both item rows and makes this fragment
 * the click listener; it also looks up the sibling MallFragment so the back action can reset it. A
 * button's current label picks the request: "取消使用" sends a code ending in "F", and any other label
 * sends one ending in "T", posted with the saved user id. Responses come back through the shared
 * handler under what codes 310/311 for the avatar and 320/321 for the color, and a reply whose
 * flag field equals "1" flips the button label.
 */
package com.belvivia.personalcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Mall->My Items
 * 
 */
public class MallMyItemsFragment extends Fragment implements View.OnClickListener {

	private LinearLayout llBack;
	private RelativeLayout rlHead, rlName;
	private Button btColor, btHead;
	private MallFragment mallFragment;
	private MyApplication myApplication;
	/**
	 * Holds the rows parsed from the latest response; each handler case overwrites it and reads
	 * only the first row.
	 */
	private List<Map<String, Object>> list;// 用来存放从后台获得的数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the view is not attached here; the fragment manager adds
		// the returned view itself.
		View v = inflater.inflate(R.layout.mall_my_items, null);
		init(v);
		click();
		// Looked up on each view creation; the back case in onClick calls showItem on it.
		mallFragment = (MallFragment) this.getActivity()
				.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_mallFragment);
		return v;
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void init(View v) {
		llBack = (LinearLayout) v.findViewById(R.id.linearLayout_myItems_back);
		rlHead = (RelativeLayout) v
				.findViewById(R.id.relativeLayout_mall_myItems_head);
		rlName = (RelativeLayout) v
				.findViewById(R.id.relativeLayout_mall_myItems_name);
		btColor = (Button) v.findViewById(R.id.button_mall_myItems_name);
		btHead = (Button) v.findViewById(R.id.button_mall_myItems_head);
		// Both item rows start hidden, and nothing in this class makes them visible again.
		rlHead.setVisibility(View.GONE);
		rlName.setVisibility(View.GONE);
	}

	/**
	 * 点击
	 */
	private void click() {
		llBack.setOnClickListener(this);
		btColor.setOnClickListener(this);
		btHead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_myItems_back:// 返回
			((PersonalCenter) getActivity()).showMallFragment();
			mallFragment.showItem(0);
			break;
		case R.id.button_mall_myItems_head:// 我的--头像
			// The label doubles as the state: "取消使用" means the avatar is in use, so this click
			// turns it off.
			String btHeadFlag = btHead.getText().toString();
			myApplication = (MyApplication) this.getActivity()
					.getApplicationContext();
			SharedPreferences sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);
			if (btHeadFlag.equals("取消使用")) {// 显示使用和取消使用
				String mallHead = myApplication.getMallHead();
				// The request code is the first five characters of the stored avatar value plus a
				// flag letter, so a stored "abcdeX" becomes "abcdeF". The stored value needs at
				// least five characters or substring throws.
				String headNet = mallHead.substring(0, 5) + "F";
				String userId = sp.getString("id", "");// 获取保存的值
				// With no saved id (default "") no request is sent and the label stays as it is.
				if (!userId.equals("")) {
					final String data = "uid=" + userId + "&myhead=" + headNet;// 拼接字符串，Post请求
					String url = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2hvcEhlYWQ");
					// The result arrives later at handler with what 310, which resets the label to
					// "使用" on success.
					Networking.doPost(url, data, handler, 310);// 发送请求并返回结果
				}
			} else {
				String mallHead = myApplication.getMallHead();
				String headNet = mallHead.substring(0, 5) + "T";
				String userId = sp.getString("id", "");// 获取保存的值
				if (!userId.equals("")) {
					final String data = "uid=" + userId + "&myhead=" + headNet;// 拼接字符串，Post请求
					String url = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2hvcEhlYWQ");
					Networking.doPost(url, data, handler, 311);// 发送请求并返回结果
				}
			}
			break;
		case R.id.button_mall_myItems_name:// 我的--昵称颜色
			if (btColor.getText().toString().equals("取消使用")) {
				myApplication = (MyApplication) this.getActivity()
						.getApplicationContext();
				String colorName = myApplication.getColorName();
				// Same scheme as the avatar but with a three-character prefix: "abcX" becomes
				// "abcF", and fewer than three characters makes substring throw.
				String colorNet = colorName.substring(0, 3) + "F";
				String userId = this
						.getActivity()
						.getSharedPreferences("config", Context.MODE_PRIVATE)
						.getString("id", "");// 获取保存的值
				if (!userId.equals("")) {
					final String data = "uid=" + userId + "&mycolor="
							+ colorNet;// 拼接字符串，Post请求
					String url = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2hvcENvbG9y");
					Networking.doPost(url, data, handler, 320);// 发送请求并返回结果
				}
			} else {
				myApplication = (MyApplication) this.getActivity()
						.getApplicationContext();
				String colorName = myApplication.getColorName();
				String colorNet = colorName.substring(0, 3) + "T";
				String userId = this
						.getActivity()
						.getSharedPreferences("config", Context.MODE_PRIVATE)
						.getString("id", "");// 获取保存的值
				if (!userId.equals("")) {
					final String data = "uid=" + userId + "&mycolor="
							+ colorNet;// 拼接字符串，Post请求
					String url = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2hvcENvbG9y");
					// 321 marks the turn-on request, so its success sets the label to "取消使用".
					Networking.doPost(url, data, handler, 321);// 发送请求并返回结果
				}
			}
			break;
		}
	}

	/**
	 * 数据交互
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// On a network failure only a toast is shown, and both labels keep their current text.
			case Constant.CODE_CATCH:
				MyToast.centerToast(getActivity(), "请检查网络", Toast.LENGTH_LONG);
				break;
			case 320:// 昵称颜色--取消使用
				String jsonColorF = (String) msg.obj;
				// A null body is ignored and the label stays unchanged.
				if (jsonColorF != null) {
					try {
						list = JSONParsing.personalJSON(jsonColorF);
						// Success means the first parsed row's ShopColor is "1"; any other value,
						// a null list or a JSONException leaves the label as it was.
						if ((list != null)
								&& list.get(0).get("ShopColor").toString()
										.equals("1")) {
							btColor.setText("使用");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 321:// 昵称颜色--使用
				String jsonColorT = (String) msg.obj;
				if (jsonColorT != null) {
					try {
						list = JSONParsing.personalJSON(jsonColorT);
						if ((list != null)
								&& list.get(0).get("ShopColor").toString()
										.equals("1")) {
							btColor.setText("取消使用");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 310:// 头像--取消使用
				String jsonHeadF = (String) msg.obj;
				if (jsonHeadF != null) {
					try {
						list = JSONParsing.personalJSON(jsonHeadF);
						// Same check as the color cases, but reading ShopHead.
						if ((list != null)
								&& list.get(0).get("ShopHead").toString()
										.equals("1")) {
							btHead.setText("使用");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 311:// 头像--使用
				String jsonHeadT = (String) msg.obj;
				if (jsonHeadT != null) {
					try {
						list = JSONParsing.personalJSON(jsonHeadT);
						if ((list != null)
								&& list.get(0).get("ShopHead").toString()
										.equals("1")) {
							btHead.setText("取消使用");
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
