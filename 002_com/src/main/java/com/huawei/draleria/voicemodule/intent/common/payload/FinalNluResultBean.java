/*
 * Top level of the final NLU result: a list of intention entries under the intentions key, null
 * when that key is missing.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FinalNluResultBean {
    @SerializedName("intentions")
    private List<NluIntentionsBean> mIntentions;

    public List<NluIntentionsBean> getIntentions() {
        return mIntentions;
    }

    public void setIntentions(List<NluIntentionsBean> intentions) {
        this.mIntentions = intentions;
    }
}
