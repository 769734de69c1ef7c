/*
 * Provides the DIS service ability by delegating to the DisAdapter singleton, which owns the
 * client connection. Outgoing commands are routed by tag, and device list requests go to the
 * adapter's cached path or its fetching path. When the SDK context flag isNeedDisCallback is set,
 * incoming results on receiver type 3 are forwarded to the intention handler over the framework
 * bus.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.disservice;

import android.os.RemoteException;

import com.huawei.dis.DisCallback;
import com.huawei.dis.DisReceiverManager;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.DisCallbackAdapter;
import com.huawei.hiassistant.platform.base.module.ability.DisServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

/**
 * DisServiceAbilityProxy
 */
public final class DisServiceAbilityProxy implements DisServiceAbilityInterface {
    private static final String TAG = "DisServiceAbilityProxy";

    /**
     * Only results with code 0 are forwarded, as message 307111 from the ability connector to the
     * intention handler; results with any other code are only logged.
     */
    private DisCallback resultCallback = new DisCallback() {
        @Override
        public void onResult(int type, int resultCode, String resultData) throws RemoteException {
            KitLog.debug(TAG, "disAdapter onResult: resultData is {}", resultData);
            if (resultCode != 0) {
                KitLog.warn(TAG, "resultCode != 0");
            } else {
                FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.INTENTION_HANDLER,
                    307111, resultData);
            }
        }
    };

    /**
     * constructor
     */
    public DisServiceAbilityProxy() {
        KitLog.info(TAG, "DisServiceAbilityProxy");
        // The flag defaults to false when absent, so the receiver is registered only when the flag
        // is set, once for each proxy that is constructed.
        boolean isNeedDisCallback = VoiceKitSdkContext.getInstance().get("isNeedDisCallback", Boolean.class).orElse(false);
        if (isNeedDisCallback) {
            DisReceiverManager.getInstance().registerReceiver(3, resultCallback);
        }
    }

    @Override
    public void initDisServiceEngine() {
        KitLog.debug(TAG, "initDisServiceEngine");
        DisAdapter.getInstance().init();
    }

    @Override
    public int sendDisCommand(int cmdTag, String dataJson, DisCallbackAdapter adapter) {
        // Tags 1, 2 and 3 select the deep link, messenger and trans sends. Any other tag sends
        // nothing and returns 0, whereas the adapter itself returns -1 when it refuses to send.
        switch (cmdTag) {
            case 1:
                return DisAdapter.getInstance().sendDeepLink(dataJson, adapter);
            case 2:
                return DisAdapter.getInstance().sendMessenger(dataJson, adapter);
            case 3:
                return DisAdapter.getInstance().sendTrans(dataJson, adapter);
            default:
                return 0;
        }
    }

    @Override
    public void destroy() {
        DisAdapter.getInstance().release();
    }

    @Override
    public String getCachedDevicesList() {
        return DisAdapter.getInstance().getCachedDevicesList();
    }

    @Override
    public String getDisDevicesList() {
        // Unlike getCachedDevicesList, this may connect and block for up to the adapter's connect
        // wait plus its 2000 ms response wait.
        return DisAdapter.getInstance().getDevicesList();
    }

    @Override
    public boolean isInitEngineFinished() {
        // Reports the live connection state rather than whether init was called, so it becomes
        // false again after destroy.
        return DisAdapter.getInstance().isConnected();
    }

    @Override
    public int sendResponse(String clientName, int code, String result) {
        return DisReceiverManager.getInstance().sendResponse(clientName, code, result.toString());
    }
}
