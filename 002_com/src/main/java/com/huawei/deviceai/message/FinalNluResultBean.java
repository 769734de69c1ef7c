/*
 * Gson-mapped holder for the "intentions" array of a final NLU result, each element read as an
 * NluIntentionsBean; the list is null until set or parsed.
 */
package com.huawei.deviceai.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FinalNluResultBean {
    @SerializedName(value = "intentions")
    private List<NluIntentionsBean> mIntentions;

    public List<NluIntentionsBean> getIntentions() {
        return mIntentions;
    }

    public void setIntentions(List<NluIntentionsBean> intentions) {
        mIntentions = intentions;
    }
}
