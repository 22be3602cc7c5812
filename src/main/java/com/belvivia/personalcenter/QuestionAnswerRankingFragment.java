/*
 * Shows a ranking of users by adopted-answer count. The first view creation shows the loading
 * layout and posts an empty-body request. handler parses the reply into maps keyed S_RealName,
 * H_HeadImg and S_QuestAdoptCount and swaps in the list. Because list lives on the fragment, a
 * recreated view reuses it without a new request.
 */
package com.belvivia.personalcenter;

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
import com.belvivia.dm5u.R;
import com.belvivia.tools.JSONParsing;
import com.belvivia.tools.Method;
import com.belvivia.tools.Networking;

import java.util.List;
import java.util.Map;

public class QuestionAnswerRankingFragment extends Fragment {
	private ListView listView;
	private RankingAdapter adapter;
	private List<Map<String, Object>> list;
	private LinearLayout linearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.answer_question_ranking, null);
		listView = (ListView) v.findViewById(R.id.listView_answerQueRanking);
		linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_answerQueRanking);
		// list stays null until a reply parses; afterwards, recreated views show the cached data
		// directly.
		if (list == null) {
			linearLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			Networking.doPost(Method.net("aHR0cDovL3RlYWNoZXIuZG01dS5jb20vQW5kcm9pZFNlcnZlcnMvRE01VUFuZHJvaWREYXRhLmFz bXgvQWRvcHRSYW5rTGlzdA"), "", handler, 200);
		} else {
			linearLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new RankingAdapter(getActivity(), list,"S_QuestAdoptCount");
			listView.setAdapter(adapter);
		}
		return v;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				String json = (String) msg.obj;
				// If the JSON or the parse result is null, nothing changes and the loading layout
				// stays visible.
				if (json != null) {
					list = JSONParsing.jsonArray(json,
							"S_RealName",
							"H_HeadImg",
							"S_QuestAdoptCount");
					if (list != null) {
						linearLayout.setVisibility(View. GONE);
						listView.setVisibility(View. VISIBLE);
						adapter = new RankingAdapter(getActivity(), list,"S_QuestAdoptCount");
						listView.setAdapter(adapter);
					}
				}
			}
			
			// -1 only hides the loading layout; the list stays hidden.
			if (msg.what==-1) {
				linearLayout.setVisibility(View. GONE);
			}
		}

	};
	
	
}
