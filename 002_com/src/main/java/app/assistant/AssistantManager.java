/*
 * Keeps one shared integer assistant state and tells registered listeners of each change on the
 * main thread. Changes enter through setAssistantState or its two wrappers. These drop repeats,
 * cancel any pending idle timeout, and then either store the value or, in full-duplex mode outside
 * a simple-duplex session, filter or rewrite it in handleFullDuplexState. postIdleTask arms a
 * 10-second background timer that requests state 0, the value isAssistantActive treats as
 * inactive.
 */
package app.assistant;

import android.content.Intent;

import androidx.annotation.GuardedBy;

import app.feature.FeatureManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.voicelist.FloatWindowManager;

import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.intent.SessionManager;

import java.util.concurrent.CopyOnWriteArrayList;

import voice.assistant.VoiceThreadPoolManager;

public class AssistantManager {
    private static AssistantManager sInstance;
    /**
     * Queued timeout runnable on the background handler, or null when none is pending; every
     * setAssistantState call that is not a repeat cancels it through removeDelayTask.
     */
    private Runnable mIdleTask;
    @GuardedBy("mStateLock")
    private int mAssistantState = 0;
    private final Object mStateLock = new Object();
    private final CopyOnWriteArrayList<AlmeDexStateListener> mListeners = new CopyOnWriteArrayList<>();

    private AssistantManager() {
    }

    public static synchronized AssistantManager getInstance() {
        if (sInstance == null) {
            sInstance = new AssistantManager();
        }
        return sInstance;
    }

    /**
     * The lock covers only the write. Listeners are notified later on the main thread with the
     * value passed here, even if a newer update has landed in the meantime.
     */
    private void updateState(int newState, String targetApp, Intent intent) {
        synchronized (mStateLock) {
            DraleRiaLog.info("AssistantManager ", " Update assistant state to: " + newState);
            mAssistantState = newState;
        }
        TaskExecutor.getInstance().getMainHandler()
                .post(() -> notifyListeners(newState, targetApp, intent));
    }

    private void notifyListeners(int newState, String targetApp, Intent intent) {
        for (AlmeDexStateListener listener : mListeners) {
            listener.onNewAnimationArrived(newState, targetApp, intent);
        }
    }

    public int getAssistantState() {
        synchronized (mStateLock) {
            return mAssistantState;
        }
    }

    public void setAssistantState(int newState, String targetApp, Intent intent) {
        // A repeat of the current value returns before the idle timer is cancelled and before any
        // listener is told.
        if (getAssistantState() == newState) {
            DraleRiaLog.warn("AssistantManager ", "setAssistantState: already " + newState);
            return;
        }

        removeDelayTask();

        if (FeatureManager.getInstance().isFullDuplexSupported()
                && !SessionManager.getInstance().isSimpleDuplex()) {
            handleFullDuplexState(newState, targetApp, intent);
        } else {
            dispatchState(newState, targetApp, intent);
        }
    }

    /**
     * The fresh Intent carries no extras, so in full-duplex mode a request for 0 while the state
     * is 1 is dropped; the idle timeout goes through this method too.
     */
    public void setStateWithoutIntent(int newState) {
        setAssistantState(newState, "", new Intent());
    }

    public void interruptContinueSpeech() {
        DraleRiaLog.info("AssistantManager ", "interrupt continue speech and set idle");
        Intent intent = new Intent();
        intent.putExtra("is_break_continue_speech", true);
        // The break extra lets this 0 past the full-duplex guard that otherwise ignores idle
        // requests while the state is 1.
        setAssistantState(0, "", intent);
    }

    public boolean isAssistantActive() {
        synchronized (mStateLock) {
            return mAssistantState != 0;
        }
    }

    public void addListener(AlmeDexStateListener listener) {
        if (listener == null) {
            return;
        }
        // Null and duplicates are ignored, so a listener is told once per change however often it
        // registers.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(AlmeDexStateListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    private void dispatchState(int newState, String targetApp, Intent intent) {
        updateState(newState, targetApp, intent);
    }

    private void removeDelayTask() {
        DraleRiaLog.info("AssistantManager ", "removeDelayTask");
        if (mIdleTask == null) {
            DraleRiaLog.info("AssistantManager ", "set idle task null");
            return;
        }
        // When reached from the timeout itself, nothing is still queued; nulling the field makes
        // the next postIdleTask build a fresh runnable.
        VoiceThreadPoolManager.getInstance().getBackgroundHandler().removeCallbacks(mIdleTask);
        mIdleTask = null;
    }

    public void postIdleTask() {
        // A second call before the timer fires removes the queued runnable, so the countdown
        // restarts instead of stacking.
        if (mIdleTask == null) {
            mIdleTask = this::onIdleTimeout;
        } else {
            VoiceThreadPoolManager.getInstance().getBackgroundHandler().removeCallbacks(mIdleTask);
        }
        // falls back to the idle state after 10 seconds
        VoiceThreadPoolManager.getInstance().getBackgroundHandler()
                .postDelayed(mIdleTask, 10000L);
    }

    private void onIdleTimeout() {
        setStateWithoutIntent(0);
    }

    private void handleFullDuplexState(int newState, String targetApp, Intent intent) {
        int currentState = getAssistantState();
        DraleRiaLog.info("AssistantManager ",
                "setFullDuplexAssistantState: mAssistantState = " + currentState + ", state = "
                        + newState);
        // Cases: current 2 with new 3 marks the caller's Intent and sets state 1. Any current
        // state other than 1 takes the new value. With current 1, a 3 refreshes chips and a 2
        // starts recognition, both leaving the state at 1, and a 0 without the break extra is
        // dropped. New 1 never arrives here because repeats were filtered earlier.
        if (currentState == 2
                && newState == 3) {
            DraleRiaLog.warn("AssistantManager ", "thinking and change to tts" + currentState);
            intent.putExtra("listen_only_draw_voice_ball", true);
            updateState(1, targetApp, intent);
            return;
        }
        if (currentState != 1) {
            DraleRiaLog.warn("AssistantManager ", "full duplex state: " + currentState);
            dispatchState(newState, targetApp, intent);
            return;
        }

        if (newState == 3) {
            DraleRiaLog.info("AssistantManager ", "tts state need to update chips");
            updateChipsOnTts();
            return;
        }
        if (newState == 2) {
            DraleRiaLog.info("AssistantManager ",
                    "in full duplex thinking state just need to recognize text");
            VoiceClientProxy.getInstance().startRecognizeForFullDuplex(intent);
            return;
        }
        boolean isBreakContinueSpeech = intent.getBooleanExtra("is_break_continue_speech", false);
        if (newState == 0 && !isBreakContinueSpeech) {
            DraleRiaLog.info("AssistantManager ",
                    "change to idle state is still in continue recognizing ignore this state");
            return;
        }
        updateState(newState, targetApp, intent);
    }

    private void updateChipsOnTts() {
        TaskExecutor.runOnMainThread(AssistantManager::resetChips);
    }

    private static void resetChips() {
        // The two checks are independent, so both the clear and the asynchronous hide may run in
        // one call.
        if (!FloatWindowManager.getInstance().isChipsShowing()) {
            DraleRiaLog.info("AssistantManager ", "hide asr result");
            FloatWindowManager.getInstance().clearChipsSafely();
        }
        if (!SessionManager.getInstance().isDialogFinished()) {
            DraleRiaLog.info("AssistantManager ",
                    "session not finish need to show multiple chips ");
            FloatWindowManager.getInstance().hideChipsAsync();
        }
    }
}
