package com.solririo.measure.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Keeps the application context between getInstance and free.
 */
public class HardWare {
	private static volatile HardWare instance;
	private Context context;

	private HardWare(Context context) {
		this.context = context.getApplicationContext();
	}

	public static HardWare getInstance(Context context) {
		if (instance == null) {
			synchronized (HardWare.class) {
				if (instance == null) {
					instance = new HardWare(context);
				}
			}
		}
		return instance;
	}

	public static void free() {
		instance = null;
	}

	public static Context getAppContext() {
		return instance == null ? null : instance.context;
	}

	/**
	 * A random id made on first use and kept in the preferences, so it stays the same for the
	 * device.
	 */
	public static String getUdid(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String udid = sp.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			sp.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
