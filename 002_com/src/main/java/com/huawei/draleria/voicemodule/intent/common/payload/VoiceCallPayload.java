/*
 * Gson-mapped phone call request: contact id, phone number and its id, a phone card string, an
 * emergency flag and a subId. All fields are plain storage with no checks, and the strings are
 * null when their keys are absent.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

public class VoiceCallPayload extends Payload {
    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("isEmergency")
    private boolean mIsEmergency;

    /**
     * phoneCard is a string, not an index, and nothing here relates it to subId.
     */
    @SerializedName("phoneCard")
    private String mPhoneCard;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    /**
     * subId starts at -1 and, unlike the other fields, carries no SerializedName annotation; it
     * keeps -1 until setSubId or deserialization assigns another value.
     */
    private int subId = -1;

    public String getContactId() {
        return mContactId;
    }

    public String getPhoneCard() {
        return mPhoneCard;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public int getSubId() {
        return subId;
    }

    public boolean isEmergency() {
        return mIsEmergency;
    }

    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }

    public void setEmergency(boolean emergency) {
        this.mIsEmergency = emergency;
    }

    public void setPhoneCard(String phoneCard) {
        this.mPhoneCard = phoneCard;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.mPhoneNumberId = phoneNumberId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }
}
