/*
 * Callbacks for engine events: init success or failure with code and message, and detection result
 * or error.
 */
package com.huawei.aecdetection;

public interface IAECDetectionListener {
    void onDetectionEnd(boolean isSupportAec, double confidence);

    void onDetectionError(int errorCode, String errorMessage);

    void onInit();

    void onInitError(int errorCode, String errorMessage);
}
