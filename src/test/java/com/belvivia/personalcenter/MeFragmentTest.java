/*
 * Drives the signed-in user's "me" screens under Robolectric: the head picture goes through
 * gallery pick, crop and upload; nickname, sex and grade are edited through dialogs; and the coin
 * count refreshes on a broadcast. Each test signs in through AppTest, opens the activity with
 * Screens.open, clicks views and list rows, and then checks both the screen and the user record
 * held by AppTest.server(). Server replies arrive asynchronously, so most checks wait with
 * AppTest.until rather than asserting at once.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.baseactivity.Constant;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
	@Test
	public void headPictureFromTheGalleryIsUploadedAndShown() throws Exception {
		WebService.User user = AppTest.signIn("me_head", 0);
		PersonalCenter pc = Screens.open(user);
		// Clicking the head area shows listView_me, whose row 0 is the head-picture row.
		pc.findViewById(R.id.linearLayout_personalcenter_head).performClick();
		ListView list = (ListView) pc.findViewById(R.id.listView_me);
		Screens.clickRow(list, 0);
		// Item 1 of the chooser dialog must be the gallery choice, which the ACTION_PICK assertion
		// below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// 相册: 选中测试做的图片文件
		ShadowActivity activity = shadowOf(pc);
		Intent gallery = activity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The 120-pixel width marks this picture, so later width checks prove that this exact
		// bitmap is shown. The PNG is written to the cache directory so the returned Uri points to
		// a real file.
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answering the pick with RESULT_OK and the file's Uri makes the activity start a crop
		// request next.
		activity.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// 裁剪: 回传裁好的图
		Intent crop = activity.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The cropped image travels as the "data" extra and is decoded from the same file, so its
		// width is still 120.
		activity.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeStream(new FileInputStream(file))));
		AppTest.until(() -> Screens.toast().equals("上传成功"));
		// A width of 120 here means the head view shows the cropped bitmap rather than a default
		// drawable, which would read as 0.
		assertEquals(120, Screens.width(pc.findViewById(R.id.imageView_personalcenter_headPic)));
		// 重新取资料: 头像从上传后的地址下载, 显示在"我的"列表
		String url = AppTest.server().user(user.id).headUrl;
		AppTest.until(() -> Screens.width(list.getAdapter().getView(0, null, list)
				.findViewById(R.id.imageView_metemplate1_head)) == 120);
		// The client-side user record and the server agree on the URL, and the server holds a file
		// under that key.
		assertEquals(url, user.headUrl);
		assertFalse(AppTest.server().files.get(url) == null);
	}

	@Test
	public void nicknameSexAndGradeAreChangedAndShown() {
		WebService.User user = AppTest.signIn("me_name", 0);
		PersonalCenter pc = Screens.open(user);
		pc.findViewById(R.id.linearLayout_personalcenter_head).performClick();
		ListView list = (ListView) pc.findViewById(R.id.listView_me);
		// 含 Constant.STOP 的昵称不发出
		nickname(list, "你妹呀");
		// Asserted without waiting, so a refused nickname must raise its toast synchronously on
		// the click.
		assertEquals("输入包含不合法词汇 !", Screens.toast());
		nickname(list, "小明");
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalcenter_headName).equals("小明"));
		assertEquals("小明", user.nickname);
		// 改名后重新取回的资料先到, 不然它会盖掉下面改过性别之后取回的资料
		AppTest.until(() -> row(list, 1).equals("小明"));
		// Row 2 is sex; dialog item 1 picks the second option, and the row then reads "女生".
		Screens.clickRow(list, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTest.until(() -> row(list, 2).equals("女生"));
		assertEquals("女生", user.sex);
		// Row 3 is grade; dialog item 2 picks the third option, shown as "三年级" in the header.
		Screens.clickRow(list, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalcenter_headGrade).equals("三年级"));
		PersonalCenter again = Screens.open(user);// 重新打开时年级按名称回来
		AppTest.until(() -> Screens.text(again, R.id.textView_personalcenter_headGrade).equals("三年级"));
	}

	@Test
	public void theCoinsShownFollowEveryCoinChange() {
		WebService.User user = AppTest.signIn("me_coins", 5);
		PersonalCenter pc = Screens.open(user);
		// 别处改了好学币(提问、采纳、商城…)之后都发这个广播
		user.coins = 12;
		pc.sendBroadcast(new Intent(Constant.ACTION_COIN));
		AppTest.until(() -> Screens.text(pc, R.id.textView_personalCenter_coinNumber).equals("12"));
	}

	/**
	 * Opens the row-1 dialog, types the name and presses OK, then idles the main looper so work
	 * posted by the click has run before the caller reads the toast.
	 */
	private static void nickname(ListView list, String name) {
		Screens.clickRow(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText_view)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh row view from the adapter, so the text reflects the current data rather than
	 * an on-screen child that may not have been redrawn.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textView_metemplate22)).getText()
				.toString();
	}
}
