/*
 * Checks that an answer to the signed-in user's question becomes a notification. Setup creates the
 * question and another user's answer, and opening HomePage then launches MessageService.
 * Robolectric only records that launch, so the test builds the service from the recorded intent
 * and waits in real time for a notification. It then asserts the notification text and the count
 * stored in the "config" preferences.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvivia.AppTest;
import com.belvivia.dm5u.HomePage;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	@Test
	public void newAnswersToMyQuestionsAreNotified() throws Exception {
		WebService server = AppTest.server();
		WebService.User asker = AppTest.signIn("msgAsker", 0);
		synchronized (server) {
			WebService.Question question = AppTest.question(asker, "一年级", "数学", "等回答", 0);
			AppTest.answer(question, server.addUser("msgAnswerer", "pw", "答"), "新的回答");
		}
		// 登录了的个人中心启动服务, 服务每90秒查一次
		Robolectric.buildActivity(HomePage.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// Polls until a service start has been recorded, because the start may come after setup
		// returns.
		AppTest.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), intent.getComponent().getClassName());
		// Only onCreate runs here; any periodic checking is left to the service itself.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, intent).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The 120000 ms real-time deadline leaves margin beyond one poll period; the loop rechecks
		// every 500 ms.
		long end = System.currentTimeMillis() + 120000;
		while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		// The service is destroyed before asserting, so it stops even when an assertion fails.
		service.destroy();
		assertEquals("新的回答", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
		// The count of 1 matches the single new answer created above.
		assertEquals(1, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("number", 0));
	}
}
