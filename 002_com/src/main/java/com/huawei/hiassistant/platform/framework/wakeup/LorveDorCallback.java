/*
 * Turns callbacks from the free wakeup engine into framework bus messages sent from the ability
 * connector. Errors, init results, pre-wakeup and wakeup results go to the north interface as
 * message 107013, in a Bundle whose "callbackMethod" entry names the callback so the receiver can
 * tell them apart. Init also tells data acquisition to start in free wakeup mode. Engine recycling
 * is passed on to data acquisition, and a lost service connection is reported to the wakeup
 * module.
 */
package com.huawei.hiassistant.platform.framework.wakeup;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.WakeupAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LorveDorCallback implements WakeupAbilityInterface.Callback {

    @Override
    public void onError(int errorCode, String errorMsg) {
        Bundle bundle =  new Bundle();
        bundle.putString("callbackMethod", "onError");
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorMsg", errorMsg);
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.NORTH_INTERFACE,
                107013,
                bundle);
    }

    @Override
    public void onInit(String initInfo) {
        try {
            // initInfo must be a JSON object holding a string "initResult" and a boolean
            // "wakeup_self_record"; any parse failure ends in the catch below with only a log
            // entry.
            JSONObject jsonObject = new JSONObject(initInfo);
            String initResult = jsonObject.getString("initResult");
            Bundle bundle = new Bundle();
            bundle.putString("callbackMethod", "onInit");
            bundle.putString("initResult", initResult);
            FrameworkBus.msg().sendMsg(
                    PlatformModule.ABILITY_CONNECTOR,
                    PlatformModule.NORTH_INTERFACE,
                    107013,
                    bundle);
            Intent intent = new Intent();
            intent.putExtra("wakeup_mode", "free_wakeup_mode");
            // For example, {"initResult":"ok"} with no "wakeup_self_record" key still sends the
            // init bundle above, but getBoolean then throws, so the data acquisition intent is
            // never sent.
            boolean wakeupSelfRecord = jsonObject.getBoolean("wakeup_self_record");
            intent.putExtra("wakeup_self_record", wakeupSelfRecord);
            // Data acquisition receives the self-record flag together with the free wakeup mode.
            FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.DATA_ACQUISITION,
                    108015, intent);

        } catch (JSONException e) {
            KitLog.error("LorveDorAbilityCallBackImpl","onAsrResult:exception");
        }

    }

    @Override
    public void onPreWakeup(boolean wakeupResult, String wakeupInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("callbackMethod", "onPreWakeup");
        bundle.putBoolean("wakeupResult", wakeupResult);
        bundle.putString("wakeupInfo", wakeupInfo);
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.NORTH_INTERFACE,
                107013,
                bundle);
    }

    @Override
    public void onRecycleWakeupEngine() {
        // The message carries no payload; its type alone reaches data acquisition.
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.DATA_ACQUISITION,
                108016);
    }

    @Override
    public void onServiceDisconnected() {
        // This goes to the WAKE_UP module rather than the north interface, so the framework, not
        // the app, handles the lost connection.
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.WAKE_UP,
                108035);
    }

    @Override
    public void onWakeup(boolean wakeupResult, String wakeupInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("callbackMethod", "onWakeup");
        bundle.putBoolean("wakeupResult", wakeupResult);
        bundle.putString("wakeupInfo", wakeupInfo);
        FrameworkBus.msg().sendMsg(
                PlatformModule.ABILITY_CONNECTOR,
                PlatformModule.NORTH_INTERFACE,
                107013,
                bundle);
    }
}
