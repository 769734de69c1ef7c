/*
 * Gson-mapped holder for one intention's "decisionPriority" value, kept as a string;
 * FinalNluResultBean holds a list of these under "intentions".
 */
package com.huawei.deviceai.message;

import com.google.gson.annotations.SerializedName;

public class NluIntentionsBean {
    @SerializedName(value = "decisionPriority")
    private String mDecisionPriority;

    public String getDecisionPriority() {
        return mDecisionPriority;
    }

    public void setDecisionPriority(String decisionPriority) {
        this.mDecisionPriority = decisionPriority;
    }
}
