/*
 * Keeps sensor attributes as keyed entries in a sensor's extend JSON string, using
 * CaasProviderHelper to read and write them; the setters take the current string, put one key and
 * store the returned string back on the sensor.
 */
package com.huawei.wearengine.utils.json;

import com.huawei.wearengine.common.CaasProviderHelper;
import com.huawei.wearengine.sensor.Sensor;

public class SensorJsonUtil {
    public static final String FREQUENCY_TYPE = "FrequencyType";
    public static final String IS_SUPPORT_UTC = "isSupportUTC";
    public static final String SUPPORT_FREQUENCY_LIST = "SupportFrequencyList";

    /**
     * Private so the class is used only through its static methods.
     */
    private SensorJsonUtil() {
    }

    // Reads the frequency type from the extend JSON, falling back to 2.
    public static int getFrequencyType(String json) {
        return CaasProviderHelper.getIntValue(json, "getFrequencyType", FREQUENCY_TYPE, 2);
    }

    /**
     * A null sensor is ignored silently; otherwise the frequency is boxed for putValue.
     */
    public static void setFrequencyType(Sensor sensor, int frequencyType) {
        if (sensor != null) {
            sensor.setExtendJson(CaasProviderHelper.putValue(sensor.getExtendJson(), "setFrequencyType", FREQUENCY_TYPE, Integer.valueOf(frequencyType)));
        }
    }

    /**
     * Same read-put-store pattern as setFrequencyType, under the IS_SUPPORT_UTC key.
     */
    public static void setIsSupportUtc(Sensor sensor, boolean isSupportUtc) {
        if (sensor != null) {
            sensor.setExtendJson(CaasProviderHelper.putValue(sensor.getExtendJson(), "setIsSupportUTC", IS_SUPPORT_UTC, Boolean.valueOf(isSupportUtc)));
        }
    }
}
