package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {
	public JsonObjectRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
	}

	public void setLoadCacheWhenNetworkException(boolean b) {
	}

	public void setRefreshNeeded(boolean b) {
	}

	public void setCacheKey(String key) {
	}

	public void setExpireAge(long age) {
	}

	public void setRefreshAge(long age) {
	}
}
