package com.belvivia.dm5u;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support for Robolectric: ActivityGroup's LocalActivityManager launches HomePage's tab
 * activities through ActivityThread, which asks this class about SDK-sandbox intents and fails
 * without a system context. The app has no SDK-sandbox activities, so the answer is false.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so every tab intent goes through the normal activity start.
		return false;
	}
}
