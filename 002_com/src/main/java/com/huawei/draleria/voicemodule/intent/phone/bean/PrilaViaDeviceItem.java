package com.huawei.draleria.voicemodule.intent.phone.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gson binds the four JSON keys onto these fields. All values, index included, are kept as
 * strings, so reading a number from index is up to the caller.
 */
public class PrilaViaDeviceItem {
    /**
     * deviceType is a String here, while PrilaViaDeviceEntity holds it as an int.
     */
    @SerializedName("deviceType")
    private String mDeviceType;

    @SerializedName("deviceName")
    private String mDeviceName;

    @SerializedName("index")
    private String mIndex;

    @SerializedName("messageToHiVoice")
    private String mMessageToHiVoice;

    /** getDeviceName */
    public String getDeviceName() {
        return this.mDeviceName;
    }

    /** getDeviceType */
    public String getDeviceType() {
        return this.mDeviceType;
    }

    /** getIndex */
    public String getIndex() {
        return this.mIndex;
    }

    /** getMessageToHiVoice */
    public String getMessageToHiVoice() {
        return this.mMessageToHiVoice;
    }

    /**
     * SetDeviceName
     *
     * @param deviceName deviceName
     */
    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    /**
     * SetDeviceType
     *
     * @param deviceType deviceType
     */
    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * setIndex
     *
     * @param index index
     */
    public void setIndex(String index) {
        this.mIndex = index;
    }

    /**
     * setMessageToHiVoice
     *
     * @param messageToHiVoice messageToHiVoice
     */
    public void setMessageToHiVoice(String messageToHiVoice) {
        this.mMessageToHiVoice = messageToHiVoice;
    }
}
