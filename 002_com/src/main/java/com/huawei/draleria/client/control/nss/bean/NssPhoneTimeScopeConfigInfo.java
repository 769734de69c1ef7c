/*
 * Gson model for a time-scope config: an "IsAllDay" flag plus a "list" of ranges, each with
 * "Start" and "End" integer lists. The flag is a primitive, so a missing key reads as false, while
 * missing lists stay null.
 */
package com.huawei.draleria.client.control.nss.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NssPhoneTimeScopeConfigInfo {
    @SerializedName("IsAllDay")
    private boolean mIsAllDayPop;
    @SerializedName("list")
    private List<NssTimeScopeBean> mConfigList;

    public List<NssTimeScopeBean> getConfigList() {
        return mConfigList;
    }

    public boolean isAllDayPop() {
        return mIsAllDayPop;
    }

    public void setConfigList(List<NssTimeScopeBean> configList) {
        this.mConfigList = configList;
    }

    public void setIsAllDayPop(boolean isAllDayPop) {
        this.mIsAllDayPop = isAllDayPop;
    }

    /**
     * Start and End are separate lists of Integer. Their elements are null where the JSON holds
     * null entries, so unboxing them needs a check.
     */
    public static class NssTimeScopeBean {
        // 截止时间
        @SerializedName("End")
        private List<Integer> mEndScope;
        // 开始时间
        @SerializedName("Start")
        private List<Integer> mStartScope;

        public List<Integer> getEnd() {
            return mEndScope;
        }

        public List<Integer> getStart() {
            return mStartScope;
        }

        public void setEnd(List<Integer> scope) {
            this.mEndScope = scope;
        }

        public void setStart(List<Integer> scope) {
            this.mStartScope = scope;
        }
    }
}
