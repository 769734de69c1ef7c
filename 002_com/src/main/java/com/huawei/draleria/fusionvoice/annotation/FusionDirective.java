package com.huawei.draleria.fusionvoice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指令方法的注解
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FusionDirective {
    /**
     * 指令方法的DOMAIN
     *
     * @return DOMAIN
     */
    String domain() default "";

    /**
     * 统一语音能力能力支持的指令
     *
     * @return 意图
     */
    String intent() default "";
}
