/*
 * Drives the 说说 feed screens end to end under Robolectric against the in-process WebService from
 * AppTest. Each test signs a user in and seeds posts or replies straight into the server's lists.
 * It then opens HomePage with its embedded WeiBo activity, clicks views, and waits with
 * AppTest.until for the asynchronous answers. Helpers read feed rows as maps keyed by Chinese
 * names, find the three fragments by id, and read the text of the app's custom toast view.
 * contents() keeps only rows whose 昵称 is the signed-in user's name, so posts by other users do not
 * change the counts.
 */
package com.belvivia.weibo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivia.AppTest;
import com.belvivia.dm5u.HomePage;
import com.belvivia.dm5u.R;
import com.belvivia.homework.PicMagnify;
import com.belvivia.server.WebService;
import com.belvivia.server.WebService.Post;
import com.belvivia.server.WebService.Reply;
import com.belvivia.server.WebService.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiBoTest {
	/**
	 * Tests write straight into this server's posts, files and moderators to set up the state the
	 * screens then load.
	 */
	private final WebService server = AppTest.server();
	/**
	 * Set by openFeed; back() sends its key events to this activity, not to weibo.
	 */
	private HomePage home;
	private WeiBo weibo;

	/**
	 * The post is 120 characters, past the 108-character prefix a collapsed row shows, so the
	 * toggle link applies. The blocked post is created first and must not appear, leaving only the
	 * long one among this user's rows.
	 */
	@Test
	public void feedHidesBlockedPostsExpandsLongTextAndEnlargesThePicture() throws Exception {
		User user = AppTest.signIn("wbfeed", 0);
		AppTest.post(user, "被屏蔽的说说").forbid = true;
		String text = "长".repeat(120);
		Post post = AppTest.post(user, text);
		// The picture URL is served from server.files as a 40×30 red PNG, so both the feed loader
		// and PicMagnify can decode it.
		post.picture = "http://files.example/BBS/" + post.id + ".png";
		server.files.put(post.picture, png(picture()));
		ListView feed = openFeed();
		assertEquals(Arrays.asList(text), contents(feed, user));
		View row = feed.getChildAt(0);
		assertEquals(text.substring(0, 108), text(row, R.id.textView_shuo_content));
		// Each click on the link toggles between the full text (label 收 起) and the 108-character
		// prefix (label 查看全文).
		row.findViewById(R.id.textView_shuo_content_look).performClick();
		assertEquals(text, text(row, R.id.textView_shuo_content));
		assertEquals("收 起", text(row, R.id.textView_shuo_content_look));
		row.findViewById(R.id.textView_shuo_content_look).performClick();
		assertEquals(text.substring(0, 108), text(row, R.id.textView_shuo_content));
		assertEquals("查看全文", text(row, R.id.textView_shuo_content_look));

		// The picture is tapped with a DOWN then UP touch pair. The started Intent must carry the
		// URL in its path extra, and PicMagnify built from that Intent must end up with a
		// drawable.
		row.findViewById(R.id.imageView_shuo_pic).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.findViewById(R.id.imageView_shuo_pic).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(post.picture, intent.getStringExtra("path"));
		ImageView image = (ImageView) Robolectric.buildActivity(PicMagnify.class, intent).setup().get()
				.findViewById(R.id.imageView_picMagnify);
		AppTest.until(() -> image.getDrawable() != null);
	}

	/**
	 * Ten posts, but the first load shows nine of them. Selecting the last row must fetch the next
	 * page, bringing the count to ten.
	 */
	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		User user = AppTest.signIn("wbmore", 0);
		for (int i = 0; i < 10; i++) {
			AppTest.post(user, "第" + i + "条");
		}
		ListView feed = openFeed();
		assertEquals(9, contents(feed, user).size());
		feed.setSelection(feed.getCount() - 1);
		AppTest.until(() -> contents(feed, user).size() == 10);

		// a refresh of the feed is answered, then the user reaches the end before it is shown
		for (int i = 10; i < 18; i++) {
			AppTest.post(user, "第" + i + "条");
		}
		// Calls the fragment directly to start a refresh while the list still shows the old rows.
		WeiBoFragment fragment = (WeiBoFragment) fragment(R.id.fragment_weibo);
		fragment.networking();
		// Polls for up to 10 seconds until message 150 is pending on the fragment's handler. The
		// main looper is not run meanwhile, so that message stays queued while the scroll below
		// happens.
		for (long end = System.currentTimeMillis() + 10000; !fragment.handler.hasMessages(150) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		feed.setSelection(feed.getCount() - 1);
		// Forces a measure and layout pass so the new selection takes effect now, while the
		// refresh message is still queued.
		feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
		feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
		assertEquals(1, feed.getFooterViewsCount());
		// the refresh shows the newest nine, then the page asked for (the oldest post) joins them
		AppTest.until(() -> contents(feed, user).size() == 10 && "第0条".equals(contents(feed, user).get(9)));
	}

	/**
	 * Submit is pressed three times: with empty text, with a word the form refuses, then with text
	 * containing + and &. The last post must come back from the server unchanged, appear first in
	 * the feed, and leave the feed fragment visible.
	 */
	@Test
	public void textPostShowsInTheFeedAndEmptyOrBadWordPostsAreRefused() {
		User user = AppTest.signIn("wbtext", 0);
		AppTest.post(user, "旧的说说");
		ListView feed = openFeed();
		click(R.id.linearLayout_weibo_posting);
		EditText text = (EditText) weibo.findViewById(R.id.editText_posting);
		click(R.id.button_posting_TJ);
		assertEquals("请先描述发帖内容", toast());
		text.setText("你妹的作业");
		click(R.id.button_posting_TJ);
		assertEquals("输入包含不合法词汇 !", toast());
		text.setText("1+1=2 & 3");
		click(R.id.button_posting_TJ);
		// Waits for both the success toast and the reloaded feed, which arrive asynchronously.
		AppTest.until(() -> "发帖成功".equals(toast()) && contents(feed, user).size() == 2);
		assertEquals(Arrays.asList("1+1=2 & 3", "旧的说说"), contents(feed, user));
		assertTrue(fragment(R.id.fragment_weibo).isVisible());
	}

	/**
	 * Walks the gallery path of the picture button. Item 1 of the chooser starts ACTION_PICK, and
	 * the test answers request code 2 with a temp PNG. The form then starts a crop with the same
	 * Uri, and the test answers request code 3 with a bitmap under the data extra.
	 */
	@Test
	public void picturePostFromTheGalleryShowsInTheFeed() throws Exception {
		User user = AppTest.signIn("wbpic", 0);
		AppTest.post(user, "旧的说说");
		ListView feed = openFeed();
		click(R.id.linearLayout_weibo_posting);
		click(R.id.imageView_posting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Intent.ACTION_PICK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), png(picture()));
		PostingFragment posting = (PostingFragment) fragment(R.id.fragment_posting);
		// No gallery or cropper runs under Robolectric, so the test delivers their results by
		// calling onActivityResult itself.
		posting.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(photo), crop.getData());
		posting.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		((EditText) weibo.findViewById(R.id.editText_posting)).setText("1+1=2");
		click(R.id.button_posting_TJ);
		// Waits until the newest row's 图片 is something other than the string "null", which is what
		// a missing picture reads as.
		AppTest.until(() -> "发帖成功".equals(toast()) && !"null".equals(row(feed, 0).get("图片")));
		assertEquals(user.uname, row(feed, 0).get("昵称"));
		assertEquals("1+1=2", row(feed, 0).get("内容"));
		// the cropped picture, as the form saved it, is served back from the post's address
		File cropped = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.files.get(row(feed, 0).get("图片")));
		assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.imageView_shuo_pic).getVisibility());
	}

	/**
	 * Another user, one with a head picture, replies first so the reply row has an image to load.
	 * The title shortens the poster's name: "wbreply" keeps its first two characters, giving
	 * "wb...的帖子".
	 */
	@Test
	public void openingAPostShowsItsRepliesAndAReplyJoinsThem() {
		User other = AppTest.signIn("wbother", 0);
		other.headUrl = "http://files.example/head/" + other.id + ".png";
		server.files.put(other.headUrl, png(picture()));
		User user = AppTest.signIn("wbreply", 0);
		Post post = AppTest.post(user, "这道题怎么做");
		reply(post, other, "先画图");
		ListView replies = openPost();
		assertEquals("wb...的帖子", text(weibo.getWindow().getDecorView(), R.id.textView_weiboReplyFragment_title));
		assertEquals("这道题怎么做", text(weibo.getWindow().getDecorView(), R.id.textView_weiboReplyFragment));
		EditText edit = (EditText) weibo.findViewById(R.id.editText_weiboReplyFragment);
		edit.setText("1+1=2 & 3");
		// The new reply, containing + and &, must arrive unchanged as the second row with floor
		// label 2F.
		click(R.id.button_weiboReplyFragment_submit);
		AppTest.until(() -> replies.getChildCount() == 2);
		assertEquals("回帖成功", toast());
		assertEquals("先画图", text(replies.getChildAt(0), R.id.textView_weiboReplyFragment_item));
		assertEquals("1+1=2 & 3", text(replies.getChildAt(1), R.id.textView_weiboReplyFragment_item));
		assertEquals("2F", text(replies.getChildAt(1), R.id.textView_weiboReplyFragment_item_id));
		// 一行还在加载 other 的头像时被复用给没有头像的回复: 那个加载不再画到这一行
		ImageLoader.getInstance().clearMemoryCache();
		View row = replies.getAdapter().getView(0, null, replies);
		ImageView head = (ImageView) row.findViewById(R.id.imageView_weiboReplyFragment_item);
		// startsWith is needed because the loader's key for a view appends the target size to the
		// URI.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(head).startsWith(other.headUrl));
		replies.getAdapter().getView(1, row, replies);
		assertEquals(null, ImageLoader.getInstance().getLoadingUriForView(head));

		// the service refuses a reply to a post gone meanwhile: the dialog closes and the button works again
		server.posts.remove(post);
		edit.setText("谢谢");
		click(R.id.button_weiboReplyFragment_submit);
		View submit = weibo.findViewById(R.id.button_weiboReplyFragment_submit);
		AppTest.until(() -> submit.isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The post already has one reply and another was just sent, yet after Back the replies adapter
	 * must hold zero rows.
	 */
	@Test
	public void backRightAfterAReplyClearsTheRepliesOnScreen() throws Exception {
		User user = AppTest.signIn("wbmend", 0);
		reply(AppTest.post(user, "这道题怎么做"), user, "先画图");
		ListView replies = openPost();
		((EditText) weibo.findViewById(R.id.editText_weiboReplyFragment)).setText("谢谢");
		click(R.id.button_weiboReplyFragment_submit);
		// one message at a time: Back comes after the reply's result, before the list's refresh
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 10000; !"回帖成功".equals(toast()) && System.currentTimeMillis() < end;) {
			// Sleeps only while the looper is idle, that is while the background call is still
			// running. Otherwise it runs exactly one queued task and checks the toast again.
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		back();
		assertEquals(0, replies.getAdapter().getCount());
	}

	/**
	 * The user becomes a moderator by putting its id in slot 1 of server.moderators. Long-pressing
	 * a reply, then a post, and confirming must set forbid on each. After reopening, only the kept
	 * post shows, and it has no replies.
	 */
	@Test
	public void moderatorBlocksAPostAndAReplyAndTheyDisappear() {
		User user = AppTest.signIn("wbmod", 0);
		server.moderators[1] = user.id;
		Post kept = AppTest.post(user, "留下的说说");
		Reply reply = reply(kept, user, "要屏蔽的回复");
		Post blocked = AppTest.post(user, "要屏蔽的说说");
		ListView feed = openFeed();
		// Position 1 is the older post 留下的说说, since the feed lists the newest first.
		feed.performItemClick(feed.getChildAt(1), 1, 1);
		ListView replies = (ListView) weibo.findViewById(R.id.listView_weiboReplyFragment);
		AppTest.until(() -> replies.getChildCount() == 1);
		replies.getOnItemLongClickListener().onItemLongClick(replies, replies.getChildAt(0), 0, 0);
		confirm();
		assertTrue(reply.forbid);
		click(R.id.linearLayout_weiboReplyFragment_back);
		// Row 0 is the newer post 要屏蔽的说说.
		feed.getOnItemLongClickListener().onItemLongClick(feed, feed.getChildAt(0), 0, 0);
		confirm();
		assertTrue(blocked.forbid);

		// Building a fresh HomePage reloads the feed from the server.
		feed = openFeed();
		assertEquals(Arrays.asList("留下的说说"), contents(feed, user));
		feed.performItemClick(feed.getChildAt(0), 0, 0);
		AppTest.until(() -> fragment(R.id.fragment_weiBoReply).isVisible());
		ListView shown = (ListView) weibo.findViewById(R.id.listView_weiboReplyFragment);
		AppTest.until(() -> shown.getAdapter() != null);
		assertEquals(0, shown.getAdapter().getCount());
	}

	/**
	 * Back from posting returns to the list. The replies fragment is left both by its own back
	 * link and by the tab bar's return link. Back on the list only shows the exit hint and does
	 * not finish the activity.
	 */
	@Test
	public void tabButtonsAndBackMoveBetweenFeedPostingAndReplies() {
		User user = AppTest.signIn("wbnav", 0);
		AppTest.post(user, "说说");
		ListView feed = openFeed();
		Fragment list = fragment(R.id.fragment_weibo), posting = fragment(R.id.fragment_posting),
				replies = fragment(R.id.fragment_weiBoReply);
		click(R.id.linearLayout_weibo_posting);
		AppTest.until(() -> posting.isVisible() && !list.isVisible());
		back();
		AppTest.until(() -> list.isVisible() && !posting.isVisible());
		feed.performItemClick(feed.getChildAt(0), 0, 0);
		AppTest.until(() -> replies.isVisible() && !list.isVisible());
		click(R.id.linearLayout_weiboReplyFragment_back);
		AppTest.until(() -> list.isVisible() && !replies.isVisible());
		feed.performItemClick(feed.getChildAt(0), 0, 0);
		AppTest.until(() -> replies.isVisible());
		click(R.id.linearLayout_weibo_return);
		AppTest.until(() -> list.isVisible() && !replies.isVisible());
		back();
		assertEquals("再次点击退出程序", toast());
		assertFalse(weibo.isFinishing());
	}

	/** Opens the 说说 tab and waits for the feed (a tab click may load it twice). */
	private ListView openFeed() {
		// Each call builds a new HomePage, so calling it again reloads everything from the server.
		home = Robolectric.buildActivity(HomePage.class).setup().get();
		// WeiBo lives in HomePage's LocalActivityManager under the id WeiBo, so its views are
		// looked up there and not in home.
		weibo = (WeiBo) home.getLocalActivityManager().getActivity("WeiBo");
		home.findViewById(R.id.relativeLayout_posting).performClick();
		ListView feed = (ListView) weibo.findViewById(R.id.listView_weibo);
		AppTest.until(() -> feed.getChildCount() > 0);
		// After rows appear it waits another 300 ms, so a second load from the tab click lands
		// before the caller reads the rows.
		long end = System.currentTimeMillis() + 300;
		AppTest.until(() -> System.currentTimeMillis() > end);
		return feed;
	}

	/** Opens the newest post and waits for its replies. */
	private ListView openPost() {
		ListView feed = openFeed();
		feed.performItemClick(feed.getChildAt(0), 0, 0);
		ListView replies = (ListView) weibo.findViewById(R.id.listView_weiboReplyFragment);
		AppTest.until(() -> replies.getChildCount() > 0);
		return replies;
	}

	private Reply reply(Post post, User user, String content) {
		// Adds the reply straight to the post's list through the server, bypassing the UI.
		return server.add(post.replies, new Reply(), user.id, content);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView feed, int position) {
		return (Map<String, Object>) feed.getItemAtPosition(position);
	}

	/** The texts of the user's posts in the feed, top first. */
	private static List<Object> contents(ListView feed, User user) {
		List<Object> contents = new ArrayList<Object>();
		// Stops before the footer positions, which hold no row map for row() to cast.
		for (int i = 0; i < feed.getCount() - feed.getFooterViewsCount(); i++) {
			if (user.uname.equals(row(feed, i).get("昵称"))) {
				contents.add(row(feed, i).get("内容"));
			}
		}
		return contents;
	}

	private Fragment fragment(int id) {
		return weibo.getSupportFragmentManager().findFragmentById(id);
	}

	private void click(int id) {
		weibo.findViewById(id).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void back() {
		// Back goes to HomePage's onKeyDown, which handles the key for the embedded WeiBo screens.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Confirms the block dialog and waits for its answer. */
	private static void confirm() {
		// Resetting first stops a 屏蔽成功 toast left over from an earlier block from satisfying the
		// wait.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.until(() -> "屏蔽成功".equals(toast()));
	}

	private static String toast() {
		// Returns null when no toast has been shown yet. Otherwise it reads the text from
		// textView_toast_template inside the toast's own view.
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(R.id.textView_toast_template)).getText().toString();
	}

	private static Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
