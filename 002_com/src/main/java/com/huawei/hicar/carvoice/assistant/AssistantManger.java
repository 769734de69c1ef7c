/*
 * Holds one process-wide assistant state and passes each state change to registered listeners. The
 * state and the listener list are guarded by separate locks, so reading the state never waits on
 * listener callbacks. notifyState stores the new value at once, then posts delivery to the main
 * handler, so getState and isActive already see the new value before listeners hear of it.
 */
package com.huawei.hicar.carvoice.assistant;

import android.content.Intent;

import androidx.annotation.GuardedBy;

import com.huawei.hicar.common.HandlerHolder;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Assistant manager
 *
 */
public class AssistantManger {
    private static AssistantManger instance;

    private List<AlmeDexStateListener> listeners = new ArrayList<>(2);

    private final Object listenerLock = new Object();

    @GuardedBy("mStateLock")
    private int state = 0;

    private final Object stateLock = new Object();

    private AssistantManger() { }

    public static synchronized AssistantManger getInstance() {
        if (instance == null) {
            instance = new AssistantManger();
        }
        return instance;
    }

    /**
     * Null and duplicate registrations are ignored, so each listener receives each notification
     * once.
     */
    public void addListener(AlmeDexStateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listenerLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Any non-zero state counts as active, and 0 is the initial idle value.
     */
    public boolean isActive() {
        synchronized (stateLock) {
            return state != 0;
        }
    }

    public void removeListener(AlmeDexStateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listenerLock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * setState
     *
     * @param state new state
     */
    public void setState(int state) {
        // Passes an empty reply and a fresh empty Intent, so listeners never receive null for
        // either of them.
        notifyState(state, "", new Intent());
    }

    /**
     * Updates the state and notifies the listeners on the main thread.
     *
     * @param state new state
     * @param content reply content
     */
    public void notifyState(@VoiceAssistantState$HiVoiceAssistantState int state, String content, Intent skill) {
        synchronized (stateLock) {
            DraleRiaLog.debug(() -> "AssistantManger  Update assistant state to: " + state);
            this.state = state;
        }
        // The lambda captures the state argument rather than reading the field, so two quick calls
        // deliver both values in posting order even though the field already holds the second.
        HandlerHolder.getInstance().getMainHandler().post(() -> {
            synchronized (listenerLock) {
                for (AlmeDexStateListener listener : listeners) {
                    listener.onNewAnimationArrived(state, content, skill);
                }
            }
        });
    }

    public int getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    public interface AlmeDexStateListener {
        void onNewAnimationArrived(int state, String replyContent, Intent skill);
    }
}
