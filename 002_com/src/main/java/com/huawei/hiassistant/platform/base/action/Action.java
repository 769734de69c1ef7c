package com.huawei.hiassistant.platform.base.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an action group as the handler of the directive "nameSpace.name".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    /**
     * The name of the directive.
     *
     * @return name
     */
    String name();

    /**
     * The namespace of the directive.
     *
     * @return namespace
     */
    String nameSpace();

    /**
     * What the action operates on.
     *
     * @return operate type
     */
    OperateType operateType() default OperateType.NONE;
}
