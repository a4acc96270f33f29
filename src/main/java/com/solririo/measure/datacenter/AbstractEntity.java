/*
 * Provides reflection helpers that let entity subclasses copy their @JSONField-annotated fields
 * into and out of an Android Bundle, and find JSON getters by field type. toBundle and fromBundle
 * walk the fields declared on the runtime class. For each field they find its public getter or
 * setter by name convention and pick the Bundle put or get method from the field type. The Bundle
 * key is the field name, not the annotation key. The two JSON getter lookups serve subclasses that
 * parse JSON, which must also implement fromJSONObject and toJSONObject.
 */
package com.solririo.measure.datacenter;

import android.os.Bundle;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 提供实体类的JSON、Bundle序列化工具
 * </p>
 */
public abstract class AbstractEntity {
	
	/**
	 * 获取指定成员的getter方法
	 * @param field 成员
	 * @return getter方法
	 */
	protected Method  getGetterMethodForField(Field field) throws NoSuchMethodException{
		// Builds the JavaBean getter name: only primitive boolean uses the "is" prefix, and a
		// leading "is" in its name is dropped first. For example, boolean isLoaded gives isLoaded,
		// boolean enabled gives isEnabled, Boolean ok gives getOk, and String message gives
		// getMessage.
		String getterMethodName = field.getName();
		String getPrefix="get";
		if(field.getType().equals(boolean.class)){
			getPrefix="is";
			if(field.getName().startsWith("is")){
				getterMethodName =getterMethodName.substring(2);
			}
		}
		String firstChar = String.valueOf(getterMethodName.charAt(0));
		getterMethodName = getPrefix + firstChar.toUpperCase(Locale.ENGLISH)
				+ getterMethodName.substring(1);
		// getMethod finds public methods only, inherited ones included; a missing getter raises
		// NoSuchMethodException to the caller.
		return getClass().getMethod(getterMethodName);
	}
	
	/**
	 * 获取指定成员的setter方法
	 * @param field 成员
	 * @return setter方法
	 */
	protected Method  getSetterMethodForField(Field field) throws NoSuchMethodException{
		// Follows the getter's naming but always uses "set": boolean isLoaded gives setLoaded,
		// String status gives setStatus.
		String setterMethodName = field.getName();
		if(field.getType().equals(boolean.class) &&
				field.getName().startsWith("is")){
			setterMethodName =setterMethodName.substring(2);
		}
		String firstChar = String.valueOf(setterMethodName.charAt(0));
		setterMethodName = "set" + firstChar.toUpperCase(Locale.ENGLISH)
				+ setterMethodName.substring(1);
		// The parameter type must equal the field type exactly, so a setter taking a wrapper for a
		// primitive field is not found.
		return getClass().getMethod(setterMethodName,field.getType());
	}
	
	/**
	 * 转成bundle
	 */
	public Bundle toBundle(){
		Bundle bundle = new Bundle();
		// getDeclaredFields covers only the runtime class, so annotated fields inherited from a
		// superclass are not copied.
		Field[] myFields = getClass().getDeclaredFields();
		try {
			for (Field field : myFields) {
				JSONField anno = field.getAnnotation(JSONField.class);
				if (anno != null) {
					// The getter is looked up before the type check, so an annotated field without
					// a public getter throws even when its type has no Bundle mapping.
					Method getterMethod = getGetterMethodForField(field);					
					if(ArrayList.class.equals(field.getType())){
						// The cast is unchecked; the list is stored as Parcelable elements without
						// its items being inspected.
						ArrayList<? extends Parcelable> array =
							(ArrayList<? extends Parcelable> ) getterMethod.invoke(this);
						bundle.putParcelableArrayList(field.getName(), array);						
					}else{
						Method bundleMethodForField = null;
						// Wrapper and primitive types both map to the primitive put method, and
						// Method.invoke unboxes the getter result to match.
						if(Boolean.class.isAssignableFrom(field.getType())||
								boolean.class.isAssignableFrom(field.getType())){							
							bundleMethodForField =  Bundle.class.getMethod("putBoolean", String.class,boolean.class);
						}else if(Integer.class.isAssignableFrom(field.getType())||
								int.class.isAssignableFrom(field.getType())){
							bundleMethodForField =  Bundle.class.getMethod("putInt", String.class,int.class);
						}else if(Long.class.isAssignableFrom(field.getType())||
								long.class.isAssignableFrom(field.getType())){
							bundleMethodForField =  Bundle.class.getMethod("putLong", String.class,long.class);
						}else if(Float.class.isAssignableFrom(field.getType())||
								float.class.isAssignableFrom(field.getType())){
							bundleMethodForField =  Bundle.class.getMethod("putFloat", String.class,float.class);
						}else if(Double.class.isAssignableFrom(field.getType())||
								double.class.isAssignableFrom(field.getType())){
							bundleMethodForField =  Bundle.class.getMethod("putDouble", String.class,double.class);
						}else if(String.class.isAssignableFrom(field.getType())){
							bundleMethodForField =  Bundle.class.getMethod("putString", String.class,String.class);
						}else if(Parcelable.class.isAssignableFrom(field.getType())){
							bundleMethodForField =  Bundle.class.getMethod("putParcelable", String.class,Parcelable.class);
						}
						// Types with no mapping, such as char or a non-Parcelable object, are
						// skipped silently.
						if(bundleMethodForField != null){
							bundleMethodForField.invoke(bundle, field.getName(),getterMethod.invoke(this));
						}
					}
				}
			}			
		}catch (NoSuchMethodException e) {
			// Any of these exceptions ends the loop at the failing field, so the returned Bundle
			// holds only the fields copied before it.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * 从Bundle里边读取成员
	 */
	public void fromBundle(Bundle bundle){
		// A null bundle leaves the object unchanged.
		if(bundle != null){
			Field[] myFields = getClass().getDeclaredFields();
			
			try {
				for (Field field : myFields) {
					JSONField anno = field.getAnnotation(JSONField.class);
					if (anno != null) {
						Class<?> fieldType = field.getType();
						// The setter is resolved for every annotated field before its type is
						// examined, so a missing setter stops the rest of the read.
						Method setterMethod = getSetterMethodForField(field);
						Method bundleMethodForField = null;
						if(ArrayList.class.equals(fieldType)){			
							bundleMethodForField = Bundle.class.getMethod("getParcelableArrayList",String.class);
						}else{
							if(Boolean.class.isAssignableFrom(fieldType)||
									boolean.class.isAssignableFrom(fieldType)){							
								bundleMethodForField =  Bundle.class.getMethod("getBoolean", String.class);
							}else if(Integer.class.isAssignableFrom(fieldType)||
									int.class.isAssignableFrom(fieldType)){
								bundleMethodForField =  Bundle.class.getMethod("getInt", String.class);
							}else if(Long.class.isAssignableFrom(fieldType)||
									long.class.isAssignableFrom(fieldType)){
								bundleMethodForField =  Bundle.class.getMethod("getLong", String.class);
							}else if(Float.class.isAssignableFrom(fieldType)||
									float.class.isAssignableFrom(fieldType)){
								bundleMethodForField =  Bundle.class.getMethod("getFloat", String.class);
							}else if(Double.class.isAssignableFrom(fieldType)||
									double.class.isAssignableFrom(fieldType)){
								bundleMethodForField =  Bundle.class.getMethod("getDouble", String.class);
							}else if(String.class.isAssignableFrom(fieldType)){
								bundleMethodForField =  Bundle.class.getMethod("getString", String.class);
							}else if(Parcelable.class.isAssignableFrom(fieldType)){
								bundleMethodForField =  Bundle.class.getMethod("getParcelable", String.class);
							}
						}
						if(bundleMethodForField != null){
							// A key absent from the Bundle yields the Bundle default (0, false or
							// null), which is still passed to the setter.
							setterMethod.invoke(this,bundleMethodForField.invoke(bundle,field.getName()));
						}
					}
				}				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取JSONObject对应的getter
	 */
	protected Method getCorespondingGetterOfJSONObject(Class<?>fieldType) throws NoSuchMethodException{
        // 未匹配的类型使用 opt
        String methodName = "opt";
        // Wrapper and primitive types share one opt method; for example, Integer maps to
        // optInt(String), whose int result invoke returns boxed. float, Float and any other type
        // fall through to opt(String), which returns the raw value.
        if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
                methodName += "Int"; // optInt
        } else if (fieldType.equals(double.class) || fieldType.equals(Double.class)) {
                methodName += "Double"; // optDouble
        } else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {
                methodName += "Boolean"; // optBoolean
        } else if (fieldType.equals(String.class)) {
                methodName += "String"; // optString
        } else if (fieldType.equals(long.class) || fieldType.equals(Long.class)) {
                methodName += "Long"; // optLong
        }
        // The method takes a String key, so callers invoke it as getter.invoke(jsonObject, key).
        Method corespondingGetter = JSONObject.class.getDeclaredMethod(methodName, String.class);	
        return corespondingGetter;
	}
	
	/**
	 * 获取JSONArray对应的getter
	 */
	protected Method getCorespondingGetterOfJSONArray(Class<?>fieldType) throws NoSuchMethodException{
		// A null type is reported as NoSuchMethodException so callers handle it like any other
		// missing getter.
		if(fieldType==null){
			throw new NoSuchMethodException();
		}
        // 未匹配的类型使用 opt
        String methodName = "opt";
        if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
                methodName += "Int"; // optInt
        } else if (fieldType.equals(double.class) || fieldType.equals(Double.class)) {
                methodName += "Double"; // optDouble
        } else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {
                methodName += "Boolean"; // optBoolean
        } else if (fieldType.equals(String.class)) {
                methodName += "String"; // optString
        } else if (fieldType.equals(long.class) || fieldType.equals(Long.class)) {
                methodName += "Long"; // optLong
        }
        // Uses the same type mapping as the JSONObject variant, but each method takes an int index
        // and is invoked as getter.invoke(jsonArray, i).
        Method corespondingGetter = JSONArray.class.getDeclaredMethod(methodName, int.class);	
        return corespondingGetter;
	}
	
	/**
	 * 从JSON对象中读取数据
	 */
    public abstract  void fromJSONObject(JSONObject jsonObject);
    
    /**
	 * 写出JSON对象
	 */
    public abstract JSONObject toJSONObject();
}
