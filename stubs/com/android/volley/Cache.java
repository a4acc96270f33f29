/*
 * Stand-in for the cache of the forked Volley the app was written against: each answer is kept as
 * a file named by its cache key in one folder, and its age is the file's age.
 */
package com.android.volley;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Cache {
	private final File dir;

	public Cache(File dir) {
		this.dir = dir;
	}

	private File file(String key) {
		return new File(dir, URLEncoder.encode(key, StandardCharsets.UTF_8));
	}

	/**
	 * The answer kept under key, or null when there is none younger than maxAge milliseconds.
	 */
	public String get(String key, long maxAge) {
		File file = file(key);
		if (!file.isFile() || System.currentTimeMillis() - file.lastModified() >= maxAge) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * A copy that can't be written is simply not kept.
	 */
	public void put(String key, String answer) {
		dir.mkdirs();
		try {
			Files.write(file(key).toPath(), answer.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
