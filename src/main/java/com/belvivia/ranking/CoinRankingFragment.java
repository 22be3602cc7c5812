/*
 * Shows a coin ranking list that is cached in MyApplication, so a later view reuses it instead of
 * fetching again. With no cached list it shows a loading layout and fetches the ranking; handler
 * treats what 1 as that reply, builds the adapter, and if a saved id exists logs in with the
 * stored uname and pwd. handlerMy reads the user's display fields from the login reply (what 40)
 * and requests the user's own rank; handler then (what 33) appends that as one extra row with the
 * same keys as the ranking rows and stores the longer list back in the cache.
 */
package com.belvivia.ranking;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvivia.adapter.RankingAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.baseactivity.MyApplication;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.Networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 雷币排行榜
 */
public class CoinRankingFragment extends Fragment {
	private ListView listView;
	private LinearLayout linearLayout;
	/**
	 * list is the shown ranking shared with MyApplication; listI holds the single extra row for
	 * the current user; listUser and listTemp hold the parsed login and own-rank replies.
	 */
	private List<Map<String, Object>> list, listI, listUser, listTemp;
	private RankingAdapter adapter;

	private MyApplication myApplication;
	private String id, name, pwd;
	/**
	 * Set by handlerMy from the login reply and copied into the user's own row under case 33.
	 */
	private String nickname, pathHead, nameColor, mallHead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.coin_ranking, null);
		listView = (ListView) v.findViewById(R.id.listView_coinRanking);
		linearLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout_coinRanking);
		myApplication = (MyApplication) getActivity()
				.getApplicationContext();
		// A non-null cached list skips every request, including the own-rank steps, since that row
		// was already appended before the list was cached again.
		list = myApplication.getRankingCoin();
		SharedPreferences sp = getActivity().getSharedPreferences("config",
				getActivity().MODE_PRIVATE);
		// Empty strings mean no saved login; handler only sends the login request when id is
		// non-empty.
		id = sp.getString("id", "");
		name = sp.getString("uname", "");
		pwd = sp.getString("pwd", "");
		if (list == null) {
			linearLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// The loading layout stays visible and the list hidden until the reply reaches
			// handler.
			Networking
					.doGet(Method
							.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvTGVhbk1vbmV5Umlua0xpc3Q"),
							handler);
		} else {
			linearLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Passes the same key name that the parsed rows and the own-rank row use for the coin
			// value.
			adapter = new RankingAdapter(getActivity(),
					list, "S_Lea_Money");
			listView.setAdapter(adapter);
		}
		return v;
	}

	private Handler handlerMy = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				String jsonUser = (String) msg.obj;
				if (jsonUser != null) {
					try {
						listUser = JSONParsing.personalJSON(jsonUser);
						if (listUser != null) {
							nickname = listUser.get(0).get("S_RealName")
									.toString();
							pathHead = listUser.get(0).get("HeadUrl")
									.toString();
							nameColor = listUser.get(0).get("colorName")
									.toString();
							mallHead = listUser.get(0).get("shopHead")
									.toString();
							// The own-rank request carries only the saved id and is answered on
							// handler with what 33.
							String data = "id=" + id;
							Networking
									.doPost(
											Method
													.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2VsZkxlYW5Nb25leVJpbmtMaXN0"),
											data, handler,
											33);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				if (json != null) {
					// Extracts these five keys from each array element; the own-rank row built
					// under case 33 uses the same keys, so the adapter handles it like any other
					// row.
					list = JSONParsing.jsonArray(json,
							"S_RealName", "H_HeadImg",
							"S_Lea_Money", "S_shop_color",
							"S_shop_head");

					if (list != null) {
						linearLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// Caches the list before the own-rank row exists; case 33 later appends to
						// this same list object and stores it again.
						myApplication.setRankingCoin(list);
						adapter =
								new RankingAdapter(getActivity(), list, "S_Lea_Money");
						listView.setAdapter(adapter);
						if (!id.equals("") && id != null) {
							// Name and password are form-encoded so characters such as & or =
							// cannot split the body; the reply goes to handlerMy with what 40.
							String dataUser = "uname=" + Method.formEncode(name) + "&pwd=" + Method.formEncode(pwd);
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), dataUser,
									handlerMy, 40);
						}
					}
				}
				break;
			case 33:
				String jsonI = (String) msg.obj;
				if (jsonI != null) {
					try {
						listTemp = JSONParsing.personalJSON(jsonI);
						if (listTemp != null) {
							String ranking = listTemp.get(0)
									.get("SelfLeanMoneyRinkList").toString();

							try {
								// A positive integer becomes prefixed text, e.g. "12" becomes "排名
								// 12"; zero or a negative number stays as the bare number.
								if (Integer.valueOf(ranking) > 0) {
									ranking = "排名 "
											+ listTemp.get(0)
													.get(
															"SelfLeanMoneyRinkList")
													.toString();
								}
							} catch (Exception e) {
								// non-numeric rank text is split over two lines
								ranking = listTemp.get(0)
										.get("SelfLeanMoneyRinkList")
										.toString();
								// For example, ABCDEFGHIJ becomes ABCD, a line break, then EFGH;
								// characters from index 8 on are dropped.
								String temp1 = ranking.substring(0, 4);
								String temp2 = ranking.substring(4, 8);
								ranking = temp1 + "\n" + temp2;
							}
							listI = new ArrayList<Map<String, Object>>();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("S_RealName", nickname);
							map.put("H_HeadImg", pathHead);
							map.put("S_Lea_Money", ranking);
							map.put("S_shop_color", nameColor);
							map.put("S_shop_head", mallHead);
							listI.add(map);
							if (list != null) {
								// Appends the user's row after all ranking rows and writes the
								// grown list back to the cache, so a recreated view shows it
								// without another request.
								list.addAll(listI);
								myApplication.setRankingCoin(list);
								linearLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								adapter = new RankingAdapter(getActivity(),
										list, "S_Lea_Money");
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case Constant.CODE_CATCH:
				// Hides only the loading layout; the list view keeps whatever visibility it
				// already had.
				linearLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
