/*
 * Tracks a streaming state per interaction, and one process-wide TTS speaking flag, behind a
 * lazily created singleton. States live in a FixedConcurrentHashMap keyed by InteractionIdInfo,
 * and reads, writes and resetState all hold STATUS_LOCK, so a reset cannot interleave with a put
 * or get. The speaking flag is a static AtomicBoolean read and set without the lock, and
 * resetState also returns it to false.
 */
package com.huawei.hiassistant.platform.base.bean.llmstatus;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.util.FixedConcurrentHashMap;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamingStatusManager {
    private static final String TAG = "StreamingStatusManager";
    private static AtomicBoolean isTtsStreamingSpeaking = new AtomicBoolean(false);
    private static final Object STATUS_LOCK = new Object();
    private FixedConcurrentHashMap<InteractionIdInfo, StreamingState> streamingStateMap = new FixedConcurrentHashMap<>(20);

    private StreamingStatusManager() {
    }

    public static StreamingStatusManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null both when the id is null and when no state was stored for it, so callers cannot
     * tell the two apart; NONE comes back only if it was stored explicitly.
     */
    public StreamingState getCurrentStreamingState(InteractionIdInfo interactionIdInfo) {
        StreamingState orElse;
        synchronized (STATUS_LOCK) {
            orElse = Optional.ofNullable(interactionIdInfo)
                    .map(info -> streamingStateMap.get(interactionIdInfo))
                    .orElse(null);
        }
        return orElse;
    }

    public boolean getTtsStreamingSpeaking() {
        return isTtsStreamingSpeaking.get();
    }

    public void resetState() {
        synchronized (STATUS_LOCK) {
            KitLog.info(TAG, "resetState");
            streamingStateMap.clear();
            isTtsStreamingSpeaking.set(false);
        }
    }

    /**
     * A null id is logged as an error and nothing is stored.
     */
    public void setStreamingStateMap(InteractionIdInfo interactionIdInfo, StreamingState streamingState) {
        synchronized (STATUS_LOCK) {
            if (interactionIdInfo != null) {
                streamingStateMap.put(interactionIdInfo, streamingState);
            } else {
                KitLog.error(TAG, "setStreamingStateMap failed, interactionIdInfo is null");
            }
        }
    }

    public void setTtsStreamingSpeaking(boolean isSpeaking) {
        KitLog.debug(TAG, "isTtsStreamingSpeaking set {}", Boolean.valueOf(isSpeaking));
        isTtsStreamingSpeaking.set(isSpeaking);
    }

    public enum StreamingState {
        NONE,
        STREAMING_START,
        STREAMING_ON,
        STREAMING_END
    }

    /**
     * The nested holder gives lazy, thread-safe creation, because the JVM initializes INSTANCE
     * once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final StreamingStatusManager INSTANCE = new StreamingStatusManager();

        private SingletonHolder() {
        }
    }
}
