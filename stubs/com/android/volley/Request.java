package com.android.volley;

public abstract class Request<T> {
	public interface Method {
		int POST = 1;
	}
}
