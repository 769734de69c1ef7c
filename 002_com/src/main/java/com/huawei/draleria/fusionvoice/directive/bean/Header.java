/*
 * Identifies a directive by domain and intent, the two parts of the "domain.intent" key used to
 * pick a handler method. Equality compares both strings with TextUtils.equals, so two null domains
 * or two null intents count as equal.
 */
package com.huawei.draleria.fusionvoice.directive.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Header {
    @SerializedName("domain")
    private String mDomain;

    @SerializedName("intent")
    private String mIntent;

    public Header() {}

    /**
     * Argument order is intent first, then domain, the reverse of the key order.
     */
    public Header(String intent, String domain) {
        this.mIntent = intent;
        this.mDomain = domain;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getIntent() {
        return mIntent;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof Header) {
            return TextUtils.equals(mDomain, ((Header) obj).getDomain())
                    && TextUtils.equals(mIntent, ((Header) obj).getIntent());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal headers concatenate to the same string, which keeps this consistent with equals; a
        // null field contributes the text "null".
        return (mDomain + mIntent).hashCode();
    }

    public void setDomain(String domain) {
        this.mDomain = domain;
    }

    public void setIntent(String intent) {
        this.mIntent = intent;
    }
}
