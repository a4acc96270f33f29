/*
 * Stand-in for the forked Volley's RequestQueue: runs the added requests on background threads and
 * tells their listeners on the main thread. release() cancels what is still pending; start() takes
 * new requests again.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
	private final Cache cache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<Request<?>> pending = new HashSet<Request<?>>();
	private ExecutorService executor;

	public RequestQueue(Cache cache) {
		this.cache = cache;
	}

	public synchronized void start() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(4);
		}
	}

	public synchronized void release() {
		for (Request<?> request : pending) {
			request.cancel();
		}
		pending.clear();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	public Cache getCache() {
		return cache;
	}

	/**
	 * The app tags a request with its url (BaseRequestEntity.getTag), so the tag is matched
	 * against the urls of the pending requests.
	 */
	public synchronized void cancelAll(String tag) {
		for (Request<?> request : pending) {
			if (request.getUrl().equals(tag)) {
				request.cancel();
			}
		}
	}

	public synchronized <T> Request<T> add(final Request<T> request) {
		pending.add(request);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (request.isCanceled()) {
					return;
				}
				final Runnable delivery = request.perform(cache);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (RequestQueue.this) {
							pending.remove(request);
						}
						if (!request.isCanceled()) {
							delivery.run();
						}
					}
				});
			}
		});
		return request;
	}
}
