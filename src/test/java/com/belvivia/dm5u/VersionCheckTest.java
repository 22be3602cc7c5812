package com.belvivia.dm5u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.belvivia.AppTest;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	@Test
	public void launchOffersTheUpdateOnlyWhenTheServiceHasANewerVersion() {
		WebService server = AppTest.server();
		Robolectric.buildActivity(HomePage.class).setup();
		long end = System.currentTimeMillis() + 2000;
		AppTest.until(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String current = server.version;
		server.version = "2.0";
		try {
			Robolectric.buildActivity(HomePage.class).setup();
			AppTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本(2.0)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		} finally {
			server.version = current;
		}
	}
}
