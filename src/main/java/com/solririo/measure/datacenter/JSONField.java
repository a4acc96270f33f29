package com.solririo.measure.datacenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * JSON字段与实体类成员对应注解 机制：JSON字段可被服务端修改，客户端通过填加注入来兼容服务端变更
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
	/**
	 * 成员对应的字段
	 */
	String key() default "";
	
	/**
	 * 对应 key的别名，key取不到值时使用
	 */
	String aliakey() default "";
	
	/*
	 * 对应别名的另一个别名
	 */
	String aliakey2() default "";
	
	/**
	 * 非空时，字符串成员在读取前先置为空串
	 */
	String ignorekey() default "";
	

}

/**
 *  使用方法示例：
 *    @JSONField(key="message",aliakey = "alia-message",aliakey2="alia2-message")
 *   String message;
 *    @JSONField(key="status")
 *   String status;
 */
