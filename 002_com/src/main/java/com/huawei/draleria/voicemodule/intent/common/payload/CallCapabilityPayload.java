/*
 * Holds call-capability values that Gson reads from the keys phoneCard, isPrilaviaEnable,
 * isSimCardExist and errorReturnCode. Unlike AppLaunchPayload and WakeupPayload, it does not
 * extend Payload, and it only stores and returns values.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;

/**
 * 通话能力 payload
 */
public class CallCapabilityPayload {
    /**
     * 卡槽位
     */
    @SerializedName("phoneCard")
    private String mPhoneCard;

    /**
     * MeeTime可用性
     */
    @SerializedName("isPrilaviaEnable")
    private boolean mIsPrilaviaEnable = false;

    /**
     * 是否有sim卡
     */
    @SerializedName("isSimCardExist")
    private boolean mIsSimCardExist;

    /**
     * error return code
     */
    @SerializedName("errorReturnCode")
    private boolean mIsErrorReturnCode;

    /**
     * phoneCard is the raw JSON string, and no slot format is checked here.
     */
    public String getPhoneCard() {
        return this.mPhoneCard;
    }

    public boolean isErrorReturnCode() {
        return this.mIsErrorReturnCode;
    }

    /**
     * Despite its name, this returns the isPrilaviaEnable flag, which defaults to false.
     */
    public boolean isHiCallIntention() {
        // If the JSON lacks isPrilaviaEnable, this stays false, because the implicit no-arg
        // constructor runs the field initializer before Gson fills the fields.
        return this.mIsPrilaviaEnable;
    }

    public boolean isSimCardExist() {
        return this.mIsSimCardExist;
    }

    public void setErrorReturnCode(boolean isErrorReturnCode) {
        this.mIsErrorReturnCode = isErrorReturnCode;
    }

    public void setPrilaviaEnable(boolean isPrilaviaEnable) {
        this.mIsPrilaviaEnable = isPrilaviaEnable;
    }

    public void setPhoneCard(String phoneCard) {
        this.mPhoneCard = phoneCard;
    }

    public void setSimCardExist(boolean simCardExist) {
        this.mIsSimCardExist = simCardExist;
    }
}
