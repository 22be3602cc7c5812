/*
 * Checks the personal center's own question and post lists. One test counts two questions and one
 * post in the header, then opens each list from its tab and reads the rows. A second user with no
 * questions gets a "暂无数据" toast instead of a list. The other test reaches the screen through
 * HomePage's bottom tab and checks that tapping that tab again still lets a post open in the
 * answer fragment. Both lists share listView_mymessage and the title textView_mymessage.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {
	@Test
	public void myQuestionsAndMyPostsAreListedAndCounted() {
		WebService.User user = AppTest.signIn("pc_lists", 0);
		AppTest.question(user, "三年级", "数学", "鸡兔同笼怎么算", 3);
		AppTest.question(user, "三年级", "数学", "分数怎么约分", 5);
		AppTest.post(user, "今天考了一百分");
		PersonalCenter pc = Screens.open(user);
		// Waits for both header counts together, because they may arrive from separate replies.
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalCenter_askNumber).equals("2")
				&& Screens.text(pc, R.id.textView_personalCenter_shuoNumber).equals("1"));
		ListView list = (ListView) pc.findViewById(R.id.listView_mymessage);
		pc.findViewById(R.id.linearLayout_personalCenter_ask).performClick();
		assertEquals("我的提问", Screens.text(pc, R.id.textView_mymessage));
		// The same ListView serves both lists, so its adapter is waited on again after each
		// switch.
		AppTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 0 holds the question created second, so the list does not follow creation order.
		assertEquals("分数怎么约分", row(list, 0, R.id.textView_mymessage_item));
		assertEquals("三年级", row(list, 0, R.id.textView_mymessage_item_grade));
		assertEquals("数学", row(list, 0, R.id.textView_mymessage_item_subject));
		// Going back first is required because the post tab is on the personal-center screen, not
		// on the list screen.
		pc.findViewById(R.id.linearLayout_mymessage_back).performClick();
		pc.findViewById(R.id.linearLayout_personalCenter_shuo).performClick();
		assertEquals("我的说说", Screens.text(pc, R.id.textView_mymessage));
		AppTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("今天考了一百分", row(list, 0, R.id.textView_mymessage_item));
		// 没有提问的用户
		PersonalCenter empty = Screens.open(AppTest.signIn("pc_empty", 0));
		empty.findViewById(R.id.linearLayout_personalCenter_ask).performClick();
		AppTest.until(() -> Screens.toast().equals("暂无数据"));
	}

	@Test
	public void aPostTappedAfterTheTabIsTappedAgainOpensThatPost() {
		WebService.User user = AppTest.signIn("pc_tab", 0);
		AppTest.question(user, "三年级", "数学", "鸡兔同笼怎么算", 3);
		AppTest.post(user, "今天考了一百分");
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		home.findViewById(R.id.relativeLayout_personalcenter).performClick();
		// Opened through HomePage, the activity is reached via the static personalCenterActivity
		// field rather than from a controller.
		PersonalCenter pc = PersonalCenter.personalCenterActivity;
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalCenter_askNumber).equals("1"));
		ListView list = (ListView) pc.findViewById(R.id.listView_mymessage);
		pc.findViewById(R.id.linearLayout_personalCenter_ask).performClick();
		AppTest.until(() -> list.getAdapter() != null && row(list, 0, R.id.textView_mymessage_item).equals("鸡兔同笼怎么算"));
		// 从提问列表点底部的个人中心回来, 再看说说
		home.findViewById(R.id.relativeLayout_personalcenter).performClick();
		pc.findViewById(R.id.linearLayout_personalCenter_shuo).performClick();
		AppTest.until(() -> row(list, 0, R.id.textView_mymessage_item).equals("今天考了一百分"));
		Screens.clickRow(list, 0);
		AppTest.until(() -> true);
		// The tapped post's text must appear in the answer fragment, not the question opened
		// earlier.
		assertEquals("今天考了一百分", Screens.text(pc, R.id.textView_personalAnswerFragment));
	}

	/**
	 * Reads one text view from a freshly built row view for the given position.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
