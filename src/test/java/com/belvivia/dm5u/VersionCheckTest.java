/*
 * Checks HomePage's update prompt. With the WebService's own version, no dialog appears within two
 * seconds; after the version is raised to 2.0, a dialog shows it in the title and shows the note
 * with its literal backslash-n turned into a line break. The positive button downloads the package
 * into the app's private files byte for byte, and no activity is started to install it. The
 * version fields are restored in finally because later tests use the same server.
 */
package com.belvivia.dm5u;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.belvivia.AppTest;
import com.belvivia.server.WebService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	@Test
	public void launchOffersTheUpdateOnlyWhenTheServiceHasANewerVersionAndInstallsNoUnsignedPackage() throws Exception {
		WebService server = AppTest.server();
		Robolectric.buildActivity(HomePage.class).setup();
		long end = System.currentTimeMillis() + 2000;
		// A fixed wait, since the absence of a dialog has no event to wait for.
		AppTest.until(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String current = server.version, note = server.versionNote;
		server.version = "2.0";
		server.versionNote = "1.新增function题库\\n2.修复已知问题";
		try {
			HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
			AppTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本(2.0)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertEquals("1.新增function题库\n2.修复已知问题", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			// 立即升级: 安装包下载到本应用的私有目录, 但它没有本应用的包名和签名, 不安装
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			File file = home.getFileStreamPath("WenZuoYe.apk");
			byte[] served;
			try (InputStream in = new URL("http://www.app.example/AndroidApp/wzyb.apk").openStream()) {
				served = in.readAllBytes();
			}
			// When the file length equals the served size, the write is complete; the extra half
			// second lets the follow-up message run before the install check.
			AppTest.until(() -> file.length() == served.length);
			long done = System.currentTimeMillis() + 500;// 写完后的消息(161)到 installApk
			AppTest.until(() -> System.currentTimeMillis() > done);
			assertArrayEquals(served, Files.readAllBytes(file.toPath()));
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			server.version = current;
			server.versionNote = note;
		}
	}
}
