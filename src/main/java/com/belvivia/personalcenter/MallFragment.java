/*
 * Hosts the mall pages in a ViewFlipper, starting on page 0. Forward moves use the
 * translate-in/out animations and backward moves use the back pair. The back control returns from
 * page 1 or 2 to page 0, and from any other page asks PersonalCenter to show its main fragment.
 * The my-items control asks PersonalCenter to show the my-items fragment.
 */
package com.belvivia.personalcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.belvivia.dm5u.R;

public class MallFragment extends Fragment implements View.OnClickListener {
	private ViewFlipper viewFlipper;
	private LinearLayout llBack,llMyItems;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mall_fragment, null);
		llBack = (LinearLayout) v.findViewById(R.id.linearLayout_mallFragment_back);
		llMyItems = (LinearLayout) v.findViewById(R.id.linearLayout_mallFragment_myItems);
		viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper_mallFragment);
		
		// Opens on page 0; the forward animations set here stay on the flipper until showItemBack
		// replaces them.
		showItem(0);
		llBack.setOnClickListener(this);
		llMyItems.setOnClickListener(this);
		return v;
	}
	
	public void showItem(int position) {
		Animation animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mall_translate_out);
		viewFlipper.setInAnimation(getActivity(), R.anim.mall_translate_in);
		viewFlipper.setOutAnimation(animationOut);
		viewFlipper.setDisplayedChild(position);
	}
	
	/**
	 * Sets the reverse animation pair before switching, so the page appears to slide back.
	 */
	public void showItemBack(int position) {
		viewFlipper.setInAnimation(getActivity(), R.anim.mall_translate_back_in);
		viewFlipper.setOutAnimation(getActivity(), R.anim.mall_translate_back_out);
		viewFlipper.setDisplayedChild(position);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.linearLayout_mallFragment_back :
			// Pages 1 and 2 go back to page 0 inside the mall; from page 0 the back press leaves
			// the mall.
			if(viewFlipper.getDisplayedChild() == 1 || viewFlipper.getDisplayedChild() == 2) {
				showItemBack(0);
			} else {
				((PersonalCenter)getActivity()).showPersonalCenterFragment();				
			}
			break;
		case R.id.linearLayout_mallFragment_myItems :
			((PersonalCenter)getActivity()).showMallMyItemsFragment();
			break;
		}

	}
}
