/*
 * Carries what a call needs: a call mode, the contact's name and id, the phone number and its id,
 * and a device index. Each is a plain string copied from its JSON key, with no parsing or checking
 * here. All six accessor pairs only read and write their own field, so a mismatch between contact
 * and number is never detected by this class.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * PrilaVia call payload. It uses the same contactName, phoneNumber, contactId and phoneNumberId
 * keys as ContactBean but does not extend it. A missing key leaves its field null.
 */
public class PrilaViaCall extends Payload {
    /**
     * Kept as the raw string from the callMode key; this class assigns no meaning to its values.
     */
    @SerializedName("callMode")
    private String mCallMode;

    @SerializedName("contactName")
    private String mContactName;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    /**
     * Kept as a string even though it names an index; whoever reads it has to parse it before
     * using it as a number.
     */
    @SerializedName("deviceIndex")
    private String mDeviceIndex;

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
