/*
 * Robolectric tests that drive the PersonalCenter activity against the fake WebService from
 * AppTest, covering registration, login, saved login, logout, password reset, password change, the
 * update check, and a sign-in button that is not available. Each test starts the activity with
 * start(), acts through the register, logIn, click and type helpers, and waits with AppTest.until
 * for server replies to appear as toasts, text or fragment visibility. Assertions then check both
 * the screen and the server's user records or the "config" shared preferences.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Test
	public void registersANewNameAndOpensTheLoginScreenWithIt() {
		// The server is kept so its users map can be checked after the app has sent the
		// registration.
		WebService server = AppTest.server();
		PersonalCenter pc = start();
		click(pc, R.id.linearLayout_login_zhuce);
		register(pc, "acctNew", "secret1", "secret1", "小明");
		// The registration reply arrives asynchronously, so the toast is awaited before checking
		// that the login screen shows with the new name filled in.
		AppTest.until(() -> "恭喜你注册成功".equals(toast()));
		assertTrue(shows(pc, R.id.fragment_login));
		assertEquals("acctNew", text(pc, R.id.editText_login_name));
		assertEquals("小明", server.users.get("acctNew").nickname);
	}

	@Test
	public void registerRefusesATakenNameAnEmptyFieldAndUnequalPasswords() {
		AppTest.server().addUser("acctTaken", "secret1", "甲");
		PersonalCenter pc = start();
		click(pc, R.id.linearLayout_login_zhuce);
		// These calls check, in order, an empty name, an unequal confirmation and a taken name.
		// The first two toasts are asserted at once, but the taken name needs the server's answer,
		// so that toast is awaited.
		register(pc, "", "secret1", "secret1", "乙");
		assertEquals("用户名或密码不能为空", toast());
		register(pc, "acctOther", "secret1", "secret2", "乙");
		assertEquals("请核对密码", toast());
		register(pc, "acctTaken", "secret1", "secret1", "乙");
		AppTest.until(() -> "用户名已存在".equals(toast()));
		// The refused registration must leave the existing user's password unchanged.
		assertEquals("secret1", AppTest.server().users.get("acctTaken").pwd);
	}

	@Test
	public void logsInWithNameAndPasswordAndShowsTheProfile() {
		AppTest.server().addUser("acctLogin", "secret1", "小红");
		PersonalCenter pc = start();
		click(pc, R.id.button_login);
		// Clicking login with both fields empty gives the empty-field toast straight after the
		// click.
		assertEquals("用户名或密码不能为空", toast());
		logIn(pc, "acctLogin", "wrong1");
		AppTest.until(() -> "用户名或密码错误".equals(toast()));
		assertTrue(shows(pc, R.id.fragment_login));
		// 网络不通: 提示, 等待框关掉
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy port at 1 makes the connection fail, so the network-error path runs;
		// the finally block puts the old value back so the next login reaches the server.
		System.setProperty("http.proxyPort", "1");
		try {
			logIn(pc, "acctLogin", "secret1");
			AppTest.until(() -> "请检查网络".equals(toast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// After the failed request the progress dialog must be closed, not left open over the
		// login screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		logIn(pc, "acctLogin", "secret1");
		AppTest.until(() -> "小红".equals(text(pc, R.id.textView_personalcenter_headName)));
		assertTrue(shows(pc, R.id.fragment_personalcenter));
		// A successful login stores flag as true in "config"; the default false makes sure it was
		// really written.
		assertTrue(config(pc).getBoolean("flag", false));
	}

	@Test
	public void aSavedLoginLogsInByItself() {
		AppTest.signIn("acctStay", 0);
		PersonalCenter pc = start();
		// With a login prepared by AppTest.signIn, starting the activity alone must reach the
		// profile and start MessageService.
		AppTest.until(() -> "acctStay".equals(text(pc, R.id.textView_personalcenter_headName)));
		assertTrue(shows(pc, R.id.fragment_personalcenter));
		assertEquals(MessageService.class.getName(), shadowOf(pc).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void logOutGoesBackToTheLoginScreen() {
		AppTest.signIn("acctExit", 0);
		PersonalCenter pc = start();
		AppTest.until(() -> "acctExit".equals(text(pc, R.id.textView_personalcenter_headName)));
		click(pc, R.id.linearLayout_personalcenter_shezhi);
		click(pc, R.id.button_more_exit);
		assertTrue(shows(pc, R.id.fragment_login));
		// The defaults are the opposite of the expected values (true for flag, null for uname), so
		// the checks only pass if logout really wrote false and an empty name.
		assertFalse(config(pc).getBoolean("flag", true));
		assertEquals("", config(pc).getString("uname", null));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		WebService.User user = AppTest.server().addUser("acctForget", "secret1", "丙");
		// The reset flow finds the user by phone number, so one is set before the screen is used.
		user.phone = "13800000301";
		PersonalCenter pc = start();
		click(pc, R.id.imageButton_login_wangji);
		type(pc, R.id.editText_forget_phone, user.phone);
		click(pc, R.id.button_forget_validation);
		AppTest.until(() -> "验证码已发送至手机,请查看验证码".equals(text(pc, R.id.textView_forget_text)));
		// The code is checked when focus leaves its field, which the toast assertion right after
		// moving focus to the new password field relies on.
		pc.findViewById(R.id.editText_forget_validation).requestFocus();
		type(pc, R.id.editText_forget_validation, user.smsCode);
		pc.findViewById(R.id.editText_forget_newpwd).requestFocus();
		assertEquals("验证码正确", toast());
		type(pc, R.id.editText_forget_newpwd, "newpwd1");
		// 校验过后改成错的验证码: 服务器不改密码
		type(pc, R.id.editText_forget_validation, "000000");
		click(pc, R.id.button_forget_submit);
		AppTest.until(() -> "修改失败请检查网络,重新提交".equals(toast()));
		// The password stays the old one after the refused submit.
		assertEquals("secret1", user.pwd);
		// Putting the real code back lets the second submit succeed and return to the login
		// screen.
		type(pc, R.id.editText_forget_validation, user.smsCode);
		click(pc, R.id.button_forget_submit);
		AppTest.until(() -> "恭喜你修改密码成功".equals(toast()));
		assertTrue(shows(pc, R.id.fragment_login));
		logIn(pc, "acctForget", "newpwd1");
		AppTest.until(() -> shows(pc, R.id.fragment_personalcenter));
	}

	@Test
	public void anUnknownNumberGetsNoCodeAndTheRightOneGetsItAtOnce() {
		AppTest.server().addUser("acctRetry", "secret1", "丁").phone = "13800000302";
		PersonalCenter pc = start();
		click(pc, R.id.imageButton_login_wangji);
		// A number with no user gets the invalid-number text, and the registered number then gets
		// the code message on its first try.
		type(pc, R.id.editText_forget_phone, "13899999999");
		click(pc, R.id.button_forget_validation);
		AppTest.until(() -> "手机号无效,请正确输入手机号".equals(text(pc, R.id.textView_forget_text)));
		type(pc, R.id.editText_forget_phone, "13800000302");
		click(pc, R.id.button_forget_validation);
		AppTest.until(() -> "验证码已发送至手机,请查看验证码".equals(text(pc, R.id.textView_forget_text)));
	}

	@Test
	public void aChangedPasswordWorksAtTheNextLogin() {
		WebService.User user = AppTest.signIn("acctPwd", 0);
		PersonalCenter pc = start();
		AppTest.until(() -> "acctPwd".equals(text(pc, R.id.textView_personalcenter_headName)));
		click(pc, R.id.linearLayout_personalcenter_shezhi);
		click(pc, R.id.relativeLayout_more_changPwd);
		// The old password is the account name with a "pw" prefix, which is what this test expects
		// AppTest.signIn to have given the user.
		type(pc, R.id.editText_changePwd_oldPwd, "pwacctPwd");
		// The new password contains & and +, so the change must reach the server with those
		// characters intact, as user.pwd shows.
		type(pc, R.id.editText_changePwd_newPwd, "new&pwd+2");
		type(pc, R.id.editText_changePwd_confirm, "new&pwd+2");
		click(pc, R.id.button_changePwd_confirm);
		AppTest.until(() -> "密码修改成功 !".equals(toast()));
		assertEquals("new&pwd+2", user.pwd);
		click(pc, R.id.button_more_exit);
		logIn(pc, "acctPwd", "new&pwd+2");
		AppTest.until(() -> shows(pc, R.id.fragment_personalcenter));
	}

	@Test
	public void qqSignInIsUnavailableAndTheLoginScreenStaysUsable() {
		AppTest.server().addUser("acctQQ", "secret1", "丁");
		PersonalCenter pc = start();
		// The button only shows a toast and leaves the login screen in place, and a normal login
		// still works afterwards.
		click(pc, R.id.imageButton_login_qq);
		assertEquals("正在启动QQ，请稍等...", toast());
		assertTrue(shows(pc, R.id.fragment_login));
		logIn(pc, "acctQQ", "secret1");
		AppTest.until(() -> shows(pc, R.id.fragment_personalcenter));
	}

	@Test
	public void settingsCheckForAnUpdate() {
		WebService server = AppTest.server();
		PersonalCenter pc = start();
		click(pc, R.id.linearLayout_personalcenter_shezhi);
		click(pc, R.id.relativeLayout_more_version);
		AppTest.until(() -> "当前已经是最新版本!".equals(toast()));
		String current = server.version, note = server.versionNote;
		server.version = "2.0";
		// The note holds a backslash followed by n, while the dialog message is expected to
		// contain a real line break, so the app must turn those two characters into a newline.
		server.versionNote = "1.新增 English 练习\\n2.修复已知问题";
		try {
			click(pc, R.id.relativeLayout_more_version);
			AppTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("发现新版本(2.0)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertEquals("1.新增 English 练习\n2.修复已知问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// The version fields are put back in finally, even when an assertion fails.
			server.version = current;
			server.versionNote = note;
		}
	}

	private static PersonalCenter start() {
		PersonalCenter pc = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		// Waiting on a condition that is already true is used here, and after each click, to let
		// queued work run before the caller reads the screen.
		AppTest.until(() -> true);
		return pc;
	}

	private static void register(Activity a, String name, String pwd, String confirm, String nickname) {
		type(a, R.id.editText_register_name, name);
		type(a, R.id.editText_register_password, pwd);
		type(a, R.id.editText_register_confirm, confirm);
		type(a, R.id.editText_register_nickname, nickname);
		click(a, R.id.button_register_zhuce);
	}

	private static void logIn(Activity a, String name, String pwd) {
		type(a, R.id.editText_login_name, name);
		type(a, R.id.editText_login_mi, pwd);
		click(a, R.id.button_login);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppTest.until(() -> true);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shows(PersonalCenter pc, int id) {
		// The visibility of the fragment in the given container shows which screen is current.
		return pc.getSupportFragmentManager().findFragmentById(id).isVisible();
	}

	private static SharedPreferences config(Activity a) {
		// Mode 0 is private; "config" is the file the activity's login and logout results are read
		// from.
		return a.getSharedPreferences("config", 0);
	}

	/** The text of the last toast (MyToast puts it in its own view). */
	static String toast() {
		// Returns null when no toast has been shown yet, which is why the waits call equals on the
		// expected string rather than on this result.
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView_toast_template)).getText().toString();
	}
}
