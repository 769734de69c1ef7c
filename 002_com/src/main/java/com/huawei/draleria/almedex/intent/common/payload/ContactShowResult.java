package com.huawei.draleria.almedex.intent.common.payload;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * contact show result
 *
 *
 */
public class ContactShowResult extends Payload {
    /**
     * The device name and type are plain strings with no fixed set of values here.
     */
    @SerializedName("deviceName")
    private String mDeviceName;

    @SerializedName("deviceType")
    private String mDeviceType;

    /**
     * This is false when the key is absent; the getter is named getIsShowPrilaViaDevice, but Gson
     * binds the field, not the getter.
     */
    @SerializedName("isShowPrilaViaDevice")
    private boolean mIsShowPrilaViaDevice;

    /**
     * The location is stored as an unparsed string.
     */
    @SerializedName("location")
    private String mLocation;

    /**
     * These four contact keys use the same JSON names as in PrilaViaDevicePayload and PrilaViaCall,
     * so the same values can fill each of them.
     */
    @SerializedName("contactId")
    private String mContactId;

    @SerializedName("contactName")
    private String mContactName;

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
