package com.android.volley;

public class RequestQueue {
	public void start() {
	}

	public void release() {
	}

	public Cache getCache() {
		return null;
	}

	public void cancelAll(String tag) {
	}

	public <T> Request<T> add(Request<T> request) {
		return request;
	}
}
