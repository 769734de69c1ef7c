/*
 * Implements WakeupAbilityInterface with methods that do no wake-up work: each logs an error
 * naming itself under the tag PseudoWakeupAbilityProxy, and isInitEngineFinished returns false. No
 * state is kept, so call order has no effect.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.KitLog;

public class PseudoWakeupAbilityProxy implements WakeupAbilityInterface {
    @Override
    public void destroy() {
        KitLog.error("PseudoWakeupAbilityProxy", "destroy: unexpected method call");
    }

    @Override
    public void initConnector() {
        KitLog.error("PseudoWakeupAbilityProxy", "initConnector: unexpected method call");
    }

    @Override
    public void initWakeupEngine(Intent intent) {
        KitLog.error("PseudoWakeupAbilityProxy", "initWakeupEngine: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        KitLog.error("PseudoWakeupAbilityProxy", "isInitEngineFinished: unexpected method call");
        return false;
    }

    @Override
    public void recycleWakeupEngine() {
        KitLog.error("PseudoWakeupAbilityProxy", "recycleWakeupEngine: unexpected method call");
    }

    @Override
    public void registerCallback(WakeupAbilityInterface.Callback callback) {
        KitLog.error("PseudoWakeupAbilityProxy", "registerCallback: unexpected method call");
    }

    @Override
    public void writeAudio(byte[] bytes) {
        // The audio bytes are not read or buffered, and since registerCallback keeps nothing, no
        // wake-up result follows.
        KitLog.error("PseudoWakeupAbilityProxy", "writeAudio: unexpected method call");
    }
}
