/*
 * Decides that the user is speaking once a run of consecutive positive volume samples reaches a
 * threshold, then notifies a SpeechListener. start resets the state and reads the threshold from
 * the SDK context on each call. startTimeout adds a countdown on top of that, and onVolume does
 * the counting until a detection or stopCheck pauses it.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.common.util.CountDown;

public class SpeechCheck {
    private static final String TAG = "SpeechCheck";
    private SpeechListener speechListener;
    private int count = 0;
    private volatile boolean detected = false;
    private CountDown countDown = new CountDown();
    private volatile boolean paused = false;

    private int threshold = 15;

    /**
     * The method start a timeout detect, count down when checking.
     *
     * @param countDownFinishListener the listener of timeout
     * @param timeout the count down's max time
     */
    public void startTimeout(CountDown.CountDownFinishListener countDownFinishListener, long timeout) {
        start();
        countDown.start(countDownFinishListener, timeout);
    }

    public void stopCheck() {
        count = 0;
        detected = false;
        // While paused, onVolume ignores samples until start runs again.
        paused = true;
        countDown.stop();
    }

    public void start() {
        // Resetting first cancels any countdown still running from an earlier check.
        stopCheck();
        paused = false;
        threshold =
            VoiceKitSdkContext.getInstance().get("volumeCheckThreshold", Integer.class).orElse(15);
        KitLog.debug(TAG, "start volumeCheckThreshold = " + threshold);
    }

    public void setSpeechListener(SpeechListener speechListener) {
        this.speechListener = speechListener;
    }

    public void onVolume(int volume) {
        if (detected || paused) {
            return;
        }

        if (volume > 0) {
            count += 1;
        } else {
            // Example: with threshold 15, fourteen positive samples followed by a 0 drop the count
            // back to 0, while fifteen in a row trigger onSpeaking.
            count = 0;
        }
        if (count >= threshold) {
            detected = true;
            // Also stops the countdown, so detection ends the timeout; stopCheck clears detected
            // again, leaving paused to block further samples.
            stopCheck();
            if (speechListener != null) {
                speechListener.onSpeaking();
            }
        }
    }

    public interface SpeechListener {
        /**
         * When extracting the voice, call back.
         */
        void onSpeaking();
    }
}
