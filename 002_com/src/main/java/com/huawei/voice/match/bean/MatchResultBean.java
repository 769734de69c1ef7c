/*
 * Immutable result of a match-and-execute step, serialized by Gson under the names given in
 * @SerializedName. Values are collected on the nested Builder with chained setters, and build()
 * copies them into the final fields. Later setter calls on the same builder therefore do not alter
 * beans already built, although the Rect reference is shared rather than copied.
 */
package com.huawei.voice.match.bean;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;

/**
 * 匹配执行结果结构
 */
public class MatchResultBean {
    @SerializedName("resultType")
    private final int resultType;

    @SerializedName("orderType")
    private final int orderType;

    @SerializedName("successText")
    private final String successText;

    @SerializedName("successRect")
    private final Rect successRect;

    @SerializedName("errorText")
    private final String errorText;

    @SerializedName("viewId")
    private final String viewId;

    /**
     * Copies every builder field once. A field whose setter was never called keeps its Java
     * default: resultType and orderType become 0, and the strings and Rect become null. A
     * resultType of 0 is the same value as MatchTypeConstant.TYPE_SUCCESS.
     */
    private MatchResultBean(Builder builder) {
        this.resultType = builder.resultType;
        this.orderType = builder.orderType;
        this.successText = builder.successText;
        this.successRect = builder.successRect;
        this.errorText = builder.errorText;
        this.viewId = builder.viewId;
    }

    public String getErrorText() {
        return errorText;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getResultType() {
        return resultType;
    }

    public Rect getSuccessRect() {
        return successRect;
    }

    public String getSuccessText() {
        return successText;
    }

    public String getViewId() {
        return viewId;
    }

    /**
     * Each setter returns this so calls can be chained, as in new
     * Builder().setResultType(t).setOrderType(o).build(). The builder can be reused: each build()
     * call takes a snapshot of its current values.
     */
    public static class Builder {
        private int resultType;
        private int orderType;
        private String successText;
        private Rect successRect;
        private String errorText;
        private String viewId;

        public MatchResultBean build() {
            return new MatchResultBean(this);
        }

        public Builder setErrorText(String errorText) {
            this.errorText = errorText;
            return this;
        }

        public Builder setOrderType(int orderType) {
            this.orderType = orderType;
            return this;
        }

        public Builder setResultType(int resultType) {
            this.resultType = resultType;
            return this;
        }

        public Builder setSuccessRect(Rect successRect) {
            this.successRect = successRect;
            return this;
        }

        public Builder setSuccessText(String successText) {
            this.successText = successText;
            return this;
        }

        public Builder setViewId(String viewId) {
            this.viewId = viewId;
            return this;
        }
    }
}
