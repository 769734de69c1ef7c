package com.huawei.hiassistant.platform.base.module.ability;

import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;

/**
 * The ability that uploads wake-up words.
 */
public interface UploadWakeupWordsAbilityInterface {
    void destroy();

    void initConnector();

    boolean isInitEngineFinished();

    void uploadWakeupWords(String wakeupWord, String voiceFilePath, VoicekitCallback callback);
}
