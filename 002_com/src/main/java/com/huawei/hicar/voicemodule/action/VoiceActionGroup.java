/*
 * Base group for voice directives that adds speech output and weak-network timeouts to
 * BaseActionGroup. Subclasses speak through textToSpeak, which queues their completion callback
 * with VoiceTtsManager and then calls sendTextToSpeak. That method sets assistant state 3, records
 * the text and requests audio focus before handing the text on. startTimeout arms a 4-second
 * weak-network prompt that chains to a 10-second failure prompt; doTts and any new startTimeout
 * cancel both through removeTimeOut. mRequestId lets doTts drop replies tagged with another
 * request.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;
import android.text.TextUtils;

import app.assistant.AssistantManager;

import com.huawei.hiassistant.platform.base.action.BaseActionGroup;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.AsrTtsDetectManager;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;

import voice.tts.VoiceTtsManager;

import app.feature.FeatureManager;

import app.util3.DraleRiaLog;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * VoiceActionGroup
 *
 */
public class VoiceActionGroup extends BaseActionGroup {
    private static final String TAG = "VoiceActionGroup ";

    /**
     * Both limits are milliseconds from startTimeout; the second runnable is posted 10000 - 4000 =
     * 6000 ms after the first fires, so it lands about 10 s after the start.
     */
    private static final int WEAK_NET_4 = 4000;

    private static final int WEAK_NET_10 = 10000;

    /**
     * Starts empty; doTts treats an empty incoming requestId as matching any request.
     */
    protected String mRequestId;

    /**
     * Kept as fields so removeTimeOut can cancel the exact runnables posted by the latest
     * startTimeout.
     */
    protected Runnable mTimeOut4s = null;

    protected Runnable mTimeOut10s = null;

    public VoiceActionGroup() {
        mRequestId = "";
    }

    /**
     * Reports the outcome to the platform as CALLBACK_RESULT; sendTextToSpeak uses it with true
     * when there is nothing to say, so the directive still completes.
     */
    protected void controlExecuteAction(boolean isSuccess) {
        intentionExecutorCallBack.onExecutorResult(
                IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT, isSuccess);
    }

    /**
     * Cancels pending timeouts first, even when the reply is then ignored, so the weak-net prompts
     * are not spoken after a reply arrives. It stays silent when the assistant state is 0 or when
     * a non-empty requestId differs from mRequestId. A non-empty responseText is spoken as is.
     * Otherwise -200 speaks the weak-network text, and any code other than 0, 2 or -200 speaks the
     * generic failure.
     */
    protected void doTts(int errorCode, Bundle data, DirectiveTtsCallback ttsCallback, String requestId) {
        removeTimeOut();
        if (AssistantManager.getInstance().getAssistantState() == 0) {
            DraleRiaLog.debug(TAG, "ignore");
            return;
        }

        DraleRiaLog.debug(TAG, "requestId: " + requestId + " mRequestId: " + getRequestId());
        if (!TextUtils.isEmpty(requestId) && !TextUtils.equals(requestId, getRequestId())) {
            DraleRiaLog.debug(TAG, "request changed");
            return;
        }
        String responseText = BundleUtils2.getString(data, "responseText");

        DraleRiaLog.debug(TAG, "doTts: " + errorCode + ", " + responseText + ", isNeedTts ");
        if (!TextUtils.isEmpty(responseText)) {
            textToSpeak(responseText, ttsCallback);
            return;
        }
        String ttsText;
        switch (errorCode) {
            case 0:
                ttsText = VoiceStringUtil.getRandomString(R.array.voice_all_right_array);
                break;
            case 2:
                ttsText = VoiceStringUtil.getString2(R.string.voice_app_not_support);
                break;
            case -200:
                ttsText = VoiceStringUtil.getString2(R.string.voice_weak_net);
                break;
            default:
                ttsText  = VoiceStringUtil.getString2(R.string.voice_common_fail);
                break;
        }
        textToSpeak(ttsText, ttsCallback);
    }

    /**
     * Returns true when it has handled speech and the caller must stop. isNeedBroadcast defaults
     * to true when absent. False sends an empty text, which sendTextToSpeak turns into a plain
     * success result. A non-empty responseText is spoken. Otherwise it returns false so the caller
     * picks its own phrase.
     */
    protected boolean doTtsWithBundle(int errorCode, Bundle data, DirectiveTtsCallback ttsCallback) {
        boolean isNeedTts = BundleUtils2.getBoolean(data, "isNeedBroadcast", true);
        String responseText = BundleUtils2.getString(data, "responseText");
        DraleRiaLog.debug(TAG, "doTts: " + errorCode + ", " + responseText + ", " + isNeedTts);

        if (!isNeedTts) {
            textToSpeak("", ttsCallback);
            return true;
        }

        if (!TextUtils.isEmpty(responseText)) {
            textToSpeak(responseText, ttsCallback);
            return true;
        }
        return false;
    }

    protected void removeTimeOut() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mTimeOut4s);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mTimeOut10s);
    }

    /**
     * Empty text speaks nothing and only reports success via controlExecuteAction. Otherwise the
     * state is set to 3, the text is stored with AsrTtsDetectManager and audio focus is requested
     * before the inherited two-argument call gets the text with VoiceTtsManager's result intent.
     */
    @Override
    public void sendTextToSpeak(String text) {
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "sendTextToSpeak text is empty");
            controlExecuteAction(true);
            return;
        }
        AssistantManager.getInstance().setStateWithoutIntent(3);
        AsrTtsDetectManager.getInstance().setLastTtsText(text);
        AudioFocusManager.getInstance().requestAudioFocusForTts(2);
        sendTextToSpeak(text,
                VoiceTtsManager.getInstance().buildResultIntent());
    }

    /**
     * Replaces any earlier timers. Unless the assistant state is 0 by then, the 4-second runnable
     * speaks the weak-network phrase and schedules the 10-second one, which speaks the generic
     * failure. With FeatureManager not enabled, the first also marks the client unfinished and
     * sets state 3. The second marks it finished and queues a reset to state 0 after speech
     * completes.
     */
    protected void startTimeout(String from) {
        DraleRiaLog.debug(TAG, "startTimeout: " + from);
        removeTimeOut();
        mTimeOut10s = () -> {
            if (AssistantManager.getInstance().getAssistantState() == 0) {
                return;
            }
            DraleRiaLog.debug(TAG, "TimeOut10s");
            if (!FeatureManager.getInstance().isEnabled()) {
                VoiceClientProxy.getInstance().setFinished(true);
                VoiceTtsManager.getInstance().addQueuedCompleteCallback(
                        () -> AssistantManager.getInstance().setStateWithoutIntent(0));
            }

            sendTextToSpeak(VoiceStringUtil.getString2(R.string.voice_common_fail));
        };

        mTimeOut4s = () -> {
            if (AssistantManager.getInstance().getAssistantState() == 0) {
                return;
            }
            DraleRiaLog.debug(TAG, "TimeOut4s");
            if (!FeatureManager.getInstance().isEnabled()) {
                VoiceClientProxy.getInstance().setFinished(false);
                AssistantManager.getInstance().setStateWithoutIntent(3);
            }
            sendTextToSpeak(VoiceStringUtil.getString2(R.string.voice_weak_net));

            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(mTimeOut10s,
                    WEAK_NET_10 - WEAK_NET_4);
        };

        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(mTimeOut4s, WEAK_NET_4);
    }

    /**
     * The completion callback is queued before the text is sent, so it is in place before speech
     * starts; a null ttsCallback still queues a no-op. State 3 is set only for non-empty text.
     */
    protected void textToSpeak(String text, DirectiveTtsCallback ttsCallback) {
        DraleRiaLog.debug(TAG, "ttsCallback is null? " + (ttsCallback == null));
        if (!TextUtils.isEmpty(text)) {
            AssistantManager.getInstance().setStateWithoutIntent(3);
        }
        VoiceTtsManager.getInstance().addQueuedCompleteCallback(() -> {
            if (ttsCallback != null) {
                ttsCallback.onTtsComplete();
            }
        });
        sendTextToSpeak(text);
    }

    protected String getRequestId() {
        return mRequestId;
    }

    protected void setRequestId(String requestId) {
        mRequestId = requestId;
    }
}
