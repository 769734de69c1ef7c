package com.huawei.draleria.systemui;

import android.os.Handler;
import android.os.Looper;

import com.huawei.draleria.base.CarUi;

import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the objects that the car screen's system UI shares, such as the main thread handler. It is
 * the first car UI that CarApplication starts, so the others find them filled; until start, and
 * after destroy, each lookup gives null.
 */
public class Dependency extends CarUi {
    /**
     * The handler of the main thread.
     */
    public static final DependencyKey<Handler> MAIN_HANDLER = new DependencyKey<>("main_handler");

    private static final String TAG = "Dependency ";

    private static final Map<DependencyKey<?>, Object> DEPENDENCIES = new ConcurrentHashMap<>();

    @Override
    public void start() {
        DraleRiaLog.info(TAG, "start");
        DEPENDENCIES.put(MAIN_HANDLER, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        DEPENDENCIES.clear();
    }

    /**
     * Get the object kept under a key.
     *
     * @param key the key
     * @param <T> the type of the object
     * @return the object, null when the car UI is not started
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(DependencyKey<T> key) {
        return (T) DEPENDENCIES.get(key);
    }

    /**
     * A key of a shared object, typed by the object it names.
     *
     * @param <V> the type of the object
     */
    public static final class DependencyKey<V> {
        private final String name;

        DependencyKey(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
