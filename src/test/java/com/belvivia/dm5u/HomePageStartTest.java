/*
 * Checks that a stored new-answer count makes HomePage open on page 3 the first time it starts and
 * on page 0 the next time, so the first start uses the flag up.
 */
package com.belvivia.dm5u;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.belvivia.AppTest;
import com.belvivia.tools.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomePageStartTest {
	@Test
	public void aStartWithNewAnswersStoredOpensThePersonalPageOnce() {
		// With the WebService running, HomePage's network requests get answers.
		AppTest.server();
		// MessageService 记下的新回答数
		Preferences.notificationFlag(RuntimeEnvironment.getApplication(), 1);
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager_homepage)).getCurrentItem());
		HomePage next = Robolectric.buildActivity(HomePage.class).setup().get();
		assertEquals(0, ((ViewPager) next.findViewById(R.id.viewpager_homepage)).getCurrentItem());
	}
}
