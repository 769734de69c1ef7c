package com.huawei.draleria.client.control;

/**
 * 生命周期监听: the screen lifecycle events that BaseCardClient's observer hands on to a card
 * client. A client overrides the events it reacts to; the others do nothing.
 *
 */
public interface LifeCycleListener {
    /**
     * The screen was created.
     */
    default void onCreate() {
    }

    /**
     * The screen was started.
     */
    default void onStart() {
    }

    /**
     * The screen was resumed.
     */
    default void onResume() {
    }

    /**
     * The screen was paused.
     */
    default void onPause() {
    }

    /**
     * The screen was stopped.
     */
    default void onStop() {
    }

    /**
     * The screen was destroyed.
     */
    default void onDestroy() {
    }
}
