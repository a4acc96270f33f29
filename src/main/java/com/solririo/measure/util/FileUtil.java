package com.solririo.measure.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	/**
	 * The app's folder on external storage, made when missing. It ends in '/', so callers append
	 * file names.
	 */
	public static String getRootEx() {
		File dir = new File(Environment.getExternalStorageDirectory(), "measure");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getTmpDirPath() {
		return getRootEx() + "tmp/";
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static void deleteFilesInDir(String dir) {
		deleteOldFiles(dir, 0);
	}

	/**
	 * Deletes the files in dir last changed more than hours ago; 0 deletes them all.
	 */
	public static void deleteOldFiles(String dir, int hours) {
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) {
			return;
		}
		long limit = System.currentTimeMillis() - hours * 3600000L;
		for (File f : files) {
			if (f.isFile() && (hours == 0 || f.lastModified() < limit)) {
				f.delete();
			}
		}
	}
}
