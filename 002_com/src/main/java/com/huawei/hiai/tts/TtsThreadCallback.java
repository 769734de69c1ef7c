package com.huawei.hiai.tts;

import android.os.Bundle;

import com.huawei.hiai.tts.interfaces.ITtsCallback;

/**
 * Wraps an ITtsCallback and posts every callback except onProgress to its own HandlerThread, so
 * the wrapped callback receives those events one at a time in posting order. onProgress, which
 * carries audio bytes, is forwarded directly on the caller's thread. The thread starts in the
 * constructor. After release the handler is gone, so posted events are dropped silently.
 */
public class TtsThreadCallback implements ITtsCallback {
    public TtsThreadCallback(ITtsCallback outTtsCallback) {
        // Starts the thread at once; release must be called to stop it.
        this.handlerThread.initHandlerThread("TtsThreadCallback", THREAD_PRIORITY);
        this.outTtsCallback = outTtsCallback;
    }

    /**
     * Forwarded synchronously, so it can reach the wrapped callback before an earlier event that
     * is still queued on the handler thread, such as onStart.
     */
    public void onProgress(String utteranceId, final byte[] data, final int engineType) {
        if (outTtsCallback != null) {
            outTtsCallback.onProgress(utteranceId, data, engineType);
        }
    }

    private void executeInHandlerThread(Runnable runnable) {
        handlerThread.execute(runnable);
    }

    public void onError(String utteranceId, String error) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onError(utteranceId, error);
            }
        });
    }

    public void onEvent(int eventType, Bundle param) {
        // The lambda captures the Bundle reference, so changes the caller makes before the
        // runnable runs are visible to the wrapped callback.
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onEvent(eventType, param);
            }
        });
    }

    public void onFinish(String utteranceId) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onFinish(utteranceId);
            }
        });
    }

    public void onFormatChange(String utteranceId, Bundle audioFormat) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onFormatChange(utteranceId, audioFormat);
            }
        });
    }

    public void onPhonemeFinish(String utteranceId, String phoneme) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onPhonemeFinish(utteranceId, phoneme);
            }
        });
    }

    public void onPhonemeProgress(String utteranceId, String phoneme, int timeMills, String text) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onPhonemeProgress(utteranceId, phoneme, timeMills, text);
            }
        });
    }

    public void onResultCode(int resultCode) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onResultCode(resultCode);
            }
        });
    }

    public void onSpeechFinish(String utteranceId) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onSpeechFinish(utteranceId);
            }
        });
    }

    public void onSpeechProgressChanged(String utteranceId, int progress) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onSpeechProgressChanged(utteranceId, progress);
            }
        });
    }

    public void onSpeechStart(String utteranceId) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onSpeechStart(utteranceId);
            }
        });
    }

    public void onStart(String utteranceId) {
        executeInHandlerThread(() -> {
            if (outTtsCallback != null) {
                outTtsCallback.onStart(utteranceId);
            }
        });
    }

    public void release() {
        // Waits up to JOIN_WAIT_TIME (100 ms); queued callbacks that have not yet run are removed
        // and never delivered.
        this.handlerThread.releaseHandlerThread(HandlerThreadImpl.JOIN_WAIT_TIME);
    }

    private final ITtsCallback outTtsCallback;
    private final HandlerThreadImpl handlerThread = new HandlerThreadImpl();
    /**
     * Android thread priorities run from -20 to 19, where lower means more favoured, so this is
     * the most favoured value.
     */
    private static final int THREAD_PRIORITY = -20;
}
