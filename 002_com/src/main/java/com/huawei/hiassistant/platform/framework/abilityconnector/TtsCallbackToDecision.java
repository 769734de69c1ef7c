/*
 * Reports TTS playback events to the decision service as event notifications tagged with one
 * session and interaction. Start, finish, error, interruption and a failed tone engine download
 * each go through doWhenTtsFinish with an action name and error code. The remaining callbacks do
 * nothing.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.TtsAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.decision.DecisionIntentBuilder;

import java.util.Map;

public class TtsCallbackToDecision implements TtsAbilityInterface.Callback {
    private String sessionId;
    private String interactionId;

    /**
     * The first argument is stored as the session id and the second as the interaction id.
     */
    public TtsCallbackToDecision(String param1,String param2) {
        this.sessionId=param1;
        this.interactionId=param2;
    }
    private void doWhenTtsFinish(String action, int errorCode) {
        // buildParams takes the interaction id before the session id, the reverse of the
        // constructor's order.
        Map paramMap = DecisionIntentBuilder.buildParams(action, interactionId, sessionId, errorCode);
        // The event is executed with false as its last argument, and its result is only logged.
        KitLog.info(TAG,"tts decision execute result:" + ModuleInstanceFactory.Ability.decisionService()
                .executeEvent("huawei.intent.action.EventNotify","VAssiatant",paramMap,false));
    }
    private static final String TAG = "TtsCallbackToDecision";
    @Override
    public void onInit() {
    }
    @Override
    public void onTtsStart(Bundle bundle) {
        KitLog.info(TAG,"tts start");
        // The helper also reports playback start, with error code 0.
        doWhenTtsFinish("ttsStart", 0);
    }

    @Override
    public void onTtsFinish(Bundle bundle) {
        KitLog.info(TAG,"tts complete");
        doWhenTtsFinish("ttsComplete", 0);
    }

    @Override
    public void onTtsError(int errorCode, String errorMsg, Bundle bundle) {
        KitLog.info(TAG,"tts Error");
        // The engine'errorMsg error code is passed on unchanged.
        doWhenTtsFinish("ttsError", errorCode);
    }

    /**
     * A cancel sends no event, unlike an interruption, which is reported as ttsStop.
     */
    @Override
    public void onCanceled(Bundle bundle) {

    }

    @Override
    public void onTtsInterrupted(Bundle bundle) {
        KitLog.info(TAG,"tts stop");
        doWhenTtsFinish("ttsStop", 0);
    }

    @Override
    public void onDownloadTtsToneEngine(Bundle bundle) {
        int errCode = SecureIntentUtil.getSecureBundleInt(bundle, "errorCode", 0);
        // A missing errorCode reads as 0, so a successful download sends nothing.
        if (errCode != 0) {
            doWhenTtsFinish("ttsError", errCode);
        }
    }
    @Override
    public void onTtsProgressChanged(Bundle bundle, int progressTime) {

    }

    @Override
    public void onTtsDataProgress(Bundle speechBundle, byte[] bytes, int offset) {
    }

    @Override
    public void onTtsDataFinish(Bundle speechBundle) {
    }

    @Override
    public void onPhonemeProgress(Bundle speechBundle, String voiceName, int cpSeconds, String voiceStr) {
    }

    @Override
    public void onPhonemeFinish(Bundle speechBundle, String voiceName) {
    }
}
