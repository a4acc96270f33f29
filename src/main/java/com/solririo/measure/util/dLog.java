/*
 * Two static forwards to Log.d and Log.e that pass tag and message unchanged.
 */
package com.solririo.measure.util;

import android.util.Log;

import com.solririo.measure.BuildConfig;

/**
 * Logs only in debug builds.
 */
public class dLog {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
