/*
 * A Robolectric test of SaoActivity's game download buttons working with DownloadService and its
 * notifications. tap() clicks a button and, because Robolectric only records a started service,
 * builds DownloadService from the recorded intent and delivers the start command itself. press()
 * waits for the notification whose id is the URL's hash, inflates its remote view and clicks a
 * button in it. The test then checks the button labels, the threadcache entries, the finished file
 * against the served bytes, and that the activity's receiver is unregistered.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.game.DownloadService;
import com.belvivia.server.WebService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private SaoActivity sao;

	/** 点游戏的按钮, 下载服务收到启动命令。 */
	private void tap(int id) {
		sao.findViewById(id).performClick();
		Intent started = shadowOf(sao).getNextStartedService();
		// The intent is null when the click started no service, and then nothing is run.
		if (started != null) {
			Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		}
	}

	private String label(int id) {
		return ((Button) sao.findViewById(id)).getText().toString();
	}

	/** 点通知栏上的按钮。 */
	private void press(String url, int button) {
		NotificationManager manager = (NotificationManager) sao.getSystemService(Context.NOTIFICATION_SERVICE);
		// DownloadService posts the notification asynchronously under the id url.hashCode(), so
		// press waits until it exists.
		AppTest.until(() -> shadowOf(manager).getNotification(url.hashCode()) != null);
		Notification notification = shadowOf(manager).getNotification(url.hashCode());
		// Applying the RemoteViews inflates real views whose buttons can be clicked to fire their
		// pending intents.
		notification.contentView.apply(sao, new FrameLayout(sao)).findViewById(button).performClick();
		// Idling the main looper delivers the broadcasts the click sent, before the caller reads
		// labels.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapDownloadsTheGameAndTheNotificationPausesRestartsAndCancels() throws Exception {
		WebService server = AppTest.server();
		ActivityController<SaoActivity> screen = Robolectric.buildActivity(SaoActivity.class).setup();
		sao = screen.get();
		String whale = "http://downloads.example/Apk/SaveWhale.apk";
		String guard = "http://downloads.example/Apk/DeepSeaGuard.apk";
		synchronized (server) {// 暂停、取消在下载传输之前
			tap(R.id.startdown01);
			assertEquals("正在下载中", label(R.id.startdown01));
			tap(R.id.startdown01);
			// A second tap on a running download shows a toast instead of restarting it.
			assertEquals("savewhale.apk下载运行中---", ShadowToast.getTextOfLatestToast());
			press(whale, R.id.button_download_pause);
			assertEquals("下载暂停", label(R.id.startdown01));
			tap(R.id.startdown02);
			press(guard, R.id.button_download_cancel);
			assertEquals("开始下载", label(R.id.startdown02));
			assertFalse(DownloadService.threadcache.containsKey(guard));
		}
		// The paused download keeps its threadcache entry, unlike the cancelled one.
		assertTrue(DownloadService.threadcache.containsKey(whale));
		press(whale, R.id.button_download_restart);
		assertEquals("正在下载中", label(R.id.startdown01));
		// Removal of the whale entry from threadcache is taken as the sign that the download has
		// finished.
		AppTest.until(() -> !DownloadService.threadcache.containsKey(whale));
		File folder = Environment.getExternalStorageDirectory();
		// The saved file must match, byte for byte, what the same URL serves.
		try (InputStream served = new URL(whale).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(folder, "savewhale.apk").toPath()));
		}
		NotificationManager manager = (NotificationManager) sao.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling removes the notification, and no file is left for the cancelled game.
		AppTest.until(() -> shadowOf(manager).getNotification(guard.hashCode()) == null);
		assertFalse(new File(folder, "deepseaguard.apk").exists());
		// 返回离开下载界面: 它的广播接收者不再注册
		sao.findViewById(R.id.linearLayout_sao_back).performClick();
		screen.pause().stop().destroy();
		// Receivers declared inside SaoActivity have it as their enclosing class, so none may
		// remain after the activity is destroyed.
		assertTrue(shadowOf(sao.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(registered -> registered.broadcastReceiver.getClass().getEnclosingClass() == SaoActivity.class));
	}
}
