package com.huawei.deviceai;

import android.content.Context;
import android.content.Intent;

import com.huawei.deviceai.bootstrap.DeviceAiKitSdkBootstrap;

/**
 *  DeviceAi Sdk entry
 *
 *   All functions can be used properly after the SDK is initialized.
 */
public abstract class VoiceAiSdk implements IRecognizeInterface, ITtsInterface, IWakeupInterface,
        IDeviceAiDataServiceInterface {
    private static final String TAG = "VoiceAiSdk";

    /**
     * DeviceAiKit Sdk Create method, using the default config.
     *
     * @param context Context
     * @param message initialization parameters
     * @param listener listener notified of the initialization result
     */

    public static void create(Context context, Intent message, IDeviceAiKitSdkListener listener) {
        // Same as the four-argument form with a null sdkConfig.
        create(context, message, listener, null);}

    /**
     * DeviceAiKit Sdk Create method
     *
     * @param context Context
     * @param message initialization parameters
     * @param listener listener notified of the initialization result
     * @param sdkConfig DeviceAiSdkConfig
     */

    public static void create(Context context, Intent message,
                              IDeviceAiKitSdkListener listener, DeviceAiSdkConfig sdkConfig) {
        // Nothing is returned here. The VoiceAiSdk instance arrives through listener.onInit on
        // success, and failures through listener.onError, so call SDK functions only after onInit.
        DeviceAiKitSdkBootstrap.getInstance().initSdk(context, message, listener, sdkConfig);
    }

    /**
     * stopBusiness Sdk method
     *
     * @param intent Bundle
     */
    public abstract void stopBusiness(Intent intent);

    /**
     * renewSession Sdk method
     *
     * @param intent Bundle
     */
    public abstract void renewSession(Intent intent);

    /**
     * Release SDK method
     * Call this method to release the resources used by the SDK.
     */
    public abstract void release();

    /**
     * Each call frees one engine; only the TTS release takes an Intent. These are separate from
     * release(), which is documented to free the whole SDK's resources.
     */
    public abstract void releaseRecognizeEngine();
    public abstract void releaseTtsEngine(Intent intent);

}
