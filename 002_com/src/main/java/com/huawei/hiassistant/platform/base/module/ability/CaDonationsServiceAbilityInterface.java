package com.huawei.hiassistant.platform.base.module.ability;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

/**
 * The ability that donates voice intents to the context awareness service.
 */
public interface CaDonationsServiceAbilityInterface {
    /**
     * Receives the result of a donation.
     */
    interface Callback {
        void onResult(int resultCode, String message);
    }

    void donationsResponseAsyn(VoiceKitMessage message, Callback callback);

    boolean isInitEngineFinished();

    void destroy();
}
