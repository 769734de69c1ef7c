package com.huawei.draleria.voicemodule.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AI Directive的标注注解
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Directive {
    /**
     * AI Directive的NameSpace
     *
     * @return 名字
     */
    String nameSpace() default "";

    /**
     * AI Directive的Name
     *
     * @return 名字
     */
    String name() default "";
}
