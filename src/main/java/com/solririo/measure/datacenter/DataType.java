/*
 * Registry of int data type codes: annotations on each public static final int field name its
 * request and response entity classes. The lookup methods scan this class's declared fields by
 * reflection and match either an entity's exact class name or a code. They return 0 or null when
 * nothing matches. Fields without these annotations, such as the event codes, are ignored by every
 * lookup.
 */
package com.solririo.measure.datacenter;

import com.solririo.measure.StartupInfo;
import com.solririo.measure.StartupRequest;

import java.lang.reflect.Field;

public class DataType {	
	 /**
     *数据改变事件
     */
    public static final int DataChanged = 503;
    /**
	* 点击事件
	*/
    public static final int ItemClick = 500;       
        
	/**
	 * 应用启动请求标识
	 */
	@RequestClass(Class = StartupRequest.class)
	@ResponseClass(Class = StartupInfo.class)
	public static final int Startup = 1; 
	
	/**
	 * 通过传入的请求实例获取数据类型
	 */
	public static int getDataType(BaseRequestEntity request){
		if(request != null){
			// The match is on the exact runtime class name, so a subclass of a registered request
			// does not match.
			String requestClassName = request.getClass().getName();
			Field[] myFields = DataType.class.getDeclaredFields();
			for(Field field:myFields){
				RequestClass anno =  field.getAnnotation(RequestClass.class);
				if(anno != null){
					String clsName = anno.Class().getName();
					if(requestClassName.equals(clsName)){
						try {
							return field.getInt(null);
						} catch (Exception e) {
							return 0;
						}
					}
				}
			}
		}
		// 0 marks an unregistered class; no constant declared here uses it.
		return 0;
	}
	
	/**
	 * 通过传入的响应实例获取数据类型
	 */
	public static int getDataType(BaseInfo response){
		if(response != null){
			String responseClassName = response.getClass().getName();
			Field[] myFields = DataType.class.getDeclaredFields();
			for(Field field:myFields){
				ResponseClass anno =  field.getAnnotation(ResponseClass.class);
				if(anno != null){
					String clsName = anno.Class().getName();
					if(responseClassName.equals(clsName)){
						try {
							return field.getInt(null);
						} catch (Exception e) {
							return 0;
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * 通过响应类型获取相应类的Class
	 */
	public static  Class<? extends BaseInfo> getResponseClass(int dataType){
		Field[] myFields = DataType.class.getDeclaredFields();
		for(Field field:myFields){
			ResponseClass anno =  field.getAnnotation(ResponseClass.class);
			if(anno != null){
				try {
					// Only annotated fields are compared: getResponseClass(1) returns
					// StartupInfo.class, while getResponseClass(503) returns null because
					// DataChanged has no ResponseClass.
					int fieldIntValue = field.getInt(null);
					if(dataType == fieldIntValue){
						return anno.Class();
					}
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
	
	/**
	 * 根据数据类型获取请求实体的Class
	 */
	public static  Class<? extends BaseRequestEntity> getRequestClass(int dataType){
		Field[] myFields = DataType.class.getDeclaredFields();
		for(Field field:myFields){
			RequestClass anno =  field.getAnnotation(RequestClass.class);
			if(anno != null){
				try {
					int fieldIntValue = field.getInt(null);
					if(dataType == fieldIntValue){
						return anno.Class();
					}
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
	
	
}
