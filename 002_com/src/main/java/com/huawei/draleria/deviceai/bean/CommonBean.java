/*
 * Adds an action string to the domain and intent type kept by the Bean base class; the overrides
 * read and write the inherited mDomain and mIntentType fields directly.
 */
package com.huawei.draleria.deviceai.bean;

import com.huawei.draleria.pluginsdk.Bean;

/**
 * 携带动作的通用Bean
 */
public class CommonBean extends Bean {
    /**
     * Starts as an empty string, but setAction can still store null.
     */
    private String mAction = "";

    public String getAction() {
        return mAction;
    }

    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public String getIntentType() {
        return mIntentType;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    @Override
    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    @Override
    public void setIntentType(String intentType) {
        this.mIntentType = intentType;
    }
}
