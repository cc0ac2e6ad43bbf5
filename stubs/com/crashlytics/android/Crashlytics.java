/*
 * Stand-in for Crashlytics (a crash-report service, not rebuilt): start only notes that crash
 * reporting would begin; nothing is sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	public static void start(Context context) {
		Log.i("Crashlytics", "crash reporting started for " + context.getPackageName());
	}
}
