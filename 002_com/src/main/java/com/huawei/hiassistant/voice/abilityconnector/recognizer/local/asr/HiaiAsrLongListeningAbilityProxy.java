/*
 * A long-listening variant: initialization passes a scenario_type extra and the caller's own
 * listener, not the forwarding wrapper, and hot-word updates are only logged. Everything else is
 * inherited.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr;

import android.content.Intent;

import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * Hiai Asr manager to handle speech recognition on long listening mode.
 */
public class HiaiAsrLongListeningAbilityProxy extends HiaiAsrAbilityProxy {
    private static final String TAG = "HiaiAsrLongListeningAbilityProxy";

    private AsrRecognizer baseRecognizer;

    private AsrListener listener;

    /**
     * Keeps the caller's listener unwrapped, and baseRecognizer is the recognizer the base class
     * obtained.
     */
    public HiaiAsrLongListeningAbilityProxy(AsrListener listener) {
        super(listener);
        this.listener = listener;
        baseRecognizer = super.getRecognizer();
    }

    @Override
    public void initAsrEngine() {
        KitLog.info(TAG, "initEngine");
        Intent extraIntent = new Intent();
        extraIntent.putExtra("scenario_type", 1);
        extraIntent.putExtra("audio_src_type", 0);
        HiaiAsrAbilityManager.getInstance()
                .initAsr(2, extraIntent, listener);
    }

    @Override
    public void updateHotWords(Session session, String visibles) {
        KitLog.info(TAG, "updateHotWords");
    }
}
