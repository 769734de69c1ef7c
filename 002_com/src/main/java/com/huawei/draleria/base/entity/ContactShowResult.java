/*
 * A contact-card result mapped by Gson. It holds a contact id and name, a device's name, type and
 * location, a phone number with its id, and the isShowPrilaViaDevice flag. It extends Payload, so
 * it can be passed wherever a Payload is expected.
 */
package com.huawei.draleria.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 用户联系人卡片返回值
 *
 */
public class ContactShowResult extends Payload {
    /**
     * Gson maps these fields by their SerializedName keys. A missing string key leaves its field
     * null, and a missing isShowPrilaViaDevice leaves it false.
     */
    @SerializedName("contactId")
    private String mContactId;
    @SerializedName("contactName")
    private String mContactName;
    @SerializedName("deviceName")
    private String mDeviceName;
    @SerializedName("location")
    private String mLocation;
    @SerializedName("deviceType")
    private String mDeviceType;
    @SerializedName("phoneNumberId")
    private String mPhoneNumberId;
    @SerializedName("phoneNumber")
    private String mPhoneNumber;
    @SerializedName("isShowPrilaViaDevice")
    private boolean mIsShowPrilaViaDevice;

    /**
     * Gson reads and writes the fields directly, so the names of these accessors do not affect the
     * JSON keys.
     */
    public String getContactId() {
        return mContactId;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public boolean getIsShowPrilaViaDevice() {
        return mIsShowPrilaViaDevice;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberId() {
        return mPhoneNumberId;
    }

    /**
     * The setters let a result be built in code and then serialized under the same keys it is
     * parsed from.
     */
    public void setContactId(String contactId) {
        this.mContactId = contactId;
    }

    public void setContactName(String contactName) {
        this.mContactName = contactName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setIsShowPrilaViaDevice(boolean isShowPrilaViaDevice) {
        this.mIsShowPrilaViaDevice = isShowPrilaViaDevice;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.mPhoneNumberId = phoneNumberId;
    }
}
