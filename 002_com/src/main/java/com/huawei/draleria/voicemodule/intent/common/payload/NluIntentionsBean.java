/*
 * Gson bean holding the decisionPriority value from an NLU result; it is stored as text and never
 * parsed here.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

public class NluIntentionsBean {
    @SerializedName("decisionPriority")
    private String mDecisionPriority;

    public String getDecisionPriority() {
        return mDecisionPriority;
    }

    public void setDecisionPriority(String decisionPriority) {
        this.mDecisionPriority = decisionPriority;
    }
}
