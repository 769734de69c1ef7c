/*
 * Implements the ASR ability interface with methods that do no recognition work. Each call only
 * writes an error log naming the method. The two methods that return values give fixed results, so
 * any use of this object shows up in the logs as an unexpected call.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.hiaiplugin.asr.HiaiAsrAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.List;
import java.util.Optional;

/**
 * Holds no state, so every method may be called in any order and any number of times with no
 * effect beyond logging.
 */
public class PseudoHiaiAsrAbilityProxy implements HiaiAsrAbilityInterface {
    @Override
    public void initAsrEngine() {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "initAsrEngine unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "isInitEngineFinished unexpected method call");
        // Always reports the engine as not initialised, so callers waiting on this flag never see
        // it become true.
        return false;
    }

    @Override
    public void startRecognize(Session session, Intent intent) {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "startRecognize unexpected method call");
    }

    @Override
    public void stopRecognize() {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "stopRecognize unexpected method call");
    }

    @Override
    public void cancelRecognize() {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "cancelRecognize unexpected method call");
    }

    @Override
    public void updateLexicon(List<String> list) {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "updateLexicon unexpected method call");
    }

    @Override
    public void writeAudio(byte[] bytes) {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "writeAudio unexpected method call");
    }

    @Override
    public void vadAdapt(HiaiAsrAbilityInterface.VadAdapt vadAdapt, int endRangeInMills) {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "vadAdapt unexpected method call");
    }

    @Override
    public Optional<Bundle> checkFeatures(Bundle bundle) {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "checkFeatures unexpected method call");
        // Returns an empty Optional for every input, including a null bundle, which is never read.
        return Optional.empty();
    }

    @Override
    public void destroy() {
        KitLog.error("PseudoHiaiAsrAbilityProxy", "destroy unexpected method call");
    }
}
