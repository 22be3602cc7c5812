/*
 * Starts HomePage after adding one user with one question to the WebService, and runs the main
 * looper for about three seconds so network answers arrive. It then lays the window out at 480 by
 * 800, prints the visible texts as an indented tree and saves the drawing as a PNG.
 */
package com.belvivia.dm5u;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.server.WebService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host calls HomePage. Starts the web-service stand-in, builds HomePage, lets the
 * network answers in, prints what the home screen shows and writes target/homepage.png.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// 一个同学在服务上提了一个问题, 首页从服务取到它
		WebService server = AppTest.server();
		AppTest.question(server.addUser("xiaoming", "123456", "小明"), "三年级", "数学", "25×4等于多少？", 5);
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		// until(() -> true) idles the main looper once per call; the loop repeats it for three
		// seconds because no single condition marks every load as finished.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			AppTest.until(() -> true);
			Thread.sleep(50);
		}
		View screen = home.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		print(screen, "");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/homepage.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: target/homepage.png");
	}

	private static void print(View view, String indent) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Hidden views, zero-width views and views whose left edge is outside the 480-pixel width
		// are skipped along with their children.
		if (!view.isShown() || view.getWidth() == 0 || at[0] < 0 || at[0] >= 480) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of the tree adds one space of indent.
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
