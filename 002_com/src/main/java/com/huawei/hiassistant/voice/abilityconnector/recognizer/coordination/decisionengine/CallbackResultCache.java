/*
 * Keeps the raw callback results of each recognition channel in two static maps, one for result
 * type 1 and one for every other type, each keyed first by coordinationId and then by callback
 * name. The engine stores a result with cacheCallback as soon as it arrives, before any decision
 * is made, and reads the chosen channel's copy back with getCallback once a decision names that
 * channel. clearAll empties both maps on reset. A later result with the same coordinationId, type
 * and name replaces the earlier one.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.coordination.decisionengine;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于缓存各通道的回调结果，以识别的coordinationId 和 所用的通道为键缓存各通道的原始结果实例。
 */
class CallbackResultCache {
    /**
     * Results of every type other than 1 go here; the outer map is concurrent, but each
     * per-coordinationId inner map is a plain HashMap.
     */
    private static final Map<String, Map<String, Object>> defaultCache = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> hiaiCache = new ConcurrentHashMap<>();

    /**
     * 用于保存各来源的回调结果.
     *
     * @param name           回调名
     * @param resultType     结果来源通道，1为端侧
     * @param coordinationId 识别的coordinationId
     * @param result         回调结果
     */
    static void cacheCallback(String name, int resultType, String coordinationId, Object result) {
        KitLog.info("CallbackResultMemoryCache", "cacheCallback: name: " + name + ", type: " + resultType
            + ", coordinationId: " + KitLog.getSecurityString(coordinationId));
        // Only type 1 selects hiaiCache; 2 and any other value share defaultCache.
        Map<String, Map<String, Object>> cache =
            resultType == 1 ? hiaiCache : defaultCache;
        // The first result for a coordinationId creates its inner map, and later ones add to it,
        // so onResult, onEventResult and onError of one recognition sit side by side.
        if (!cache.containsKey(coordinationId) || cache.get(coordinationId) == null) {
            Map<String, Object> values = new HashMap<>();
            values.put(name, result);
            cache.put(coordinationId, values);
        } else {
            cache.get(coordinationId).put(name, result);
        }
    }

    /**
     * Returns empty when either the coordinationId or the callback name has no entry; for example,
     * type 1 with only onError stored yields empty for onResult.
     */
    static Optional<Object> getCallback(String callbackName, String coordinationId, int type) {
        return Optional.ofNullable(type == 1 ? Optional
            .ofNullable(hiaiCache.get(coordinationId)).map(v -> lookupHiai(callbackName, v)).orElse(null) : Optional
            .ofNullable(defaultCache.get(coordinationId)).map(v -> lookupDefault(callbackName, v)).orElse(null));
    }

    private static Object lookupDefault(String callbackName, Map<String, Object> v) {
        return v.get(callbackName);
    }

    static void clearAll() {
        defaultCache.clear();
        hiaiCache.clear();
    }

    private static Object lookupHiai(String callbackName, Map<String, Object> v) {
        return v.get(callbackName);
    }
}
