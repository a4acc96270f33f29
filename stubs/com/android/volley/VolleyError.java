/*
 * Stand-in for the forked Volley's VolleyError: the failure of a request, with its cause.
 */
package com.android.volley;

public class VolleyError extends Exception {
	public VolleyError(Throwable cause) {
		super(cause);
	}
}
