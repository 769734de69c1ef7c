/*
 * Gson model for two pop limits, "OnePeriodTimes" and "OneDaysTimes", with toJson to write them
 * back out.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.GsonWrapperUtils;

import java.util.Optional;

public class NssPopTimesBean {
    /**
     * Both counts start at 1. The class has an implicit no-arg constructor, so Gson keeps that 1
     * when a key is absent, but an explicit 0 in the JSON overwrites it.
     */
    @SerializedName("OnePeriodTimes")
    private int mOnePeriodTimes = 1;
    @SerializedName("OneDaysTimes")
    private int mOneDaysTimes = 1;

    public String toJson() {
        Optional<String> optional = GsonWrapperUtils.toJsonString(this);
        if (!optional.isPresent()) {
            return "";
        }
        return optional.get();
    }

    public int getOneDaysTimes() {
        return mOneDaysTimes;
    }

    public int getOnePeriodTimes() {
        return mOnePeriodTimes;
    }

    public void setOneDaysTimes(int oneDaysTimes) {
        this.mOneDaysTimes = oneDaysTimes;
    }

    public void setOnePeriodTimes(int onePeriodTimes) {
        this.mOnePeriodTimes = onePeriodTimes;
    }
}
