/*
 * Starts HomePage and checks that its ViewPager has four pages and opens on page 0, and that each
 * tab moves the pager to its page and hosts the matching activity, looked up by id in the
 * LocalActivityManager.
 */
package com.belvivia.dm5u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.belvivia.AppTest;
import com.belvivia.homework.Homework;
import com.belvivia.personalcenter.PersonalCenter;
import com.belvivia.ranking.Ranking;
import com.belvivia.weibo.WeiBo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	@Test
	public void startsWithFourTabPagesAndEachTabShowsItsPage() {
		AppTest.server();
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_homepage);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		int[] tabs = { R.id.relativeLayout_posting, R.id.relativeLayout_ranking, R.id.relativeLayout_personalcenter,
				R.id.relativeLayout_homework };
		// pages[i], ids[i] and classes[i] belong to tabs[i]; the homework tab comes last, so the
		// pager also goes back to page 0.
		int[] pages = { 1, 2, 3, 0 };
		String[] ids = { "WeiBo", "Ranking", "PersonalCenter", "Homework" };
		Class<?>[] classes = { WeiBo.class, Ranking.class, PersonalCenter.class, Homework.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
			Activity page = home.getLocalActivityManager().getActivity(ids[i]);
			assertSame(classes[i], page.getClass());
			// Idling the main looper lets the pager attach the page's decor view before its parent
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(pager, page.getWindow().getDecorView().getParent());
		}
	}
}
