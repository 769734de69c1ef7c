/*
 * Holds voice SDK parameters in four concurrent maps, one each for the common, recognize, TTS and
 * visible scopes, behind one process-wide instance that is created lazily. Setters write to a
 * single scope, either one key or every key of a Bundle, and a null value removes the key instead
 * of storing it. Lookups through get search recognize, then TTS, then visible, then common, so a
 * key set in a narrower scope hides the same key in common. update rewrites a key in whichever
 * scopes already hold it, and the clear and remove methods drop one scope or all of them.
 */
package com.huawei.hiassistant.platform.base;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class VoiceKitSdkContext {
    private static final String TAG = "VoiceKitSdkContext";

    /**
     * ConcurrentHashMap rejects null keys and null values, so every write goes through setParam,
     * which logs a null key and turns a null value into a removal.
     */
    private final Map<String, Object> commonContexts = new ConcurrentHashMap();
    private final Map<String, Object> recognizeContexts = new ConcurrentHashMap();
    private final Map<String, Object> ttsContexts = new ConcurrentHashMap();
    private final Map<String, Object> visibleContexts = new ConcurrentHashMap();

    /**
     * set parameter
     *
     * @param params
     * @param key
     * @param value
     */
    private void setParam(Map<String, Object> params, String key, Object value) {
        // A null key is logged and ignored rather than passed to the map, where it would throw
        // NullPointerException.
        if (key == null) {
            KitLog.error(TAG, "setParam key is null");
        } else {
            if (value == null) {
                // Example: setRecognizeParam("lang", null) deletes "lang" from the recognize
                // scope, after which get("lang") can fall through to a value in the common scope.
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
    }

    public void clear() {
        KitLog.info(TAG, "clear all");
        commonContexts.clear();
        recognizeContexts.clear();
        ttsContexts.clear();
        visibleContexts.clear();
    }

    public void clearRecognizeContexts() {
        KitLog.info(TAG, "clear recognize contexts");
        recognizeContexts.clear();
    }

    public void clearTtsContexts() {
        KitLog.info(TAG, "clear tts contexts");
        ttsContexts.clear();
    }

    public void clearVisibleContexts() {
        KitLog.debug(TAG, "clear visible contexts");
        visibleContexts.clear();
    }

    public <M> Optional<M> get(String key, Class<M> clazz) {
        // Each scope is tried in priority order and the first present result wins; the key must be
        // non-null, because ConcurrentHashMap.get throws on a null key.
        Optional<M> value = BaseUtils.getTargetInstance(recognizeContexts.get(key), clazz);
        if (!value.isPresent()) {
            value = BaseUtils.getTargetInstance(ttsContexts.get(key), clazz);
        }
        if (!value.isPresent()) {
            value = BaseUtils.getTargetInstance(visibleContexts.get(key), clazz);
        }
        if (!value.isPresent()) {
            value = BaseUtils.getTargetInstance(commonContexts.get(key), clazz);
        }
        return value;
    }

    /**
     * inner storage variables
     *
     * @param key
     */
    public void remove(String key) {
        // The key is removed from all four scopes, so no lower-priority copy can show up
        // afterwards.
        if (key == null) {
            KitLog.error(TAG, "remove key is null");
        } else {
            commonContexts.remove(key);
            recognizeContexts.remove(key);
            visibleContexts.remove(key);
            ttsContexts.remove(key);
        }
    }

    public void removeRecognizeContext(String key) {
        if (key == null) {
            KitLog.error(TAG, "remove key is null");
        } else {
            recognizeContexts.remove(key);
        }
    }

    /**
     * SDK set param
     *
     * @param commonParams
     */
    public void setCommonParams(Bundle commonParams) {
        if (commonParams == null) {
            return;
        }
        // Each Bundle entry is copied one by one; an entry whose value is null removes that key
        // from the scope instead of being stored.
        for (String key : commonParams.keySet()) {
            setParam(commonContexts, key, commonParams.get(key));
        }
    }

    /**
     * just for recognizer
     *
     * @param recognizeParams
     */
    public void setRecognizeParams(Bundle recognizeParams) {
        if (recognizeParams == null) {
            return;
        }
        for (String key : recognizeParams.keySet()) {
            setParam(recognizeContexts, key, recognizeParams.get(key));
        }
    }

    public void setVisibleParam(Bundle visibleParams) {
        if (visibleParams == null) {
            return;
        }
        for (String key : visibleParams.keySet()) {
            setParam(visibleContexts, key, visibleParams.get(key));
        }
    }

    /**
     * set common param
     *
     * @param key
     * @param value
     */
    public void setCommonParam(String key, Object value) {
        setParam(commonContexts, key, value);
    }

    public void setRecognizeParam(String key, Object value) {
        setParam(recognizeContexts, key, value);
    }

    public void setTtsParam(String key, Object value) {
        setParam(ttsContexts, key, value);
    }

    public void update(String key, Object value) {
        boolean updateFlag = false;
        // A key is rewritten only in the scopes that already contain it; containsKey throws on a
        // null key, so key must be non-null.
        if (recognizeContexts.containsKey(key)) {
            updateFlag = true;
            setParam(recognizeContexts, key, value);
        }
        if (ttsContexts.containsKey(key)) {
            updateFlag = true;
            setParam(ttsContexts, key, value);
        }
        if (visibleContexts.containsKey(key)) {
            updateFlag = true;
            setParam(visibleContexts, key, value);
        }
        // Common is written when no other scope held the key, or when common already held it.
        // Example: a key present only in tts changes there and common is left alone, while a key
        // present nowhere is added to common.
        if (!updateFlag || commonContexts.containsKey(key)) {
            setParam(commonContexts, key, value);
        }
    }

    public Object get(String key) {
        // Uses the same priority as the typed get, but returns the raw value, or null when no
        // scope holds the key.
        Object value = recognizeContexts.get(key);
        if (value == null) {
            value = ttsContexts.get(key);
        }
        if (value == null) {
            value = visibleContexts.get(key);
        }
        if (value == null) {
            value = commonContexts.get(key);
        }
        return value;
    }

    public static VoiceKitSdkContext getInstance() {
        return InstanceHolder.instance;
    }

    public <M> Optional<M> getRecognizeContext(String key, Class<M> clazz) {
        return BaseUtils.getTargetInstance(recognizeContexts.get(key), clazz);
    }

    public <M> Optional<M> getVisibleContext(String key, Class<M> clazz) {
        return BaseUtils.getTargetInstance(visibleContexts.get(key), clazz);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily
     * and only once, under the JVM's class initialization rules.
     */
    private static class InstanceHolder {
        private static final VoiceKitSdkContext instance = new VoiceKitSdkContext();
    }
}
