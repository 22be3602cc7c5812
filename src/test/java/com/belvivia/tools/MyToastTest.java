/*
 * Checks through ShadowToast that MyToast.textToast shows a short toast. It also checks that
 * centerToast, called right after it, yields a toast with the given length and centred gravity.
 */
package com.belvivia.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyToastTest {
	@Test
	public void eachToastSetsItsLengthAndACentredOneAfterATextOneIsCentred() {
		Context context = RuntimeEnvironment.getApplication();
		MyToast.textToast(context, "a");
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		MyToast.centerToast(context, "b", Toast.LENGTH_LONG);
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
