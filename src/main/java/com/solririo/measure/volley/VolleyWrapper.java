/*
 * Keeps two process-wide Volley request queues in static fields, one for JSON calls and one for
 * images, and routes data requests through the JSON one. initQueues must run before any request,
 * because getJson quietly drops a request while the JSON queue is null. makeJSONRequest reports
 * loading, posts the entity's JSON to its URL, and turns the reply into the BaseInfo subclass that
 * DataType maps to the data type. It then reports success or failure to the DataLoadListener.
 * release shuts both queues down and nulls them, so the next initQueues builds fresh ones.
 */
package com.solririo.measure.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solririo.measure.datacenter.BaseInfo;
import com.solririo.measure.datacenter.BaseRequestEntity;
import com.solririo.measure.datacenter.DataLoadListener;
import com.solririo.measure.datacenter.DataType;
import com.solririo.measure.util.dLog;

import org.json.JSONObject;

public class VolleyWrapper  {
	
	private static final String TAG = "Volley";
	private static RequestQueue httpQueue = null;
	private static RequestQueue imageRequestQueue = null;
	
	/**
	 * The first call creates each queue; later calls find the queue already built and only start
	 * it again.
	 */
	public static final void initQueues(Context context) {
		if (httpQueue == null) {
			httpQueue = Volley.newRequestQueue(context);
		}
        else {
        	httpQueue.start();
        }
		if (imageRequestQueue == null) {
            imageRequestQueue = Volley.newRequestQueue(context);
		}
        else {
		    imageRequestQueue.start();
        }
	}
	
	/**
	 * Returns null until initQueues has created the JSON queue, and again after release.
	 */
	public static final Cache getJsonCache() {
		Cache jsonCache = null;
		if (httpQueue != null) {
			jsonCache = httpQueue.getCache();
		}
		return jsonCache;
	}
	
	public static final RequestQueue getRequestQueue() {
		return httpQueue;
	}
	public static final RequestQueue getImageRequestQueue() {
		return imageRequestQueue;
	}
	/**
	 * Nulling the fields after release makes the getters return null, so requests are dropped
	 * until initQueues runs again.
	 */
	public static void release() {
		if(httpQueue!=null) {
			httpQueue.release();
			httpQueue=null;
		}
		if(imageRequestQueue!=null) {
			imageRequestQueue.release();
			imageRequestQueue=null;
		}
	}
	/**
	 * Cancels by tag on the JSON queue only; requests on the image queue are left alone.
	 */
	public static final void cancelAll(String tag) {
		RequestQueue queue = getRequestQueue();
		if (queue != null) {
			queue.cancelAll(tag);
		}
	}

	public static void getJson(BaseRequestEntity entity, Listener<JSONObject> listener, ErrorListener errorListener) {
		getJson(getRequestQueue(), entity, listener, errorListener);
	}
	
	/**
	 * With a null queue nothing is sent and neither listener is called. Through makeJSONRequest,
	 * that leaves the caller with onDataLoading and no later callback.
	 */
	private static void getJson(RequestQueue queue, BaseRequestEntity entity, Listener<JSONObject> listener, ErrorListener errorListener) {
		if (queue != null) {
			dLog.d(TAG, "getJson,  entity.getRequestUrl() = " + entity.getRequestUrl());
			dLog.d(TAG, "getJson,  entity.toJSONObject() = " + entity.toJSONObject());
			// Every request is a POST with the entity's JSON as the body, even though the method
			// is named getJson.
			JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST, entity.getRequestUrl(), entity.toJSONObject(), listener, errorListener);
			jsObjRequest.setLoadCacheWhenNetworkException(entity.isLoadCacheWhenNetworkException());// 网络异常是否加载缓存
			jsObjRequest.setRefreshNeeded(entity.isRefreshNeeded());
			jsObjRequest.setCacheKey(entity.getCacheKey());// 设置Cache key
			jsObjRequest.setExpireAge(entity.getExpireAge());// 设置缓存过期时间（当网络异常时，使用过期缓存数据）
			jsObjRequest.setRefreshAge(entity.getRefreshAge());// 设置刷新时间（当网络正常时，未到刷新时间，使用缓存数据）
			queue.add(jsObjRequest);
		}		
	}

	/**
	 * onDataLoading is sent before the request is queued, so a listener sees it even when the
	 * queue is missing.
	 */
	public static void makeJSONRequest(final int dataType, final BaseRequestEntity request, final DataLoadListener dataLoadListener) {
		
		if (dataLoadListener != null) {
			dataLoadListener.onDataLoading(dataType);
		}
		
		getJson(request,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						dLog.d(TAG, "onResponse, jsonObj=" + jsonObj);
						// When no class is mapped to dataType, the reply is logged and dropped,
						// and the listener gets neither success nor failure.
						Class<? extends BaseInfo> cls = DataType.getResponseClass(dataType);
						if (cls != null) {
							try {
								// newInstance needs an accessible no-argument constructor. A
								// reflection error or an exception thrown by fromJSONObject falls
								// into the catch below and becomes onDataLoadFailure.
								BaseInfo response = cls.newInstance();
								response.fromJSONObject(jsonObj);
								if (dataLoadListener != null) {
									dataLoadListener.onDataLoadSucess(dataType, response, request);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								if (dataLoadListener != null) {
									dataLoadListener.onDataLoadFailure(dataType);
								}
								
							}catch (OutOfMemoryError e) {
								// An out-of-memory error while parsing is printed and a collection
								// is requested, but the listener is not told.
								e.printStackTrace();
								System.gc();
							}
						}
					}
				},
				
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dLog.d(TAG, "onErrorResponse, error=" + error);
						if (dataLoadListener != null) {
							dataLoadListener.onDataLoadFailure(dataType);
						}
					}
				});
	}
}
