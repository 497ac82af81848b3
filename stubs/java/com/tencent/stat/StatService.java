// Stand-in for the Tencent MTA analytics SDK's StatService: events are not sent anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackCustomEvent(Context context, String event, String... args) {
	}

	public static void trackBeginPage(Context context, String page) {
	}

	public static void trackEndPage(Context context, String page) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void reportException(Context context, Throwable error) {
	}
}
