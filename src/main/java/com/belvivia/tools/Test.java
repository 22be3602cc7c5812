/*
 * Writes msg to the debug log under tag only when test is false.
 */
package com.belvivia.tools;

import android.util.Log;

public class Test {
	public static void testLog(boolean test,String tag,String msg){
		if (!test) {
			Log.d(tag, msg);
		}
	}
}
