/*
 * Keeps one shared manager that drives a VoiceAnimatorIdleLiteView from the assistant's state
 * codes and tells registered callbacks when the animation pauses or resumes. init registers a
 * state listener with VoiceCapabilityProxy, and destroy unregisters it and drops the view. The
 * view has to be supplied through setVoiceAnimatorView before any transfer has an effect; until
 * then each transfer only logs a warning. On resume the view is reset to idle and then brought to
 * the assistant's current state, so a view that was paused catches up on any change it missed.
 */
package com.huawei.draleria.mobile.voice;

import android.content.Intent;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;

import proxy.VoiceCapabilityProxy;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

public class QuameZoAnimationManager {
    private static QuameZoAnimationManager instance;
    /**
     * A copy-on-write list lets callbacks add or remove themselves while a dispatch is iterating,
     * because each iterator walks a snapshot.
     */
    private CopyOnWriteArrayList<FloatWindowQuameZoChangeCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Kept as one field so that the same listener instance passed to register in init can later be
     * unregistered in destroy.
     */
    private AlmeDexStateListener stateListener;
    private VoiceAnimatorIdleLiteView voiceAnimatorView;

    public interface FloatWindowQuameZoChangeCallback {
        void floatWindowQuameZoOnPause();

        void floatWindowQuameZoOnResume();
    }

    private QuameZoAnimationManager() {
        // Only the state code is used; the text and intent arguments are dropped.
        stateListener = (state, text, intent) -> onVoiceStateChanged(state, text, intent);
    }

    public static synchronized QuameZoAnimationManager getInstance() {
        QuameZoAnimationManager quameZoAnimationManager;
        synchronized (QuameZoAnimationManager.class) {
            if (instance == null) {
                instance = new QuameZoAnimationManager();
            }
            quameZoAnimationManager = instance;
        }
        return quameZoAnimationManager;
    }

    /**
     * Codes 0 to 3 map to idle, listening, thinking and speech output; any other code is ignored
     * and the view keeps its current animation.
     */
    private void onVoiceStateChanged(int state, String text, Intent intent) {
        if (state == 0) {
            transferToIdle();
        } else if (state == 1) {
            transferToListening();
        } else if (state == 2) {
            transferToThinking();
        } else if (state == 3) {
            transferToTts();
        }
    }

    private void dispatchResume() {
        Iterator<FloatWindowQuameZoChangeCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().floatWindowQuameZoOnResume();
        }
    }

    private void dispatchPause() {
        Iterator<FloatWindowQuameZoChangeCallback> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().floatWindowQuameZoOnPause();
        }
    }

    /**
     * There is no branch for 0, because resumeQuameZo has already moved the view to idle.
     * Unknown states also leave it idle.
     */
    private void syncVoiceState() {
        int assistantState = VoiceCapabilityProxy.getInstance().getAssistantState();
        if (assistantState == 1) {
            transferToListening();
        } else if (assistantState == 2) {
            transferToThinking();
        } else if (assistantState == 3) {
            transferToTts();
        }
    }

    /**
     * Registered callbacks are not cleared here, so they stay in the list after destroy.
     */
    public void destroy() {
        DraleRiaLog.info("QuameZoAnimationManager ", "destroy");
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this.stateListener);
        this.voiceAnimatorView = null;
    }

    public void init() {
        DraleRiaLog.info("QuameZoAnimationManager ", "init");
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this.stateListener);
    }

    /**
     * Callbacks are told about the pause even when no view is set, whereas resumeQuameZo returns
     * early in that case without telling them.
     */
    public void pauseQuameZo() {
        if (this.voiceAnimatorView == null) {
            DraleRiaLog.warn("QuameZoAnimationManager ", "onPause error,  mVoiceAnimatorIdleLiteView is null");
        } else {
            this.voiceAnimatorView.onPause();
        }
        dispatchPause();
    }

    public void resumeQuameZo() {
        if (this.voiceAnimatorView == null) {
            DraleRiaLog.warn("QuameZoAnimationManager ", "onResume error, mVoiceAnimatorIdleLiteView is null");
            return;
        }
        // The order matters: the view resumes, is reset to idle, and only then is synced. For
        // example, if the assistant reports state 2, the view ends on the thinking animation, and
        // callbacks are notified after that.
        this.voiceAnimatorView.onResume();
        this.voiceAnimatorView.transferToIdle();
        syncVoiceState();
        dispatchResume();
    }

    public void addCallback(FloatWindowQuameZoChangeCallback cb) {
        // Null callbacks and callbacks already in the list are skipped, so each callback is
        // notified at most once per dispatch.
        if (cb != null && !this.callbacks.contains(cb)) {
            this.callbacks.add(cb);
        }
    }

    /**
     * Idle here means the view's initial animation.
     */
    public void transferToIdle() {
        if (this.voiceAnimatorView == null) {
            DraleRiaLog.warn("QuameZoAnimationManager ", "transferToIdle error, mVoiceAnimatorIdleLiteView is null");
        } else {
            this.voiceAnimatorView.transferToInitial();
        }
    }

    public void transferToListening() {
        if (this.voiceAnimatorView == null) {
            DraleRiaLog.warn("QuameZoAnimationManager ", "transferToListening error, mVoiceAnimatorIdleLiteView is null");
        } else {
            this.voiceAnimatorView.transferToListening();
        }
    }

    public void transferToThinking() {
        if (this.voiceAnimatorView == null) {
            DraleRiaLog.warn("QuameZoAnimationManager ", "transferToThinking error, mVoiceAnimatorIdleLiteView is null");
        } else {
            this.voiceAnimatorView.transferToThinking();
        }
    }

    public void transferToTts() {
        if (this.voiceAnimatorView == null) {
            DraleRiaLog.warn("QuameZoAnimationManager ", "transferToTts error, mVoiceAnimatorIdleLiteView is null");
        } else {
            this.voiceAnimatorView.transferToTts();
        }
    }

    /**
     * Picks one of two icon drawables depending on the brand check in CommonUtil.
     */
    public int getQuameZoIconRes() {
        return CommonUtil.isHonorBrand() ? R.drawable.drawable_quame_zo_animation_manager_1505 : R.drawable.drawable_quame_zo_animation_manager_1504;
    }

    /**
     * Passing null turns every later transfer, pause or resume into a logged warning.
     */
    public void setVoiceAnimatorView(VoiceAnimatorIdleLiteView voiceAnimatorIdleLiteView) {
        this.voiceAnimatorView = voiceAnimatorIdleLiteView;
    }

    public void removeCallback(FloatWindowQuameZoChangeCallback cb) {
        if (cb != null) {
            this.callbacks.remove(cb);
        }
    }
}
