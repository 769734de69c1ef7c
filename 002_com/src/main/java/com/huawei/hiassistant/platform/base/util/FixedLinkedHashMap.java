package com.huawei.hiassistant.platform.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in insertion order that holds at most a given number of entries: putting one more drops
 * the oldest.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class FixedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    private final int maxSize;

    /**
     * Instantiates a map of at most size entries.
     *
     * @param size max size of map
     */
    public FixedLinkedHashMap(int size) {
        super(size);
        this.maxSize = size;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
