package com.huawei.hiassistant.platform.base.northinterface.service;

import android.content.Intent;

/**
 * The host app's listener for the service requests of the voice kit.
 */
public interface CallServiceListener {
    /**
     * The SDK is to be created.
     */
    void onCreateSdk();

    /**
     * The AI engines are to be initialised.
     */
    void onInitAiEngine();

    /**
     * The AI engines are to be released.
     */
    void onReleaseAiEngine();

    /**
     * A service request for the host app.
     *
     * @param intent the request
     */
    void onCallService(Intent intent);
}
