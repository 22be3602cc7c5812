/*
 * Checks the three ranking pages: question count, adopted answers and coins. open() seeds ten
 * ranked users once per server, so each list's top ten is known, and each test's signed-in user
 * adds a "My" row as the eleventh. The list tests wait for the expected row count and compare
 * "position|name|number" strings. The other tests check page switching by tab click and swipe,
 * using underline colours to see the selected tab, and check that back is consumed without
 * finishing the activity.
 */
package com.belvivia.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;
import com.belvivia.server.WebService.Answer;
import com.belvivia.server.WebService.Question;
import com.belvivia.server.WebService.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	/** Once per run: rank<i> asks 19-i questions, each answered by rank<9-i> and adopted, and has 10000-i coins. */
	private static Ranking open() {
		WebService server = AppTest.server();
		synchronized (server) {
			// "rank0" marks seeding as done, and the check runs under the server lock, so the ten
			// users are added only once.
			if (!server.users.containsKey("rank0")) {
				User[] top = new User[10];
				for (int i = 0; i < 10; i++) {
					top[i] = server.addUser("rank" + i, "pw", "rank" + i);
					// Coins fall from 10000 for rank0 to 9991 for rank9.
					top[i].coins = 10000 - i;
				}
				for (int i = 0; i < 10; i++) {
					// rank i asks 19 - i questions, each answered by rank 9 - i, so rank0 asks 19
					// and rank9 asks 10, while rank9 has 19 adopted answers and rank0 has 10.
					for (int n = 0; n < 19 - i; n++) {
						adopted(top[i], top[9 - i]);
					}
				}
			}
		}
		return Robolectric.buildActivity(Ranking.class).setup().get();
	}

	/** A question of asker's, answered by answerer and adopted. */
	private static void adopted(User asker, User answerer) {
		WebService server = AppTest.server();
		synchronized (server) {
			Question question = AppTest.question(asker, "一年级", "数学", "问题", 0);
			question.time = "2000-01-01 00:00:00";// 早先的问题: 不算进本月排行(WGPHB)和今日任务
			Answer answer = AppTest.answer(question, answerer, "答案");
			// The answer gets the question's old time too, so it also stays out of the current
			// month.
			answer.time = question.time;
			answer.adopted = true;
		}
	}

	/** Position, name and number of a list row, as the adapter draws it. */
	private static String row(ListView list, int position) {
		// The row is built from the adapter rather than read from the screen, so rows beyond the
		// visible area can be read.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.textView_rankingItem_ranking)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.textView_rankingItem_name)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.textView_rankingItem_number)).getText();
	}

	/**
	 * Waits until the adapter holds exactly rows items; 11 means the top ten plus the user's own
	 * row.
	 */
	private static ListView loaded(Ranking ranking, int id, int rows) {
		final ListView list = (ListView) ranking.findViewById(id);
		AppTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void questionRankingShowsTopAskersAndMyUnrankedPlace() {
		AppTest.signIn("rankQ", 0);
		ListView list = loaded(open(), R.id.listView_questionRanking, 11);
		assertEquals("1|rank0|19", row(list, 0));
		assertEquals("10|rank9|10", row(list, 9));
		// rankQ asked nothing, so the own row shows the "not asked yet" text instead of a rank.
		assertEquals("My|未上榜|您还没有\n提问过", row(list, 10));
	}

	@Test
	public void adoptedRankingShowsTopAnswerersAndMyPlace() {
		// rankA gets one old adopted answer, which places it below the top ten with a rank of at
		// least two digits.
		adopted(AppTest.server().addUser("rankA0", "pw", "rankA0"), AppTest.signIn("rankA", 0));
		Ranking ranking = open();
		ranking.findViewById(R.id.linearLayout_ranking_answerQuestion).performClick();
		ListView list = loaded(ranking, R.id.listView_answerQueRanking, 11);
		assertEquals("1|rank9|19", row(list, 0));
		assertTrue(row(list, 10), row(list, 10).matches("My\\|未上榜\\|排名 \\d\\d+"));
	}

	@Test
	public void coinRankingShowsTopCoinsAndMyPlace() {
		// One coin puts rankC far below the seeded users.
		AppTest.signIn("rankC", 1);
		Ranking ranking = open();
		ranking.findViewById(R.id.linearLayout_ranking_coin).performClick();
		ListView list = loaded(ranking, R.id.listView_coinRanking, 11);
		assertEquals("1|rank0|10000", row(list, 0));
		assertTrue(row(list, 10), row(list, 10).matches("My\\|未上榜\\|排名 \\d\\d+"));
	}

	@Test
	public void tabButtonsAndSwipesSwitchPages() {
		Ranking ranking = open();
		ViewPager pager = (ViewPager) ranking.findViewById(R.id.viewpager_ranking);
		ranking.findViewById(R.id.linearLayout_ranking_coin).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("coin", underlined(ranking));
		// No one is signed in by this test, and it expects 10 rows with no own row.
		loaded(ranking, R.id.listView_coinRanking, 10);
		// Direction 1 moves to the previous page, so 2 → 1 → 0, and -1 then moves to 1.
		swipe(pager, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("answer", underlined(ranking));
		swipe(pager, 1);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("question", underlined(ranking));
		swipe(pager, -1);
		assertEquals(1, pager.getCurrentItem());
		ranking.findViewById(R.id.linearLayout_ranking_question).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("question", underlined(ranking));
	}

	@Test
	public void backAsksToPressAgainAndOtherKeysAreLeftToTheSystem() {
		Ranking ranking = open();
		assertFalse(ranking.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// true means back was consumed; the activity is still running, waiting for a second press.
		assertTrue(ranking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ranking.isFinishing());
	}

	/** Which tab's underline has the selected colour. */
	private static String underlined(Ranking ranking) {
		int blue = ranking.getResources().getColor(R.color.deep_blue);
		String selected = "";
		int[] ids = { R.id.view_ranking_question, R.id.view_ranking_answerQuestion, R.id.view_ranking_coin };
		String[] names = { "question", "answer", "coin" };
		// Every tab whose underline is blue adds its name, so two selected tabs would give
		// "questionanswer" and none gives "", and an equality check proves that exactly one is
		// selected.
		for (int i = 0; i < 3; i++) {
			if (((ColorDrawable) ranking.findViewById(ids[i]).getBackground()).getColor() == blue) {
				selected += names[i];
			}
		}
		return selected;
	}

	/** Drags a finger across the pager: direction 1 to the right (previous page), -1 to the left (next page). */
	private static void swipe(ViewPager pager, int direction) {
		// For a 600-pixel pager and direction 1, the finger starts at 300 - 200 = 100 and moves
		// right in four steps of 100 to 500. That drag is two thirds of the width, more than half
		// a page.
		float from = pager.getWidth() / 2 - direction * pager.getWidth() / 3, y = pager.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		// Move events are 10 ms apart and the lift comes at 50 ms, so the whole drag takes 50 ms.
		for (int step = 1; step <= 4; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					from + direction * step * pager.getWidth() / 6, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP,
				from + direction * 4 * pager.getWidth() / 6, y, 0));
	}
}
