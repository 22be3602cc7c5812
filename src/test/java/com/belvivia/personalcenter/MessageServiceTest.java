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
		WebService.Question question = new WebService.Question();
		WebService.Answer answer = new WebService.Answer();
		synchronized (server) {
			question.id = server.newId();
			question.userId = asker.id;
			question.grade = "一年级";
			question.subject = "数学";
			question.content = "等回答";
			question.time = WebService.now();
			answer.id = server.newId();
			answer.questionId = question.id;
			answer.userId = server.addUser("msgAnswerer", "pw", "答").id;
			answer.content = "新的回答";
			answer.time = WebService.now();
			question.answers.add(answer);
			server.questions.add(question);
		}
		// 登录了的个人中心启动服务, 服务每90秒查一次
		Robolectric.buildActivity(HomePage.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		AppTest.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), intent.getComponent().getClassName());
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, intent).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 120000;
		while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		service.destroy();
		assertEquals("新的回答", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
		assertEquals(1, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("number", 0));
	}
}
