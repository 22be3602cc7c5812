/*
 * The helpers keep no state of their own: they read the latest Robolectric toast and the views of
 * the activity passed in, and return text as String so callers can compare it with equals.
 */
package com.belvivia.personalcenter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 个人中心测试共用: 已登录打开个人中心, 读提示, 点列表行。 */
class Screens {
	/** 以该用户打开个人中心, 等自动登录的资料(好学币)显示出来。 */
	static PersonalCenter open(WebService.User user) {
		// setup() carries the activity through create, start and resume before waiting.
		PersonalCenter pc = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		// The wait expects user.coins to be the value the screen will show, so a test that changes
		// coins before calling open would wait for the new value.
		AppTest.until(() -> text(pc, R.id.textView_personalCenter_coinNumber).equals("" + user.coins));
		return pc;
	}

	static String text(PersonalCenter pc, int id) {
		return ((TextView) pc.findViewById(id)).getText().toString();
	}

	/** MyToast 的提示文字在它的视图里。 */
	static String toast() {
		// Returns "" instead of null when there is no toast, so callers can call equals on the
		// result.
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView_toast_template)).getText().toString();
	}

	/** 显示的图片的宽(各测试图片的宽都不同), 没有图片为0。 */
	static int width(View view) {
		Drawable drawable = ((ImageView) view).getDrawable();
		// A null drawable also yields 0, because instanceof is false for null.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	static void clickRow(ListView list, int position) {
		// Passes a freshly built row view and uses the position as both position and id for
		// performItemClick.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
