/*
 * Implements TtsAbilityInterface with methods that do no speech work: each one writes an error log
 * naming the method under the tag PseudoTtsAbilityProxy, and each boolean query returns false. The
 * class keeps no fields, so calls can come in any order and none changes what a later call sees.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.util.KitLog;

public class PseudoTtsAbilityProxy implements TtsAbilityInterface {

    @Override
    public boolean isSpeaking() {
        // Both isSpeaking overloads log the same text, so the log alone cannot tell which one was
        // called; the same holds for the two stopSpeak overloads.
        KitLog.error("PseudoTtsAbilityProxy", "isSpeaking: unexpected method call");
        return false;
    }

    @Override
    public void stopSpeak() {
        KitLog.error("PseudoTtsAbilityProxy", "stopSpeak: unexpected method call");
    }

    /**
     * The argument is not read, so the answer is false for any object, null included.
     */
    @Override
    public boolean isSpeaking(Object same) {
        KitLog.error("PseudoTtsAbilityProxy", "isSpeaking: unexpected method call");
        return false;
    }

    @Override
    public void stopSpeak(Object same) {
        KitLog.error("PseudoTtsAbilityProxy", "stopSpeak: unexpected method call");
    }

    @Override
    public void cancelDirectiveSpeak() {
        KitLog.error("PseudoTtsAbilityProxy", "cancelDirectiveSpeak: unexpected method call");
    }

    @Override
    public void cancelSpeak() {
        KitLog.error("PseudoTtsAbilityProxy", "cancelSpeak: unexpected method call");
    }

    @Override
    public void destroy() {
        KitLog.error("PseudoTtsAbilityProxy", "destroy: unexpected method call");
    }

    @Override
    public void destroyEngine(Intent intent) {
        KitLog.error("PseudoTtsAbilityProxy", "destroyEngine: unexpected method call");
    }

    @Override
    public void downloadTtsToneEngine(int[] tones) {
        KitLog.error("PseudoTtsAbilityProxy", "downloadTtsToneEngine: unexpected method call");
    }

    @Override
    public void initConnector() {
        KitLog.error("PseudoTtsAbilityProxy", "initConnector: unexpected method call");
    }

    @Override
    public void initTtsEngine(Intent intent) {
        KitLog.error("PseudoTtsAbilityProxy", "initTtsEngine: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        // Reports false on every call, because initTtsEngine and prepare change nothing here.
        KitLog.error("PseudoTtsAbilityProxy", "isInitEngineFinished: unexpected method call");
        return false;
    }

    @Override
    public boolean isTtsToneEngineExist(int tone) {
        // The tone is not checked against anything, so every tone reads as absent, and
        // downloadTtsToneEngine never makes one present.
        KitLog.error("PseudoTtsAbilityProxy", "isTtsToneEngineExist: unexpected method call");
        return false;
    }

    @Override
    public void prepare() {
        KitLog.error("PseudoTtsAbilityProxy", "prepare: unexpected method call");
    }

    @Override
    public void registerCallback(TtsAbilityInterface.Callback callback, String compId) {
        // The callback is not kept, so it receives no events from this object.
        KitLog.error("PseudoTtsAbilityProxy", "registerCallback: unexpected method call");
    }

    @Override
    public void textToSpeak(String content, String utteranceId, Intent intent) {
        // The text is dropped without playback, and no callback fires for utteranceId.
        KitLog.error("PseudoTtsAbilityProxy", "textToSpeak: unexpected method call");
    }
}
