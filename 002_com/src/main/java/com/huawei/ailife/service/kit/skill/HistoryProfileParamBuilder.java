/*
 * Collects history query parameters through chained setters, then copies them into an Android
 * Bundle under fixed keys. Each setter stores one field and returns the same builder. Setters can
 * be called in any order and repeated, and the last value wins.
 */
package com.huawei.ailife.service.kit.skill;

import android.os.Bundle;

public class HistoryProfileParamBuilder {
    public String mStartTime;
    public String mEndTime;
    public String mDataName;
    public int mPageSize;
    public int mPageNo;
    public String mDevice;

    public HistoryProfileParamBuilder startTime(String time) {
        mStartTime = time;
        return this;
    }

    public HistoryProfileParamBuilder endTime(String time) {
        mEndTime = time;
        return this;
    }

    public HistoryProfileParamBuilder dataName(String name) {
        mDataName = name;
        return this;
    }

    public HistoryProfileParamBuilder pageNo(int number) {
        mPageNo = number;
        return this;
    }

    public HistoryProfileParamBuilder pageSize(int number) {
        mPageSize = number;
        return this;
    }

    public HistoryProfileParamBuilder device(String deviceId) {
        mDevice = deviceId;
        return this;
    }

    /**
     * 构建数据
     *
     * @return bundle with the query parameters
     */
    public Bundle build() {
        // Every key is written whether or not its setter ran. Unset strings go in as null and
        // unset page numbers as 0.
        Bundle bundle = new Bundle();
        bundle.putString("startTime", mStartTime);
        bundle.putString("endTime", mEndTime);
        bundle.putString("dataName", mDataName);
        bundle.putInt("pageNo", mPageNo);
        bundle.putInt("pageSize", mPageSize);
        bundle.putString("device", mDevice);
        return bundle;
    }
}
