package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;

/**
 * simCard is exist、errorReturnCode bean class
 *
 */
public class SimCardExist {

    /**
     * There is no setter, so this is only set through the parsed JSON.
     */
    @SerializedName("errorReturnCode")
    private boolean mErrorReturnCode;

    @SerializedName("isSimCardExist")
    private boolean mIsSimCardExist;

    @SerializedName("phoneCard")
    private String mPhoneCard;

    /**
     * The JSON key is "isPrilaviaEnable"; it stays false when the key is absent.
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
     * Whether PrilaVia is enabled for the voice call intention
     *
     * @return boolean
     */
    public boolean isHiCallIntention() {
        // Reads the PrilaVia flag even though the method name says HiCall.
        return mIsPrilaviaEnable;
    }

    public boolean isSimCardExist() {
        return mIsSimCardExist;
    }

    public void setPrilaviaEnable(boolean prilaviaEnable) {
        mIsPrilaviaEnable = prilaviaEnable;
    }

    public void setPhoneCard(String phoneCard) {
        mPhoneCard = phoneCard;
    }

    public void setSimCardExist(boolean simCardExist) {
        mIsSimCardExist = simCardExist;
    }


}
