/*
 * Hosts three ranking pages in a ViewPager with a tab bar above it. Tapping a tab selects its
 * page, and swiping a page highlights its tab, so both paths go through selectBg to keep one tab
 * marked. The adapter builds each page from a list of fragment classes. That list must exist
 * before the adapter is set. The back key only closes the screen when pressed twice within three
 * seconds.
 */
package com.belvivia.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.belvivia.dm5u.R;
import com.belvivia.tools.MyToast;

import java.util.ArrayList;

public class Ranking extends FragmentActivity implements View.OnClickListener{
	/**
	 * Thin indicator views under each tab; the selected tab's view gets the blue background.
	 */
	public View bgQuestion, bgQueAnswer, bgCoin;
	private LinearLayout llQuestion, llQueAnswer, llCoin;
	private ViewPager viewPager;
	/**
	 * Page classes in display order; the list index is the page position used by the adapter and
	 * by both tab handlers.
	 */
	private ArrayList<Class> arrayList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ranking);
		
		init();
		
		llQuestion.setOnClickListener(this);
		llQueAnswer.setOnClickListener(this);
		llCoin.setOnClickListener(this);
		
		
		
		
		// This has to come before setAdapter, because getCount and getItem read arrayList.
		addFragment();
		
		
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		
		viewPager.setAdapter(myPagerAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Maps page positions 0, 1 and 2 to the question, answer and coin tabs, in the
				// order of arrayList.
				switch (arg0) {
				case 0:
					selectBg(bgQuestion, bgQueAnswer, bgCoin);
					break;
				case 1:
					selectBg(bgQueAnswer, bgQuestion, bgCoin);
					break;
				case 2:
					selectBg(bgCoin, bgQuestion, bgQueAnswer);
					break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private void init() {
		viewPager = (ViewPager) findViewById(R.id.viewpager_ranking); //viewpager
		llQuestion = (LinearLayout) findViewById(R.id.linearLayout_ranking_question);
		llQueAnswer = (LinearLayout) findViewById(R.id.linearLayout_ranking_answerQuestion);
		llCoin = (LinearLayout) findViewById(R.id.linearLayout_ranking_coin);
		
		bgQuestion = findViewById(R.id.view_ranking_question);
		bgQueAnswer = findViewById(R.id.view_ranking_answerQuestion);
		bgCoin = findViewById(R.id.view_ranking_coin);
		
	}

	/**
	 * Marks the first view and clears the other two, so the order of the last two arguments does
	 * not matter.
	 */
	public void selectBg(View blue, View gray1, View gray2){
		blue.setBackgroundColor(getResources().getColor(R.color.deep_blue));
		gray1.setBackgroundColor(getResources().getColor(R.color.transparent));
		gray2.setBackgroundColor(getResources().getColor(R.color.transparent));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_ranking_question:
			selectBg(bgQuestion, bgQueAnswer, bgCoin);
			viewPager.setCurrentItem(0);
			break;
		case R.id.linearLayout_ranking_answerQuestion:
			selectBg(bgQueAnswer, bgQuestion, bgCoin);
			viewPager.setCurrentItem(1);
			break;
		case R.id.linearLayout_ranking_coin:
			selectBg(bgCoin, bgQueAnswer, bgQuestion);
			viewPager.setCurrentItem(2);
			break;

		}
		
	}
	private class MyPagerAdapter extends FragmentStatePagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Builds a fresh instance of the class at this position; recreated pages read the
			// lists cached in MyApplication and can show them without a new request.
			return Fragment.instantiate(Ranking.this, arrayList.get(arg0).getName());
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}
		
	}
	
	private void addFragment(){
		arrayList = new ArrayList<Class>();
		arrayList.add(QuestionRankingFragment.class);
		arrayList.add(QuestionAnswerRankingFragment.class);
		arrayList.add(CoinRankingFragment.class);
	}
	
	/**
	 * first is when the last prompting back press happened; second is the time of the current
	 * press.
	 */
	private long first,second;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			second = System.currentTimeMillis();
			// With first at 10,000 ms and a second press at 11,500 ms the gap is 1,500, so the
			// activity finishes; a gap of 3,000 or more only shows the prompt and restarts the
			// window.
			if (second - first < 3000) {
				finish();
			} else {
				MyToast.textToast(Ranking.this);
				first = System.currentTimeMillis();
			}
		}
		// Back is always reported as consumed, so the default back handling never runs; other keys
		// go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
