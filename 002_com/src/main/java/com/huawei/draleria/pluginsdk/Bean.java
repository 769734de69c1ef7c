/*
 * Plain holder for a domain string and an intent type string, as passed to
 * IEngineCallback.dispatchIntent. The fields are protected, so subclasses can set them directly.
 */
package com.huawei.draleria.pluginsdk;

public class Bean {
    protected String mDomain;
    protected String mIntentType;

    public String getDomain() {
        return mDomain;
    }

    public String getIntentType() {
        return mIntentType;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public void setIntentType(String intentType) {
        mIntentType = intentType;
    }

    @Override
    public String toString() {
        return "Bean{domain='" + mDomain + "', intentType='" + mIntentType + "'}";
    }
}
