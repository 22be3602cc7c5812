/*
 * Submits feedback from the personal center: empty text is refused with a toast and nothing is
 * stored, while filled text ends up in the server's feedback list and the screen returns to the
 * personal-center fragment.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalOpinionTest {
	@Test
	public void feedbackReachesTheStandInAndAnEmptyOneIsRefused() {
		WebService.User user = AppTest.signIn("opinion", 0);
		PersonalCenter pc = Screens.open(user);
		// Row 2 of the personal-center list opens the feedback screen.
		Screens.clickRow((ListView) pc.findViewById(R.id.listView_personalcenter_fragment), 2);
		assertEquals("意见反馈", Screens.text(pc, R.id.textView_mymessage));
		pc.findViewById(R.id.button_personalOpinionFragment_TJ).performClick();
		// Asserted at once, so the empty-text check must happen before any request is sent.
		assertEquals("请先输入内容", Screens.toast());
		assertNull(mine(user));
		((EditText) pc.findViewById(R.id.editText_personalOpinionFragment)).setText("希望多一些数学题");
		pc.findViewById(R.id.button_personalOpinionFragment_TJ).performClick();
		AppTest.until(() -> Screens.toast().equals("提交成功,感谢您的宝贵意见"));
		assertTrue(pc.getSupportFragmentManager().findFragmentById(R.id.fragment_personalcenter).isVisible());
		assertEquals("希望多一些数学题", mine(user));
	}

	/**
	 * Treats each feedback entry as {userId, text} and returns the text of the first entry for
	 * this user, or null when there is none.
	 */
	private static String mine(WebService.User user) {
		for (String[] feedback : AppTest.server().feedback) {
			if (feedback[0].equals(user.id)) {
				return feedback[1];
			}
		}
		return null;
	}
}
