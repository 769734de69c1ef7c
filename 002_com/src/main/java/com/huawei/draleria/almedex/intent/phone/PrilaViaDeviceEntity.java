/*
 * Holds a remote device's communication ID, phone number, name, type and privacy flag as plain
 * mutable fields; the ID and type getters and setters are package-private, so only code in this
 * package can reach them.
 */
package com.huawei.draleria.almedex.intent.phone;

/**
 * 远程设备实体
 */
public class PrilaViaDeviceEntity {
    private String mCommunicationId;

    private String mPhoneNumber;

    private String mDeviceName;

    /**
     * Stays 0 until setDeviceType is called.
     */
    private int mDeviceType;

    /**
     * False until setPrivate is called.
     */
    private boolean mIsPrivate;

    String getCommunicationId() {
        return mCommunicationId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    int getDeviceType() {
        return mDeviceType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public boolean isPrivate() {
        return mIsPrivate;
    }

    void setCommunicationId(String communicationId) {
        mCommunicationId = communicationId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setPrivate(boolean isPrivate) {
        mIsPrivate = isPrivate;
    }
}
