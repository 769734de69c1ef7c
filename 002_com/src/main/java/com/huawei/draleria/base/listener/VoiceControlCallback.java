package com.huawei.draleria.base.listener;

import org.json.JSONObject;

/**
 * Voice control result callback
 *
 */
public interface VoiceControlCallback {

    /**
     * Volume adjustment result callback
     *
     * @param jsonObject volume adjustment result
     */
    default void onVolumeResponse(JSONObject jsonObject) {
        // do nothing
    }

    /**
     * Car control voice instruction execution result callback
     *
     * @param jsonObject car control result
     */
    default void onCarControlResponse(JSONObject jsonObject) {
        // do nothing
    }

    /**
     * Does the system or sub-application limit the volume
     *
     * @param isLimited Does the system or sub-application limit the volume
     */
    default void onVolumeLimit(boolean isLimited) {
        // do nothing
    }
}
