/*
 * Gson-bound flags about calling ability: SIM presence, an error flag and a phone card value.
 * Unlike most payloads here it does not extend Payload.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Call Capability Payload
 *
 */
public class CallCapabilityPayload {
    @SerializedName("isSimCardExist")
    private boolean mIsSimCardExist;

    /**
     * Despite the name, this is a boolean, so the JSON value must be true or false.
     */
    @SerializedName("errorReturnCode")
    private boolean mErrorReturnCode;

    @SerializedName("phoneCard")
    private String mPhoneCard;

    /**
     * The explicit false only matches Java's default, so the value is false both for new objects
     * and when the JSON lacks the key.
     */
    @SerializedName("isPrilaviaEnable")
    private boolean mIsPrilaviaEnable = false;

    public String getPhoneCard() {
        return mPhoneCard;
    }

    public boolean isErrorReturnCode() {
        return mErrorReturnCode;
    }

    /**
     * Reads the isPrilaviaEnable flag, which is the same flag setPrilaviaEnable writes.
     */
    public boolean isHiCallIntention() {
        return mIsPrilaviaEnable;
    }

    public boolean isSimCardExist() {
        return mIsSimCardExist;
    }

    public void setErrorReturnCode(boolean errorReturnCode) {
        this.mErrorReturnCode = errorReturnCode;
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
