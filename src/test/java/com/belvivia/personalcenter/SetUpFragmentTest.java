/*
 * Walks through the settings screen. Opening it shows the settings fragment; "about" starts
 * AboutWe, which shows the version and finishes on back; "change password" shows its fragment, and
 * back returns step by step to the personal center. Finally the share row of the personal-center
 * list is clicked, and the values left in Tencent.shared are checked.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetUpFragmentTest {
	@Test
	public void settingsRowsOpenTheirScreensAndShareGoesToQq() {
		PersonalCenter pc = Screens.open(AppTest.signIn("setup", 0));
		pc.findViewById(R.id.linearLayout_personalcenter_shezhi).performClick();
		assertTrue(visible(pc, R.id.fragment_setUpFragment));
		pc.findViewById(R.id.relativeLayout_more_about).performClick();
		// Robolectric records startActivity without running it, so the test builds AboutWe from
		// the recorded intent itself.
		Intent about = shadowOf(pc).getNextStartedActivity();
		assertEquals(AboutWe.class.getName(), about.getComponent().getClassName());
		AboutWe aboutWe = Robolectric.buildActivity(AboutWe.class, about).setup().get();
		assertEquals("版本  1.0", ((TextView) aboutWe.findViewById(R.id.textView_aboutWe_versionName)).getText().toString());
		aboutWe.findViewById(R.id.linearLayout_aboutWe_back).performClick();
		assertTrue(aboutWe.isFinishing());
		pc.findViewById(R.id.relativeLayout_more_changPwd).performClick();
		assertTrue(visible(pc, R.id.fragment_changePwd));
		pc.findViewById(R.id.linearLayout_changePwd_back).performClick();
		assertTrue(visible(pc, R.id.fragment_setUpFragment));
		pc.findViewById(R.id.linearLayout_more_back).performClick();
		assertTrue(visible(pc, R.id.fragment_personalcenter));
		// 分享到QQ
		Tencent.shared = null;
		// Row 4 of the personal-center list is the share row.
		Screens.clickRow((ListView) pc.findViewById(R.id.listView_personalcenter_fragment), 4);
		assertEquals("正在连接QQ,请稍等...", Screens.toast());
		assertEquals("小学问吧", Tencent.shared.getString("title"));
		assertEquals("http://www.app.example/AndroidApp/wzyb.apk", Tencent.shared.getString("targetUrl"));
	}

	private static boolean visible(PersonalCenter pc, int id) {
		// Waits on a condition that holds at once before reading fragment visibility.
		AppTest.until(() -> true);
		return pc.getSupportFragmentManager().findFragmentById(id).isVisible();
	}
}
