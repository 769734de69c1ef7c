package com.huawei.hiassistant.voice.abilityconnector.upload;

import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;
import com.huawei.hiassistant.platform.base.module.ability.UploadWakeupWordsAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * The ability that uploads the user's own wake-up word and its recording to the cloud. The cloud
 * is not reached here (its upload client needs the cloud's access keys), so each upload is
 * answered as failed.
 */
public class UploadWakeupWordsAbilityProxy implements UploadWakeupWordsAbilityInterface {
    private static final String TAG = "UploadWakeupWordsAbilityProxy";

    @Override
    public void destroy() {
        KitLog.debug(TAG, "destroy");
    }

    @Override
    public void initConnector() {
        KitLog.debug(TAG, "initConnector");
    }

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    @Override
    public void uploadWakeupWords(String wakeupWord, String voiceFilePath, VoicekitCallback callback) {
        KitLog.warn(TAG, "uploadWakeupWords: the cloud is not reached");
        if (callback != null) {
            callback.onCallback(new VoicekitCallbackInfo(VoicekitCallbackInfo.COMMON_ERROR, null));
        }
    }
}
