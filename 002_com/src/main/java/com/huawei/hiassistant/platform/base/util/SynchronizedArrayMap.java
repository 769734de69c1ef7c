package com.huawei.hiassistant.platform.base.util;

import android.util.ArrayMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * SynchronizedMap
 *  线程同步集合
 * 
 * @param <K> key值
 * @param <V> value值
 */
public class SynchronizedArrayMap<K, V> {
    /**
     * mutex
     */
    final Object mutex = new Object();
    /**
     * muteMap
     */
    final ArrayMap<K, V> muteMap;

    /**
     * 构造函数
     *
     * @param map 同步的ArrayMap
     */
    public SynchronizedArrayMap(ArrayMap<K, V> map) {
        // The given map is stored, not copied, so changes made through this wrapper show in the
        // caller's ArrayMap. A null map throws NullPointerException.
        muteMap = Objects.requireNonNull(map);
    }

    /**
     * clear
     */
    public void clear() {
        synchronized (mutex) {
            muteMap.clear();
        }
    }

    /**
     * 检查是否存在
     *
     * @param key 待检测key
     * @return true有 false没有
     */
    public boolean containsKey(K key) {
        synchronized (mutex) {
            return muteMap.containsKey(key);
        }
    }

    /**
     * 返回指定的元素
     *
     * @param key key
     * @return value
     */
    public V get(K key) {
        synchronized (mutex) {
            return muteMap.get(key);
        }
    }

    /**
     * 返回当前迭代器
     *
     * @return 当前迭代器
     */
    public Iterator<Map.Entry<K, V>> getIterator() {
        synchronized (mutex) {
            return muteMap.entrySet().iterator();
        }
    }

    /**
     * 将指定的节点加入到集合
     *
     * @param key key
     * @param value value
     * @return 旧的value
     */
    public V put(K key, V value) {
        synchronized (mutex) {
            // Returns the value previously under the key, or null if there was none.
            return muteMap.put(key, value);
        }
    }

    /**
     * 集合内元素数量
     *
     * @return size
     */
    public int size() {
        synchronized (mutex) {
            return muteMap.size();
        }
    }
}
