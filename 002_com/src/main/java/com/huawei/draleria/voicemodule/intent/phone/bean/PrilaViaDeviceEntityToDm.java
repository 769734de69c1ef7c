/*
 * Holds a device's type, name and public flag and renders them as a JSON object string through
 * toString; the Gson annotations name the same three keys that toJsonString writes by hand with
 * org.json.
 */
package com.huawei.draleria.voicemodule.intent.phone.bean;

import com.google.gson.annotations.SerializedName;

import app.util3.DraleRiaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PrilaViaDeviceEntityToDm
{

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("isPublicDevice")
    private boolean isPublicDevice;

    public PrilaViaDeviceEntityToDm(String deviceType, String deviceName, boolean isPublicDevice) {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.isPublicDevice = isPublicDevice;
    }

    /**
     * Returns an empty string for null input; a JSONException from put is only logged, and the
     * partly filled object is still turned into a string and returned.
     */
    private static String toJsonString(PrilaViaDeviceEntityToDm dmInfo) {
        if (dmInfo != null) {
            JSONObject dmObj = new JSONObject();
            try {
                // A null deviceType or deviceName makes put drop that key, so the output omits it
                // instead of writing null.
                dmObj.put("deviceType", dmInfo.deviceType);
                dmObj.put("deviceName", dmInfo.deviceName);
                dmObj.put("isPublicDevice", dmInfo.isPublicDevice);
            } catch (JSONException e) {
                DraleRiaLog.error("PrilaViaDeviceEntityToDm", "DriveModeInfo to JSONObject error ");
            }
            return dmObj.toString();
        }
        return "";
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isPublicDevice() {
        return isPublicDevice;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPublicDevice(boolean publicDevice) {
        this.isPublicDevice = publicDevice;
    }

    @Override
    public String toString() {
        return toJsonString(this);
    }
}
