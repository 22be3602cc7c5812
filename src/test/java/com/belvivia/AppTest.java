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
			return WebService.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new account on the stand-in, saved as the logged-in user the way LoginFragment saves it. */
	public static WebService.User signIn(String uname, int coins) {
		WebService.User user = server().addUser(uname, "pw" + uname, uname);
		user.coins = coins;
		Preferences.saveUserInfo(RuntimeEnvironment.getApplication(), user.id, user.uname, user.pwd, true);
		return user;
	}

	/** Runs the main looper until the condition holds (network answers arrive on worker threads). */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
