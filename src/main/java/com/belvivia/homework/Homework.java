/*
 * Hosts three fragments declared in the layout: a homework list, a question form and an answer
 * view. It switches between them by showing one and hiding the other two in a single transaction.
 * The static homeActivity reference lets other code call the show methods on the live instance.
 * The back key returns to the list from either of the other two views and clears them. When the
 * list is showing, a second back press within three seconds closes the activity.
 */
package com.belvivia.homework;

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

public class Homework extends FragmentActivity implements View.OnClickListener {

	private Fragment homeworkFragment;
	private Fragment questionFragment;
	private Fragment answerFragment;
	private LinearLayout ll_homeworkAsk, ll_back;
	/**
	 * Time of the previous back press that showed the exit toast. It starts at 0.
	 */
	private long first;
	private long second;
	/**
	 * Set in onCreate, so it points to the most recently created instance.
	 */
	public static Homework homeActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework);
		homeActivity = this;
		ll_homeworkAsk = (LinearLayout) findViewById(R.id.linearLayout_homeworkFragment_ask);
		ll_back = (LinearLayout) findViewById(R.id.linearLayout_questionFragment_return);
		FragmentManager fm = getSupportFragmentManager();
		homeworkFragment = fm.findFragmentById(R.id.fragment_homework);
		questionFragment = fm.findFragmentById(R.id.fragment_question);
		answerFragment = fm.findFragmentById(R.id.fragment_answerFragment);
		showFragment(homeworkFragment, questionFragment, answerFragment);
		ll_homeworkAsk.setOnClickListener(this);
		ll_back.setOnClickListener(this);
	}

	public void showAnswerFragment() {
		showFragment(answerFragment, homeworkFragment, questionFragment);
	}

	public void showQuestionFragment() {
		showFragment(questionFragment, answerFragment, homeworkFragment);
	}

	public void showHomeworkFragment() {
		showFragment(homeworkFragment, answerFragment, questionFragment);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linearLayout_homeworkFragment_ask:
			showFragment(questionFragment, homeworkFragment, answerFragment);
			break;
		case R.id.linearLayout_questionFragment_return:
			showFragment(homeworkFragment, questionFragment, answerFragment);
			QuestionFragment fragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_question);
			// Resets the question form when leaving it through the return button.
			fragment.clean();
			break;
		}
	}

	public boolean isQuestionOrAnswerShown() {
		if (questionFragment.isVisible() || answerFragment.isVisible()) {
			return true;
		}
		return false;
	}

	public void showFragment(Fragment show, Fragment hide1, Fragment hide2) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(show);
		ft.hide(hide1);
		ft.hide(hide2);
		// Lets the switch commit even after the activity state has been saved, instead of
		// throwing. If the state is restored, this change may be lost.
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isQuestionOrAnswerShown()) {
				showFragment(homeworkFragment, questionFragment, answerFragment);
				AnswerFragment fragment = (AnswerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_answerFragment);
				fragment.listviewClear();
				QuestionFragment quefragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_question);
				quefragment.clean();
			} else {
				second = System.currentTimeMillis();
				// The first press compares against 0, so it only shows the toast and records the
				// time. A press 2000 ms later finishes the activity, while one 3500 ms later shows
				// the toast again.
				if (second - first < 3000) {
					Homework.this.finish();

				} else {
					first = System.currentTimeMillis();
					MyToast.textToast(Homework.this, "再次点击退出程序");
				}
			}
			break;
		}
		// Returning true for back consumes the key, so the default back handling never closes the
		// activity. All other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
