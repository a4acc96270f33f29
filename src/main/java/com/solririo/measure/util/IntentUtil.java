/*
 * Reads version and application info, through PackageManager, from an apk file on disk or from the
 * running package. When nothing is found it returns 0, an empty string or null instead of
 * throwing.
 */
package com.solririo.measure.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class IntentUtil {
	/**
	 * Null when the file is no apk.
	 */
	public static ApplicationInfo getApkInfo(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return info == null ? null : info.applicationInfo;
	}

	public static int getVerCode(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		// A file that isn't a readable apk yields 0, the same value getCurVerCode returns when its
		// package lookup fails.
		return info == null ? 0 : info.versionCode;
	}

	public static int getCurVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getCurVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
