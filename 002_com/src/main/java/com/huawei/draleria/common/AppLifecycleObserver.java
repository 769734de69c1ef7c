/*
 * Forwards the whole app's pause and resume events, taken from ProcessLifecycleOwner, to any
 * number of registered listeners through one shared instance. The instance registers itself as a
 * process lifecycle observer when the first listener arrives and unregisters when the set becomes
 * empty. Add and remove are synchronized on the instance. Dispatch works on a copy of the set, so
 * a listener may add or remove listeners from inside its callback.
 */
package com.huawei.draleria.common;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.HashSet;
import java.util.Set;

import app.util3.DraleRiaLog;

/**
 * HiCar应用声明周期监听
 *
 */
public class AppLifecycleObserver implements LifecycleObserver {
    private static final String AC_CLASS_NAME = "DraleRiaLifecycle ";

    public interface AppLifecycleListener {
        void onLifecycleEvent(Lifecycle.Event event);
    }

    /**
     * A HashSet keeps each listener once, so adding it twice gives one callback per event.
     * Delivery order between listeners is not defined.
     */
    private final Set<AppLifecycleListener> mListeners = new HashSet<>(16);

    /**
     * addListener
     *
     * @param listener listener
     */
    public synchronized void addListener(AppLifecycleListener listener) {
        if (listener == null) {
            return;
        }
        // The emptiness check comes before the add, so the observer is attached only when the set
        // goes from empty to non-empty. A newly added lifecycle observer is brought up to the
        // current state, so it can get ON_RESUME at once if the app is already in the foreground.
        if (mListeners.isEmpty()) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            DraleRiaLog.info(AC_CLASS_NAME, "add ProcessLifecycle observer");
        }

        if (mListeners.add(listener)) {
            DraleRiaLog.info(AC_CLASS_NAME, "new listener added");
        }
    }

    /**
     * removeListener
     *
     * @param listener listener
     */
    public synchronized void removeListener(AppLifecycleListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.remove(listener)) {
            DraleRiaLog.info(AC_CLASS_NAME, "listener removed");
        }
        // This runs even when the listener was not in the set. Removing from an already empty set
        // therefore detaches the observer again.
        if (mListeners.isEmpty()) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
            DraleRiaLog.info(AC_CLASS_NAME, "remove ProcessLifecycle observer");

        }
    }

    /**
     * The copy is made under the instance lock, so the loops in the event methods never iterate
     * the live set while another thread changes it.
     */
    private synchronized Set<AppLifecycleListener> copyListeners() {
        return new HashSet<>(mListeners);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused() {
        DraleRiaLog.info(AC_CLASS_NAME, "draleria app onPause");
        for (AppLifecycleListener listener : copyListeners()) {
            listener.onLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResume() {
        DraleRiaLog.info(AC_CLASS_NAME, "draleria app onResume");
        for (AppLifecycleListener listener : copyListeners()) {
            listener.onLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily without explicit locking.
     */
    private static class SingletonHolder {
        private static final AppLifecycleObserver INSTANCE = new AppLifecycleObserver();

        static AppLifecycleObserver getInstance() {
            return INSTANCE;
        }
    }

    public static AppLifecycleObserver getInstance() {
        return SingletonHolder.getInstance();
    }
}
