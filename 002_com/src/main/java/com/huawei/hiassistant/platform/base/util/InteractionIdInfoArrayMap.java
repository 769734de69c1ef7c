/*
 * Keeps a synchronized map keyed by interaction ids and lets callers drop one given key or the key
 * with the smallest timestamp. Each removal runs while holding the inherited mutex, so finding an
 * entry and removing it see the same map contents.
 */
package com.huawei.hiassistant.platform.base.util;

import android.util.ArrayMap;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;

import java.io.Serializable;

/**
 * Customize ArrayMap
 */

public class InteractionIdInfoArrayMap<V> extends SynchronizedArrayMap<InteractionIdInfo, V> {
    private static final String TAG = "InteractionIdInfoArrayMap";

    public InteractionIdInfoArrayMap(ArrayMap<InteractionIdInfo, V> map) {
        super(map);
    }

    /**
     * Scans every key and keeps the one with the smallest timestamp, skipping null keys. On equal
     * timestamps the first key met wins. It returns null when there is no non-null key. It is only
     * called from removeOldest, which already holds the mutex.
     */
    private InteractionIdInfo getOldest() {
        InteractionIdInfo resInfo = null;
        for (InteractionIdInfo idInfo : this.muteMap.keySet()) {
            if (idInfo == null) {
                continue;
            }
            if (resInfo == null || idInfo.getTimestamp() < resInfo.getTimestamp()) {
                resInfo = idInfo;
            }
        }
        if (resInfo == null) {
            KitLog.debug(TAG, "getOldest result == null");
        } else {
            KitLog.debug(TAG, "getOldest sessionId={} interactionId={}",
                    new Serializable[]{resInfo.getSessionId(), resInfo.getInteractionId()});
        }
        return resInfo;
    }

    public void remove(InteractionIdInfo interactionIdInfo) {
        synchronized (this.mutex) {
            this.muteMap.remove(interactionIdInfo);
        }
    }

    public void removeOldest() {
        // Holding the lock across both steps keeps other threads from changing the keys between
        // finding the oldest one and removing it.
        synchronized (this.mutex) {
            InteractionIdInfo oldest = getOldest();
            this.muteMap.remove(oldest);
        }
    }
}
