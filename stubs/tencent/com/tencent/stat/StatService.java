// Stand-in for Tencent analytics' com.tencent.stat.StatService, written for this project: analytics do nothing here.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
