/*
 * Forwards process-wide pause and resume events to registered listeners through a lazily created
 * singleton. The observer attaches itself to the process lifecycle when the first listener is
 * added and detaches when the set becomes empty, so it stays attached while the set is non-empty.
 * Adding and removing are synchronized on the instance. Event callbacks iterate over a snapshot,
 * so listeners may add or remove themselves during dispatch.
 */
package com.huawei.hicar.common.app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.Set;

/**
 * 监听app生命周期
 *
 */
public class AppLifecycleObserver implements LifecycleObserver {
    /**
     * Initial capacity is 16. The set ignores duplicates, so a listener added twice is notified
     * once and is dropped by one remove call.
     */
    private final Set<AppLifecycleListener> mListeners = new HashSet<>(16);

    /**
     * 监听app生命周期事件
     *
     */
    public interface AppLifecycleListener {
        /**
         * 生命周期事件回调
         *
         * @param event 生命周期事件
         */
        void onLifecycleEvent(Lifecycle.Event event);
    }

    /**
     * 添加监听
     *
     * @param listener 监听器
     */
    public synchronized void addListener(AppLifecycleListener listener) {
        if (listener == null) {
            return;
        }
        // Checked before the add, so the observer attaches only on the empty-to-non-empty step. A
        // null listener returns earlier and never triggers attachment.
        if (mListeners.isEmpty()) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            DraleRiaLog.debug("DraleRiaLifecycle ",
                    "add ProcessLifecycle observer");
        }
        if (mListeners.add(listener)) {
            DraleRiaLog.debug("DraleRiaLifecycle ", "new listener added");
        }
    }

    /**
     * 移除监听
     *
     * @param listener 监听器
     */
    public synchronized void removeListener(AppLifecycleListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.remove(listener)) {
            DraleRiaLog.debug("DraleRiaLifecycle ", "listener removed");
        }

        // Runs even when the listener was not in the set, so removing from an already empty set
        // detaches the observer again.
        if (mListeners.isEmpty()) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            DraleRiaLog.debug("DraleRiaLifecycle ",
                    "remove ProcessLifecycle observer");
        }
    }

    /**
     * The snapshot is taken under the lock, so dispatch does not hold the lock while calling
     * listeners, and a listener that removes itself in its callback does not disturb the loop.
     */
    private synchronized Set<AppLifecycleListener> copyListeners() {
        return new HashSet<>(mListeners);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused() {
        DraleRiaLog.debug("DraleRiaLifecycle ", "draleria app onPause");
        for (AppLifecycleListener listener : copyListeners()) {
            listener.onLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResume() {
        DraleRiaLog.debug("DraleRiaLifecycle ", "draleria app onResume");
        for (AppLifecycleListener listener : copyListeners()) {
            listener.onLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    public static AppLifecycleObserver getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Holder idiom: INSTANCE is created when get() first loads this class, so class initialization
     * makes the lazy creation thread-safe.
     */
    private static class SingletonHolder {
        private static final AppLifecycleObserver INSTANCE = new AppLifecycleObserver();

        static AppLifecycleObserver get() {
            return INSTANCE;
        }
    }
}
