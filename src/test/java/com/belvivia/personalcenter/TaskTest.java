/*
 * Checks the task screen of the personal center: today's tasks and the achievement groups. Helper
 * methods build server data, open the screen and read group buttons, titles and detail text from
 * the two ExpandableListViews. The tests check the button labels, the coins paid for signing in,
 * adoption and achievement rewards, and that a reward button is disabled while its claim is in
 * flight.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;
import com.belvivia.tools.Method;
import com.belvivia.tools.Preferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * Set by openTasks and read by every view helper, so openTasks must run before any of them.
	 */
	private PersonalCenter pc;

	/** 打开个人中心, 点「微任务」。 */
	private void openTasks() {
		pc = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		((ListView) pc.findViewById(R.id.listView_personalcenter_fragment)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title(int group) {
		// getChildAt counts on-screen children, so the index matches the group only while no group
		// above it is expanded and the list is at the top.
		return ((TextView) ((ExpandableListView) pc.findViewById(R.id.expandableListView_taskFragment_achievement))
				.getChildAt(group).findViewById(R.id.textView_taskAchievementGroup_item_title)).getText().toString();
	}

	private Button button(int list, int group, int id) {
		return (Button) ((ExpandableListView) pc.findViewById(list)).getChildAt(group).findViewById(id);
	}

	private Button today(int group) {
		return button(R.id.expandableListView_taskFragment_today, group, R.id.button_taskGroup_item_flag);
	}

	private Button achievement(int group) {
		return button(R.id.expandableListView_taskFragment_achievement, group, R.id.button_taskAchievementGroup_item_flag);
	}

	private String detail(int list, int group) {
		// Child 0 of each group is a Map whose "detail" key holds the group's description text.
		return (String) ((Map<?, ?>) ((ExpandableListView) pc.findViewById(list)).getExpandableListAdapter().getChild(group, 0))
				.get("detail");
	}

	/** userId 提的问题, 带 answerers 的回答(第一个被采纳)。 */
	private static WebService.Question question(String userId, String... answerers) {
		WebService server = AppTest.server();
		synchronized (server) {
			WebService.Question question = AppTest.question(server.user(userId), "1", "语文", null, 0);
			// Each question's content becomes "题" followed by its id, so the texts are unique.
			question.content = "题" + question.id;
			for (String answerer : answerers) {
				// Only the first answer is adopted: after answerers (a, b) are added, a is adopted
				// (size 1) and b is not (size 2).
				AppTest.answer(question, server.user(answerer), "答").adopted = question.answers.size() == 1;
			}
			return question;
		}
	}

	@Test
	public void signInPaysOnceADayAndTodaysTasksShowTheirStateAndAnAdoptionPays() {
		WebService.User user = AppTest.signIn("taskToday", 5);
		// Another user's question is answered by this user, and the answer is adopted.
		question(AppTest.server().addUser("taskAsker", "pw", "问").id, user.id);
		// Today's date is recorded through Preferences.dateQuestion before the screen opens; row 2
		// is then expected to read "已完成".
		Preferences.dateQuestion(RuntimeEnvironment.getApplication(), Method.date());
		openTasks();
		assertEquals("签 到", today(0).getText().toString());
		assertEquals("0/1", today(1).getText().toString());
		assertEquals("已完成", today(2).getText().toString());
		AppTest.until(() -> Method.isToday(pc, "dateCai"));
		// The adoption pays 3, so the coins go from 5 to 8.
		assertEquals(8, user.coins);
		assertEquals("已完成", today(3).getText().toString());

		today(0).performClick();
		assertEquals("已签到", today(0).getText().toString());
		AppTest.until(() -> MallTest.toast().equals("好学币+1"));
		// Signing in pays 1 (8 → 9); a second tap only shows the "already signed in" toast and the
		// coins stay at 9.
		assertEquals(9, user.coins);
		today(0).performClick();
		assertEquals("今日已签到", MallTest.toast());
		assertEquals(9, user.coins);
		assertEquals("在问作业页面回答任意1道问题，即可完成任务", detail(R.id.expandableListView_taskFragment_today, 1));
	}

	@Test
	public void achievementsShowTheCountsAndPayTheirRewards() {
		WebService.User user = AppTest.signIn("taskAchieve", 0);
		String other = AppTest.server().addUser("taskAchieveAsker", "pw", "问").id;
		for (int i = 0; i < 10; i++) {
			// Ten questions by the user, with no answers.
			question(user.id);
		}
		// The user answers twice here, and the first answer is adopted; its time is set far in the
		// past.
		question(other, user.id, user.id).answers.get(0).time = "2000-01-01 00:00:00";// 早先被采纳的回答
		// Here the other user's own answer is adopted, so the user's answer counts only as an
		// answer.
		question(other, other, user.id);
		WebService server = AppTest.server();
		// The first title is read while the server's lock is held, before any achievement data can
		// be shown.
		synchronized (server) {// 成就数据在列表画出之后才到
			openTasks();
			assertEquals("提问 LV1", title(0));
		}
		AppTest.until(() -> title(0).equals("提问 LV2") && achievement(3).getText().toString().equals("领取奖励"));
		assertEquals("回答 LV1", title(1));
		// The user gave three answers (two on one question, one on another), and one of them was
		// adopted, hence 3/10 and 1/10.
		assertEquals("3/10", achievement(1).getText().toString());
		assertEquals("1/10", achievement(2).getText().toString());

		Button claim = achievement(0);
		assertEquals("领取奖励", claim.getText().toString());
		claim.performClick();
		// The claimed button is disabled only while its request runs; the other group's button
		// stays enabled.
		assertFalse(claim.isEnabled());
		assertTrue(achievement(3).isEnabled());
		AppTest.until(() -> MallTest.toast().equals("好学币+10"));
		assertTrue(claim.isEnabled());
		// Once paid, the button shows the next goal, 10/30, and the coins go from 0 to 10.
		assertEquals("10/30", claim.getText().toString());
		assertEquals(10, user.coins);

		achievement(3).performClick();
		AppTest.until(() -> MallTest.toast().equals("好学币+20"));
		assertEquals("已领取", achievement(3).getText().toString());
		// Group 3 pays 20 (10 → 30) and is then labelled "已领取".
		assertEquals(30, user.coins);
		assertEquals("本月进入排行榜前十名", detail(R.id.expandableListView_taskFragment_achievement, 3));
	}
}
