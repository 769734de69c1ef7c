/*
 * Runs when voice recognition times out and ends the session unless the assistant is already in
 * state 0 or 3. With a network, it interrupts speech at once; offline, it first moves to state 3,
 * speaks the timeout tip and interrupts only when speaking finishes.
 */
package voice.assistant;

import app.assistant.AssistantManager;

import draleria.voice.bridge.VoiceReportHelper;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.voicemodule.constant.VoiceConstant;

import voice.tts.VoiceTtsManager;

import app.util3.DraleRiaLog;
import app.util3.NetworkUtil2;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/** 超时任务 */
public class RecognizeTimeoutRunnable implements Runnable {
    @Override
    public void run() {
        int assistantState = AssistantManager.getInstance().getAssistantState();
        DraleRiaLog.info(
                "RecognizeTimeoutRunnable",
                "voiceKit timeout, assistantState: " + assistantState);
        if (assistantState == 0
                || assistantState == 3) {
            return;
        }
        if (NetworkUtil2.isNetworkConnected(AppContext.getAppContext())) {
            AssistantManager.getInstance().interruptContinueSpeech();
        } else {
            // Setting state 3 first means another timeout run during the spoken tip returns early.
            AssistantManager.getInstance().setStateWithoutIntent(3);
            VoiceTtsManager.getInstance()
                    .speakWithCallback(
                            VoiceConstant.getTimeoutTip(),
                            RecognizeTimeoutRunnable::exitAssistant);
        }
        // Reached on both the online and offline paths; only the early return skips this report.
        VoiceReportHelper.reportAlmeDexActive(
                BdVoiceConstant$VoiceState.SIGN_OUT,
                BdVoiceConstant$VoiceWakeUpMode.QUIT_NATURAL_WAKE_UP);
    }

    private static void exitAssistant() {
        AssistantManager.getInstance().interruptContinueSpeech();
    }
}
