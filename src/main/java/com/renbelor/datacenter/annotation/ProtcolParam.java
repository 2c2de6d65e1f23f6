/*
 * Names the request field for a method parameter. Runtime retention lets reflection read it for
 * each argument.
 */
package com.renbelor.datacenter.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口参数名，DataCenterProxy 运行时读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ProtcolParam {
	String value();
}
