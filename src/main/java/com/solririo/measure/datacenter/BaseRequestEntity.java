/*
 * Base for outgoing requests: subclasses supply the URL, and both the cache key and the tag reuse
 * it. getParams turns each @RequestParam field declared on the runtime class into a string
 * parameter, then adds fixed device and client fields. toJSONObject wraps that same map. The
 * refresh, expiry and cache-on-failure settings are only stored here for callers to read.
 */
package com.solririo.measure.datacenter;

import android.os.Build;

import com.solririo.measure.Config;
import com.solririo.measure.util.HardWare;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequestEntity extends AbstractEntity{
	private boolean loadCacheWhenNetworkException = false;		
	private boolean refreshNeeded;
	long refreshAge = 0;
	long expireAge = 2592000000L;
	
	public boolean isLoadCacheWhenNetworkException() {
		return loadCacheWhenNetworkException;
	}

	public void setLoadCacheWhenNetworkException(
			boolean loadCacheWhenNetworkException) {
		this.loadCacheWhenNetworkException = loadCacheWhenNetworkException;
	}	
	
	public boolean isRefreshNeeded() {
		return refreshNeeded;
	}
	
	public void setRefreshNeeded(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}
	
	public abstract String getRequestUrl();
	
	public long getRefreshAge() {
		return refreshAge;
	}

	public void setRefreshAge(long refreshAge) {
		this.refreshAge = refreshAge;
	}

	public long getExpireAge() {
		return expireAge;
	}

	public void setExpireAge(long expireAge) {
		this.expireAge = expireAge;
	}

	/**
	 * 缓存KEY
	 */
	public String getCacheKey(){
		return getRequestUrl();
	}

	/**
	 * 封装参数
	 * @return Map<String,String> 参数map
	 */
	public Map<String,String>getParams(){
		Field[] myFields = getClass().getDeclaredFields();
		Map<String,String> params = new HashMap<String, String>();
		for(Field field:myFields){
			RequestParam anno =  field.getAnnotation(RequestParam.class);
			// Fields whose annotation key is empty are skipped.
			if(anno != null && !"".equals(anno.key())){
				try {
					field.setAccessible(true);
					String result = String.valueOf(field.get(this));
					// String.valueOf turns null into "null", so null and empty values are left
					// out; an Integer field set to 5 becomes "5".
					if(!"".equals(result) && !"null".equals(result)){
						params.put(anno.key(),result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		//补充公共字段
		params.put("udid", HardWare.getUdid(HardWare.getAppContext()));
		// The common fields are put after the annotated ones, so they replace any annotated
		// parameter with the same key.
		params.put("v", "1.0.0");
		params.put("dist", Config.dist);
		params.put("platform", "android");
		params.put("dosv", Build.VERSION.RELEASE);
		params.put("language", Locale.getDefault().getLanguage());
		
		return params;
	}
	
	@Override
	public  JSONObject toJSONObject(){
		// Every value in the result is a string, since it comes from getParams.
		return new JSONObject(getParams());
	}

	/**
	 * Requests are never filled from JSON; this is a no-op.
	 */
	@Override
	public void fromJSONObject(JSONObject jsonObject) {
		
	}
	
	
	
	public String getTag() {
		return getRequestUrl();
	}
	
	
}
