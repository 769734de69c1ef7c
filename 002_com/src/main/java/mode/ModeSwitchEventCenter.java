/*
 * Dispatches mode-switch events to registered listeners. Each listener sits in a synchronous or an
 * asynchronous map with a priority from 0 to 100. notifyListeners first calls the synchronous ones
 * on the caller's thread, then posts the asynchronous ones to a dedicated handler thread. Loading
 * the class starts that thread and registers the default services through ModeStartup.
 */
package mode;

import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;

import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * 模式切换事件中心
 */
public final class ModeSwitchEventCenter {
    private static final String TAG = "ModeSwitchEventCenter ";

    // 使用ConcurrentHashMap管理监听器，异步非异步区分
    private static final ConcurrentHashMap<IModeSwitchListener, Integer> listenersAsync = new ConcurrentHashMap<>(10);
    /**
     * Keyed by listener, so registering the same listener again replaces its priority; registering
     * it once async and once not puts it in both maps.
     */
    private static final ConcurrentHashMap<IModeSwitchListener, Integer> listenersSync = new ConcurrentHashMap<>(10);

    private static final Handler handler;
    static {
        HandlerThread thread = new HandlerThread("ModeSwitchNotifyThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        ModeStartup.initServices();
    }

    static void notifyListeners(Consumer<IModeSwitchCallbacks> consumer) {
        if (consumer == null) {
            DraleRiaLog.warn(TAG, "ModeManage: can not call null callback");
            return;
        }

        DraleRiaLog.info(TAG, "ModeManage: notify async " + listenersAsync.size()
                + " listeners, nonAsync=" + listenersSync.size() + " listeners");

        // Lower priority values run first; among equal values the order follows the map's
        // iteration order, not registration order. Since every listener uses 50, the order is not
        // set by when it registered.
        listenersSync.entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .map(IModeSwitchListener::getModeSwitchCallbacks)
                .filter(Objects::nonNull)
                .forEachOrdered(callback -> dispatchSync(consumer, callback));

        listenersAsync.entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .map(IModeSwitchListener::getModeSwitchCallbacks)
                .filter(Objects::nonNull)
                .forEachOrdered(modeSwitchCallbacks -> dispatchAsync(consumer, modeSwitchCallbacks));
    }

    public static void registerListener(IModeSwitchListener listener, int priority, boolean isAsync) {
        if (listener == null) {
            return;
        }
        // Both ends are allowed; for example 101 or -1 is logged and the listener is not
        // registered.
        if (priority < 0 || priority > 100) { // 0～100 优先级
            DraleRiaLog.warn(TAG, "invalid priority value");
            return;
        }
        DraleRiaLog.info(TAG, "ModeManage: register: " + listener.getClass().getName()
                + ", isAsync=" + isAsync);
        if (isAsync) {
            listenersAsync.put(listener, priority);
        } else {
            listenersSync.put(listener, priority);
        }
    }

    public static void unregister(IModeSwitchListener listener) {
        if (listener == null) {
            return;
        }
        DraleRiaLog.info(TAG, "ModeManage: unregister: " + listener.getClass().getName());
        // Removes the listener from both maps, so it stops receiving events whichever way it was
        // registered.
        if (listenersAsync.containsKey(listener)) {
            listenersAsync.remove(listener);
        }
        if (listenersSync.containsKey(listener)) {
            listenersSync.remove(listener);
        }
    }

    private static void dispatchSync(Consumer<IModeSwitchCallbacks> consumer, IModeSwitchCallbacks listener) {
        consumer.accept(listener);
    }

    private static void dispatchAsync(Consumer<IModeSwitchCallbacks> consumer, IModeSwitchCallbacks listener) {
        handler.post(() -> invokeCallback(consumer, listener));
    }

    private static void invokeCallback(Consumer<IModeSwitchCallbacks> consumer, IModeSwitchCallbacks listener) {
        consumer.accept(listener);
    }

    public static void register(IModeSwitchListener listener) {
        // 默认优先级
        registerListener(listener, 50, true);
    }

    public static void registerWithAsync(IModeSwitchListener listener, boolean isAsync) {
        // 默认优先级
        registerListener(listener, 50, isAsync);
    }
}
