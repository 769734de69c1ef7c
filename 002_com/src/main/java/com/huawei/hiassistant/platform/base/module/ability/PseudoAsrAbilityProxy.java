/*
 * Implements AsrAbilityInterface with no speech recognizer behind it. Every method writes an
 * error-level log entry naming itself and does nothing else. No state is kept, so calls may come
 * in any order and any number of times with the same effect. The callback given to
 * registerCallback is not stored, so it is never invoked.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * 伪ASR能力代理
 */
public class PseudoAsrAbilityProxy implements AsrAbilityInterface{

    @Override
    public void initConnector() {
        KitLog.error("PseudoAsrAbilityProxy", "initConnector: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        KitLog.error("PseudoAsrAbilityProxy", "isInitEngineFinished: unexpected method call");
        // Always reports the engine as not initialized, and nothing in this class can change that,
        // so a caller that checks this flag before starting to listen never sees the engine ready.
        return false;
    }

    @Override
    public void destroy() {
        KitLog.error("PseudoAsrAbilityProxy", "destroy: unexpected method call");
    }

    @Override
    public void initAsrEngine(final Intent intent) {
        KitLog.error("PseudoAsrAbilityProxy", "initAsrEngine: unexpected method call");
    }

    @Override
    public void registerCallback(final Callback callback) {
        KitLog.error("PseudoAsrAbilityProxy", "registerCallback: unexpected method call");
    }

    @Override
    public void startAsrListening(final Intent intent) {
        KitLog.error("PseudoAsrAbilityProxy", "startAsrListening: unexpected method call");
    }

    @Override
    public void writeAsrAudio(final byte[] message) {
        // The audio buffer is neither read nor checked, so a null or empty array is accepted and
        // produces only the log line.
        KitLog.error("PseudoAsrAbilityProxy", "writeAsrAudio: unexpected method call");
    }

    @Override
    public void stopAsrListening() {
        KitLog.error("PseudoAsrAbilityProxy", "stopAsrListening: unexpected method call");
    }

    @Override
    public void cancelAsrListening() {
        KitLog.error("PseudoAsrAbilityProxy", "cancelAsrListening: unexpected method call");
    }

    @Override
    public void releaseAsrEngine() {
        KitLog.error("PseudoAsrAbilityProxy", "releaseAsrEngine: unexpected method call");
    }
}
