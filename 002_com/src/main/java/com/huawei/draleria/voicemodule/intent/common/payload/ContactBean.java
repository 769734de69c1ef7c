/*
 * Contact entry used in DisplayContactSearchResult's contact list. It holds a name, identifiers,
 * phone numbers, pinyin, a time, a device string, and flags for emergency and fuzzy match. Gson
 * reads each field from its @SerializedName key, but some accessors do not follow those key names,
 * so check the field behind an accessor before relying on it.
 */
package com.huawei.draleria.voicemodule.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

public class ContactBean extends Payload {
    /**
     * All numbers of the contact, while phoneNumber and number each hold a single string; each of
     * these may be null when its key is missing.
     */
    @SerializedName("allNumber")
    private List<String> mAllNumber;

    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("contactName")
    private String mContactName;

    @SerializedName("id")
    private String mId;

    /**
     * Primitive flags are false when their keys are missing, and subId is 0 in the same case.
     */
    @SerializedName("isEmergency")
    private boolean mIsEmergency;

    @SerializedName("isFuzzyMatch")
    private boolean mIsFuzzyMatch;

    @SerializedName("prilaviaDevice")
    private String mPrilaviaDevice;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    @SerializedName("pinyin")
    private String mPinyin;

    @SerializedName("time")
    private String mTime;

    @SerializedName("number")
    private String mNumber;

    /**
     * Holds the subId key, but it is exposed only through the OneStepSubId accessors below.
     */
    @SerializedName("subId")
    private int mSubId;

    public void setFuzzyMatch(boolean fuzzyMatch) {
        this.mIsFuzzyMatch = fuzzyMatch;
    }

    public boolean isFuzzyMatch() {
        return mIsFuzzyMatch;
    }

    public void setAllNumber(List<String> allNumber) {
        this.mAllNumber = allNumber;
    }

    public List<String> getAllNumber() {
        return mAllNumber;
    }

    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }

    public String getContactId() {
        return mContactId;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public String getContactName() {
        return mContactName;
    }

    /**
     * Alias of setContactName: both write mContactName, so whichever call runs last wins.
     */
    public void setName(String name) {
        this.mContactName = name;
    }

    /**
     * Alias of getContactName; both return the same field.
     */
    public String getName() {
        return mContactName;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setEmergency(boolean emergency) {
        this.mIsEmergency = emergency;
    }

    public boolean isEmergency() {
        return mIsEmergency;
    }

    public void setPrilaviaDevice(String prilaviaDevice) {
        this.mPrilaviaDevice = prilaviaDevice;
    }

    public String getPrilaviaDevice() {
        return mPrilaviaDevice;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.mPhoneNumberId = phoneNumberId;
    }

    public String getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getTime() {
        return mTime;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * The name says OneStepSubId, but this writes the field read from the subId JSON key.
     */
    public void setOneStepSubId(int subId) {
        this.mSubId = subId;
    }

    public int getOneStepSubId() {
        return mSubId;
    }
}
