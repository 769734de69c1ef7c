/*
 * Starts the device AI SDK through one shared bootstrap object. initSdk stores the caller's
 * listener and asks VoiceAiSdkImpl to create the SDK. It then relays the outcome: the
 * VoiceAiSdkImpl instance on success, or the error code and detail string on failure.
 */
package com.huawei.deviceai.bootstrap;

import android.content.Context;
import android.content.Intent;

import com.huawei.deviceai.DeviceAiSdkConfig;
import com.huawei.deviceai.IDeviceAiKitSdkListener;
import com.huawei.deviceai.VoiceAiSdkImpl;
import com.huawei.deviceai.listener.IInitListener;
import com.huawei.deviceai.util.LogUtils;

/**
 * 设备AI SDK外部交互引导类.
 *
 */
public class DeviceAiKitSdkBootstrap {
    private static final String TAG = "DeviceAiKitSdkBootstrap";

    /**
     * Holds the listener from the latest initSdk call. The callbacks read this field when they
     * fire, so a second initSdk before the first finishes sends both results to the newer
     * listener.
     */
    private IDeviceAiKitSdkListener mDeviceAiKitSdkInitListener;

    private DeviceAiKitSdkBootstrap() {
    }

    /**
     * 得到单例.
     *
     * @return 返回DeviceAiKitSdkBootstrap实例
     */
    public static DeviceAiKitSdkBootstrap getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设备AI SDK初始化.
     *
     * @param context               the context
     * @param activity              the intent
     * @param deviceAiKitSdkListener 初始化回调
     * @param deviceAiSdkConfig     the config
     */
    public void initSdk(
            Context context,
            Intent activity,
            IDeviceAiKitSdkListener deviceAiKitSdkListener,
            DeviceAiSdkConfig deviceAiSdkConfig) {
        LogUtils.i(TAG, "initSdk");
        mDeviceAiKitSdkInitListener = deviceAiKitSdkListener;
        VoiceAiSdkImpl deviceAiSdk = VoiceAiSdkImpl.getInstance();
        deviceAiSdk.createSdk(context, activity, new IInitListener() {
            @Override
            public void onInit(String param) {
                mDeviceAiKitSdkInitListener.onInit(deviceAiSdk);
            }

            @Override
            public void onError(String param, int error, String objs) {
                mDeviceAiKitSdkInitListener.onError(error, objs);
            }
        }, deviceAiSdkConfig);
    }

    /**
     * INSTANCE is built when getInstance first touches this holder, and class initialisation makes
     * that happen once.
     */
    private static class SingletonHolder {
        private static final DeviceAiKitSdkBootstrap INSTANCE = new DeviceAiKitSdkBootstrap();
    }
}
