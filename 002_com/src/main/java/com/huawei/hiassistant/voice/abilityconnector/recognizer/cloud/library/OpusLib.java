/*
 * Wraps a native Opus encoder in one shared instance whose handle is created lazily, used and
 * released under a single lock. initLibrary stores the handle from nativeOpusInit, encodeAudio
 * calls initLibrary first when no handle is held, and destroyLibrary frees the handle and resets
 * it to the sentinel so the next init or encode creates a fresh engine.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.library;

import com.huawei.hiassistant.platform.base.util.KitLog;

public class OpusLib {
    private static final int EXECUTE_ERROR = -1;
    private static final int EXECUTE_OK = 0;

    /**
     * Sentinel meaning no native engine is live; nativeOpusInit returning this value is treated as
     * failure.
     */
    private static final long ERROR_HANDLER = -1;
    private static final String TAG = "OpusLib";

    static {
        try {
            // A load failure is only logged, so class initialization still completes.
            System.loadLibrary("opus_voicekit");
        } catch (UnsatisfiedLinkError e) {
            KitLog.error(TAG, "loadLibrary err");
        }
    }

    private final Object lock;
    /**
     * Guarded by lock and equal to ERROR_HANDLER whenever no engine is live.
     */
    private long engineHandle;

    private static class InstanceHolder {
        private static final OpusLib instance = new OpusLib();
    }

    public OpusLib() {
        lock = new Object();
        engineHandle = ERROR_HANDLER;
    }

    private native long nativeOpusInit();

    private native byte[] nativeOpusEnc(long handler, byte[] input);

    private native int nativeOpusDestroy(long handler);

    public int destroyLibrary() {
        synchronized (lock) {
            if (engineHandle == ERROR_HANDLER) {
                return EXECUTE_OK;
            }
            // The native result is passed back, but the handle is reset either way, so the same
            // handle is never destroyed twice.
            int result = nativeOpusDestroy(engineHandle);
            engineHandle = ERROR_HANDLER;
            return result;
        }
    }

    public byte[] encodeAudio(byte[] input) {
        synchronized (lock) {
            if (engineHandle == ERROR_HANDLER) {
                // Returns null when the engine cannot be created, and callers treat that as an
                // invalid buffer.
                if (initLibrary() == EXECUTE_ERROR) {
                    return null;
                }
            }
            return nativeOpusEnc(engineHandle, input);
        }
    }

    public int initLibrary() {
        synchronized (lock) {
            if (engineHandle != ERROR_HANDLER) {
                return EXECUTE_OK;
            }
            engineHandle = nativeOpusInit();
            if (engineHandle == ERROR_HANDLER) {
                KitLog.error(TAG, "failed to init opus lib");
                return EXECUTE_ERROR;
            }
            return EXECUTE_OK;
        }
    }

    public static OpusLib getInstance() {
        return InstanceHolder.instance;
    }
}
