/*
 * Implements UploadWakeupWordsAbilityInterface without doing any upload: destroy, initConnector
 * and uploadWakeupWords log an error, while isInitEngineFinished returns false with no log.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.util.KitLog;

public class PseudoUploadAbilityProxy implements UploadWakeupWordsAbilityInterface {

    @Override
    public void destroy() {
        KitLog.error("PseudoUploadAbilityProxy", "destroy: unexpected method call");
    }

    @Override
    public void initConnector() {
        KitLog.error("PseudoUploadAbilityProxy", "initConnector: unexpected method call");
    }

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    @Override
    public void uploadWakeupWords(String wakeupWord, String voiceFilePath, VoicekitCallback callback) {
        // The callback is never invoked, so a caller waiting on it for a result gets no reply.
        KitLog.error("PseudoUploadAbilityProxy", "uploadWakeupWords: unexpected method call");
    }

}
