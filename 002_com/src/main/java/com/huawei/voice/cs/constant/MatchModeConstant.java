/*
 * Defines three match modes as distinct powers of two, 1, 2 and 4, together with a MatchMode
 * marker annotation that exists only in source.
 */
package com.huawei.voice.cs.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用于定义匹配模式的注解，该注解会被RetentionPolicy.SOURCE去除
 *
 */
public class MatchModeConstant {

    /**
     * 精准匹配模式
     */
    public static final int EXACT_MATCH = 1;

    /**
     * 模糊匹配模式
     */
    public static final int FUZZY_MATCH = 2;

    /**
     * 智能匹配模式
     */
    public static final int SIMILAR_MATCH = 4;

    /**
     * With SOURCE retention the annotation is dropped at compile time and cannot be read at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MatchMode {
    }
}
