package com.solririo.measure;

import android.content.Context;
import android.preference.PreferenceManager;

public class Config {
	/**
	 * The distribution channel, sent as "dist" with each request.
	 */
	public static String dist = "default";

	/**
	 * The update server's address. The system property measure.server sets it; by default it is
	 * this machine.
	 */
	public static String server = System.getProperty("measure.server", "http://127.0.0.1:8080");

	/**
	 * Keeps the version just downloaded.
	 */
	public static void setNewVersion(Context context, String version) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("newVersion", version).commit();
	}
}
