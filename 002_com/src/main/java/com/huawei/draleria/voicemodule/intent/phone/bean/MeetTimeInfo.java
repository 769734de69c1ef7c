package com.huawei.draleria.voicemodule.intent.phone.bean;

import com.google.gson.annotations.SerializedName;

public class MeetTimeInfo {
    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    /**
     * prilaviaDevice is kept as a raw string and is not parsed here.
     */
    @SerializedName("prilaviaDevice")
    private String mPrilaviaDevice;

    /**
     * This is false when the key is missing from the JSON.
     */
    @SerializedName("isSupportPrilaVia")
    private boolean mIsSupportPrilaVia;

    /** getContactId */
    public String getContactId() {
        return this.mContactId;
    }

    /** getPhoneNumberId */
    public String getPhoneNumberId() {
        return this.mPhoneNumberId;
    }

    /** getPrilaviaDevice */
    public String getPrilaviaDevice() {
        return this.mPrilaviaDevice;
    }

    /** isSupportPrilaVia */
    public boolean isSupportPrilaVia() {
        return this.mIsSupportPrilaVia;
    }

    /**
     * setContactId
     *
     * @param cid cid
     */
    public void setContactId(String cid) {
        this.mContactId = cid;
    }

    /**
     * setPhoneNumberId
     *
     * @param pnc pnc
     */
    public void setPhoneNumberId(String pnc) {
        this.mPhoneNumberId = pnc;
    }

    /**
     * setPrilaviaDevice
     *
     * @param md md
     */
    public void setPrilaviaDevice(String md) {
        this.mPrilaviaDevice = md;
    }

    /**
     * setIsSupportPrilaVia
     *
     * @param sTime sTime
     */
    public void setIsSupportPrilaVia(boolean sTime) {
        this.mIsSupportPrilaVia = sTime;
    }
}
