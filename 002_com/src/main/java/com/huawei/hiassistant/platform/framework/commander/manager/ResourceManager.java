package com.huawei.hiassistant.platform.framework.commander.manager;

import android.content.Context;

import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkManager;
import com.huawei.hiassistant.platform.base.util.common.HeadsetScoManager;

/**
 * The device resources that the platform follows while it runs: the default network, which the
 * network state checks read, and the Bluetooth headset, which decides the stream that speech
 * plays on. The platform takes them on start and gives the network back on cleanup.
 */
public class ResourceManager {
    private static final String TAG = "ResourceManager";

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Follows the network and the headset, with the app context of the SDK.
     */
    public void init() {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            KitLog.warn(TAG, "init: no app context");
            return;
        }
        NetworkManager.registerNetworkCallback(context);
        HeadsetScoManager.getInstance().initBlueToothHeadset(context);
    }

    /**
     * Stops following the network.
     */
    public void cleanup() {
        NetworkManager.unregisterNetworkCallback(IAssistantConfig.getInstance().getAppContext());
    }

    private static class InstanceHolder {
        private static final ResourceManager INSTANCE = new ResourceManager();
    }
}
