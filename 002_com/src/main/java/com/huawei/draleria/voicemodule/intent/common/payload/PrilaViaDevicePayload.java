/*
 * Gson-mapped payload naming a contact and a phone number together with a device type. All five
 * fields are strings, stored and returned unchanged, and each is null when its JSON key is
 * missing.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class PrilaViaDevicePayload extends Payload {
    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("contactName")
    private String mContactName;

    @SerializedName("deviceType")
    private String mDeviceType;

    /**
     * The phone number, its id, the contact id and the contact name are independent strings;
     * nothing here checks that the number belongs to the contact or fits the device type.
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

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
