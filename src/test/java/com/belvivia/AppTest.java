package com.belvivia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvivia.server.WebService;
import com.belvivia.tools.Preferences;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared test piece: starts the web-service stand-in once per run and waits for the app's answers. */
public class AppTest {
	public static WebService server() {
		try {
			// Checked exceptions are wrapped, so a field initializer can call this without a
			// throws clause.
			return WebService.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new account on the stand-in, saved as the logged-in user the way LoginFragment saves it. */
	public static WebService.User signIn(String uname, int coins) {
		// The password is "pw" plus uname, and the nickname equals uname.
		WebService.User user = server().addUser(uname, "pw" + uname, uname);
		user.coins = coins;
		// Stored in Preferences, so the app starts already logged in as this user.
		Preferences.saveUserInfo(RuntimeEnvironment.getApplication(), user.id, user.uname, user.pwd, true);
		return user;
	}

	/** A question of asker's on the stand-in, asked now. */
	public static WebService.Question question(WebService.User asker, String grade, String subject, String content, int money) {
		WebService server = server();
		WebService.Question question = new WebService.Question();
		question.grade = grade;
		question.subject = subject;
		question.money = money;
		return server.add(server.questions, question, asker.id, content);
	}

	/** An answer of answerer's to the question on the stand-in, given now. */
	public static WebService.Answer answer(WebService.Question question, WebService.User answerer, String content) {
		WebService.Answer answer = new WebService.Answer();
		answer.questionId = question.id;
		return server().add(question.answers, answer, answerer.id, content);
	}

	/** A 说说 post of the user's on the stand-in, posted now. */
	public static WebService.Post post(WebService.User user, String content) {
		WebService server = server();
		return server.add(server.posts, new WebService.Post(), user.id, content);
	}

	/** Runs the main looper until the condition holds (network answers arrive on worker threads). */
	public static void until(Callable<Boolean> condition) {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Runs tasks that worker threads posted to the main looper before the condition is
				// checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Gives worker threads time to deliver.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Timeouts and assertions failing inside the condition stay test failures. Other
			// exceptions are wrapped below.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
