/*
 * Detects when full-duplex recognition picks up the assistant's own speech. setLastTtsText keeps
 * the last spoken text, and detectByAsrText compares each recognized text with it on a background
 * handler. Two clearly similar pairs turn the AI listen switch off and tell the compare listener.
 * checkCount caps how many comparisons run and confidentCount counts the similar ones; resetState
 * clears both along with the stored text.
 */
package com.huawei.hicar.voicemodule.client;

import android.os.Bundle;
import android.text.TextUtils;

import app.assistant.AssistantManager;
import app.util3.DraleRiaLog;
import app.util3.StringUtils2;
import app.voice2.VoiceCommonUtil;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.voice.AsrTtsCompareListener;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;

import app.feature.FeatureManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import voice.assistant.VoiceThreadPoolManager;

public class AsrTtsDetectManager {
    private static final String TAG = "AsrTtsDetectManager ";
    private static AsrTtsDetectManager instance;
    private AsrTtsCompareListener compareListener;
    private volatile String lastTtsText;
    private final Object lock;
    /**
     * Comparisons posted since resetState; detectByAsrText stops posting once it exceeds 10.
     */
    private AtomicInteger checkCount;
    /**
     * Similar pairs since the last reset or disable; reaching 2 triggers disableAiListen.
     */
    private AtomicInteger confidentCount;

    private AsrTtsDetectManager() {
        this.confidentCount = new AtomicInteger(0);
        this.checkCount = new AtomicInteger(0);
        this.lock = new Object();
    }

    /**
     * Runs on the background handler with texts already stripped of punctuation and spaces.
     */
    private void countConfidentMatch(String ttsText, String asrText) {
        DraleRiaLog.info(TAG, "aecDetectByTtsAndAsr asrText:" + asrText + " ttsText:" + ttsText);
        double confidentDice = StringUtils2.bigramSimilarity(asrText, ttsText);
        String formatDice = String.format(Locale.ROOT, "%.2f", Double.valueOf(confidentDice));
        DraleRiaLog.info(TAG, "aecDetectByTtsAndAsr detect confidence:" + formatDice);
        // Recognized text close to the last spoken text means the assistant heard its own output
        if (confidentDice <= 0.4d) {
            return;
        }
        // Only scores strictly above 0.4 count: 0.45 counts, 0.40 does not.
        this.confidentCount.incrementAndGet();
        DraleRiaLog.info(TAG, "dice is over 0.4, count increment, current count:" + this.confidentCount);
        BdReporter.reportSettingStateByModelId("disableAiListen", formatDice, VoiceCommonUtil.getCurrentAppInfo());
        // After two similar pairs the switch is disabled and the count restarts at 0, so two more
        // are needed to trigger again.
        if (this.confidentCount.get() >= 2) {
            DraleRiaLog.info(TAG, "count is " + this.confidentCount + " is over 2");
            disableAiListen();
            this.confidentCount.set(0);
        }
    }

    /**
     * Shows the not-supported dialog, turns the switch off, informs the listener and interrupts
     * continuous speech.
     */
    private void disableAiListen() {
        DraleRiaLog.info(TAG, "disableAiListen");
        showNotSupportDialog();
        ExternalFeatureProxy2.getInstance().disableAiListenSwitch();
        // Read once so a concurrent clearCompareListener cannot null it between the check and the
        // call.
        AsrTtsCompareListener asrTtsCompareListener = this.compareListener;
        if (asrTtsCompareListener != null) {
            asrTtsCompareListener.onDisableAiListen();
        }
        AssistantManager.getInstance().interruptContinueSpeech();
        BdReporter.reportSettingStateByModelId("disableAiListen", "disable", VoiceCommonUtil.getCurrentAppInfo());
    }

    public static synchronized AsrTtsDetectManager getInstance() {
        AsrTtsDetectManager asrTtsDetectManager;
        synchronized (AsrTtsDetectManager.class) {
            if (instance == null) {
                instance = new AsrTtsDetectManager();
            }
            asrTtsDetectManager = instance;
        }
        return asrTtsDetectManager;
    }

    private void showNotSupportDialog() {
        DraleRiaLog.info(TAG, "showNotSupportDialog.");
        Bundle data = new Bundle();
        data.putInt("draleria.media.bundle.DIALOG_TITLE_ID", R.string.aec_detect_tip_dialog_title);
        data.putInt("draleria.media.bundle.DIALOG_CONTENT_ID", R.string.aec_not_support_dialog_content);
        data.putInt("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT_ID", R.string.aec_detect_tip_ok);
        ExternalFeatureProxy2.getInstance().showTipDialog("asrTtsDetectTipTag", data);
    }

    public void clearLastTtsText() {
        DraleRiaLog.info(TAG, "clearLastTtsText");
        this.lastTtsText = null;
    }

    public void detectByAsrText(String asrText) {
        DraleRiaLog.debug(TAG, "aecDetectByTtsAndAsr asrText:" + asrText);
        // Read once so every check and the posted task use the same value even if the field is
        // cleared meanwhile.
        String ttsText = this.lastTtsText;
        if (!FeatureManager.getInstance().isFullDuplexEnabled()) {
            DraleRiaLog.warn(TAG, "not full duplex");
        } else if (!ExternalFeatureProxy2.getInstance().isDeviceNeedDetect()) {
            DraleRiaLog.warn(TAG, "device not need detect");
        } else if (TextUtils.isEmpty(asrText) || TextUtils.isEmpty(ttsText)) {
            DraleRiaLog.warn(TAG, "asrText or ttsText is empty");
        } else {
            String cleanAsrText = StringUtils2.removePunctuationAndSpaces(asrText);
            // ttsText was already cleaned in setLastTtsText; both texts need at least 3
            // characters.
            if (cleanAsrText.length() < 3 || ttsText.length() < 3) {
                DraleRiaLog.warn(TAG, "asrText or ttsText is too short");
            } else if (this.checkCount.get() > 10) {
                DraleRiaLog.info(TAG, "check times is " + this.checkCount + " is over 10");
            } else {
                this.checkCount.incrementAndGet();
                VoiceThreadPoolManager.getInstance().getBackgroundHandler().post(() -> countConfidentMatch(ttsText, cleanAsrText));
            }
        }
    }

    public void resetState() {
        DraleRiaLog.info(TAG, "init");
        this.lastTtsText = null;
        this.confidentCount.set(0);
        this.checkCount.set(0);
    }

    public void setCompareListener(AsrTtsCompareListener listener) {
        // A null listener is ignored; clearCompareListener is the way to remove one.
        if (listener == null) {
            return;
        }
        synchronized (this.lock) {
            this.compareListener = listener;
        }
    }

    public void setLastTtsText(String ttsText) {
        // Stored cleaned so detectByAsrText compares it in the same form as the cleaned recognized
        // text.
        String cleanTtsText = StringUtils2.removePunctuationAndSpaces(ttsText);
        DraleRiaLog.info(TAG, "setLastTtsText ttsText:" + cleanTtsText);
        this.lastTtsText = cleanTtsText;
    }

    public void clearCompareListener() {
        synchronized (this.lock) {
            this.compareListener = null;
        }
    }
}
