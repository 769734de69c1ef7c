/*
 * Gson-bound payload pairing a contact with a device type. It holds the same contact keys as
 * PrilaViaCall but a deviceType instead of that class's deviceIndex and callMode.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * prilavia device param
 *
 *
 */
public class PrilaViaDevicePayload extends Payload {
    /**
     * These contact keys match those in PrilaViaCall and ContactShowResult.
     */
    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("contactName")
    private String mContactName;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    /**
     * Device type is plain text, and a missing key leaves it null.
     */
    @SerializedName("deviceType")
    private String mDeviceType;

    /**
     * All getters return the stored field directly, with no defaults filled in.
     */
    public String getContactId() {
        return mContactId;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.mPhoneNumberId = phoneNumberId;
    }
}
