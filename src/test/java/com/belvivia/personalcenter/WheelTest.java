/*
 * Spins the coin wheel: a turn costs 10 coins (25 → 15). After the real-time spin ends, the toast
 * names the result, and the test checks that the prize image's final rotation and the coin change
 * match that result.
 */
package com.belvivia.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.belvivia.AppTest;
import com.belvivia.dm5u.R;
import com.belvivia.server.WebService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
	@Test
	public void aTurnCostsTenCoinsAndPaysWhereThePointerLands() throws Exception {
		WebService.User user = AppTest.signIn("wheel", 25);
		PersonalCenter pc = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		TextView coins = (TextView) pc.findViewById(R.id.textView_coinExplainFragment_coinNumber);
		pc.findViewById(R.id.linearLayout_personalCenter_coin).performClick();
		AppTest.until(() -> coins.getText().toString().equals("现有好学币：25"));
		pc.findViewById(R.id.imageView_coinExplainFragment_pointer).performClick();
		AppTest.until(() -> coins.getText().toString().equals("现有好学币：15"));
		// 转盘8秒后停下: 停在0度、180度、20度、50度
		Thread.sleep(8000);
		List<String> results = Arrays.asList("再接再厉！", "谢谢参与！", "恭喜你获得10个好学币！", "恭喜你获得50个好学币！");
		// results, angles and prizes are parallel arrays indexed by the toast text. For example
		// "恭喜你获得10个好学币！" is index 2, so the angle is 20 and the coins end at 15 + 10 = 25.
		long[] angles = { 0, 180, 20, 50 };
		int[] prizes = { 0, 0, 10, 50 };
		AppTest.until(() -> results.contains(MallTest.toast()));
		int result = results.indexOf(MallTest.toast());
		assertEquals(angles[result], landed(pc.findViewById(R.id.imageView_coinExplainFragment_prize).getAnimation()));
		assertEquals(15 + prizes[result], user.coins);
		assertEquals("现有好学币：" + (15 + prizes[result]), coins.getText().toString());
		// The pointer is enabled again once the turn has ended.
		assertTrue(pc.findViewById(R.id.imageView_coinExplainFragment_pointer).isEnabled());
	}

	/**
	 * Initializes the animation with 10×10 sizes, samples it once at time 0 to set its start and
	 * once far past any duration to reach its final state, then reads the rotation from the
	 * matrix. For a rotation θ, MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2 gives θ; adding
	 * 360 before % 360 maps -160 to 200.
	 */
	private static long landed(Animation spin) {
		Transformation end = new Transformation();
		spin.initialize(10, 10, 10, 10);
		spin.getTransformation(0, end);
		spin.getTransformation(Long.MAX_VALUE / 2, end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		return (Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))) + 360) % 360;
	}
}
