/*
 * Carries an intercept intent: a word together with either a type or a target and city-name key.
 */
package com.huawei.perception.knowledgegraph.reasoning.modules.domain.deduce;

import com.huawei.perception.reasoning.TypedBase;

/**
 * 拦截意图
 */
public class InterceptData extends TypedBase {

    private String cityNameKey;
    private String word;
    private String target;

    /**
     * Sets the type field that comes from TypedBase; target and cityNameKey stay null.
     */
    public InterceptData(int type, String word) {
        this.type = type;
        this.word = word;
    }

    /**
     * Leaves type untouched and sets only word, target and cityNameKey.
     */
    public InterceptData(String word, String target, String cityNameKey) {
        this.word = word;
        this.target = target;
        this.cityNameKey = cityNameKey;
    }

    public String getCityNameKey() {
        return cityNameKey;
    }

    public String getTarget() {
        return target;
    }

    public String getWord() {
        return word;
    }
}
