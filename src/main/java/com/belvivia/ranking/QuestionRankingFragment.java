/*
 * Shows the ranking of users by question count. Views are found in onCreateView, and the data is
 * loaded in onActivityCreated, either from a list cached in MyApplication or through a GET whose
 * reply handler parses and caches. A saved user id then starts a two-step own-rank lookup.
 * handlerMy receives the profile reply, code 40, and posts the id back through handler with code
 * 31. That reply becomes one extra row appended to the shared list. The steps match the
 * adopted-answer ranking, but use different keys, message codes and post fields.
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
import android.widget.Toast;

import com.belvivia.adapter.RankingAdapter;
import com.belvivia.baseactivity.Constant;
import com.belvivia.baseactivity.MyApplication;
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.MyToast;
import com.belvivia.tools.Networking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class QuestionRankingFragment extends Fragment {
	private ListView listView;
	private LinearLayout linearLayout;
	private RankingAdapter adapter;
	private List<Map<String,Object>> listTemp; //临时列表
	private List<Map<String,Object>> list;
	private List<Map<String,Object>> listI; //排名列表
	private MyApplication myApplication;
	private List<Map<String,Object>> listUser;
	
	private String id, pwd, name, nickname, pathHead, nameColor, mallHead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.question_ranking, null);
		
		// init must run here, because onActivityCreated, called after this method returns, already
		// uses listView and linearLayout.
		init(v);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		myApplication = (MyApplication) getActivity().getApplicationContext();
		// A null result means nothing is cached yet, so the server is asked below.
		list = myApplication.getRankingQue();
		
		SharedPreferences sp=getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		id = sp.getString("id", "");
		name = sp.getString("uname", "");
		pwd = sp.getString("pwd", "");
		
		//判断全局变量中是否存在数据，是直接显示。否则从服务器请求数据
		if(list == null){
			linearLayout.setVisibility(View.VISIBLE);
			// The list is hidden while loading, so only the loading layout shows until a reply
			// arrives.
			listView.setVisibility(View.GONE);
			Networking.doGet(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv" +
			"RE01VUFuZHJvaWREYXRhLmFz bXgvUXVlc3RSYW5rTGlzdA"), handler);
		}else{
			linearLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// "S_QuestCount" is the key the parsed rows and the user's own row share for the
			// displayed count.
			adapter = new RankingAdapter(getActivity(), list, "S_QuestCount");
			listView.setAdapter(adapter);
		}
		
		
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CODE_CATCH:
				// The toast needs an attached activity, so when the fragment is detached the
				// message is ignored entirely, including hiding the loading layout.
				if(QuestionRankingFragment.this.getActivity() != null){
					MyToast.centerToast(QuestionRankingFragment.this.getActivity(), "请检查网络", Toast.LENGTH_SHORT);
					linearLayout.setVisibility(View.GONE);
				}
				break;
			case 1://请求回应
				String json = (String) msg.obj;
				if(json != null){
					// Each array element becomes one map with just these five keys.
					list = JSONParsing.jsonArray(json, "S_RealName", "H_HeadImg", "S_QuestCount",
							"S_shop_color", "S_shop_head");
					if(list != null){
						myApplication.setRankingQue(list);
						linearLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new RankingAdapter(getActivity(), list, "S_QuestCount");
						listView.setAdapter(adapter);
						
						
						
						//查询自己的排名
						if(!id.equals("")&&id!=null){
							// The name and password are form-encoded; the id is sent later as
							// S_UserId.
							String dataUser = "uname="+Method.formEncode(name)+"&pwd="+Method.formEncode(pwd);
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv" +
							"RE01VUFuZHJvaWREYXRhLmFz bXgvVXNlckxvZ2lu"), dataUser, handlerMy, 40);
							
						}
						
					}
				}
				
				break;
			case 31:
				String jsonI = (String) msg.obj;
				if(jsonI != null){
					try {
						listTemp = JSONParsing.personalJSON(jsonI);
						if(listTemp != null){
							// The rank comes from the first record's SelfDistaceRankList field.
							String ranking = listTemp.get(0).get("SelfDistaceRankList").toString();
							try {
								// A positive number gets the prefix, so "12" becomes "排名 12"; zero
								// or negative values pass through unchanged.
								if(Integer.valueOf(ranking) > 0){
									ranking = "排名 " + listTemp.get(0).get("SelfDistaceRankList").toString();
								}
							} catch (Exception e) {
								// A non-numeric value is split after its fourth character, keeping
								// only characters 4 to 6 on the second line, so "abcdefg" becomes
								// "abcd" and "efg".
								ranking = listTemp.get(0).get("SelfDistaceRankList").toString();
								String temp1=ranking.substring(0,4);
								String temp2=ranking.substring(4,7);
								ranking=temp1+"\n"+temp2;
							}
							
							
							// One-row list holding the user's entry, keyed like the server rows so
							// the adapter shows it the same way.
							listI = new ArrayList<Map<String,Object>>();
							Map<String,Object> map =  new HashMap<String,Object>();
							map.put("S_RealName", nickname);
							map.put("H_HeadImg", pathHead);
							map.put("S_QuestCount", ranking);
							map.put("S_shop_color", nameColor);
							map.put("S_shop_head", mallHead);
							listI.add(map);
							
							if(list != null){
								// The row is appended after all ranked rows; the cached list is
								// the same object and so gains it as well.
								list.addAll(listI);
								myApplication.setRankingQue(list);
								linearLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								adapter = new RankingAdapter(getActivity(), list, "S_QuestCount");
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
	/**
	 * Handles the code 40 profile reply by storing the first record's display fields, then
	 * requesting the rank with the user id.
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
							nickname = listUser.get(0).get("S_RealName").toString();
							pathHead = listUser.get(0).get("HeadUrl").toString();
							nameColor = listUser.get(0).get("colorName").toString();
							mallHead = listUser.get(0).get("shopHead").toString();
							
							// The reply to this post arrives in handler as code 31, which builds
							// the user's row from the fields stored just above.
							String data = "S_UserId="+id;
							Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMv" +
							"RE01VUFuZHJvaWREYXRhLmFz bXgvU2VsZkRpc3RhY2VSYW5rTGlzdA"), data, handler, 31);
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
	/**
	 * Binds the two views that the later lifecycle step and both handlers toggle between loading
	 * and list.
	 */
	private void init(View v) {
		listView = (ListView) v.findViewById(R.id.listView_questionRanking);
		linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_questionRanking);
	}
}
