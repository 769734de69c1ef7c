/*
 * Method annotation kept at run time, so a directive name and a business namespace can be read by
 * reflection. Both default to empty strings.
 */
package com.huawei.hicar.carvoice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface Directive {

    /**
     * 指令的名称
     *
     * @return
     */
    String name() default "";

    /**
     * 指令的业务领域
     *
     * @return
     */
    String nameSpace() default "";
}
