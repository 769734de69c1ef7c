/*
 * Wrapper around a single DeepLink read from the deepLink key; the link is null when that key is
 * missing.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

public class Directive {
    @SerializedName("deepLink")
    private DeepLink mDeepLink;

    public DeepLink getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(DeepLink deepLink) {
        this.mDeepLink = deepLink;
    }
}
