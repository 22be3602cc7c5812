/*
 * Runs the personal-center screen. It fills a profile header, three counter tiles and a menu list,
 * and sends taps to sibling fragments hosted by the PersonalCenter activity. A broadcast on the
 * login action reads the stored user id and posts it to the server. The reply comes back on this
 * fragment's Handler, and its message code decides whether the JSON fills the question list, the
 * shuo list or only the two counters. The id field is shared by the receiver and the click
 * handler, so the ask and shuo tiles send nothing until a login broadcast has stored a non-empty
 * id. Taps on rows of the message fragment's list are also handled here: the list that is
 * currently loaded is passed on to the answer fragment's Handler.
 */
package com.belvivia.personalcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.adapter.MyMessageAdapter;
import com.belvivia.adapter.PersonalCenterAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;

import java.util.List;
import java.util.Map;

/**
 * @expain 个人中心
 */
public class PersonalCenterFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Request codes passed to Networking.doPost and matched in handler: USER sets the two
	 * counters, USER_QUE fills the question list and USER_WEI fills the shuo list.
	 */
	private static final int USER = 400;
	private static final int USER_QUE = 137;
	private static final int USER_WEI = 139;
	public ListView listView;
	private PersonalCenterAdapter adapter;
	private LinearLayout llHead;
	private LinearLayout llAsk;
	private LinearLayout llCoin;
	private LinearLayout llShuo;
	private ImageView ivHeadPic;
	private TextView tvName;
	private TextView tvGrade;
	private TextView tvAskNumber;
	private TextView tvShuoNumber;
	public TextView tvCoinNumber;
	private SharedPreferences spflag;
	/**
	 * Copy of the "updataFlag" boolean in the "config" preferences; it is passed to
	 * PersonalCenterAdapter and read again when row 3 is tapped.
	 */
	private boolean updataFlag;
	private MallFragment mallFragment;
	private MyBroadcastReceiver broadcastReceiver;
	private Intent intentMall;
	/**
	 * Parsed from the USER reply; only their sizes are used, as the ask and shuo counters.
	 */
	private List<Map<String, Object>> listQueNumber;
	private List<Map<String, Object>> listWeiNumber;
	private MyMessageFragment myMessageFragment;
	/**
	 * Lists shown in the message fragment; listQue is set to null when the shuo list loads, and
	 * onItemClick uses that null to tell which list is on screen.
	 */
	public List<Map<String, Object>> listQue;
	public List<Map<String, Object>> listWei;
	private MyMessageAdapter myMessageAdapter;
	/**
	 * Set only by the broadcast receiver; while it is empty the ask and shuo tiles change the
	 * title and layout but send no request.
	 */
	private String id = "";

	@SuppressWarnings({ "unused" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personalcenter_fragment, container, false);
		/***
		 * 我的提问 listView 提问-说说 -兑换 -意见反馈
		 */
		listView = (ListView) v
				.findViewById(R.id.listView_personalcenter_fragment);
		llHead = (LinearLayout) v
				.findViewById(R.id.linearLayout_personalcenter_head);
		llAsk = (LinearLayout) v
				.findViewById(R.id.linearLayout_personalCenter_ask);
		llCoin = (LinearLayout) v
				.findViewById(R.id.linearLayout_personalCenter_coin);
		llShuo = (LinearLayout) v
				.findViewById(R.id.linearLayout_personalCenter_shuo);
		ivHeadPic = (ImageView) v
				.findViewById(R.id.imageView_personalcenter_headPic);
		tvName = (TextView) v
				.findViewById(R.id.textView_personalcenter_headName);
		tvGrade = (TextView) v
				.findViewById(R.id.textView_personalcenter_headGrade);
		tvAskNumber = (TextView) v
				.findViewById(R.id.textView_personalCenter_askNumber);
		tvShuoNumber = (TextView) v
				.findViewById(R.id.textView_personalCenter_shuoNumber);
		tvCoinNumber = (TextView) v
				.findViewById(R.id.textView_personalCenter_coinNumber);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sibling fragments looked up in the activity layout; later code uses both directly, so
		// both must be declared there.
		mallFragment = (MallFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_mallFragment);
		myMessageFragment = (MyMessageFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_myMessageFragment);
		// Registered for the login action; onDestroyView unregisters it.
		broadcastReceiver = new MyBroadcastReceiver();
		getActivity().registerReceiver(broadcastReceiver,
				new IntentFilter("com.belvivia.personalcenter.LoginFragment"));
		llHead.setOnClickListener(this);
		llAsk.setOnClickListener(this);
		llShuo.setOnClickListener(this);
		llCoin.setOnClickListener(this);

		/**
		 * 读取二维码是否扫描过标记
		 */
		spflag = this.getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Defaults to false when the key has never been written.
		updataFlag = spflag.getBoolean("updataFlag", false);
		adapter = new PersonalCenterAdapter(getActivity(), updataFlag);
		listView.setAdapter(adapter);
		// This fragment is the item listener for the message fragment's list; see onItemClick.
		myMessageFragment.listView.setOnItemClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the adapter's row order: 0 tasks, 1 mall, 2 feedback, 3 scan
				// activity, 4 Qzone share.
				switch (position) {
				case 0:
					((PersonalCenter) getActivity()).showTaskFragment();
					break;
				case 1:
					// Sends this fragment's own action as a broadcast before switching to the mall
					// and selecting mall item 0.
					intentMall = new Intent(
							"com.belvivia.personalcenter.PersonalCenterFragment");
					PersonalCenterFragment.this.getActivity().sendBroadcast(
							intentMall);
					/***
					 * 商城显示金币商城
					 */
					((PersonalCenter) getActivity()).showMallFragment();
					mallFragment.showItem(0);
					break;
				case 2:
					((PersonalCenter) getActivity()).setText("意见反馈");
					((PersonalCenter) getActivity())
							.showPersonalOpinionFragment();
					break;
				case 3:
					Intent intent = new Intent(getActivity(),
							SaoActivity.class);
					startActivity(intent);
					// The flag is read again from preferences. On the first tap, while it is still
					// false, true is stored and an adapter built with true is swapped in, and
					// HomePage.hideTag is called; later taps only start the activity.
					updataFlag = spflag.getBoolean("updataFlag", false);
					if (!updataFlag) {
						Preferences.updataFlag(getActivity(), true);
						adapter = new PersonalCenterAdapter(getActivity(),
								true);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						HomePage.hideTag();
					}
					break;
				case 4:
					MyToast.centerToast(getActivity(), "正在连接QQ,请稍等...",
							Toast.LENGTH_SHORT);
					((PersonalCenter) getActivity()).shareToQzone();
					break;
				default:
					break;
				}

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Sends a message to the answer fragment's handler: code 600 with listQue when questions
		// are showing, otherwise code 601 with listWei. arg1 is the tapped position and arg2 is 1.
		AnswerPersonalFragment answerFragment = (AnswerPersonalFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.fragment_personalAnswerFragment);
		Handler handler = answerFragment.handler;
		if (listQue != null) {
			// A question row is passed on only if its map holds Q_Que_GradeName; otherwise the tap
			// does nothing.
			if (listQue.get(position).containsKey("Q_Que_GradeName")) {
				handler.sendMessage(handler.obtainMessage(600, position, 1, listQue));
				((PersonalCenter) getActivity()).showAnswerFragment();
			}
		} else {
			// listQue is null after a USER_WEI reply, so this branch passes listWei.
			handler.sendMessage(handler.obtainMessage(601, position, 1, listWei));
			((PersonalCenter) getActivity()).showAnswerFragment();
		}
		/***
		 * 点击listView展示Android个人我的解答界面
		 */
	}

	/**
	 * Empties each loaded list in place and sets the shared adapter again, so the message list
	 * shows no rows.
	 */
	public void personalListViewClear() {
		if (listQue != null) {
			listQue.clear();
			myMessageAdapter.notifyDataSetChanged();
			myMessageFragment.listView.setAdapter(myMessageAdapter);
		}
		if (listWei != null) {
			listWei.clear();
			myMessageAdapter.notifyDataSetChanged();
			myMessageFragment.listView.setAdapter(myMessageAdapter);
		}
	}

	/**
	 * Gets server replies from Networking.doPost, with the JSON string in obj and the request code
	 * in what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 我的提问
			 */
			case USER_QUE:
				String json = (String) msg.obj;
				// A null parse result shows a "no data" toast instead of the list.
				listQue = JSONParsing.myPersonalJSON(json);
				if (listQue != null) {
					myMessageFragment.showListView();
					myMessageAdapter = new MyMessageAdapter(getActivity(),
							listQue, myMessageFragment.listView);
					myMessageAdapter.notifyDataSetChanged();
					myMessageFragment.listView.setAdapter(myMessageAdapter);
				} else
					MyToast.centerToast(getActivity(), "暂无数据",
							Toast.LENGTH_SHORT);
				break;
			case USER_WEI:
				String jsonWei = (String) msg.obj;
				// Clearing listQue here is what sends later row taps in onItemClick to the listWei
				// branch.
				listQue = null;// 列表显示的是说说, 不是提问
				listWei = JSONParsing.myPersonalWei(jsonWei);
				if (listWei != null) {
					myMessageFragment.showListView();
					myMessageAdapter = new MyMessageAdapter(getActivity(),
							listWei, myMessageFragment.listView);
					myMessageAdapter.notifyDataSetChanged();
					myMessageFragment.listView.setAdapter(myMessageAdapter);
				} else
					MyToast.centerToast(getActivity(), "暂无数据",
							Toast.LENGTH_SHORT);
				break;
			case USER:
				String jsonNumber = (String) msg.obj;
				if (jsonNumber != null) {
					// The same reply is parsed both ways. Each non-null list's size becomes a
					// counter, so three parsed questions set the ask counter to "3"; a null result
					// leaves that counter unchanged.
					listQueNumber = JSONParsing.myPersonalJSON(jsonNumber);
					listWeiNumber = JSONParsing.myPersonalWei(jsonNumber);
					if (listQueNumber != null) {
						int total = listQueNumber.size();
						tvAskNumber.setText(new StringBuilder().append(total)
								.toString());
					}
					if (listWeiNumber != null) {
						int total = listWeiNumber.size();
						tvShuoNumber.setText(new StringBuilder().append(total)
								.toString());
					}
				}
				break;
			// For this code the handler only brings the list view forward.
			case Constant.CODE_CATCH:
				myMessageFragment.showListView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_personalcenter_head:
			((PersonalCenter) getActivity()).showMeFragment();
			break;
		// The ask and shuo tiles post the same UserID body to the same endpoint. Only the reply
		// code, USER_QUE or USER_WEI, differs, and that decides how the handler parses the reply.
		case R.id.linearLayout_personalCenter_ask:
			((PersonalCenter) getActivity()).setText("我的提问");
			myMessageFragment.showLinearLayout();
			if (!id.equals("")) {
				String data = "UserID" + "=" + id;
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uQ2VudGVy"),
						data, handler, USER_QUE);
				((PersonalCenter) getActivity()).showMyAnswerFragment();
			}
			break;
		case R.id.linearLayout_personalCenter_shuo:
			((PersonalCenter) getActivity()).setText("我的说说");
			myMessageFragment.showLinearLayout();
			if (!id.equals("")) {
				String data = "UserID" + "=" + id;
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uQ2VudGVy"),
						data, handler, USER_WEI);
				((PersonalCenter) getActivity()).showMyAnswerFragment();
			}
			break;
		case R.id.linearLayout_personalCenter_coin:
			/***
			 * 显示金币说明
			 */
			((PersonalCenter) getActivity()).showCoinExplainFragment();
			// Shows the coin explanation and starts its animation. If both the stored uname and
			// pwd are non-empty, it posts them form-encoded with code 11, and the reply goes to
			// the explain fragment's own handler rather than this one.
			CoinExplainFragment explainFragment = (CoinExplainFragment) getActivity()
					.getSupportFragmentManager().findFragmentById(
							R.id.fragment_coinExplainFragment);
			explainFragment.animationStart();
			SharedPreferences sp = getActivity().getSharedPreferences("config",
					Activity.MODE_PRIVATE);
			String name = sp.getString("uname", "");
			String pwd = sp.getString("pwd", "");
			if (!name.equals("") && !pwd.equals("")) {
				// Both values are form-encoded so that characters such as & or = cannot split the
				// body.
				String data = "uname=" + Method.formEncode(name) + "&" + "pwd=" + Method.formEncode(pwd);
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), data,
						explainFragment.handler,
						11);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Setters that let other code update the header.
	 */
	public void setTVName(String name) {
		this.tvName.setText(name);
	}

	public void setTVGrade(String grade) {
		this.tvGrade.setText(grade);
	}

	public void setHendPic(Bitmap bitmap) {
		this.ivHeadPic.setImageBitmap(bitmap);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated, so the receiver does not outlive this
		// view.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On each login broadcast, loads id again and, if it is non-empty, asks for the
			// counters with code USER.
			SharedPreferences sp = getActivity().getSharedPreferences("config",
					Activity.MODE_PRIVATE);
			id = sp.getString("id", "");
			if (!id.equals("")) {
				String data = "UserID" + "=" + id;
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUGVyc29uQ2VudGVy"),
						data, handler, USER);

			}
		}
	}
}
