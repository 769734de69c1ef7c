/*
 * Forwards callbacks from the normal wakeup engine to the north interface as framework bus message
 * 107013, each in a Bundle tagged with the callback name under "callbackMethod". Unlike
 * LorveDorCallback, init passes the result string through unparsed and starts no audio
 * acquisition. Pre-wakeup, engine recycling and service disconnection are only logged, so this
 * callback sends WakeupMgr no recovery message.
 */
package com.huawei.hiassistant.platform.framework.wakeup;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.WakeupAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

/**
 * 普通唤醒回调
 *
 */
public class WakeupCallback implements WakeupAbilityInterface.Callback {

    @Override
    public void onError(int errCode, String errMessage) {
        // Uses the same bundle keys as LorveDorCallback for errors, init and wakeup.
        Bundle bundle =  new Bundle();
        bundle.putString("callbackMethod", "onError");
        bundle.putInt("errorCode", errCode);
        bundle.putString("errorMsg", errMessage);
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.NORTH_INTERFACE,
                107013,
                bundle);
    }

    @Override
    public void onInit(String result) {
        Bundle bundle =  new Bundle();
        bundle.putString("callbackMethod", "onInit");
        // The raw result string is sent as "initResult" in whatever format the engine reports it.
        bundle.putString("initResult", result);
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.NORTH_INTERFACE,
                107013,
                bundle);
    }

    @Override
    public void onWakeup(boolean isSuccess, String wakeUpResult) {
        Bundle bundle =  new Bundle();
        bundle.putString("callbackMethod", "onWakeup");
        bundle.putBoolean("wakeupResult", isSuccess);
        bundle.putString("wakeupInfo", wakeUpResult);
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.NORTH_INTERFACE,
                107013,
                bundle);
    }

    @Override
    public void onPreWakeup(boolean isPreRecordSpeaker, String result) {
        // Nothing is sent, so in normal wakeup mode the app receives no pre-wakeup event.
        KitLog.debug("WakeupAbilityProxy","onPreWakeup do nothing");
    }

    @Override
    public void onRecycleWakeupEngine() {
        KitLog.debug("WakeupAbilityProxy","onRecycleWakeupEngine do nothing");
    }

    @Override
    public void onServiceDisconnected() {
        // Unlike the free engine's callback, nothing is posted to WAKE_UP, so a disconnect here
        // triggers no recycle and re-init.
        KitLog.debug("WakeupAbilityProxy","onServiceDisconnected do nothing");
    }
}
