/*
 * Tests of the mall reached from the personal center: balance and goods, buying a head and a
 * colour, disabling items the user cannot afford, and putting owned items on and taking them off.
 * openMall starts a fresh PersonalCenter, waits until its coin count equals the server user's
 * coins, then clicks list row 1. openItem clicks a grid cell, and both idle the main looper so the
 * click's results show. Purchases confirm the latest alert dialog and wait for the server to
 * change the user's coins and item fields, whose trailing T or F flips as items are put on or
 * taken off.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallTest {
	private PersonalCenter pc;

	/** 登录后打开个人中心, 等金币到达, 点「问吧商城」。 */
	private void openMall(WebService.User user) {
		pc = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		// The coin count must be loaded before the mall opens, or the mall would show an old
		// balance.
		AppTest.until(() -> text(R.id.textView_personalCenter_coinNumber).equals(String.valueOf(user.coins)));
		((ListView) pc.findViewById(R.id.listView_personalcenter_fragment)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openItem(int position) {
		((GridView) pc.findViewById(R.id.gridView_mallGoodsFragment)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) pc.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns "" rather than null when no toast exists, so waits can call equals on the result
		// directly.
		return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.textView_toast_template)).getText().toString();
	}

	@Test
	public void mallShowsBalanceAndGoodsAndOpensAnItem() {
		openMall(AppTest.signIn("mallShow", 150));
		assertEquals("150", text(R.id.textView_mall_coinNumber));
		assertEquals(15, ((GridView) pc.findViewById(R.id.gridView_mallGoodsFragment)).getAdapter().getCount());
		openItem(4);
		// Grid cell 4 opens the detail page (flipper child 2), while cell 2 opens the colour page
		// (child 1).
		assertEquals(2, ((ViewFlipper) pc.findViewById(R.id.viewFlipper_mallFragment)).getDisplayedChild());
		assertTrue(text(R.id.textView_mallDetail_text).endsWith("兑换将变为 生肖牛 头像"));
		assertEquals("150", text(R.id.textView_mallDetail_coinNumber));
		assertEquals("马上兑换", text(R.id.button_mallDetail_submit));
		pc.findViewById(R.id.linearLayout_mallFragment_back).performClick();
		openItem(2);
		assertEquals(1, ((ViewFlipper) pc.findViewById(R.id.viewFlipper_mallFragment)).getDisplayedChild());
		assertEquals("马上兑换", text(R.id.button_mallColor_Gold));
	}

	@Test
	public void buyingAHeadAndAColourPaysForThem() {
		WebService.User user = AppTest.signIn("mallBuy", 150);
		openMall(user);
		openItem(3);
		pc.findViewById(R.id.button_mallDetail_submit).performClick();
		assertEquals("确定要购买 生肖鼠头像 !", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		confirm();
		AppTest.until(() -> toast().equals("恭喜您购买成功!"));
		assertEquals("生肖鼠头像T", user.shopHead);
		// The head in cell 3 costs 150 - 50 = 100 coins.
		assertEquals(50, user.coins);
		assertEquals("50", text(R.id.textView_mallDetail_coinNumber));
		// After buying, the submit button is disabled and the item appears among the user's items
		// as in use.
		assertFalse(pc.findViewById(R.id.button_mallDetail_submit).isEnabled());
		assertEquals("生肖鼠头像", text(R.id.textView_mall_myItems_head));
		assertEquals("取消使用", text(R.id.button_mall_myItems_head));

		// The header must show the new balance before the test goes back, so the next purchase
		// starts from 50.
		AppTest.until(() -> text(R.id.textView_personalCenter_coinNumber).equals("50"));
		pc.findViewById(R.id.linearLayout_mallFragment_back).performClick();
		openItem(2);
		pc.findViewById(R.id.button_mallColor_Blue).performClick();
		confirm();
		AppTest.until(() -> text(R.id.textView_mallContent_coinNumber).equals("20"));
		// Blue costs 50 - 20 = 30 coins, which leaves too few for red.
		assertEquals(20, user.coins);
		assertEquals("蓝 色T", user.colorName);
		assertEquals("蓝 色", text(R.id.textView_mall_myItems_name));
		assertEquals("好学币不足 !", text(R.id.button_mallColor_Red));
	}

	@Test
	public void tooFewCoinsDisableBuyingAndThePacksOnlyShowThePhoneNumber() {
		// Even 9800 coins are too few for cell 0, while the cell 1 pack only shows a toast with
		// the number to call.
		WebService.User user = AppTest.signIn("mallPacks", 9800);
		openMall(user);
		openItem(0);
		assertEquals("好学币不足 !", text(R.id.button_mallDetail_submit));
		assertFalse(pc.findViewById(R.id.button_mallDetail_submit).isEnabled());
		openItem(1);
		pc.findViewById(R.id.button_mallDetail_submit).performClick();
		assertEquals("请拨打010-55501234提供帐号密码 获取充值卡号", toast());

		// 29 coins is below both the 100 for the head and the 30 for blue, so both buttons are
		// disabled.
		user = AppTest.signIn("mallPoor", 29);
		openMall(user);
		openItem(3);
		assertEquals("好学币不足 !", text(R.id.button_mallDetail_submit));
		assertFalse(pc.findViewById(R.id.button_mallDetail_submit).isEnabled());
		openItem(2);
		// The colour button's label has no trailing " !", unlike the detail button's.
		assertEquals("好学币不足", text(R.id.button_mallColor_Blue));
		assertFalse(pc.findViewById(R.id.button_mallColor_Blue).isEnabled());
	}

	@Test
	public void myItemsPutOnAndTakeOffTheHeadAndTheColour() {
		WebService.User user = AppTest.signIn("mallItems", 0);
		user.shopHead = "生肖虎头像T";
		user.colorName = "黄绿色T";
		openMall(user);
		pc.findViewById(R.id.linearLayout_mallFragment_myItems).performClick();
		assertEquals("生肖虎头像", text(R.id.textView_mall_myItems_head));
		assertEquals("黄绿色", text(R.id.textView_mall_myItems_name));
		pc.findViewById(R.id.button_mall_myItems_head).performClick();
		pc.findViewById(R.id.button_mall_myItems_name).performClick();
		AppTest.until(() -> text(R.id.button_mall_myItems_head).equals("使用") && text(R.id.button_mall_myItems_name).equals("使用"));
		// Taking an item off replaces its trailing T with F on the server.
		assertEquals("生肖虎头像F", user.shopHead);
		assertEquals("黄绿色F", user.colorName);

		// A fresh activity reads the taken-off state back from the server, so both buttons offer
		// to put the items on again.
		openMall(user);
		assertEquals("使用", text(R.id.button_mall_myItems_head));
		assertEquals("使用", text(R.id.button_mall_myItems_name));
		pc.findViewById(R.id.button_mall_myItems_head).performClick();
		pc.findViewById(R.id.button_mall_myItems_name).performClick();
		// The server fields are awaited first, then the labels, since the labels change only after
		// the server answers.
		AppTest.until(() -> user.shopHead.equals("生肖虎头像T") && user.colorName.equals("黄绿色T"));
		AppTest.until(() -> text(R.id.button_mall_myItems_head).equals("取消使用") && text(R.id.button_mall_myItems_name).equals("取消使用"));
	}
}
