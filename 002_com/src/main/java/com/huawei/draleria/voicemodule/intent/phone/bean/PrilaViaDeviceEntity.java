package com.huawei.draleria.voicemodule.intent.phone.bean;

public class PrilaViaDeviceEntity {

    /** 通信id */
    private String mCommunicationId;

    /** 设备名称 */
    private String mDeviceName;

    /** 设备类型 */
    private int mDeviceType;

    /** 号码 */
    private String mPhoneNumber;

    /** 是否为隐私设备 */
    private boolean mIsPrivate;

    /**
     * Fields start as null, 0 and false. Nothing is validated, and every setter accepts any value,
     * including null.
     */
    public PrilaViaDeviceEntity() {}

    /**
     * 获得通信id
     *
     * @return 通信id
     */
    public String getCommunicationId() {
        return mCommunicationId;
    }

    /**
     * 获取设备名字
     *
     * @return 设备名字
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * 获取设备类型
     *
     * @return 设备类型
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * 获得号码
     *
     * @return 电话号码
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * 设备是否为私有设备
     *
     * @return 是否为私有设备
     */
    public boolean isPrivate() {
        return mIsPrivate;
    }

    /**
     * 通信id
     *
     * @param communicationId 通信id
     */
    public void setCommunicationId(String communicationId) {
        this.mCommunicationId = communicationId;
    }

    /**
     * 设备名字
     *
     * @param deviceNam 设备名字
     */
    public void setDeviceName(String deviceNam) {
        this.mDeviceName = deviceNam;
    }

    /**
     * 设备类型
     *
     * @param deviceType 设备类型
     */
    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * 电话号码
     *
     * @param phoneNumber 电话号码
     */
    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * 设备是否为私有设备
     *
     * @param isPrivate 是否为私有设备
     */
    public void setPrivate(boolean isPrivate) {
        this.mIsPrivate = isPrivate;
    }
}
