/*
 * Shows one forum post with its replies and lets a logged-in user reply to it. The work runs
 * through two handlers. `handler` receives the post data (what 210), the admin check, reply
 * results and block results. `handlerPic` receives downloaded bitmaps and reply-list JSON. Message
 * 210 fills the header views, starts the image downloads and asks for the reply list, which
 * arrives in `handlerPic`; a successful reply asks for that list again under code 240. If the
 * stored user id matches an admin field, long-pressing a reply offers to block it, and blocked
 * replies are filtered out before display.
 */
package com.belvivia.weibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.belvivia.adapter.WeiBoReplyAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.homework.PicMagnify;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WeiBoReplyFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {
	private ImageView ivHead, ivContent;// 两个图片，头像和发帖的图片.
	private TextView tvTitle, tvNickname, tvContent, tvLook;// 标题栏，昵称，贴子文字，以及展开收起.
	private Button btSubmit;// 提交——回帖的按钮.
	private LinearLayout llBack;// 返回上一个页面.
	private ListView listView;// 回帖列表.
	private EditText edContent;// 回帖内容.
	private ProgressDialog dialog;

	private String S_Tid;// 贴子ID.
	private String name;// 昵称.
	private String content, headPic, contentPic, title;// 贴子的内容，图片（头像，图片的URL地址），分享的标题.
	/**
	 * Set only when the content is longer than 50 characters: `tempBefore` holds characters 0 to
	 * 49 and `tempAfter` holds the rest.
	 */
	private String tempBefore, tempAfter;// 超过50个字的贴子被分开来现在。分为前后两部分.
	private List<Map<String, Object>> list, listReply;// list展示版块的显示的内容。listReply回帖列表.

	private WeiBoReplyAdapter adapter;// 回帖列表项的适配器.

	/**
	 * Recomputed on every expand/collapse click from the length of the text shown, so its earlier
	 * value is never read.
	 */
	private boolean contentFlag = false;// 用于贴子的显示和收起.
	/**
	 * Passed into `Method.stop` and overwritten by its return value; the reply is only posted when
	 * it comes back true.
	 */
	private boolean flag;// 用于答题的时候检测正则表达式所用到的变量.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.weibo_reply_fragment, null);
		ivHead = (ImageView) v.findViewById(R.id.imageView_weiboReplyFragment);// 头像
		ivContent = (ImageView) v
				.findViewById(R.id.imageView_weiboReplyFragment_content);// 主图片
		tvTitle = (TextView) v
				.findViewById(R.id.textView_weiboReplyFragment_title);// 标题
		tvNickname = (TextView) v
				.findViewById(R.id.textView_weiboReplyFragment_name);// 昵称
		tvContent = (TextView) v.findViewById(R.id.textView_weiboReplyFragment);// 内容
		tvLook = (TextView) v.findViewById(R.id.textView_weiboReplyFragment_look);// 展开收起文本
		llBack = (LinearLayout) v
				.findViewById(R.id.linearLayout_weiboReplyFragment_back);
		btSubmit = (Button) v.findViewById(R.id.button_weiboReplyFragment_submit);
		listView = (ListView) v.findViewById(R.id.listView_weiboReplyFragment);// 更多回复
		edContent = (EditText) v.findViewById(R.id.editText_weiboReplyFragment);// 回复

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here because the views are found in `onCreateView`, which runs
		// first.
		llBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		btSubmit.setOnTouchListener(this);
		ivHead.setOnClickListener(this);
		ivContent.setOnClickListener(this);
		tvLook.setOnClickListener(this);

		// The response is read in `handler` under case 1, which compares the logged-in id with the
		// admin ids.
		Networking.doGet(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgveXVl"),
				handler);// 判断是不是管理员.
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_weiboReplyFragment_back:// 结束微博贴子页面.返回上一页.清空回帖列表.
			((WeiBo) getActivity()).showWeiBoFragment();
			weiboListViewClear();
			break;
		case R.id.imageView_weiboReplyFragment:// 放大头像
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), PicMagnify.class);
			intent1.putExtra("picPath", headPic);
			getActivity().startActivity(intent1);
			break;
		case R.id.textView_weiboReplyFragment_look:// 贴子展开收起提示.
			// The collapsed text is exactly 50 characters, so it fails the > 50 test and expands.
			// For an 80-character post: the collapsed text is 50 long, so the click shows all 80;
			// the next click sees 80 > 50 and collapses again.
			if (tvContent.getText().length() > 50) {
				contentFlag = false;
			} else {
				contentFlag = true;
			}
			if (contentFlag) {
				tvContent.setText(tempBefore + tempAfter);
				tvLook.setText("收 起");
			} else {
				tvContent.setText(tempBefore);
				tvLook.setText("查看全文");
			}
			break;
		case R.id.imageView_weiboReplyFragment_content:// 放大贴子中的图片
			Intent intent = new Intent();
			intent.setClass(getActivity(), PicMagnify.class);
			intent.putExtra("picPath", contentPic);
			getActivity().startActivity(intent);
			break;
		case R.id.button_weiboReplyFragment_submit:// 提交回帖.
			// 获取输入框内容.
			String content = edContent.getText().toString().trim();
			// 获取Preferences信息.
			String id = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE).getString("id", "");
			// An empty stored id means no login; the login screen is shown and nothing is posted.
			if (id.equals("")) {// 没有登录不开放回答问题的功能.
				MyToast.centerToast(getActivity(), "请先登录再回帖", Toast.LENGTH_SHORT);
				HomePage.showLogin();
				break;
			}

			// The post id can be missing or the literal "null" string when message 210 had no
			// usable post.
			if (S_Tid == null || S_Tid.equals("null")) {
				break;
			}

			if (TextUtils.isEmpty(content)) {
				MyToast.centerToast(getActivity(), "请先输入回帖内容", Toast.LENGTH_SHORT);
			} else {
				flag = Method.stop(getActivity(), Constant.STOP, flag, content);
				if (flag) {
					// 按钮设置为不能点.
					btSubmit.setEnabled(false);
					String data = "T_RTid=" + S_Tid + "&R_Uid=" + id
							+ "&R_Content=" + Method.formEncode(content);
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU3R1UmVwbGF5QkJTUG9zdA"),
							data, handler, Constant.CODE_WEIBO_ANSWER);// 提交回复.
					// The dialog is kept in a field so the result handler can dismiss it.
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage("正在提交...");
					dialog.show();
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.button_weiboReplyFragment_submit:
			// Only `ACTION_DOWN` shows the pressed drawable; every other action, including move,
			// restores the normal one.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btSubmit.setBackgroundResource(R.drawable.fatie_btn);
			} else {
				btSubmit.setBackgroundResource(R.drawable.ft_btn);
			}
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so `onClick` still fires for the submit
		// button.
		return false;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 获取传递过来的字符串JSON转的List表.
			switch (msg.what) {
			// -1：Android服务器返回null.
			case Constant.CODE_CATCH:
				// `dialog` is null if no reply was ever submitted, hence the check.
				if (dialog != null) {
					dialog.dismiss();
				}
				btSubmit.setEnabled(true);
				break;
			case 1:// 判断是不是管理员.
				String jsonGet = (String) msg.obj;
				if (jsonGet != null) {
					try {
						List<Map<String, Object>> listId = JSONParsing
								.personalJSON(jsonGet);
						if (listId == null) {// 没有管理员配置.
							break;
						}
						// Only the first entry is read; its three fields each hold one admin user
						// id.
						String yue = (String) listId.get(0).get("yue");
						String yin = (String) listId.get(0).get("yin");
						String mao = (String) listId.get(0).get("mao");
						// 获取Preferences信息.
						SharedPreferences sp = getActivity().getSharedPreferences(
								"config", Context.MODE_PRIVATE);
						String myId = sp.getString("id", "");

						if (myId.equals(yue) || myId.equals(yin)
								|| myId.equals(mao)) {
							// Only admins get the long-press listener, so other users cannot open
							// the block dialog.
							listView.setOnItemLongClickListener(new ShuoAnswerOnItemLongClick());// 管理员长按设置屏蔽回帖问题
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case Constant.CODE_PB:// 屏蔽回帖的结果.
				String jsonPB = (String) msg.obj;
				if (jsonPB != null) {
					try {
						List<Map<String, Object>> listPB = JSONParsing
								.personalJSON(jsonPB);
						if (listPB != null) {
							String result = listPB.get(0).get("IsForbid")
									.toString();
							// The block counts as successful only when `IsForbid` is "1"; any
							// other value stays silent.
							if (result.equals("1")) {
								MyToast.centerToast(getActivity(), "屏蔽成功",
										Toast.LENGTH_SHORT);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// 210：接受上一个页面传过来的贴子的S_Tid并且下载图片.
			case 210:
				// `arg1` is the index of the chosen post inside the list passed in `obj`.
				int position = msg.arg1;
				list = (List<Map<String, Object>>) msg.obj;// 记录贴子的tid.
				if (list != null) {
					S_Tid = list.get(position).get("S_Tid").toString();
					name = list.get(position).get("昵称").toString();
					// 昵称颜色.
					String nameColor = list.get(position).get("colorName")
							.toString();
					// 判断是否是正常的颜色.
					if (Method.flagColor(nameColor)) {
						// 颜色16进制转int.
						int color = Method.myColor(nameColor);
						tvNickname.setTextColor(color);
					} else {
						tvNickname.setTextColor(Color.BLACK);
					}

					// The server sends the text "null" instead of an empty name, so a placeholder
					// nickname is used.
					if (name.equals("null")) {
						title = "昵称的说说";
						name = "昵称";
					}

					// Names longer than 3 characters keep their first 2: `len` is length minus 2,
					// and the substring runs from 0 to length minus `len`, which is 2. A
					// 5-character name gives its first two characters plus "..." plus "的帖子".
					if (name.length() > 3) {
						int len = name.length() - 2;
						String temp = (String) name.subSequence(0,
								name.length() - len);
						temp += "...";
						title = temp + "的帖子";
					} else {
						title = name + "的帖子";
					}
					content = list.get(position).get("内容").toString();
					headPic = list.get(position).get("头像").toString();
					contentPic = list.get(position).get("图片").toString();
					// 图片——服务器传过来null，而不是空值.
					String head = list.get(position).get("shopHead").toString();
					// 赋值到TextView中.
					tvTitle.setText(title);
					tvNickname.setText(name);

					// With no text, both the content and the expand toggle are hidden.
					if (content == null || TextUtils.isEmpty(content)) {// 判断是否有内容.
						tvContent.setVisibility(View.GONE);
						tvLook.setVisibility(View.GONE);
					} else {
						tvContent.setVisibility(View.VISIBLE);
						// 判断贴子是否超过50个字.
						
						if (content.length() > 50) {
							tempBefore = content.substring(0, 50);
							tempAfter = content.substring(50, content.length());
							tvLook.setVisibility(View.VISIBLE);
							tvContent.setText(tempBefore);
						} else {
							tvLook.setVisibility(View.GONE);
							tvContent.setText(content);
						}
					}
					// 配置头像图片
					if (Method.picFlag(head)) {
						String data = Method.pathData(head);
						String path = "http://files.example/Android/androidAnimalsHead/"
								+ data + ".png";
						Networking.picPost(path, handlerPic, 220);
					}
					else if (headPic.equals("null")) {
						// 处理头像null的情况.
						Resources res = getActivity().getResources();
						Bitmap headDefault = BitmapFactory.decodeResource(res,
								R.drawable.head_pic);
						Bitmap bitmap = Method.getRoundedCornerBitmap(headDefault);
						ivHead.setImageBitmap(bitmap);
					} else {
						Networking.picPost(headPic, handlerPic, 220);
					}
					// 配置贴子中的图片
					if (contentPic.equals("null")) {
						// 隐藏内容里面的图片
						ivContent.setVisibility(View.GONE);
					} else {
						ivContent.setVisibility(View.VISIBLE);
						Networking.picPost(contentPic, handlerPic, 230);
					}

					// The reply-list request goes to `handlerPic` only when a real post id exists.
					if (S_Tid.equals("null")) {
						MyToast.centerToast(getActivity(), "发帖获取失败",
								Toast.LENGTH_SHORT);
					} else {
						String data = "T_RTid=" + S_Tid;
						Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU3R1UmVwbGF5QkJTUG9zdExpa2VTZWxlY3RCeUlk"),
								data, handlerPic, Constant.CODE_WEIBO_ANSWER_SELECT);// 显示更多回复
					}
				}
				break;
			case Constant.CODE_WEIBO_ANSWER:// 提交回帖的结果.
				// 关闭弹出框对话框
				dialog.dismiss();
				btSubmit.setEnabled(true);
				String json = (String) msg.obj;
				if (json != null) {
					try {
						// A "null" string body means the server had no result; no toast is shown
						// in that case.
						if (!json.equals("null")) {
							List<Map<String, Object>> listResult = JSONParsing.personalJSON(json);
							String result = (String) listResult.get(0)
									.get("StuReplayBBSPost");
							if (result.equals("1")) {
								MyToast.centerToast(getActivity(), "回帖成功",
										Toast.LENGTH_SHORT);
								edContent.setText("");
								// 每次回答完成后，回答的列表的更新
								String data = "T_RTid=" + S_Tid;
								Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU3R1UmVwbGF5QkJTUG9zdExpa2VTZWxlY3RCeUlk"),
										data, handlerPic, 240);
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

	Handler handlerPic = new Handler() {
		public void handleMessage(Message msg) {
			// 这里一定要返回Bitmap对象并配置.
			Bitmap bitmap;
			switch (msg.what) {
			case 220:
				bitmap = (Bitmap) msg.obj;
				// 判断bitmap是否为null
				
				if (bitmap != null) {
					// 圆角.
					bitmap = Method.getRoundedCornerBitmap(bitmap);
					ivHead.setImageBitmap(bitmap);
				}
				break;
			case 230:
				bitmap = (Bitmap) msg.obj;
				// 判断bitmap是否为null
	
				if (bitmap != null) {
					ivContent.setImageBitmap(bitmap);
				}
				break;
			// 更多回答.
			case Constant.CODE_WEIBO_ANSWER_SELECT:
				// 获取回复记录.
				// 如果网络不通，服务器返回null不经过JSON转换.这里非网络出错：数据库无数据，服务器返回"null".
				String jsonReply = (String) msg.obj;
	
				// A null message means the network request failed. The string "null" means the
				// database had no replies. Either way the list keeps its previous contents.
				if (jsonReply != null) {
					if (!jsonReply.equals("null")) {
						listReply = JSONParsing.jsonArray(jsonReply,
								"S_RealName", "头像",
								"R_Content", "myTime",
								"T_Rid", "R_IsForbid",
								"S_shop_color", "S_shop_head");
						// Blocked replies are removed before the adapter is built, so they never
						// show.
						shuoAnswerSelect(listReply);
						adapter = new WeiBoReplyAdapter(getActivity(),
								listReply, listView);
	
						listView.setAdapter(adapter);
					}
				}
				break;
			// 在回答之后发送的消息到这里来了.
			case 240:
				String jsonReplySubmit = (String) msg.obj;
	
				if (jsonReplySubmit != null) {
					if (!jsonReplySubmit.equals("null")) {
						listReply = JSONParsing.jsonArray(jsonReplySubmit,
								"S_RealName", "头像",
								"R_Content", "myTime",
								"T_Rid", "R_IsForbid",
								"S_shop_color", "S_shop_head");
						shuoAnswerSelect(listReply);
						adapter = new WeiBoReplyAdapter(getActivity(),
								listReply, listView);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
					}
				}
				break;
			}
		}
	};

	/***
	 * 清空listViewFragment
	 */
	public void weiboListViewClear() {
		// `listReply` and `adapter` are always assigned together in `handlerPic`, so a non-null
		// list means an adapter exists.
		if (listReply != null) {
			listReply.clear();
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 去掉被屏蔽的说说回复.
	 * 
	 * @param list
	 */
	public void shuoAnswerSelect(List<Map<String, Object>> list) {
		// The index steps back after each removal because the next element shifts into slot `i`.
		// For flags [0,1,1,0]: index 1 is removed, `i` returns to 1 and finds the former index 2,
		// which is also removed, leaving [0,0].
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("R_IsForbid").toString().equals("1")) {
				list.remove(i);
				i--;// i往前退一步.
			}
		}
	}

	/**
	 * 长按单个item事件监听器，弹出屏蔽回帖的对话框.
	 */
	private class ShuoAnswerOnItemLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The `position` here indexes `listReply`, the filtered list that backs the adapter,
			// so the dialog shows the reply that was pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("屏 蔽 问 题 !");
			builder.setMessage("昵称: "
					+ listReply.get(position).get("S_RealName").toString()
					+ "\n内容: "
					+ listReply.get(position).get("R_Content").toString());
			builder.setNegativeButton("取 消", null);
			builder.setPositiveButton("确定屏蔽",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The reply's `T_Rid` is sent as `Q_Quest_Id`; the result returns to
							// `handler` under `CODE_PB`.
							String shuoAnswerId = listReply.get(position)
									.get("T_Rid").toString();
							String data = "Q_Quest_Id=" + shuoAnswerId
									+ "&" + "operate=屏蔽&"
									+ "operateObject=说说回复";
							Networking.doPost(
									Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSXNGb3JiaWQ"),
									data, handler, Constant.CODE_PB);// 点击屏蔽的提交.

						}
					});
			builder.show();
			// Returning true consumes the long press, so no ordinary item click follows it.
			return true;
		}
	}
}
