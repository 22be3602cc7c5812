/*
 * Hosts three fragments declared in the layout: the list, the posting form and the reply view.
 * showFragment shows one of them and hides the other two. The static weiBoActivity points to the
 * most recently created instance. Back and the return button both switch to the list; on the list,
 * back finishes the activity only on a second press within 3000 ms.
 */
package com.belvivia.weibo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvivia.dm5u.R;
import com.belvivia.tools.MyToast;

public class WeiBo extends FragmentActivity implements View.OnClickListener {

	private Fragment weiBoFragment,postingFragment,replyFragment;

	private LinearLayout ll_posting, ll_back;

	/**
	 * Timestamps for the double-press exit; first starts at 0, so the first back press shows the
	 * toast.
	 */
	private long first, second;

	public static WeiBo weiBoActivity;

	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.weibo);

		// Set to the newest instance, so other code can reach it statically.
		weiBoActivity = this;

		ll_posting = (LinearLayout) findViewById(R.id.linearLayout_weibo_posting);

		ll_back = (LinearLayout) findViewById(R.id.linearLayout_weibo_return);

		FragmentManager fm = getSupportFragmentManager();

		weiBoFragment = fm.findFragmentById(R.id.fragment_weibo);

		postingFragment = fm.findFragmentById(R.id.fragment_posting);
		
		replyFragment = fm.findFragmentById(R.id.fragment_weiBoReply);

		// The screen starts with the list visible.
		showFragment(weiBoFragment,postingFragment,replyFragment);

		ll_posting.setOnClickListener(this);

		ll_back.setOnClickListener(this);

	}

	public void showFragment(Fragment showFragment,Fragment hide1,Fragment hide2) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.show(showFragment);

		ft.hide(hide1);
		
		ft.hide(hide2);

		// commitAllowingStateLoss lets the switch go through even after the state has been saved;
		// in that case the change is not restored with the saved state.
		ft.commitAllowingStateLoss();

	}
	
	public void showWeiBoFragment(){
		
		this.showFragment(weiBoFragment,postingFragment,replyFragment);
		
	}

	public void showRreplyFragment(){
		
		this.showFragment(replyFragment,weiBoFragment,postingFragment);
		
	}
	
	public boolean show() {
		
		// True when the posting form or the reply view is showing, that is, when the list is not
		// showing.
		return postingFragment.isVisible() || replyFragment.isVisible();

	}

	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键

			if (show()) {

				this.showFragment(weiBoFragment, postingFragment,replyFragment);
				
				WeiBoReplyFragment weiBoReplyFragment = (WeiBoReplyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_weiBoReply);
				
				// Leaving through back clears the reply list; the return button does not.
				weiBoReplyFragment.weiboListViewClear();

			} else {

				second = System.currentTimeMillis();

				// Example: a press at 10000 ms sets first; a press at 12500 gives 2500, which is
				// under 3000, so the activity finishes. A press at 14000 instead gives 4000, which
				// shows the toast again and resets first.
				if (second - first < 3000) {

					finish();

				} else {

					MyToast.textToast(this);

					first = System.currentTimeMillis();

				}

			}

			break;

		}

		// Returns true for every key, so no key event reaches the default handling.
		return true;

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {

		case R.id.linearLayout_weibo_return:

			this.showFragment(weiBoFragment,postingFragment,replyFragment);

			break;

		case R.id.linearLayout_weibo_posting:

			this.showFragment(postingFragment,weiBoFragment,replyFragment);

			break;
		}

	}

}
