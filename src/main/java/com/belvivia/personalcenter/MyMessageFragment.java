/*
 * Shows the user's messages either as a list or as an alternative layout, never both at once. The
 * layout starts hidden, and showLinearLayout and showListView switch which of the two views is
 * visible. The back button returns the activity to the personal-center screen and clears that
 * fragment's list and its listQue and listWei data.
 */
package com.belvivia.personalcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvivia.dm5u.R;

/**
 * 我的消息
 *
 */
public class MyMessageFragment extends Fragment {
	public LinearLayout linearLayout;
	public ListView listView;
	private LinearLayout llBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With container as root the layout is attached to it, and inflate returns the root rather
		// than the inflated layout.
		View v = inflater.inflate(R.layout.mymessage, container);
		llBack = (LinearLayout) v.findViewById(R.id.linearLayout_mymessage_back);
		listView = (ListView) v.findViewById(R.id.listView_mymessage);
		linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout_mymessage);
		linearLayout.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here because llBack is assigned in onCreateView, which runs before this
		// method.
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((PersonalCenter)getActivity()).showPersonalCenterFragment();
				PersonalCenterFragment personalCenterFragment = (PersonalCenterFragment)getActivity()
						.getSupportFragmentManager().findFragmentById(R.id.fragment_personalcenter);
				// Resets PersonalCenterFragment's list view and drops its listQue and listWei
				// data.
				personalCenterFragment.personalListViewClear();
				personalCenterFragment.listQue=null;
				personalCenterFragment.listWei=null;
			}
		});
	}

	/**
	 * 显示linearLayout
	 */
	public void showLinearLayout() {
		// The two views are kept mutually exclusive, so showing one always hides the other.
		linearLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * 显示listView
	 */
	public void showListView() {
		linearLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
}
