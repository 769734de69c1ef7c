/*
 * Gson-mapped recommendation state for a device: the reject count, the last remind time and
 * whether to recommend it. The @SerializedName keys fix the JSON field names, so renaming the Java
 * fields does not break stored or exchanged data.
 */
package com.huawei.draleria.mobile.bluetooth.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 蓝牙推荐信息实体
 *
 */
public class BluetoothRecommendInfo {
    /**
     * 拒绝次数
     */
    @SerializedName("rejectTimes")
    private int mRejectTimes;

    /**
     * 最后一次提醒时间
     */
    @SerializedName("lastRemindTime")
    private long mLastRemindTime;

    /**
     * 是否推荐
     */
    @SerializedName("isRecommend")
    private boolean isRecommend;

    public long getLastRemindTime() {
        return mLastRemindTime;
    }

    public int getRejectTimes() {
        return mRejectTimes;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setLastRemindTime(long lastRemindTime) {
        mLastRemindTime = lastRemindTime;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    public void setRejectTimes(int rejectTimes) {
        mRejectTimes = rejectTimes;
    }
}
