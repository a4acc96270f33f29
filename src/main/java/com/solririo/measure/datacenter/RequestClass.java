package com.solririo.measure.datacenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 请求类与类型标识符匹配注解 描述：Annotation为自定义注解,用来描述相应的标识符所对应的请求类的Class
 * 使用方法：注解加在字段上面即可，注意要加修饰符 public static final int
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RequestClass {
	/**
	 * The default is abstract and so is never an instance's runtime class. A field left at the
	 * default therefore never matches a request in getDataType.
	 */
	Class<? extends BaseRequestEntity> Class() default BaseRequestEntity.class;
}

/**
 * 使用方法示例：
 * 
 * @RequestClass(Class = AuthRequest.class)
 * @ResponseClass(Class = StartupInfo.class) 
 * public  static final int Startup = 1;
 * 
 */
