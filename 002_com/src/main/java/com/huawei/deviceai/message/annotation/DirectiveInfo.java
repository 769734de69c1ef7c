/*
 * Runtime-retained, inherited type annotation that tags a payload class with the directive name
 * and the name space the directive belongs to.
 */
package com.huawei.deviceai.message.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DirectiveInfo {
    /**
     * get name of a directive
     */
    String name();

    /**
     * get name space
     */
    String nameSpace();
}
