/*
 * Gson-bound contact record carrying ids, a display name, numbers, pinyin, a card id and match
 * flags. Several accessors use names that differ from their fields, so the JSON key in each
 * annotation is what decides the mapping.
 */
package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.List;

/**
 * Contact Bean
 *
 *
 */
public class ContactBean extends Payload {
    /**
     * Record id, kept apart from contactId and phoneNumberId below.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;

    // 联系人 ID
    @SerializedName("contactId")
    private String mContactId;

    // 联系人名称
    @SerializedName("contactName")
    private String mContactName;

    /**
     * Separate from number below; each has its own getter and setter, so setting one leaves the
     * other unchanged.
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("time")
    private String mTime;

    // 联系人手机号码
    @SerializedName("number")
    private String mNumber;

    /**
     * Stored as given; nothing here derives it from the name.
     */
    @SerializedName("pinyin")
    private String mPinyin;

    // 手机卡 id
    @SerializedName("subId")
    private int mSubId;

    // 所有号码
    @SerializedName("allNumber")
    private List<String> mAllNumber;

    /**
     * Both flags stay false when their keys are absent from the JSON.
     */
    @SerializedName("isEmergency")
    private boolean mIsEmergency;

    @SerializedName("isFuzzyMatch")
    private boolean mIsFuzzyMatch;

    public List<String> getAllNumber() {
        return mAllNumber;
    }

    public String getContactId() {
        return mContactId;
    }

    public String getId() {
        return mId;
    }

    /**
     * Reads mContactName, the same field that setName and setContactName both write.
     */
    public String getName() {
        return mContactName;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * Returns the value bound to the JSON key subId; it is 0 when the key is missing.
     */
    public int getOneStepSubId() {
        return mSubId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public String getTime() {
        return mTime;
    }

    public boolean isEmergency() {
        return mIsEmergency;
    }

    public boolean isFuzzyMatch() {
        return mIsFuzzyMatch;
    }

    public void setAllNumber(List<String> allNumber) {
        this.mAllNumber = allNumber;
    }

    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public void setEmergency(boolean emergency) {
        this.mIsEmergency = emergency;
    }

    public void setFuzzyMatch(boolean fuzzyMatch) {
        this.mIsFuzzyMatch = fuzzyMatch;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Same effect as setContactName: both write mContactName, so whichever runs last wins.
     */
    public void setName(String name) {
        this.mContactName = name;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public void setOneStepSubId(int subId) {
        this.mSubId = subId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.mPhoneNumberId = phoneNumberId;
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    public void setTime(String time) {
        this.mTime = time;
    }
}
