/*
 * Gson-bound call request naming a device index, a contact and a call mode. Any key absent from
 * the JSON leaves its getter returning null.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * prilavia call param
 *
 *
 */
public class PrilaViaCall extends Payload {
    /**
     * The device index is kept as a String, so no numeric range is checked here.
     */
    @SerializedName("deviceIndex")
    private String mDeviceIndex;

    /**
     * The contact fields share their JSON keys with ContactShowResult and PrilaViaDevicePayload.
     */
    @SerializedName("contactName")
    private String mContactName;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    @SerializedName("contactId")
    private String mContactId;

    /**
     * Call mode arrives as free text; this class does not check it against a fixed set.
     */
    @SerializedName("callMode")
    private String mCallMode;

    /**
     * All getters return the stored field directly, so values stay exactly as Gson read them.
     */
    public String getCallMode() {
        return mCallMode;
    }

    public String getContactId() {
        return mContactId;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getDeviceIndex() {
        return mDeviceIndex;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public void setCallMode(String callMode) {
        this.mCallMode = callMode;
    }

    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public void setDeviceIndex(String deviceIndex) {
        this.mDeviceIndex = deviceIndex;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.mPhoneNumberId = phoneNumberId;
    }
}
