/*
 * Base response entity that fills its @JSONField fields from a JSONObject by reflection and
 * reports success from a status string. Parsing walks the class chain from the top down and sets
 * fields directly rather than through setters. It runs twice: once on the object itself and once
 * on its nested "data" object. Lists, nested BaseInfo objects, strings and other scalars each
 * follow their own lookup rules, with alias keys tried for lists and strings.
 */
package com.solririo.measure.datacenter;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfo extends AbstractEntity {
	@JSONField(key="message")
	String message;
	@JSONField(key="status")
	String status;
	private boolean isLoaded = false;	
	
	
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Only the status strings "200", "203" and "208" count as success; a null status or any other
	 * value, such as "500", is an error.
	 */
	public boolean isError(){
		return !("200".equals(status)  ||  "203".equals(status)
				|| "208".equals(status));
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		// Null or empty input is ignored and the previous value kept. This holds for setter calls,
		// such as those from fromBundle, but not for JSON parsing, which writes the field
		// directly.
		if(!TextUtils.isEmpty(message)){
			this.message = message;
		}		
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		if(!TextUtils.isEmpty(status)){
			this.status = status;
		}		
	}

	@Override
	public JSONObject toJSONObject() {
		// Responses produce no JSON output; callers get null.
		return null;
	}

	private void fromJSONObject(Class<?> currentClass,JSONObject jsonObject){		
		if(currentClass == null || jsonObject == null)return;
		// Recursing into the superclass first fills parent fields before the subclass's own. The
		// recursion ends at Object, whose superclass is null.
		Class<?> superClass  = currentClass.getSuperclass();
		if(superClass!= null){			
			fromJSONObject(superClass,jsonObject);
			Field[] myFields = currentClass.getDeclaredFields();
			for(Field field:myFields){
				try {
					JSONField anno = field.getAnnotation(JSONField.class);
					if (anno != null) {
						String key = anno.key();
						String aliakey = anno.aliakey();
						String aliakey2 = anno.aliakey2();
						Class<?> fieldClass = field.getType();
						if(ArrayList.class.equals(field.getType())){
							// List keys are tried in the order key, aliakey, aliakey2; the first
							// that holds a JSON array is used.
							JSONArray ja = jsonObject.optJSONArray(key);
							if(ja == null){//如果沒有優先別名再找帶有json數據的別名
								ja = jsonObject.optJSONArray(aliakey);
							}
							if(ja == null){
								ja = jsonObject.optJSONArray(aliakey2);
							}
							if(ja != null){								
								field.setAccessible(true);
								// A fresh list replaces any existing one whenever an array is
								// found, so the field holds only this array's items.
								ArrayList<?>list = (ArrayList<?>) fieldClass.newInstance();
								field.set(this, list);								
								String fullClassName = field
										.getGenericType().toString();
								// The element class is cut from the generic type text; for
								// example, "java.util.ArrayList<com.example.Item>" gives
								// "com.example.Item".
								String genericClassName = fullClassName.substring(
										fullClassName.indexOf('<') + 1,
										fullClassName.indexOf('>'));
								Class<?> genericClass = null;
								try{
									genericClass = Class.forName(genericClassName);
								}catch(Exception e){
									e.printStackTrace();
									// If that class can't be loaded, the field keeps the empty
									// list just set.
									continue;
								}
								
								if(BaseInfo.class.isAssignableFrom(genericClass)){
									field.setAccessible(true);
									ArrayList<BaseInfo> listBaseInfo = 
											(ArrayList<BaseInfo>)(field.get(this));
									for(int i=0;i<ja.length();i++){
										// Each element needs a public no-argument constructor. A
										// non-object array entry gives a null JSONObject, so an
										// item with no parsed fields is still added.
										BaseInfo item = (BaseInfo)genericClass.newInstance();
										JSONObject jsonObj = ja.optJSONObject(i);
										item.fromJSONObject(jsonObj);
										listBaseInfo.add(item);
									}
								}else{
									field.setAccessible(true);
									ArrayList<Object>collection =
											(ArrayList<Object>)(field.get(this));
									// Scalar elements use the JSONArray opt method for the element
									// type; for example, ArrayList<String> reads optString(i) for
									// each index.
									Method getterMethod = getCorespondingGetterOfJSONArray(genericClass);
									for(int i=0;i<ja.length();i++){
										collection.add(getterMethod.invoke(ja,i));
									}
								}
	
							}
						}else if(BaseInfo.class.isAssignableFrom(fieldClass)){
							// Nested objects are looked up only by the main key; aliases are not
							// tried.
							JSONObject jsonObj = jsonObject.optJSONObject(key);
							if(jsonObj != null){
								field.setAccessible(true);
								BaseInfo baseInfo =  (BaseInfo)field.get(this);
								try {
									// A new instance replaces the current value. If construction
									// fails, the existing instance, when non-null, is filled in
									// place instead.
									baseInfo = (BaseInfo)fieldClass.newInstance();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(baseInfo!= null){
									baseInfo.fromJSONObject(jsonObj);
									field.set(this, baseInfo);
								}								
							}
							
						}else{
							Method getterMethod  = getCorespondingGetterOfJSONObject(field.getType());
							if(getterMethod.getName().equals("optString")){
								// 设置了ignorekey时先将成员置为空串
								if(!"".equals(anno.ignorekey())){
									field.setAccessible(true);
									field.set(this,"");
								}
								// optString returns "" for a missing key, so an empty result moves
								// on to aliakey and then aliakey2; only a non-empty value is
								// stored.
								String value = (String)getterMethod.invoke(jsonObject,key);
								if(!TextUtils.isEmpty(value)){
									field.setAccessible(true);
									field.set(this,value);
												
								}else if(!"".equals(aliakey)){
									value = (String)getterMethod.invoke(jsonObject, aliakey);
									if(!TextUtils.isEmpty(value)){
										field.setAccessible(true);
										field.set(this,value);									
									}else if(!"".equals(aliakey2)){
										value = (String)getterMethod.invoke(jsonObject, aliakey2);
										if(!TextUtils.isEmpty(value)){
											field.setAccessible(true);
											field.set(this,value);		
										}
									}
								}
								
							}else if(jsonObject.has(key)){
								field.setAccessible(true);
								// Non-string fields are set only when the key is present, so a
								// missing key keeps the value read so far.
								field.set(this,getterMethod.invoke(jsonObject,key));
							}
						}						
					}
				} catch (Exception e) {
					// A failure on one field is logged, and the remaining fields are still read.
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void fromJSONObject(JSONObject jsonObject) {  
		// A null object leaves every field as it was.
		if(jsonObject!= null){
			fromJSONObject(getClass(),jsonObject);
			// The second pass reads the same fields from a nested "data" object when one is
			// present. Its values overwrite the top-level ones; keys absent there keep them.
			JSONObject itemJsonObj = jsonObject.optJSONObject("data");
			fromJSONObject(getClass(),itemJsonObj);
		} 
	}
}
