/*
 * Shows two expandable lists, today's tasks and achievements, each filled by its own adapter built
 * with the host activity, and a back row. A click on the back row casts the activity to
 * PersonalCenter and asks it to show its main fragment, so this fragment must be hosted by
 * PersonalCenter or that click throws ClassCastException.
 */
package com.belvivia.personalcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.belvivia.adapter.TaskAchievementExpandableAdapter;
import com.belvivia.adapter.TaskExpandableAdapter;
import com.belvivia.dm5u.R;

/**
 * 微任务：今日任务和我的成就
 * 
 */
public class TaskFragment extends Fragment implements View.OnClickListener {
	private LinearLayout llBack;
	private ExpandableListView elvToday; // 今日任务
	private ExpandableListView elvAchievement; // 我的成就

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the layout attributes of the root view are
		// not applied.
		View v = inflater.inflate(R.layout.personal_task, null);
		llBack = (LinearLayout) v
				.findViewById(R.id.linearLayout_taskFragment_return);
		elvToday = (ExpandableListView) v
				.findViewById(R.id.expandableListView_taskFragment_today);
		elvAchievement = (ExpandableListView) v
				.findViewById(R.id.expandableListView_taskFragment_achievement);
		elvToday.setAdapter(new TaskExpandableAdapter(getActivity()));
		elvAchievement.setAdapter(new TaskAchievementExpandableAdapter(
				getActivity()));
		llBack.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_taskFragment_return:// 返回
			((PersonalCenter) getActivity()).showPersonalCenterFragment();
			break;
		}
	}
}
