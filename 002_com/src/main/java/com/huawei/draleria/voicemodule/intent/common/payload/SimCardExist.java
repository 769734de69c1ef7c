/*
 * Gson bean reporting SIM state from a JSON reply: whether a SIM exists, which phone card applies,
 * an error flag and an isPrilaviaEnable flag. Each getter reads a single field; the booleans are
 * false and phoneCard is null when their keys are absent.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Plain Gson bean. isHiCallIntention reports the isPrilaviaEnable value, and errorReturnCode has no
 * setter, so only deserialization sets it.
 */
public class SimCardExist {
    @SerializedName("errorReturnCode")
    private boolean mIsErrorReturnCode;

    @SerializedName("isSimCardExist")
    private boolean mIsSimCardExist;

    /**
     * The explicit false initializer matches the default, so outside of JSON input,
     * setPrilaviaEnable is the only shown way to turn this flag on.
     */
    @SerializedName("isPrilaviaEnable")
    private boolean mIsPrilaviaEnable = false;

    @SerializedName("phoneCard")
    private String mPhoneCard;

    public String getPhoneCard() {
        return mPhoneCard;
    }

    public boolean isErrorReturnCode() {
        return mIsErrorReturnCode;
    }

    public boolean isHiCallIntention() {
        return mIsPrilaviaEnable;
    }

    public boolean isSimCardExist() {
        return mIsSimCardExist;
    }

    public void setPrilaviaEnable(boolean prilaviaEnable) {
        this.mIsPrilaviaEnable = prilaviaEnable;
    }

    public void setPhoneCard(String phoneCard) {
        this.mPhoneCard = phoneCard;
    }

    public void setSimCardExist(boolean simCardExist) {
        this.mIsSimCardExist = simCardExist;
    }
}
