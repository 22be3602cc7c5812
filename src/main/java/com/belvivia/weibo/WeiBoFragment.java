/*
 * Shows a paged list of posts, hides the ones flagged as forbidden, and lets admins block a post
 * by long-pressing it. Every network reply comes back through the single handler and is dispatched
 * on msg.what. onActivityCreated requests the admin configuration and registers a receiver for
 * "com.belvivia.weibo". Each broadcast calls networking(), which reloads the first page; scrolling
 * to the bottom then fetches further pages. The fields list, flag and footer are shared by the
 * scroll listener, the dialogs and the handler.
 */
package com.belvivia.weibo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belvivia.adapter.WeiBoAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;
import com.belvivia.tools.Preferences;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WeiBoFragment extends Fragment implements AdapterView.OnItemClickListener {

	public ListView listView;
	private View footer;
	/**
	 * Current rows after filtering, rebuilt on each first-page reply and appended to for later
	 * pages; click and long-press positions index into it.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> listTemp;
	/**
	 * Blocks duplicate page requests: cleared when a page request is sent, set again only after a
	 * non-empty page reply removes the footer.
	 */
	private boolean flag = true;
	private WeiBoAdapter adapter;
	private ShuoMyBroadcastReceiver broadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.weibo_fragment, container);
		listView = (ListView) v.findViewById(R.id.listView_weibo);
		// Inflated once and reused as the loading indicator at the bottom of the list.
		footer = View.inflate(getActivity(), R.layout.listview_footer, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		// 获取配置信息，
		Networking.doGet(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgveXVl"), handler);
		//注册广播
		broadcastReceiver = new ShuoMyBroadcastReceiver();
		// Stays registered until onDestroy unregisters it.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.belvivia.weibo"));
	}

	//去掉进来的状态被封的说说。
	public void shuoSelect(List<Map<String, Object>> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("S_IsForbid").toString().equals("1")) {
				list.remove(i);
				i--;
			}
		}
	}

	//点击item跳转到回复管理界面。
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WeiBoReplyFragment fragment = (WeiBoReplyFragment) getActivity().getSupportFragmentManager().findFragmentById(
				R.id.fragment_weiBoReply);
		// Hands the reply fragment the whole list with the position as arg1, then asks the host
		// activity to show that fragment.
		fragment.handler.sendMessage(fragment.handler.obtainMessage(210, position, 1, list));
		((WeiBo) getActivity()).showRreplyFragment();
	}

	//长按弹出屏蔽对话框，确定后发送屏蔽的说说ID给服务器
	private class ShuoOnItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("屏 蔽 问 题 !");
			builder.setMessage("昵称: " + list.get(position).get("昵称").toString() + "\n内容: "
					+ list.get(position).get("内容").toString());
			builder.setNegativeButton("取 消", null);
			builder.setPositiveButton("确定屏蔽", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String shuoId = list.get(position).get("S_Tid").toString();
					String data = "Q_Quest_Id=" + shuoId + "&operate=屏蔽&operateObject=说说";
					// The reply arrives in the handler as CODE_PB.
					Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvSXNGb3JiaWQ"), data, handler, Constant.CODE_PB);
				}
			});
			builder.show();
			// Returning true consumes the long press so no item click follows it.
			return true;
		}
	}

	//监听是否滑动到底部，到底时加载下一页
	public class MyOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * networking() fetches 0..9; this listener adds 8 before each request, so it asks for
		 * 9..17, then 17..25, and restarts whenever a new listener is installed.
		 */
		int start = 1, end = start + 8;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int j = firstVisibleItem + visibleItemCount;
			// True when the last item (footer included) is visible; flag stops repeat requests
			// while a page is loading.
			if (j == totalItemCount && flag) {
				flag = false;
				listView.addFooterView(footer);
				start += 8;
				end += 8;
				String data = "startNum=" + start + "&endNum=" + end;
				Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUG9zdEJTU1BhZ2U"), data, handler, 200);
			}
		}
	}

	public void networking() {
		String data = "startNum=0&endNum=9";
		Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvUG9zdEJTU1BhZ2U"), data, handler, Constant.CODE_WEIBO_HEAD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁时取消注册
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	//广播接收者
	private class ShuoMyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			networking();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_PB:
				String jsonPB = (String) msg.obj;
				if (jsonPB != null) {
					try {
						List<Map<String, Object>> listPB = JSONParsing.personalJSON(jsonPB);
						if (listPB != null) {
							// Only a first record with IsForbid "1" produces a toast; the
							// displayed list is not changed here.
							if (listPB.get(0).get("IsForbid").toString().equals("1")) {
								MyToast.centerToast(getActivity(), "屏蔽成功", Toast.LENGTH_SHORT);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				String jsonGet = (String) msg.obj;
				if (jsonGet != null) {
					try {
						List<Map<String, Object>> listId = JSONParsing.personalJSON(jsonGet);
						if (listId == null) {// 没有管理员配置.
							break;
						}
						// The three ids come from the first record and are compared with the "id"
						// saved in the "config" preferences, which defaults to "" when absent.
						String yue = (String) listId.get(0).get("yue");
						String yin = (String) listId.get(0).get("yin");
						String mao = (String) listId.get(0).get("mao");
						String id = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("id",
								"");
						// 是否是管理员
						if (id.equals(yue) || id.equals(yin) || id.equals(mao))

							listView.setOnItemLongClickListener(new ShuoOnItemLongClick());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case Constant.CODE_WEIBO_HEAD:
				String json = (String) msg.obj;
				if (TextUtils.isEmpty(json)) {
					MyToast.centerToast(getActivity(), "请检查网络,获取数据失败", Toast.LENGTH_SHORT);
				} else {
					list = JSONParsing.weibo(json);
					shuoSelect(list);// 去掉进来的状态被封的说说。
					adapter = new WeiBoAdapter(getActivity(), list);
					// On older Android versions a footer added before setAdapter makes the list
					// wrap the adapter, so the footer can be added again later while paging.
					listView.addFooterView(footer);
					listView.setAdapter(adapter);
					listView.removeFooterView(footer);
					// Each first-page load installs a fresh listener, which resets the paging
					// counters.
					listView.setOnScrollListener(new MyOnScrollListener());
					Preferences.shuoTag(getActivity(), false);
				}
				break;
			case 200:
				String jsonFooter = (String) msg.obj;
				if (TextUtils.isEmpty(jsonFooter)) {
					// An empty page reply leaves flag false, so no further page requests are sent.
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footer);
					}
				} else {
					listTemp = JSONParsing.weibo(jsonFooter);
					if (listTemp != null) {
						list.addAll(listTemp);
						// The appended rows are filtered together with the existing ones before
						// the adapter refreshes.
						shuoSelect(list);// 去掉进来的状态被封的说说。
						adapter.notifyDataSetChanged();
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footer);
							flag = true;
						}
					}
				}
				break;
			}
		}
	};
}
