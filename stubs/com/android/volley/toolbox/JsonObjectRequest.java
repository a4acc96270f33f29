/*
 * Stand-in for the forked Volley's JsonObjectRequest: POSTs the JSON body over HTTP and parses the
 * JSON answer, which it keeps under the cache key. A cached answer younger than refreshAge is used
 * without asking, unless a refresh is needed; when the network fails and
 * loadCacheWhenNetworkException is set, a cached answer younger than expireAge is used instead.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JsonObjectRequest extends Request<JSONObject> {
	private final JSONObject body;
	private final Response.Listener<JSONObject> listener;
	private final Response.ErrorListener errorListener;
	private boolean loadCacheWhenNetworkException;
	private boolean refreshNeeded;
	private String cacheKey;
	private long expireAge;
	private long refreshAge;

	/**
	 * Method.POST is the only method there is, so the request is always a POST.
	 */
	public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url);
		this.body = body;
		this.listener = listener;
		this.errorListener = errorListener;
		cacheKey = url;
	}

	public void setLoadCacheWhenNetworkException(boolean b) {
		loadCacheWhenNetworkException = b;
	}

	public void setRefreshNeeded(boolean b) {
		refreshNeeded = b;
	}

	public void setCacheKey(String key) {
		cacheKey = key;
	}

	public void setExpireAge(long age) {
		expireAge = age;
	}

	public void setRefreshAge(long age) {
		refreshAge = age;
	}

	@Override
	protected Runnable perform(Cache cache) {
		String text = refreshNeeded ? null : cache.get(cacheKey, refreshAge);
		boolean fresh = false;
		if (text == null) {
			try {
				text = post();
				fresh = true;
			}
			catch (IOException e) {
				text = loadCacheWhenNetworkException ? cache.get(cacheKey, expireAge) : null;
				if (text == null) {
					return deliver(null, new VolleyError(e));
				}
			}
		}
		try {
			JSONObject answer = new JSONObject(text);
			if (fresh) {
				cache.put(cacheKey, text);
			}
			return deliver(answer, null);
		}
		catch (JSONException e) {
			return deliver(null, new VolleyError(e));
		}
	}

	private String post() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + getUrl());
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
		finally {
			conn.disconnect();
		}
	}

	private Runnable deliver(final JSONObject answer, final VolleyError error) {
		return new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onResponse(answer);
				}
				else {
					errorListener.onErrorResponse(error);
				}
			}
		};
	}
}
