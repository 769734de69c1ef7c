/*
 * A response item that bundles an action string, a total count and a list of app entries. Each
 * field has the same JSON key for Gson, through field annotations, and for fastjson, through
 * accessor annotations.
 */
package com.huawei.draleria.mdmp.integration.databean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 应用列表响应项
 *
 */
public class ResItemInfo {
    private static final String TAG = ":ResponseBean: ";

    @SerializedName("Action")
    private String mReqAction;

    /**
     * Set on its own, not derived from mApps, so it can differ from the list size.
     */
    @SerializedName("TotalNum")
    private int mNum;

    @SerializedName("App")
    private List<AppInfoBeanEntity> mApps;

    /**
     * Stores the given list reference directly, so later changes to that list show through
     * getAllApps.
     */
    public ResItemInfo(String action, int num, List<AppInfoBeanEntity> reqApps) {
        this.mReqAction = action;
        this.mNum = num;
        this.mApps = reqApps;
    }

    @JSONField(name = "Action")
    public String getReqAction() {
        return this.mReqAction;
    }

    @JSONField(name = "Action")
    public void setReqAction(String reqAction) {
        // TextUtils.isEmpty is true for both null and "", so either input is ignored and the
        // previous action is kept.
        if (!TextUtils.isEmpty(reqAction)) {
            this.mReqAction = reqAction;
        }
    }

    @JSONField(name = "TotalNum")
    public int getNum() {
        return this.mNum;
    }

    @JSONField(name = "TotalNum")
    public void setNum(int num) {
        this.mNum = num;
    }

    @JSONField(name = "App")
    public List<AppInfoBeanEntity> getAllApps() {
        return this.mApps;
    }

    @JSONField(name = "App")
    public void setAllApps(List<AppInfoBeanEntity> appList) {
        // Unlike setReqAction, this accepts null and replaces the list as given.
        this.mApps = appList;
    }
}
