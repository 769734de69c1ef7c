package com.huawei.hiassistant.platform.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A concurrent map with a maximum size
 *
 */
public class FixedConcurrentHashMap<K, V> {

    private static final String TAG = "FixedConcurrentHashMap";

    private final ConcurrentHashMap<K, V> concurrentHashMap;
    /**
     * Holds the same keys as concurrentHashMap and records each key's last put time, which is used
     * to choose what to evict.
     */
    private final ConcurrentHashMap<K, Long> timestampHashMap;
    private final int maxSize;

    /**
     * Instantiates a new Fixed concurrent hash map.
     *
     * @param size max size of map
     */
    public FixedConcurrentHashMap(int size) {
        concurrentHashMap = new ConcurrentHashMap<>(size);
        timestampHashMap = new ConcurrentHashMap<>(size);
        maxSize = size;
    }

    /**
     * Called only from the synchronized put. Once the size reaches maxSize, it drops the key with
     * the earliest put time. get does not refresh times, so eviction follows put order, not use.
     */
    private void removeOldestIfNeed() {
        if (timestampHashMap.size() < maxSize) {
            return;
        }
        K oldestKey = null;
        // Any stamp qualifies, so a key is chosen even when all were put in this same millisecond.
        long oldest = Long.MAX_VALUE;
        for (Map.Entry<K, Long> entry : timestampHashMap.entrySet()) {
            Long timestamp = entry.getValue();
            if (timestamp < oldest) {
                oldest = timestamp;
                oldestKey = entry.getKey();
            }
        }
        if (oldestKey != null) {
            KitLog.debug(TAG, "removeOldest:{}", String.valueOf(oldestKey));
            concurrentHashMap.remove(oldestKey);
            timestampHashMap.remove(oldestKey);
        }
    }

    /**
     * clear map
     */
    public void clear() {
        concurrentHashMap.clear();
        timestampHashMap.clear();
    }

    /**
     * put key value into map
     *
     * @param key   the key
     * @param value the value
     * @return the value put into map
     */
    public synchronized V put(K key, V value) {
        removeOldestIfNeed();
        // Putting an existing key refreshes its time. When the map is full, it still evicts
        // another key even though the size would not grow.
        timestampHashMap.put(key, System.currentTimeMillis());
        return concurrentHashMap.put(key, value);
    }

    /**
     * Remove the value corresponding to key.
     *
     * @param key the key to be removed
     * @return the value corresponding to key
     */
    public V remove(K key) {
        timestampHashMap.remove(key);
        return concurrentHashMap.remove(key);
    }


    /**
     * check whether contains value.
     *
     * @param value the value
     * @return true represents contains, false means not contains.
     */
    public boolean contains(V value) {
        return concurrentHashMap.contains(value);
    }

    /**
     * get the value of key.
     *
     * @param key the key
     * @return the value of key in map
     */
    public V get(K key) {
        return concurrentHashMap.get(key);
    }

    /**
     * Check whether is empty
     *
     * @return bool value
     */
    public boolean isEmpty() {
        return concurrentHashMap.isEmpty();
    }

    /**
     * Get map size
     *
     * @return the size of map
     */
    public int size() {
        return concurrentHashMap.size();
    }
}
