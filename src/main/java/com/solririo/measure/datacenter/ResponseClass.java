package com.solririo.measure.datacenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The response class of a data type constant, the twin of RequestClass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResponseClass {
	Class<? extends BaseInfo> Class() default BaseInfo.class;
}
