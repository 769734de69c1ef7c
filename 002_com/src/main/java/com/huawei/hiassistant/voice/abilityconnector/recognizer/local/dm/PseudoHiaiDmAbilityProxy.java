/*
 * Implements the dialog ability interface with methods that do nothing except log an error naming
 * the method, so any use of this object shows up as an unexpected call.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.dm;

import com.huawei.hiassistant.platform.base.hiaiplugin.dm.HiaiDmAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Keeps no listeners or state, and never makes a callback.
 */
public class PseudoHiaiDmAbilityProxy implements HiaiDmAbilityInterface {
    @Override
    public void initDmEngine() {
        KitLog.error("PseudoHiaiDmAbilityProxy", "initDmEngine: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        KitLog.error("PseudoHiaiDmAbilityProxy", "isInitEngineFinished: unexpected method call");
        // Always false, so the engine never appears initialised through this object.
        return false;
    }

    @Override
    public void doDialog(String request) {
        KitLog.error("PseudoHiaiDmAbilityProxy", "doDialog: unexpected method call");
    }

    @Override
    public void cancelDialog() {
        KitLog.error("PseudoHiaiDmAbilityProxy", "cancelDialog: unexpected method call");
    }

    @Override
    public void doEvent(String request) {
        KitLog.error("PseudoHiaiDmAbilityProxy", "doEvent: unexpected method call");
    }

    @Override
    public void destroy() {
        KitLog.error("PseudoHiaiDmAbilityProxy", "destroy: unexpected method call");
    }
}
