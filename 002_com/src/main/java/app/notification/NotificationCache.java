/*
 * Keeps one process-wide map from a notification's key to its NotificationInfo2. The instance is
 * created lazily by the synchronized getInstance, and every read or write of the map is made under
 * the one static MUTEX so that calls from several threads do not interleave. A put for a key that
 * is already present replaces the stored entry, and get returns null for an unknown key.
 */
package app.notification;

import android.util.ArrayMap;

import java.util.Map;

public class NotificationCache {

    private final Map<String, NotificationInfo2> cache = new ArrayMap<>(10);

    private static NotificationCache INSTANCE;

    private final static Object MUTEX = new Object();

    private NotificationCache() {

    }

    public static synchronized NotificationCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationCache();
        }

        return INSTANCE;
    }

    public void put(NotificationInfo2 info) {
        // A null info is ignored instead of stored.
        if (info == null) {
            return;
        }

        synchronized (MUTEX) {
            cache.put(info.getKey(), info);
        }
    }

    public void clear() {
        synchronized (MUTEX) {
            cache.clear();
        }
    }

    public NotificationInfo2 get(String key) {
        synchronized (MUTEX) {
            return cache.get(key);
        }
    }

    public boolean isAbsent(String key) {
        synchronized (MUTEX) {
            return !cache.containsKey(key);
        }
    }

    public NotificationInfo2 remove(String key) {
        synchronized (MUTEX) {
            return cache.remove(key);
        }
    }
}
