/*
 * Drives the Homework tab of HomePage against the WebService. The tests cover the question list
 * with paging, filters and blocking; the answer page with answering, adopting and moderator
 * blocking; asking with text or with a gallery picture; and the back key. Each test adds its own
 * users and questions, then start() builds HomePage and picks up the Homework activity and its two
 * lists. The helpers read rows through the adapter and find a question by the 问题 key of its item
 * map, so assertions look rows up by content rather than by position, and each test uses its own
 * usernames.
 */
package com.belvivia.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.AppTest;
import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;
import com.belvivia.server.WebService.Answer;
import com.belvivia.server.WebService.Question;
import com.belvivia.server.WebService.User;
import com.belvivia.tools.Method;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
	private final WebService server = AppTest.server();
	private Homework homework;
	private ListView list, answers;

	@Test
	public void listShowsTheQuestionsRowsAndHidesBlockedOnes() throws Exception {
		User asker = AppTest.signIn("hwList", 0);
		Question shown = AppTest.question(asker, "三年级", "语文", "列表里的问题", 5);
		shown.picture = "http://images.example/Question/list.png";
		// The picture URL is served from server.files, so the row's ImageView gets a drawable once
		// the image arrives.
		server.files.put(shown.picture, png());
		// A question flagged forbid is left out of the list, so row() gives -1 for it.
		AppTest.question(asker, "三年级", "语文", "被屏蔽的问题", 0).forbid = true;
		start();
		View row = list.getAdapter().getView(row("列表里的问题"), null, list);
		// signIn uses the username as the nickname, so the name shows as hwList; texts joins the
		// seven views with spaces.
		assertEquals("hwList 三年级 语文 列表里的问题 " + Method.time(shown.time) + " 5 0 回答", texts(row, R.id.textView_question_item_name,
				R.id.textView_question_item_grade, R.id.textView_question_item_subject, R.id.textView_question_item,
				R.id.textView_question_item_time, R.id.textView_question_item_coinNumber, R.id.textView_question_item_replyNumber));
		ImageView picture = (ImageView) row.findViewById(R.id.imageView_question_item_question);
		AppTest.until(() -> picture.getDrawable() != null);
		assertEquals(-1, row("被屏蔽的问题"));
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilTheDataEnds() {
		User asker = AppTest.signIn("hwPages", 0);
		for (int i = 0; i < 10; i++) {
			AppTest.question(asker, "一年级", "数学", "分页" + i, 0);
		}
		start();
		// Every unblocked question on the server is counted, including those other tests added,
		// because the list shows all of them.
		int all = 0;
		for (Question question : server.questions) {
			all += question.forbid ? 0 : 1;
		}
		// While data remains, each scroll to the end must add exactly one loading footer and then
		// more rows.
		while (shown() < all) {
			int before = shown();
			scrollToEnd();
			assertEquals(1, list.getFooterViewsCount());
			AppTest.until(() -> shown() > before);
		}
		// Once everything is shown, one more scroll asks for a page that comes back empty and
		// removes the footer; a further scroll adds none.
		scrollToEnd();
		AppTest.until(() -> list.getFooterViewsCount() == 0);
		scrollToEnd();
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(all, shown());
	}

	@Test
	public void filtersByGradeAndSubjectAndBackToAllQuestions() {
		User asker = AppTest.signIn("hwFilter", 0);
		AppTest.question(asker, "一年级", "语文", "筛选一年级语文", 0);
		AppTest.question(asker, "二年级", "数学", "筛选二年级数学", 0);
		start();
		// 年级加"全部科目"
		filter(R.id.button_popupwindow_homework_grade1, R.id.button_popupwindow_homework_subject);
		assertEquals("一年级 全部科目", texts(homework.getWindow().getDecorView(), R.id.textView_homeworkFragment));
		assertTrue(row("筛选一年级语文") >= 0);
		assertEquals(-1, row("筛选二年级数学"));
		filter(R.id.button_popupwindow_homework_grade2, R.id.button_popupwindow_homework_subject_math);
		assertTrue(row("筛选二年级数学") >= 0);
		assertEquals(-1, row("筛选一年级语文"));
		// 没有问题的年级科目
		filter(R.id.button_popupwindow_homework_grade6, R.id.button_popupwindow_homework_subject_english);
		assertEquals(-1, row("筛选二年级数学"));
		// The unnumbered grade and subject buttons stand for all grades and all subjects, so both
		// questions return.
		filter(R.id.button_popupwindow_homework_grade, R.id.button_popupwindow_homework_subject);
		assertTrue(row("筛选一年级语文") >= 0 && row("筛选二年级数学") >= 0);
	}

	@Test
	public void longQuestionExpandsAndCollapsesAndItsPictureOpensEnlarged() throws Exception {
		User asker = AppTest.signIn("hwLong", 0);
		// A 120-character question: the collapsed row shows its first 108 characters and the 查看全文
		// link, and each click on the link toggles between full and short text.
		String text = new String(new char[120]).replace('\0', '长');
		Question question = AppTest.question(asker, "五年级", "数学", text, 0);
		question.picture = "http://images.example/Question/long.png";
		server.files.put(question.picture, png());
		start();
		View row = list.getAdapter().getView(row(text), null, list);
		TextView look = (TextView) row.findViewById(R.id.textView_question_item_look);
		assertEquals(text.substring(0, 108) + " 查看全文", texts(row, R.id.textView_question_item, R.id.textView_question_item_look));
		look.performClick();
		assertEquals(text + " 收 起", texts(row, R.id.textView_question_item, R.id.textView_question_item_look));
		look.performClick();
		assertEquals(text.substring(0, 108) + " 查看全文", texts(row, R.id.textView_question_item, R.id.textView_question_item_look));

		// 手指按在图片上(可能是要滚动)还不打开, 点一下(抬起)才打开
		View image = row.findViewById(R.id.imageView_question_item_question);
		// measure(0, 0) is UNSPECIFIED in both directions, so the row takes its natural size and
		// the image gets real bounds for the touch coordinates.
		row.measure(0, 0);
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, image.getLeft() + 1, image.getTop() + 1, 0));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, image.getLeft() + 1, image.getTop() + 1, 0));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The picture URL travels in the path extra, and PicMagnify built from that intent must
		// load it.
		assertEquals(question.picture, intent.getStringExtra("path"));
		PicMagnify magnify = Robolectric.buildActivity(PicMagnify.class, intent).setup().get();
		ImageView picture = (ImageView) magnify.findViewById(R.id.imageView_picMagnify);
		AppTest.until(() -> picture.getDrawable() != null);
	}

	@Test
	public void openingAQuestionShowsItsAnswers() {
		User asker = AppTest.signIn("hwRead", 0);
		Question question = AppTest.question(asker, "四年级", "英语", "怎么读答案", 3);
		AppTest.answer(question, user("hwReadA", "小红"), "第一个回答");
		// This answerer has no nickname, so the row shows the 昵称 placeholder instead.
		AppTest.answer(question, user("hwReadB", null), "第二个回答");
		start();
		open("怎么读答案");
		AppTest.until(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 2);
		// The title shortens the asker's name: hwRead becomes hw... before 的提问, and 3 is the
		// bounty.
		assertEquals("hw...的提问 怎么读答案 3", texts(homework.getWindow().getDecorView(), R.id.textView_answerFragment_title,
				R.id.textView_answerFragment, R.id.textView_answerFragment_coinNumber));
		int[] ids = { R.id.textView_answerFragment_item_name, R.id.textView_answerFragment_item, R.id.textView_answerFragment_item_id };
		// The floor labels 1F and 2F follow the order in which the answers were added.
		assertEquals("小红 第一个回答 1F", texts(answers.getAdapter().getView(0, null, answers), ids));
		assertEquals("昵称 第二个回答 2F", texts(answers.getAdapter().getView(1, null, answers), ids));
	}

	@Test
	public void backAsksToPressAgainAndOtherKeysAreLeftToTheSystem() {
		start();// HomePage 把按键交给当前页卡的 Homework
		// Keys other than back return false and are left to the system; back returns true and
		// shows a toast asking for a second press.
		assertFalse(homework.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(homework.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再次点击退出程序", toast());
	}

	@Test
	public void answeringAddsTwoCoinsOnTheFirstAnswerOfTheDay() {
		Question question = AppTest.question(user("hwAsked", "问的人"), "二年级", "语文", "请回答我", 0);
		User me = AppTest.signIn("hwAnswer", 0);
		start();
		open("请回答我");
		AppTest.until(() -> answers.getAdapter() != null);
		answer("我的回答");
		AppTest.until(() -> "好学币+2".equals(toast()));
		// The first answer of the day adds 2 coins to the answerer's balance on the server, so 0
		// becomes 2.
		assertEquals(2, me.coins);
		assertEquals("我的回答", question.answers.get(0).content);
		AppTest.until(() -> answers.getAdapter().getCount() == 1);
		// 问题在回答时被屏蔽: 服务器不收, 进度框关掉, 按钮可以再按
		question.forbid = true;
		answer("再答一次");
		AppTest.until(() -> "回答失败".equals(toast()));
		// After the refusal the progress dialog must be closed and the submit button enabled, and
		// the server still holds one answer.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(homework.findViewById(R.id.button_answerFragment_submit).isEnabled());
		assertEquals(1, question.answers.size());
	}

	@Test
	public void theAskerAdoptsAnAnswerAndTheBountyMovesToTheAnswerer() {
		// The asker starts with 10 coins and offers 5; after the adoption the asker has 10 - 5 = 5
		// and the answerer has 5.
		User asker = AppTest.signIn("hwAdopt", 10);
		User answerer = user("hwAdoptA", "甲");
		Question question = AppTest.question(asker, "六年级", "数学", "采纳哪个", 5);
		Answer adopted = AppTest.answer(question, answerer, "回答甲");
		AppTest.answer(question, user("hwAdoptB", "乙"), "回答乙");
		start();
		open("采纳哪个");
		// getChildCount counts row views laid out in the list, so the wait lasts until both rows
		// exist as views.
		AppTest.until(() -> answers.getChildCount() == 2);
		Button button = (Button) answers.getChildAt(0).findViewById(R.id.button_answerFragment_item_caina);
		Button other = (Button) answers.getChildAt(1).findViewById(R.id.button_answerFragment_item_caina);
		button.performClick();
		AppTest.until(() -> "奖励了5个好学币".equals(toast()));
		assertTrue(adopted.adopted);
		assertEquals(5, asker.coins);
		assertEquals(5, answerer.coins);
		// Only the adopted row's button changes to 已采纳 and is disabled; the other row's button
		// stays enabled.
		assertEquals("已采纳", button.getText().toString());
		assertFalse(button.isEnabled());
		assertTrue(other.isEnabled());
	}

	@Test
	public void asksAsTextWithABountyChosenFromTheBalance() {
		User me = AppTest.signIn("hwAsk", 10);
		start();
		ask(R.id.button_popupwindow_template_grade3, R.id.button_popupwindow_template_subject_math);
		// The bounty row starts DialogActivity; Robolectric only records that intent, so the test
		// builds the activity from it.
		homework.findViewById(R.id.linearLayout_questionFragment_coin).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		AppTest.until(() -> "10".equals(texts(dialog.getWindow().getDecorView(), R.id.textView_dialog_nowNumber)));
		assertEquals("2", texts(dialog.getWindow().getDecorView(), R.id.textView_dialog_selectNumber));// 默认悬赏
		// The balance is 10, so 20 is refused with a toast, while 5 is accepted and shown back on
		// the question page.
		dialog.findViewById(R.id.button_dialog_20).performClick();
		assertEquals("好学币不足", toast());
		dialog.findViewById(R.id.button_dialog_5).performClick();
		dialog.findViewById(R.id.button_dialog_confirm).performClick();
		AppTest.until(() -> "5".equals(texts(homework.getWindow().getDecorView(), R.id.textView_question_fragment_coinNumber)));
		// The + and & in the text must reach question.content unchanged.
		submit("一道数学题 1+1=2&3");
		AppTest.until(() -> "好学币+2".equals(toast()) && row("一道数学题 1+1=2&3") >= 0);
		Question question = server.questions.get(server.questions.size() - 1);
		assertEquals(me.id, question.userId);
		assertEquals("三年级 数学 一道数学题 1+1=2&3 5", question.grade + " " + question.subject + " " + question.content + " " + question.money);
		// Asking adds 2 coins, 10 becomes 12, so the bounty of 5 is not taken when the question is
		// asked.
		assertEquals(12, me.coins);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// 如同启动(Start)时的图形模式
	public void asksWithAPictureFromTheGallery() throws Exception {
		User me = AppTest.signIn("hwAskPic", 0);
		start();
		ask(R.id.button_popupwindow_template_grade4, R.id.button_popupwindow_template_subject_chinese);
		homework.findViewById(R.id.imageView_questionFragment).performClick();
		// Item 1 of the picture dialog is the gallery choice, which starts an ACTION_PICK intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Intent.ACTION_PICK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		Files.write(file.toPath(), png());
		QuestionFragment fragment = (QuestionFragment) homework.getSupportFragmentManager().findFragmentById(R.id.fragment_question);
		// Request code 2 returns the picked file, whose URI must be passed to the crop intent;
		// request code 3 then returns the cropped bitmap.
		fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(file), crop.getData());
		fragment.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		submit("看图回答");
		AppTest.until(() -> "好学币+2".equals(toast()) && row("看图回答") >= 0);
		Question question = server.questions.get(server.questions.size() - 1);
		assertEquals(me.id + " 四年级 语文", question.userId + " " + question.grade + " " + question.subject);
		// The uploaded bytes must equal the image.jpg that the fragment wrote to external storage.
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "image.jpg").toPath()),
				server.files.get(question.picture));
	}

	@Test
	public void refusesAnEmptyQuestionOrOneWithAStopWord() {
		AppTest.signIn("hwAskNo", 0);
		start();
		ask(R.id.button_popupwindow_template_grade1, R.id.button_popupwindow_template_subject_english);
		submit("");
		assertEquals("请先描述问题", toast());
		// Any text containing a word from Constant.STOP is refused with a toast.
		submit("这是" + Constant.STOP[0]);
		assertEquals("输入包含不合法词汇 !", toast());
		// 没有发出去: 发送前会禁用按钮
		assertTrue(homework.findViewById(R.id.button_questionFragment_TJ).isEnabled());
	}

	@Test
	public void aModeratorBlocksAQuestionAndAnAnswer() {
		User moderator = AppTest.signIn("hwMod", 0);
		// Putting the user's id into server.moderators makes that user a moderator.
		server.moderators[0] = moderator.id;
		User asker = user("hwModQ", "问问");
		Question blocked = AppTest.question(asker, "三年级", "英语", "要屏蔽的问题", 0);
		Question question = AppTest.question(asker, "三年级", "英语", "有坏回答的问题", 0);
		Answer bad = AppTest.answer(question, user("hwModA", "坏人"), "坏回答");
		start();
		// The long press calls the list's long-click listener, so the test waits until the
		// listener is set.
		AppTest.until(() -> list.getOnItemLongClickListener() != null);
		longPress(list, row("要屏蔽的问题"));
		// The confirmation dialog quotes the row's nickname and content.
		assertEquals("昵称: 问问\n问题: 要屏蔽的问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(blocked.forbid);
		// Reloading through the all-grades, all-subjects filter shows the server no longer sends
		// the blocked question.
		filter(R.id.button_popupwindow_homework_grade, R.id.button_popupwindow_homework_subject);
		assertEquals(-1, row("要屏蔽的问题"));

		open("有坏回答的问题");
		AppTest.until(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1
				&& answers.getOnItemLongClickListener() != null);
		// 回答之后长按读的是屏幕上的回答
		answer("好回答");
		AppTest.until(() -> "好学币+2".equals(toast()));// 今天的第一个回答: 奖励的提示在屏蔽之前到
		int position = 0;
		// Posting an answer shifts the positions, so the bad answer is found by its
		// C_Reply_Content value.
		while (!"坏回答".equals(((Map<?, ?>) answers.getAdapter().getItem(position)).get("C_Reply_Content"))) {
			position++;
		}
		longPress(answers, position);
		assertEquals("昵称: 坏人\n内容: 坏回答", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertTrue(bad.forbid);
		// Leaving and reopening the question reloads its answers from the server, where only the
		// good one remains.
		homework.findViewById(R.id.linearLayout_answerFragment_back).performClick();
		open("有坏回答的问题");
		AppTest.until(() -> answers.getAdapter().getCount() == 1
				&& "好回答".equals(((Map<?, ?>) answers.getAdapter().getItem(0)).get("C_Reply_Content")));
	}

	/**
	 * Builds HomePage and takes its Homework tab activity by id; the list becomes visible once the
	 * first page of questions has loaded.
	 */
	private void start() {
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		homework = (Homework) home.getLocalActivityManager().getActivity("Homework");
		list = (ListView) homework.findViewById(R.id.listView_homeworkFragment);
		answers = (ListView) homework.findViewById(R.id.listView_answerFragment);
		AppTest.until(() -> list.getVisibility() == View.VISIBLE);
	}

	/**
	 * Adds a user without signing in, holding the server's lock while adding.
	 */
	private User user(String uname, String nickname) {
		synchronized (server) {
			return server.addUser(uname, "pw", nickname);
		}
	}

	/** The list position of a question, or -1. */
	private int row(String content) {
		// Items that are not maps, such as a footer's, are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map && content.equals(((Map<?, ?>) item).get("问题"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Footer views count in getCount, so they are subtracted: 10 rows plus a loading footer gives
	 * 11 - 1 = 10.
	 */
	private int shown() {
		return list.getCount() - list.getFooterViewsCount();
	}

	/**
	 * Reports the last item as visible, with first visible 0 and a visible count equal to the
	 * total, so the list's scroll listener sees the end reached.
	 */
	private void scrollToEnd() {
		shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
	}

	/**
	 * Opens the title popup, picks a grade and then a subject, and waits for the reloaded list to
	 * be visible.
	 */
	private void filter(int grade, int subject) {
		choose(R.id.linearlayout_homeworkFragment_title, grade, subject);
		AppTest.until(() -> list.getVisibility() == View.VISIBLE);
	}

	/** Opens a grade and subject popup and taps a grade, then a subject. */
	private void choose(int opener, int grade, int subject) {
		// The popup is the latest one the application shows.
		homework.findViewById(opener).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(grade).performClick();
		popup.findViewById(subject).performClick();
	}

	private void open(String content) {
		int position = row(content);
		// The click uses a fresh row view from the adapter, and the id passed equals the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void submit(String text) {
		((EditText) homework.findViewById(R.id.editText_questionFragment)).setText(text);
		homework.findViewById(R.id.button_questionFragment_TJ).performClick();
	}

	private void answer(String text) {
		((EditText) homework.findViewById(R.id.editText_answerFragment)).setText(text);
		homework.findViewById(R.id.button_answerFragment_submit).performClick();
	}

	private void ask(int grade, int subject) {
		homework.findViewById(R.id.linearLayout_homeworkFragment_ask).performClick();
		choose(R.id.linearlayout_question_grade, grade, subject);
	}

	/**
	 * The listener is called directly with a null view, so the app's handler gets only the
	 * position.
	 */
	private static void longPress(ListView listView, int position) {
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
	}

	private static void confirm() {
		// Toasts are cleared first so that the wait below can only match the 屏蔽成功 toast from this
		// confirmation.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTest.until(() -> "屏蔽成功".equals(toast()));
	}

	/** The texts of the views, space-separated. */
	private static String texts(View parent, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			// Each id must name a TextView under parent.
			texts.append(texts.length() > 0 ? " " : "").append(((TextView) parent.findViewById(id)).getText());
		}
		return texts.toString();
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Toasts use a custom view, so the text is read from textView_toast_template; the result
		// is null when no toast has been shown.
		return toast == null ? null : texts(toast.getView(), R.id.textView_toast_template);
	}

	/**
	 * Encodes a blank 8 by 8 bitmap as PNG, giving the server image bytes to send.
	 */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
