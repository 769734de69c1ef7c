/*
 * Static entry point that decides whether a TTS text belongs to a multi-intent reply and, if it
 * does, sends it through a shared script processor. The new protocol is recognised by the KvData
 * multi-intent flag and reads index and total from KvData. The old two-intent case uses total 2
 * and decides the index from the resend-NLU directive. LOCK guards the current processor, which is
 * reset at index 1 and destroyed (reporting its records) after the last index. The last display
 * ASR text and last speak text are kept here, and DoubleIntentScriptProcessor reads the latter.
 */
package com.huawei.hiassistant.platform.base.multipintentions;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.recognize.IdsContext;
import com.huawei.hiassistant.platform.base.bean.recognize.KvData;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.BusinessFlowId;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.VoiceBusinessFlowCache.VoiceFlowInfo;

import java.util.Optional;

public class MultiIntentionManager {
    private static final int TWO_INTENT = 2;
    private static final String TAG = "MultiIntentionManager";
    private static final Object LOCK = new Object();
    private static final int FIRST_INDEX = 1;
    private static final int SECOND_INDEX = 2;
    private static BaseScriptProcessor currentProcessor;
    private static String lastDisplayAsrText = "";
    private static String lastSpeakText = "";

    private MultiIntentionManager() {
    }

    /**
     * destroy
     */
    public static void destroy() {
        KitLog.debug(TAG, "destroy");
        // The null check runs outside the lock. lastSpeakText is not reset here, only
        // lastDisplayAsrText.
        if (currentProcessor != null) {
            synchronized (LOCK) {
                currentProcessor.destroy();
                currentProcessor = null;
            }
        }
        lastDisplayAsrText = "";
    }

    /**
     * filter the tts if need
     *
     * @param voiceFlowInfo voiceFlowInfo
     * @param result        result
     * @param ttsJson       speak text
     * @param session       session
     * @return filtered tts
     */
    public static String filter(VoiceFlowInfo voiceFlowInfo,
                                String result,
                                String ttsJson,
                                Session session) {
        // Missing input leaves the text untouched, as does a turn that is not multi-intent
        // (checked next).
        if (TextUtils.isEmpty(ttsJson) || session == null || voiceFlowInfo == null) {
            return ttsJson;
        }

        boolean isNewVersionMultiIntent = isNewVersionMultiIntent(voiceFlowInfo);
        KitLog.debug(TAG, "isNewVersionMultiIntent: " + isNewVersionMultiIntent);
        if (!isNewVersionMultiIntent && !isOldVersionDoubleIntentScene(voiceFlowInfo, session)) {
            return ttsJson;
        }
        int totalIndex = getTotalIntent(isNewVersionMultiIntent, voiceFlowInfo);
        int currentIndex = getCurrentIndex(isNewVersionMultiIntent, voiceFlowInfo);
        // A zero comes from missing KvData or fields in the new protocol; the text is then
        // returned unchanged.
        if (currentIndex == 0 || totalIndex == 0) {
            KitLog.warn(TAG, "invalid params, return.");
            return ttsJson;
        }

        synchronized (LOCK) {
            // Index 1 starts a new round, so a leftover initialised processor from an unfinished
            // round is destroyed first, which reports its records and keeps them apart from the
            // new round.
            if (currentIndex == FIRST_INDEX && currentProcessor != null && currentProcessor.isInit()) {
                currentProcessor.destroy();
                currentProcessor = null;
            }
            // The factory returns a shared instance and only initialises it when it is not yet
            // initialised, so later indexes reuse the round's session and total.
            currentProcessor = ScriptProcessorFactory.getProcessor(session, totalIndex);
            String newSpeakText = currentProcessor.process(voiceFlowInfo.getIntentionName(),
                    voiceFlowInfo.getIntentId(), result, ttsJson, currentIndex);

            // Compares with the total stored at init. With total 3, the call for index 3 reports
            // the round and resets the processor.
            if (currentProcessor.getTotalIndex() == currentIndex) {
                currentProcessor.destroy();
                currentProcessor = null;
            }
            return newSpeakText;
        }
    }

    private static int getCurrentIndex(boolean isNewVersion, VoiceFlowInfo voiceFlowInfo) {
        if (isNewVersion) {
            return Optional.of(voiceFlowInfo)
                    .map(VoiceFlowInfo::getIdsContext)
                    .map(IdsContext::getKvData)
                    .map(KvData::getCurrentMultiIntentIndex)
                    .orElse(0);
        }
        // Old protocol: the turn carrying the resend directive is the first intent, and the resend
        // result turn without it is the second.
        return Optional.of(voiceFlowInfo).map(VoiceFlowInfo::isHasResendNluDirective)
                .orElse(Boolean.FALSE) ? FIRST_INDEX : SECOND_INDEX;
    }

    private static int getTotalIntent(boolean isNewVersion, VoiceFlowInfo voiceFlowInfo) {
        if (isNewVersion) {
            return Optional.of(voiceFlowInfo)
                    .map(VoiceFlowInfo::getIdsContext)
                    .map(IdsContext::getKvData)
                    .map(KvData::getTotalMultiIntentIndex)
                    .orElse(0);
        }
        return TWO_INTENT;
    }

    private static boolean isNewVersionMultiIntent(VoiceFlowInfo voiceFlowInfo) {
        return (boolean) Optional.of(voiceFlowInfo)
                .map(VoiceFlowInfo::getIdsContext)
                .map(IdsContext::getKvData)
                .map(KvData::isMultiIntent)
                .orElse(Boolean.FALSE);
    }

    private static boolean isOldVersionDoubleIntentScene(VoiceFlowInfo voiceFlowInfo,
                                                  Session session) {
        boolean isHasResendNluDirective = (boolean) Optional.of(voiceFlowInfo)
                .map(VoiceFlowInfo::isHasResendNluDirective)
                .orElse(Boolean.FALSE);
        // Catches the turn produced by the resend, which has no directive but whose message id
        // matches the resend message id.
        boolean isResendNluResultTurn =
                TextUtils.equals(BusinessFlowId.getInstance().getResendNluMessageId(),
                        session.getMessageId());
        KitLog.debug(TAG, "isHasResendNluDirective: " + isHasResendNluDirective
                + ", isResendNluResultTurn: " + isResendNluResultTurn);
        return isHasResendNluDirective || isResendNluResultTurn;
    }

    public static void setLastDisplayAsrText(String lastDisplayAsrText) {
        // Empty values are ignored, so the previous text is kept.
        if (TextUtils.isEmpty(lastDisplayAsrText)) {
            KitLog.debug(TAG, "lastAsrText is empty.");
            return;
        }
        MultiIntentionManager.lastDisplayAsrText = lastDisplayAsrText;
    }

    public static String getLastDisplayAsrText() {
        return lastDisplayAsrText;
    }

    public static String getLastSpeakText() {
        return lastSpeakText;
    }

    /**
     * Unlike setLastDisplayAsrText, any value is stored, including null or empty.
     */
    public static void setLastSpeakText(String lastSpeakText) {
        MultiIntentionManager.lastSpeakText = lastSpeakText;
    }
}
