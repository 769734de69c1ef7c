package com.huawei.draleria.deviceai.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注提供信息的方法，运行时可通过反射读取。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IDraleriaInfoProvider {
    /**
     * 标识此方法的名称
     * @return 标识此方法的名称
     */
    String name() default "";
}
