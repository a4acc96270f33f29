/*
 * Stand-in for the forked Volley's Volley: makes a started RequestQueue whose answers are kept in
 * CACHE_DIR, a folder of the app's cache.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
	/**
	 * The folder the queues keep their answers in; set by newRequestQueue.
	 */
	public static String CACHE_DIR;

	public static RequestQueue newRequestQueue(Context context) {
		File dir = new File(context.getCacheDir(), "volley");
		CACHE_DIR = dir.getAbsolutePath();
		RequestQueue queue = new RequestQueue(new Cache(dir));
		queue.start();
		return queue;
	}
}
