/*
 * Opens the single question from "my questions", then sends a back key and checks that the answer
 * fragment is hidden, the list fragment is shown again with its one row, and the activity does not
 * finish.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
	@Test
	public void backOnAnAnswerScreenReturnsToMyList() {
		WebService.User user = AppTest.signIn("pc_back", 0);
		AppTest.question(user, "三年级", "数学", "三角形内角和是多少", 2);
		PersonalCenter pc = Screens.open(user);
		pc.findViewById(R.id.linearLayout_personalCenter_ask).performClick();
		ListView list = (ListView) pc.findViewById(R.id.listView_mymessage);
		AppTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		Screens.clickRow(list, 0);
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalAnswerFragment).equals("三角形内角和是多少"));
		assertTrue(fragment(pc, R.id.fragment_personalAnswerFragment).isVisible());
		// onKeyDown is called directly, so this checks the activity's own key handling rather than
		// the default dispatch.
		pc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppTest.until(() -> true);
		assertFalse(fragment(pc, R.id.fragment_personalAnswerFragment).isVisible());
		assertTrue(fragment(pc, R.id.fragment_myMessageFragment).isVisible());
		// The row count stays at 1, so going back must not clear or reload the list into an empty
		// state.
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(pc.isFinishing());
	}

	/**
	 * Finds the fragment attached to a container id in the support fragment manager.
	 */
	private static android.support.v4.app.Fragment fragment(PersonalCenter pc, int id) {
		return pc.getSupportFragmentManager().findFragmentById(id);
	}
}
