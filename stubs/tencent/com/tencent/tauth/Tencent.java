// Stand-in for the QQ sign-in SDK's com.tencent.tauth.Tencent, written for this project: QQ sign-in is not rebuilt here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * login answers through IUiListener.onError that QQ sign-in is not available; logout does nothing; share only
 * keeps the last shared Bundle.
 */
public class Tencent {
	/** The Bundle of the last shareToQQ. */
	public static Bundle shared;

	private Tencent() {
	}

	/**
	 * Ignores appId, which the real SDK uses for sign-in.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ登录不可用", "QQ sign-in is not available here"));
	}

	public void logout(Context context) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shared = params;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
