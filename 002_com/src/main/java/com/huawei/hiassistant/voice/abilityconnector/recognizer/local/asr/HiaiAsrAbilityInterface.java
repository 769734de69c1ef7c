/*
 * Declares what a local speech-recognition ability offers beyond AbilityInterface: engine setup,
 * starting with a session and intent, writing audio buffers, stopping or cancelling, and lexicon
 * updates.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.local.asr;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.module.ability.AbilityInterface;

import java.util.List;

public interface HiaiAsrAbilityInterface extends AbilityInterface {
    void cancelRecognize();

    void initAsrEngine();

    void startRecognize(Session session, Intent intent);

    void stopRecognize();

    void updateLexicon(List<String> vocabulary);

    void writeAudio(byte[] buffer);
}
