/*
 * Shows the ranking of users by adopted answers, read from a list cached in MyApplication or
 * fetched from the server when no cache exists. When the server list arrives, the handler parses
 * it into rows, caches it and shows it. If a user id is saved, it then starts a two-step lookup of
 * the user's own rank. handlerMy receives the user's profile and posts the id. handler receives
 * the rank, builds one extra row and appends it to the shared list. The list field and the
 * application cache hold the same list object throughout.
 */
package com.belvivia.ranking;

import android.content.Context;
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

public class QuestionAnswerRankingFragment extends Fragment {
	private ListView listView;
	private LinearLayout linearLayout;
	private RankingAdapter adapter;
	/**
	 * Rows for the adapter, each a map keyed by the five field names used below; this same list
	 * object is also stored in MyApplication.
	 */
	private List<Map<String,Object>> list;
	private MyApplication myApplication;
	private List<Map<String,Object>> listTemp;
	private List<Map<String,Object>> listI;
	private List<Map<String,Object>> listUser;
	
	/**
	 * id, name and pwd come from the "config" preferences; the other four are filled by handlerMy
	 * and used to build the user's own row.
	 */
	private String id, pwd, name, nickname, pathHead, nameColor, mallHead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.answer_question_ranking, null);
		
		listView = (ListView) v.findViewById(R.id.listView_answerQueRanking);
		linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_answerQueRanking);
		
		myApplication = (MyApplication) getActivity().getApplicationContext();
		// A null result means nothing is cached yet, which triggers the server request below.
		list = myApplication.getRankingCaiNa();
		
		SharedPreferences sp=getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		name = sp.getString("uname", "");
		pwd = sp.getString("pwd", "");
		
		//判断全局变量中是否存在数据，是直接显示。否则从服务器请求数据
		if(list == null){
			// The loading layout stays visible until handler gets either a parsed list or
			// CODE_CATCH.
			linearLayout.setVisibility(View.VISIBLE);
			Networking.doGet(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv" +
			"RE01VUFuZHJvaWREYXRhLmFz bXgvQWRvcHRSYW5rTGlzdA"), handler);
		}else{
			linearLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// "S_QuestAdoptCount" is the key that both the parsed rows and the user's own row use
			// for the displayed count.
			adapter = new RankingAdapter(getActivity(), list, "S_QuestAdoptCount");
			listView.setAdapter(adapter);
		}
		
		return v;
	}
	
	/**
	 * Second step of the own-rank lookup: it reads the profile from the code 40 reply, then posts
	 * the id and routes the reply to handler with code 32.
	 */
	private Handler handlerMy = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				String jsonUser = (String) msg.obj;
				if(jsonUser != null){
					try {
						listUser = JSONParsing.personalJSON(jsonUser);
						if(listUser != null){
							// Only the first record is read; its four values become the name,
							// avatar and shop fields of the user's own row.
							nickname = listUser.get(0).get("S_RealName").toString();
							pathHead = listUser.get(0).get("HeadUrl").toString();
							nameColor = listUser.get(0).get("colorName").toString();
							mallHead = listUser.get(0).get("shopHead").toString();
							
							String data = "stu_id="+id;
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9"+
							"pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvU2VsZkFkb3B0UmFua0xpc3Q"), data, handler, 32);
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
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On a failed request only the loading layout is hidden; the list view keeps whatever
			// it showed before.
			case Constant.CODE_CATCH:
				linearLayout.setVisibility(View.GONE);
				break;
			case 1://请求回应
				
				String json = (String) msg.obj;
				if(json != null){
					// Each array element becomes one map holding just these five keys.
					list = JSONParsing.jsonArray(json, "S_RealName", "H_HeadImg", "S_QuestAdoptCount",
							"S_shop_color", "S_shop_head");
					if(list != null){
						myApplication.setRankingCaiNa(list);
						linearLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new RankingAdapter(getActivity(), list, "S_QuestAdoptCount");
						listView.setAdapter(adapter);
						
						//查询自己的排名
						if(!id.equals("")&&id!=null){
							// Only the name and password are sent here, form-encoded; the id is
							// sent in the next step as stu_id.
							String dataUser = "uname="+Method.formEncode(name)+"&pwd="+Method.formEncode(pwd);
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv" +
							"RE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), dataUser, handlerMy, 40);
							
						}
						
					}
				}
				break;
			case 32:
				String jsonI = (String) msg.obj;
				if(jsonI != null){
					try {
						listTemp = JSONParsing.personalJSON(jsonI);
						if(listTemp != null){
							//从selfadoptranklist中取出排名信息
							String ranking = listTemp.get(0).get("SelfAdoptRankList").toString();
							try {
								// A numeric rank above zero gets a prefix, so "5" becomes "排名 5";
								// "0" or a negative number is kept unchanged.
								if(Integer.valueOf(ranking) > 0){
									ranking = "排名 " + listTemp.get(0).get("SelfAdoptRankList").toString();
								}
							} catch (Exception e) {
								// A non-numeric value is split after its fourth character onto two
								// lines, keeping characters 4 to 7, so "abcdefgh" becomes "abcd"
								// and "efgh" on separate lines.
								ranking = listTemp.get(0).get("SelfAdoptRankList").toString();
								String temp1=ranking.substring(0,4);
								String temp2=ranking.substring(4,8);
								ranking=temp1+"\n"+temp2;
							}
							
							
							
							// The user's row uses the same keys as the parsed rows, so the adapter
							// renders it like any other entry.
							listI = new ArrayList<Map<String,Object>>();
							Map<String,Object> map =  new HashMap<String,Object>();
							map.put("S_RealName", nickname);
							map.put("H_HeadImg", pathHead);
							map.put("S_QuestAdoptCount", ranking);
							map.put("S_shop_color", nameColor);
							map.put("S_shop_head", mallHead);
							
							listI.add(map);
							
							if(list != null){
								// The row goes after all ranked rows, and because the cached list
								// is the same object, the cache now contains it too.
								list.addAll(listI);
								myApplication.setRankingCaiNa(list);
								linearLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								adapter = new RankingAdapter(getActivity(), list, "S_QuestAdoptCount");
								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
							}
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
}
