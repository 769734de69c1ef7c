/*
 * Implements CaDonationsServiceAbilityInterface without a working service. The response request
 * logs an error and answers its callback at once with a failure, while the other methods only
 * report not-initialized or log.
 */
package com.huawei.hiassistant.platform.base.module.ability;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;

/**
 * 伪实现
 *
 */
public class PseudoCaDonationsServiceAbilityProxy implements CaDonationsServiceAbilityInterface {
    private static final String TAG = "PseudoCaDonationsServiceAbilityProxy";

    @Override
    public void donationsResponseAsyn(VoiceKitMessage message,
            Callback callback) {
        KitLog.error(TAG, "donationsAsyn error");
        // A null callback is skipped; otherwise it receives code -1 and an empty string
        // synchronously, on the calling thread.
        Optional.ofNullable(callback)
                .ifPresent(result -> result.onResult(-1, ""));
    }

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    @Override
    public void destroy() {
        KitLog.debug(TAG,"destroy error");
    }
}
