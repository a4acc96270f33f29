/*
 * Stand-in for the forked Volley's Request: a request to one url that a RequestQueue runs off the
 * main thread; a cancelled request tells its listeners nothing.
 */
package com.android.volley;

public abstract class Request<T> {
	public interface Method {
		int POST = 1;
	}

	private final String url;
	private volatile boolean canceled;

	protected Request(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	void cancel() {
		canceled = true;
	}

	boolean isCanceled() {
		return canceled;
	}

	/**
	 * Does the work on a queue thread and gives back what tells the listeners, which the queue runs
	 * on the main thread.
	 */
	protected abstract Runnable perform(Cache cache);
}
