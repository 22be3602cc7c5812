/*
 * Shows one selected homework question with its replies, lets a logged-in user post a reply, and
 * lets some users hide replies with a long press. Two Handlers drive the work. handler takes the
 * selected question in message 101, plus the results for moderation rights, the coin reward,
 * hiding a reply and the post-submit refresh. handlerPic takes the reply list, the submit result
 * and the images. Message 101 must arrive before a submit, because it sets questionId, listUser
 * and the question text that the submit path, the reply adapter and the expand toggle use.
 */
package com.belvivia.homework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.adapter.AnswerAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.HomePage;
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

public class AnswerFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	private Button btSubmit;
	private LinearLayout llBack;
	private TextView tvTitle, tvName, tvText, tvCoin, tvLook;
	private EditText edAnswer;
	private ImageView ivHead, ivQuestion, ivCoin;
	private ListView listView;
	/**
	 * list holds the question rows handed over in message 101. listReply is the filtered reply
	 * list that the adapter shows and that the long-click dialog indexes into. listUser holds one
	 * map with the asker's id and coin amount, which is passed to every AnswerAdapter built here.
	 */
	private List<Map<String, Object>> list, listReply, listUser;
	private AnswerAdapter answerAdapter;
	/**
	 * tempBefore and tempAfter are the first 50 characters and the rest of a long question.
	 * questionId stays null until message 101 sets it, and submitting does nothing while it is
	 * null.
	 */
	private String pathHead, pathQs, tempBefore, tempAfter, questionId;
	/**
	 * Index into list of the question chosen in message 101.
	 */
	private int id;
	private ProgressDialog dialog;
	/**
	 * flag keeps the last result of Method.stop and is passed back into it on the next submit.
	 * contentFlag is worked out again on every tap of the look toggle.
	 */
	private boolean flag, contentFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 将视图树根结点带回建立窗口
		View v = inflater.inflate(R.layout.answer_fragment, container, false);

		btSubmit = (Button) v.findViewById(R.id.button_answerFragment_submit);
		llBack = (LinearLayout) v.findViewById(R.id.linearLayout_answerFragment_back);
		tvTitle = (TextView) v.findViewById(R.id.textView_answerFragment_title);
		tvName = (TextView) v.findViewById(R.id.textView_answerFragment_name);
		tvText = (TextView) v.findViewById(R.id.textView_answerFragment);
		tvCoin = (TextView) v.findViewById(R.id.textView_answerFragment_coinNumber);
		tvLook = (TextView) v.findViewById(R.id.textView_answerFragment_look);
		edAnswer = (EditText) v.findViewById(R.id.editText_answerFragment);
		ivHead = (ImageView) v.findViewById(R.id.imageView_answerFragment);
		ivQuestion = (ImageView) v.findViewById(R.id.imageView_answerFragment_question);
		ivCoin = (ImageView) v.findViewById(R.id.imageView_answerFragment_coin);
		listView = (ListView) v.findViewById(R.id.listView_answerFragment);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		llBack.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		ivQuestion.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		// The touch listener only swaps the button background, so the click listener still handles
		// the submit.
		btSubmit.setOnTouchListener(this);
		tvLook.setOnClickListener(this);

		String pathY = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgveXVl");
		// Starts a GET whose result is delivered to handler; handler's message-1 branch is what
		// can enable long-click hiding.
		Networking.doGet(pathY, handler);
	}

	// 清除listviewitem
	public void listviewClear() {
		// Only runs once a reply list has been loaded. listReply and answerAdapter are always
		// assigned together, so the adapter is non-null here. Clearing the same list the adapter
		// holds empties the view before the fragment is shown again for another question.
		if (listReply != null) {
			listReply.clear();
			answerAdapter.notifyDataSetChanged();
			listView.setAdapter(answerAdapter);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linearLayout_answerFragment_back:
			((Homework) getActivity()).showHomeworkFragment();
			listviewClear();
			break;

		case R.id.imageView_answerFragment:
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), PicMagnify.class);
			intent1.putExtra("picPath", pathHead);// 头像地址
			getActivity().startActivity(intent1);
			break;

		case R.id.textView_answerFragment_look:
			// The current text length tells the state. Over 50 characters means the full text is
			// showing, so it collapses to tempBefore. Otherwise it expands. For example, a
			// 70-character question shows 50 characters, a tap shows all 70, and a second tap
			// shows 50 again.
			if (tvText.getText().length() > 50) {
				contentFlag = false;
			} else {
				contentFlag = true;
			}
			if (contentFlag) {
				tvText.setText(tempBefore + tempAfter);
				tvLook.setText("收 起");
			} else {
				tvText.setText(tempBefore);
				tvLook.setText("查看全文");
			}
			break;

		case R.id.imageView_answerFragment_question:
			// 跳转到PicMagnify.java类
			Intent intent = new Intent();
			intent.setClass(getActivity(), PicMagnify.class);
			intent.putExtra("picPath", pathQs);// 问题图片地址
			getActivity().startActivity(intent);
			break;

		case R.id.button_answerFragment_submit:
			// An empty stored id means nobody is logged in; the same "config" preferences key is
			// read again for the reward.
			String userId = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("id", "");
			String answer = edAnswer.getText().toString().trim();
			if (userId.equals("")) {
				MyToast.textToast(getActivity(), "请先登录后再回复");

				// 显示登录界面
				HomePage.showLogin();
			} else {
				if (TextUtils.isEmpty(answer)) {
					MyToast.textToast(getActivity(), "请先输入回复内容");
				} else {
					if (questionId != null) {
						// 检查回复内容是否允许提交
						flag = Method.stop(getActivity(), Constant.STOP, flag, answer);

						if (flag) {
							// 先禁用按钮,防止连续点击
							btSubmit.setEnabled(false);
							dialog = new ProgressDialog(getActivity());
							dialog.setMessage("正在提交...");
							dialog.show();

							String path = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvQW5zd2VyUXVlc3Rpb24");
							// Each field is form-encoded so that &, = or spaces in the reply
							// cannot break the body; bytestr is sent empty.
							String data = "Q_Quest_Id=" + Method.formEncode(questionId) + "&R_UserId=" + Method.formEncode(userId) + "&C_Reply_Content=" + Method.formEncode(answer) + "&bytestr=";
							Networking.doPost(path, data, handlerPic, Constant.CODE_HOMEWORK_QUESTION_ANSWER);
						}
					}
				}
			}

			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

		case R.id.button_answerFragment_submit:
			// Any action other than ACTION_DOWN, including move and up, restores the normal
			// background.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btSubmit.setBackgroundResource(R.drawable.fatie_btn);
			} else {
				btSubmit.setBackgroundResource(R.drawable.ft_btn);
			}
			break;
		}

		// Returning false leaves the event unconsumed, so the normal click on the submit button
		// still fires.
		return false;
	}

	Handler handlerPic = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			// 根据问题编号查询回复问题
			case Constant.CODE_HOMEWORK_QUESTION_ANSWER_SELECT:
				String json = (String) msg.obj;

				// The keys picked here are the ones later read by queAnswerSelect (C_IsForbid) and
				// by the long-click dialog (S_RealName, C_Reply_Content, S_A_QueId).
				listReply = JSONParsing.jsonArray(json, "S_RealName", "C_Reply_Content", "头像", "myTime", "Coa_Adopt", "S_A_QueId", "R_UserId", "C_IsForbid", "S_shop_color", "S_shop_head");

				// 删除屏蔽的问题回复
				queAnswerSelect(listReply);

				// A new adapter is built on the filtered list, so its positions match listReply
				// for the long-click handler.
				answerAdapter = new AnswerAdapter(getActivity(), listReply, listUser);
				listView.setAdapter(answerAdapter);

				break;

			// 回答问题
			case Constant.CODE_HOMEWORK_QUESTION_ANSWER:
				String jsonAnswer = (String) msg.obj;
				String result;
				btSubmit.setEnabled(true);
				// dialog was created in the submit branch, which is the only place a request with
				// this code is sent.
				dialog.dismiss();

				if (jsonAnswer != null) {
					try {
						List<Map<String, Object>> listAnswer = JSONParsing.personalJSON(jsonAnswer);

						// The first parsed row's AnswerQuestion value of "1" means success; any
						// other value shows the failure toast.
						result = (String) listAnswer.get(0).get("AnswerQuestion");
						if (result.equals("1")) {
							MyToast.centerToast(getActivity(), "回答成功", Toast.LENGTH_SHORT);
							// 今天首次回答时奖励好学币
							if (!Method.isToday(getActivity(), "dateAnswer")) {
								SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
								String userId = sp.getString("id", "");
								if (!userId.equals("") && userId != null) {
									String net = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSGFuZGxlTGVhTW9uZXk");
									// Asks the server to add 2 coins to this user; the reply comes
									// back to handler as message 100.
									String data = "UserID=" + userId + "&wealth=2";
									Networking.doPost(net, data, handler, 100);
								}
							}

							edAnswer.setText("");

							// 回答成功后刷新答案
							String path = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2VsZWN0QW5zd2VyQnlJZA");
							String data = "Q_Quest_Id=" + questionId;
							// Reloads the replies through handler's message 901 branch, so the new
							// reply shows without leaving the screen.
							Networking.doPost(path, data, handler, 901);
						} else {
							MyToast.centerToast(getActivity(), "回答失败", Toast.LENGTH_SHORT);
						}

					} catch (JSONException e) {
						MyToast.centerToast(getActivity(), "回答失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
				}

				break;

			// 显示用户头像
			case 999:
				Bitmap pic = (Bitmap) msg.obj;

				if (pic != null) {
					// The avatar is drawn with rounded corners; a null bitmap leaves the current
					// image in place.
					Bitmap bitmap = Method.getRoundedCornerBitmap(pic);

					ivHead.setImageBitmap(bitmap);
				}

				break;

			// 从网络获取问题图片
			case 900:

				Bitmap bitQs = (Bitmap) msg.obj;
				// Unlike the avatar, a null result is set directly and clears the question image.
				ivQuestion.setImageBitmap(bitQs);

				break;

			// 其他情况恢复提交按钮
			default:

				// Any other message code from a request sent with handlerPic only re-enables the
				// submit button.
				btSubmit.setEnabled(true);
				break;
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// 判断当前用户是否有屏蔽回复的权限
			if (msg.what == 1) {
				String jsonGet = (String) msg.obj;

				// The fragment may already be detached when the reply arrives; without an activity
				// the preferences cannot be read.
				if (jsonGet != null && getActivity() != null) {
					try {
						List<Map<String, Object>> listId = JSONParsing.personalJSON(jsonGet);
						// A null parse result means no moderator configuration; long-click hiding
						// then stays off.
						if (listId == null) {// 没有管理员配置.
							return;
						}
						String yue = (String) listId.get(0).get("yue");
						String yin = (String) listId.get(0).get("yin");
						String mao = (String) listId.get(0).get("mao");

						SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
						String id = sp.getString("id", "");

						// Only a stored user id equal to one of the three returned ids gets the
						// long-click listener that hides replies.
						if (id.equals(yue) || id.equals(yin) || id.equals(mao)) {
							listView.setOnItemLongClickListener(new QueAnswerOnItemLongClick());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// 完成任务（好学币+2）
			if (msg.what == 100) {
				String json = (String) msg.obj;

				if (json != null && !json.equals("")) {
					try {
						List<Map<String, Object>> list = JSONParsing.personalJSON(json);

						if (list != null && list.size() > 0) {
							// The first row's UpdateLeaMoneyYesOrNo must be "Yes" before today's
							// date is saved and the broadcast is sent.
							String result = list.get(0).get("UpdateLeaMoneyYesOrNo").toString();
							if (result.equals("Yes")) {
								MyToast.centerToast(getActivity(), "好学币+2", Toast.LENGTH_SHORT);
								Preferences.dateAnswer(getActivity(), Method.date());// 保存日期

								// 发送广播
								Intent intent = new Intent("com.belvivia.homework.DialogActivity");
								getActivity().sendBroadcast(intent);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// 屏蔽问题回复
			if (msg.what == Constant.CODE_PB) {
				String jsonPB = (String) msg.obj;
				String result;

				if (jsonPB != null) {
					try {
						List<Map<String, Object>> listPB = JSONParsing.personalJSON(jsonPB);

						if (listPB != null) {
							// A value of "1" shows success. The reply stays in the list until the
							// replies are fetched and filtered again.
							result = listPB.get(0).get("IsForbid").toString();

							if (result.equals("1")) {
								MyToast.centerToast(getActivity(), "屏蔽成功", Toast.LENGTH_SHORT);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// 回答问题成功后刷新答案
			if (msg.what == 901) {
				String json = (String) msg.obj;

				if (json != null) {
					// Same parsing and filtering as handlerPic's reply-list branch, so both paths
					// show the same set of replies.
					listReply = JSONParsing.jsonArray(json, "S_RealName", "C_Reply_Content", "头像", "myTime", "Coa_Adopt", "S_A_QueId", "R_UserId", "C_IsForbid", "S_shop_color", "S_shop_head");

					// 删除屏蔽的问题回复
					queAnswerSelect(listReply);

					answerAdapter = new AnswerAdapter(getActivity(), listReply, listUser);
					answerAdapter.notifyDataSetChanged();
					listView.setAdapter(answerAdapter);
				}
			}

			// 接收选中问题的数据
			if (msg.what == 101) {

				listUser = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();

				// arg1 carries the position of the chosen question within the list sent in obj.
				id = Integer.valueOf(msg.arg1);
				list = (List<Map<String, Object>>) msg.obj;
				// The asker's id and coin amount go into listUser before the reply list is
				// requested, so the adapter built later receives them.
				String userId = list.get(id).get("S_UserId").toString();
				String coin = list.get(id).get("Q_QuesMoney").toString();
				map.put("S_UserId", userId);
				map.put("Q_QuesMoney", coin);
				listUser.add(map);

				String name = list.get(id).get("昵称").toString();
				String question = list.get(id).get("问题").toString();
				String nameColor = list.get(id).get("colorName").toString();

				// 改变昵称颜色
				if (Method.flagColor(nameColor)) {
					tvName.setTextColor(Method.myColor(nameColor));
				} else {
					tvName.setTextColor(Color.BLACK);
				}

				// Missing fields arrive as the text "null", not as Java null. The same check is
				// done on questionId, pathHead and pathQs.
				if (name.equals("null")) {
					tvTitle.setText("昵称的提问");
					tvName.setText("昵称");
				} else {
					
					// Names longer than 3 characters are cut to their first 2 in the title. For
					// example, "Alexander" (9) gives len 7 and subSequence(0, 2), so the title
					// shows "Al...". The full name still goes into tvName.
					if (name.length() > 3) {
						int len = name.length() - 2;
						String nameTemp = (String) name.subSequence(0, name.length() - len);
						String name1 = nameTemp + "...";
						tvTitle.setText(name1 + "的提问");
					} else {
						tvTitle.setText(name + "的提问");
					}
					
					tvName.setText(name);
				}

				if (list.get(id).get("Q_QuesMoney").toString().equals("0")) {
					tvCoin.setVisibility(View.GONE);
					ivCoin.setVisibility(View.GONE);
				} else {
					tvCoin.setVisibility(View.VISIBLE);
					ivCoin.setVisibility(View.VISIBLE);
					tvCoin.setText(list.get(id).get("Q_QuesMoney").toString());
				}

				if (!TextUtils.isEmpty(question) && question != null) {
					tvText.setVisibility(View.VISIBLE);

					// Questions over 50 characters are split for the look toggle. For example, 80
					// characters become tempBefore of 50 and tempAfter of 30, with only the first
					// part shown at first.
					if (question.length() > 50) {
						tempBefore = question.substring(0, 50);
						tempAfter = question.substring(50, question.length());

						tvLook.setVisibility(View.VISIBLE);
						tvText.setText(tempBefore);
					} else {
						tvLook.setVisibility(View.GONE);
						tvText.setText(question);
					}

				} else {
					tvText.setVisibility(View.GONE);
					tvLook.setVisibility(View.GONE);
				}

				questionId = (String) list.get(id).get("Q_Quest_Id");
				pathHead = (String) list.get(id).get("headImg头片");
				String head = list.get(id).get("shopHead").toString();
				pathQs = (String) list.get(id).get("问题图片");

				// The reply list is requested only for a real question id; the result arrives in
				// handlerPic's reply-list branch.
				if (!questionId.equals("null")) {
					String pathx = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2VsZWN0QW5zd2VyQnlJZA");
					String data = "Q_Quest_Id=" + questionId;
					Networking.doPost(pathx, data, handlerPic, Constant.CODE_HOMEWORK_QUESTION_ANSWER_SELECT);
				}

				// ----------------------------加载头像----------------------------

				if (Method.picFlag(head)) {
					String data = Method.pathData(head);
					String url = "http://app.example/Android/androidAnimalsHead/" + data + ".png";
					Networking.picPost(url, handlerPic, 999);
				} else if (pathHead.equals("null")) {
					Bitmap pic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.head_pic);
					ivHead.setImageBitmap(pic);
				} else {
					Networking.picPost(pathHead, handlerPic, 999);
				}

				// ----------------------------加载问题图片----------------------------

				if (pathQs.equals("null")) {
					ivQuestion.setVisibility(View.GONE);
				} else {
					ivQuestion.setVisibility(View.VISIBLE);
					Networking.picPost(pathQs, handlerPic, 900);
				}
			}
		}
	};

	// 删除屏蔽的问题回复
	public void queAnswerSelect(List<Map<String, Object>> list) {

		// Filters the list in place. Each removal steps i back by one so that the element moved
		// into slot i is checked too. For example, two forbidden replies at indexes 1 and 2 are
		// both removed.
		for (int i = 0; i < list.size(); i++) {
			// 1为屏蔽
			if (list.get(i).get("C_IsForbid").toString().equals("1")) {
				list.remove(i);
				i--;
			}

		}
	}

	// 长按屏蔽问题回复
	private class QueAnswerOnItemLongClick implements AdapterView.OnItemLongClickListener {

		/**
		 * position comes from the adapter built on the filtered listReply, so it selects the same
		 * reply shown in the row.
		 */
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("屏 蔽 问 题 !");
			builder.setMessage("昵称: " + listReply.get(position).get("S_RealName").toString() + "\n内容: " + listReply.get(position).get("C_Reply_Content").toString());
			builder.setNegativeButton("取 消", null);
			builder.setPositiveButton("确定屏蔽", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The reply's own S_A_QueId is sent in the Q_Quest_Id field; the result is
					// handled in handler's CODE_PB branch.
					String queAnswerId = listReply.get(position).get("S_A_QueId").toString();

					String path = Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSXNGb3JiaWQ");
					String data = "Q_Quest_Id=" + queAnswerId + "&operate=屏蔽&operateObject=问题回复";
					Networking.doPost(path, data, handler, Constant.CODE_PB);
				}
			});
			builder.show();

			// Returning true consumes the long press, so a normal item click does not also fire.
			return true;
		}
	}

}
