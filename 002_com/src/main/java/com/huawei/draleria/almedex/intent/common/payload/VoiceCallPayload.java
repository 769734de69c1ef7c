/*
 * Describes a voice call request read by Gson: an emergency flag, a contact id, a phone number,
 * the number's id and a phone card string, plus a subscription id. The phone card is read from the
 * JSON key "phoneCard" but is exposed only through getSimType and setSimType.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * Make a call to the payload class
 *
 */
public class VoiceCallPayload extends Payload {

    @SerializedName("isEmergency")
    private boolean mIsEmergency;

    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    @SerializedName("phoneCard")
    private String mPhoneCard;

    /**
     * This field has no SerializedName annotation and starts at -1. Gson calls the no-argument
     * constructor, so the value stays -1 when the JSON gives none for it.
     */
    private int subId = -1;

    public VoiceCallPayload() {
    }

    public String getContactId() {
        return mContactId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public boolean isEmergency() {
        return mIsEmergency;
    }

    public String getSimType() {
        return mPhoneCard;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    public void setEmergency(boolean emergency) {
        mIsEmergency = emergency;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        mPhoneNumberId = phoneNumberId;
    }

    public void setSimType(String simtype) {
        mPhoneCard = simtype;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }
}
