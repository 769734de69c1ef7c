/*
 * Keeps the current and previous animation State and tells weakly held listeners about each change
 * and each sound level. Each public method synchronizes on the manager. Listeners are called while
 * that lock is held, on the calling thread, over a copy of the list, so they may register or
 * unregister during a callback. Cleared listener references are logged and left in the list. The
 * state and previousState fields are null until reset first runs.
 */
package com.huawei.quamezo;

import app.util2.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 动效状态管理器
 */
public class VoiceStateManager {
    /**
     * 语音动效状态，上层所有接口对应的状态。
     */
    public enum State {
        /**
         * 内部特殊状态，Static状态
         */
        Static(-2),

        /**
         * 无效状态
         */
        None(-1),

        /**
         * 等待状态
         */
        Waiting(0),

        /**
         * 语音输入过程中
         */
        Inputting(1),

        /**
         * 语音识别过程中
         */
        Thinking(2),

        /**
         * 结果播报中
         */
        Present(3),

        /**
         * 直接进入语音输入过程中
         */
        InputtingDirectly(4);

        /**
         * Numeric code ranging from -2 for Static to 4 for InputtingDirectly. toString shows it
         * as, for example, Thinking(2).
         */
        public int value;

        /**
         * 获取状态值
         *
         * @return int
         */
        public int getState() {
            return this.value;
        }

        State(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return name() + "(" + value + ")";
        }
    }


    /**
     * Null until reset sets it to None.
     */
    public VoiceStateManager.State state;
    public VoiceStateManager.State previousState;
    /**
     * Holds weak references, so a listener can be collected while its entry is still here; such
     * entries are not removed.
     */
    public ArrayList<WeakReference<StateChangeListener>> listeners = new ArrayList(0);

    /**
     * 注册状态监听器
     *
     * @param listener 监听器弱引用
     */
    public synchronized void registerStateChangeListener(WeakReference<StateChangeListener> listener) {
        // Duplicates are matched by the WeakReference object itself, not by the listener it points
        // to, so two references to one listener are both added. A null or repeated reference logs
        // the same warning.
        if (listener != null && !this.listeners.contains(listener)) {
            listeners.add(listener);
        } else {
            LogUtil.warn("VoiceStateManager", "registerStateChangeListener, listener is null");
        }
    }

    /**
     * unregister stateChange listener
     *
     * @param listener 监听器弱引用
     */
    public synchronized void unregisterStateChangeListener(WeakReference<StateChangeListener> listener) {
        if (listener != null) {
            // Removes only that exact reference object; one that was never added is ignored.
            listeners.remove(listener);
        } else {
            LogUtil.warn("VoiceStateManager", "unRegisterStateChangeListener, listener is null");
        }
    }

    /**
     * dispatch sound level
     *
     * @param soundLevel 音量值
     */
    public synchronized void dispatchSoundLevel(int soundLevel) {
        // Iterating over a copy keeps a listener that changes the list from inside the callback
        // from breaking the loop with ConcurrentModificationException.
        ArrayList<WeakReference<StateChangeListener>> snapshot = new ArrayList<>(listeners);
        int len = snapshot.size();
        for (int i = 0; i < len; i++) {
            StateChangeListener callback = snapshot.get(i).get();
            if (callback != null) {
                callback.soundLevelUpdated(soundLevel);
            } else {
                LogUtil.warn("VoiceStateManager", "onStateChange, listener is null");
            }
        }
    }

    /**
     * get state
     *
     * @return {@link VoiceStateManager.State} 当前状态
     */
    public synchronized VoiceStateManager.State getState() {
        return this.state;
    }

    /**
     * 切换状态并通知监听器
     *
     * @param newState 状态
     */
    public synchronized void transferTo(VoiceStateManager.State newState) {
        // A repeated target is ignored, so listeners never receive a change to the same state.
        if (this.state == newState) {
            LogUtil.info("VoiceStateManager", "has been in state : " + newState + ", no need transfer to");
            return;
        }

        // Before the first reset, this logs the change as coming from null.
        LogUtil.info("VoiceStateManager", "transferTo from " + this.state + " to " + newState);
        // previousState is updated before listeners run, so they see the new state via getState.
        previousState = this.state;
        state = newState;

        ArrayList<WeakReference<StateChangeListener>> snapshot = new ArrayList<>(listeners);
        int len = snapshot.size();
        for (int i = 0; i < len; i++) {
            StateChangeListener callback = snapshot.get(i).get();
            if (callback != null) {
                callback.onStateChanged(previousState, state);
            } else {
                LogUtil.warn("VoiceStateManager", "onStateChange, listener is null");
            }
        }
    }

    /**
     * reset state
     */
    public synchronized void reset() {
        // Both fields become None. No listener is notified, so listeners keep whatever state they
        // last saw.
        this.previousState = State.None;
        this.state = this.previousState;
    }

    /**
     * listener to handle stateChanged & soundLevelUpdated
     */
    public interface StateChangeListener {
        /**
         * 转状态
         *
         * @param from 起点状态
         * @param to   终点状态
         */
        void onStateChanged(State from, State to);

        /**
         * 音量变化
         *
         * @param soundLevel 音量值
         */
        void soundLevelUpdated(int soundLevel);
    }
}
