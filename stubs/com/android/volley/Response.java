/*
 * Stand-in for the forked Volley's Response: only the two listener interfaces the app uses.
 */
package com.android.volley;

public class Response<T> {
	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
