/*
 * A lucky-spin screen that spends the user's coins on a prize wheel and keeps the shown balance in
 * step with server replies. A tap on the pointer posts a 10-coin deduction. A "Yes" reply starts
 * prizeAnimation, which picks a result and, 8 seconds later, sends it back to the handler as
 * message 1. That message either just re-enables the pointer or posts a 10- or 50-coin credit, and
 * the credit's reply updates the balance. All replies and the balance message 11 pass through the
 * shared handler, which also owns the enabled state of the pointer.
 */
package com.belvivia.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CoinExplainFragment extends Fragment implements View.OnClickListener {
	private ImageView ivPointer, ivPrize;
	private TextView tvCoin;
	/**
	 * Balance shown in tvCoin; set from message 11, then changed locally by -10, +10 or +50 only
	 * after the server answers "Yes", without fetching it again.
	 */
	private int coinNumber;
	private LinearLayout llBack;
	/**
	 * Raw balance string from message 11; while it is still null, taps on the pointer do nothing.
	 */
	private String coin;
	/**
	 * Read from the "config" preferences with an empty default, then replaced by the id in message
	 * 11; sent as UserID in every balance request.
	 */
	private String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.coin_explain_fragment, null);

		ivPointer = (ImageView) v
				.findViewById(R.id.imageView_coinExplainFragment_pointer);
		ivPrize = (ImageView) v
				.findViewById(R.id.imageView_coinExplainFragment_prize);
		tvCoin = (TextView) v
				.findViewById(R.id.textView_coinExplainFragment_coinNumber);
		llBack = (LinearLayout) v
				.findViewById(R.id.linearLayout_coinExplainFragment_back);

		ivPointer.setOnClickListener(this);
		llBack.setOnClickListener(this);
		SharedPreferences pref = getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		id = pref.getString("id", "");

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_coinExplainFragment_back:
			((PersonalCenter) getActivity()).showPersonalCenterFragment();
			// Stops the pointer animation when leaving so it does not keep running while the
			// fragment is hidden.
			ivPointer.clearAnimation();
			break;
		case R.id.imageView_coinExplainFragment_pointer:
			if (coin != null) {
				// A spin costs 10, so at least 10 coins are needed: a balance of 12 passes and
				// leaves 2, after which the next tap only shows the shortage toast.
				if (coinNumber > 9) {
					ivPointer.clearAnimation();
					if (id != null && !id.equals("")) {
						String data = "UserID=" + id + "&wealth=-10";
						Networking
								.doPost(
										Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"),
										data, handler, 300);
						// Disabled until reply 300 or CODE_CATCH re-enables it, so repeated taps
						// cannot post another deduction while one is pending.
						ivPointer.setEnabled(false);
					}
				} else {
					MyToast.textToast(getActivity(), "好学币不足！");
				}
			}
		}
	}

	/**
	 * Draws the result from Method.randonPointer and plays the matching wheel animation on
	 * ivPrize; "2", "8" and "5" each have their own animation, and any other value plays pointer0
	 * and is reported as "0".
	 */
	private void prizeAnimation() {
		String prize = Method.randonPointer();
		if (prize.equals("2")) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pointer20);
			ivPrize.startAnimation(animation);
			pointerAnimation(handler, "2");
		} else if (prize.equals("8")) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pointer180);
			ivPrize.startAnimation(animation);
			pointerAnimation(handler, "8");
		} else if (prize.equals("5")) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pointer50);
			ivPrize.startAnimation(animation);
			pointerAnimation(handler, "5");
		} else {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.pointer0);
			ivPrize.startAnimation(animation);
			pointerAnimation(handler, "0");
		}
	}

	/**
	 * Starts the endless pointer loop; case 1 of the handler restarts the same loop after each
	 * spin.
	 */
	public void animationStart() {
		Animation animationPointer = AnimationUtils.loadAnimation(getActivity(),
				R.anim.pointer);
		animationPointer.setRepeatCount(Animation.INFINITE);
		ivPointer.startAnimation(animationPointer);
	}

	/**
	 * The result reaches the handler as message 1 after a fixed 8000 ms, whatever the animation is
	 * doing; if the thread is interrupted no message is sent and the pointer stays disabled.
	 */
	private void pointerAnimation(final Handler handler, final String result) {
		// Report the prize result once the 8-second spin is over
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(8000);
					handler.sendMessage(handler.obtainMessage(1, result));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Routes by msg.what: 300, 310 and 350 are the reply codes given to Networking.doPost, 11
	 * carries the account balance, and 1 is the spin result.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Map<String, Object>> list;
			switch (msg.what) {
			case Constant.CODE_CATCH:
				// Re-enables the pointer without changing the balance.
				ivPointer.setEnabled(true);
				break;
			case 310:
				String jsonCoin10 = (String) msg.obj;
				if (jsonCoin10 != null) {
					try {
						list = JSONParsing.personalJSON(jsonCoin10);
						if (list != null) {
							if (list.get(0).get("UpdateLeaMoneyYesOrNo")
									.toString().equals("Yes")) {
								ivPointer.setEnabled(true);
								Intent intent = new Intent(
										"com.belvivia.homework.DialogActivity");
								getActivity().sendBroadcast(intent);
								MyToast.textToast(getActivity(), "恭喜你获得10个好学币！");
								// If the reply is not "Yes", the pointer stays disabled and the
								// balance is left unchanged.
								coinNumber = coinNumber + 10;
								tvCoin.setText("现有好学币：" + coinNumber);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 350:
				String jsonCoin50 = (String) msg.obj;
				if (jsonCoin50 != null) {
					try {
						list = JSONParsing.personalJSON(jsonCoin50);
						if (list != null) {
							if (list.get(0).get("UpdateLeaMoneyYesOrNo")
									.toString().equals("Yes")) {
								ivPointer.setEnabled(true);
								Intent intent = new Intent(
										"com.belvivia.homework.DialogActivity");
								getActivity().sendBroadcast(intent);
								MyToast.textToast(getActivity(), "恭喜你获得50个好学币！");
								coinNumber = coinNumber + 50;
								tvCoin.setText("现有好学币：" + coinNumber);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 300:
				String jsonCoin = (String) msg.obj;
				ivPointer.setEnabled(true);// can spin again unless the 10 coins are taken below
				if (jsonCoin != null) {
					try {
						list = JSONParsing.personalJSON(jsonCoin);
						if (list != null) {
							// On "Yes" the pointer stays disabled through the spin; message 1, 310
							// or 350 enables it again later.
							if (list.get(0).get("UpdateLeaMoneyYesOrNo")
									.toString().equals("Yes")) {
								ivPointer.setEnabled(false);
								Intent intent = new Intent(
										"com.belvivia.homework.DialogActivity");
								getActivity().sendBroadcast(intent);
								prizeAnimation();
								// For example, a balance of 25 becomes 15 here while the prize is
								// still spinning.
								coinNumber = coinNumber - 10;
								tvCoin.setText("现有好学币：" + coinNumber);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 11:
				String json = (String) msg.obj;
				if (json != null) {
					try {
						list = JSONParsing.personalJSON(json);
						if (list != null) {
							coin = list.get(0).get("S_Lea_Money").toString();
							coinNumber = Integer.valueOf(coin);
							tvCoin.setText("现有好学币：" + coinNumber);
							// From here on, the id from the server replaces the one read from
							// preferences.
							id = list.get(0).get("S_UserId").toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 1:
				String prizeResult = (String) msg.obj;
				// The result arrives 8 seconds after the spin starts; if the fragment has been
				// detached by then, the message is dropped and no credit is posted.
				if (getActivity() != null) {
					Animation animationPointer = AnimationUtils.loadAnimation(
							getActivity(), R.anim.pointer);
					animationPointer.setRepeatCount(Animation.INFINITE);
					ivPointer.startAnimation(animationPointer);
					if (prizeResult.equals("8")) {
						MyToast.textToast(getActivity(), "谢谢参与！");
						ivPointer.setEnabled(true);
					}
					if (prizeResult.equals("0")) {
						MyToast.textToast(getActivity(), "再接再厉！");
						ivPointer.setEnabled(true);
					}
					// A "2" pays 10 coins and a "5" pays 50, sent with reply codes 310 and 350;
					// the pointer stays disabled until that reply says "Yes".
					if (prizeResult.equals("2")) {
						String data = "UserID=" + id + "&wealth=10";
						Networking
								.doPost(
										Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"),
										data, handler, 310);
					}
					if (prizeResult.equals("5")) {
						String data = "UserID=" + id + "&wealth=50";
						Networking
								.doPost(
										Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk"),
										data, handler, 350);
					}
				}
				break;
			}
		}
	};
}
