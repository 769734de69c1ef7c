package com.huawei.hiassistant.platform.base;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.SdkConfig;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdkListener;

/**
 * The SDK implementation that VoiceKitSdk.create loads by name and starts.
 */
public interface BaseSdk {
    /**
     * Starts the SDK; the result goes to the listener.
     *
     * @param context  the caller's context
     * @param intent   the create parameters
     * @param callback the create result listener
     * @param config   the custom config, may be null
     */
    void initSdk(Context context, Intent intent, VoiceKitSdkListener callback, SdkConfig config);
}
