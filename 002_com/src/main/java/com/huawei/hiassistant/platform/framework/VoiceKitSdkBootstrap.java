/*
 * Starts the voice kit SDK from a host's context and launch intent. initSdk stores the
 * configuration and application context in IAssistantConfig, resets VoiceKitSdkContext and fills
 * it with the intent's extras. It then registers the caller's listener, starts the platform
 * bootstrap, and posts one start message from the north interface to both the assistant controller
 * and the assistant commander. A null config, intent or context skips its own step.
 */
package com.huawei.hiassistant.platform.framework;

import android.content.Context;
import android.content.Intent;

import com.huawei.hiassistant.platform.base.BaseSdk;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.northinterface.SdkConfig;
import com.huawei.hiassistant.platform.base.northinterface.VoiceKitSdkListener;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.commander.bootstrap.PlatformBootstrap;

import java.util.Optional;

public class VoiceKitSdkBootstrap implements BaseSdk {
    private static final String TAG = "VoiceKitSdkBootstrap";

    /**
     * sdk初始化
     *
     * @param context  context
     * @param intent   intent
     * @param callback callback
     * @param config   config
     */
    @Override
    public void initSdk(Context context, Intent intent, VoiceKitSdkListener callback, SdkConfig config) {
        if (config != null) {
            IAssistantConfig.getInstance().setSdkConfig(config);
        }
        if (intent != null) {
            // The creation timestamp is written before the extras are copied below, so it is part
            // of the common parameters.
            intent.putExtra("kitCreateTime", System.currentTimeMillis());
        }
        if (context != null) {
            // Falls back to the given context itself when it has no application context.
            if (context.getApplicationContext() == null) {
                KitLog.warn(TAG, "applicationContext null");
                IAssistantConfig.getInstance().setAppContext(context);
            } else {
                IAssistantConfig.getInstance().setAppContext(context.getApplicationContext());
            }
        }
        VoiceKitSdkContext.getInstance().clear();
        Optional.ofNullable(intent).ifPresent(value -> VoiceKitSdkContext.getInstance().setCommonParams(value.getExtras()));
        // The listener is registered before startMinimal is called.
        PlatformBootstrap.getInstance().setListener(callback);
        PlatformBootstrap.getInstance().startMinimal();
        // The privacy flag is changed only when the intent carries this extra, and it is read with
        // false as the default.
        if (intent != null && intent.hasExtra("Constants.UserData.PrivacyAgreement")) {
            boolean state = SecureIntentUtil.getSecureIntentBoolean(intent, "Constants.UserData.PrivacyAgreement", false);
            ModuleInstanceFactory.State.platformState().getSessionState().setPrivacyAgreement(state);
        }
        // The same message id and intent go to the controller and then to the commander; the
        // intent may be null here.
        FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.ASSISTANT_CONTROLLER,
                106001, intent);
        FrameworkBus.msg().sendMsg(PlatformModule.NORTH_INTERFACE, PlatformModule.ASSISTANT_COMMANDER,
                106001, intent);
    }
}
