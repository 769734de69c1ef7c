/*
 * Carries one device's type, name and public flag and turns them into a JSON string whose keys,
 * deviceType, deviceName and isPublicDevice, match the Gson SerializedName names on the fields.
 * The constructor sets all three values, and toString hands the object to toJsonString to build
 * the text.
 */
package com.huawei.draleria.almedex.intent.phone;

import com.google.gson.annotations.SerializedName;
import app.util3.DraleRiaLog;

import org.json.JSONException;
import org.json.JSONObject;

class PrilaViaDeviceEntityToDm {

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("isPublicDevice")
    private boolean isPublicDevice;

    PrilaViaDeviceEntityToDm(String type, String name, boolean isPublic) {
        deviceType = type;
        deviceName = name;
        isPublicDevice = isPublic;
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

    public void setPublicDevice(boolean isPublicDevice) {
        this.isPublicDevice = isPublicDevice;
    }

    @Override
    public String toString() {
        return toJsonString(this);
    }

    /**
     * A null argument yields an empty string; on a JSONException the failure is logged and the
     * keys put before it are still returned.
     */
    private static String toJsonString(PrilaViaDeviceEntityToDm deviceEntity) {
        if (deviceEntity == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value stores no key, so a null type or name is left out
            // of the output.
            jsonObject.put("deviceType", deviceEntity.deviceType);
            jsonObject.put("deviceName", deviceEntity.deviceName);
            jsonObject.put("isPublicDevice", deviceEntity.isPublicDevice);
        } catch (JSONException exception) {
            DraleRiaLog.error("PrilaViaDeviceEntityToDm", "DriveModeInfo to JSONObject error ");
        }
        return jsonObject.toString();
    }
}
