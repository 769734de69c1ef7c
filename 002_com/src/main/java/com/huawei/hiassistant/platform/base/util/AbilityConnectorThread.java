/*
 * Gives each named background task its own Android HandlerThread, wrapped in a Handler so callers
 * can queue work onto it. Each nested holder class creates its single instance the first time its
 * THREAD field is read, and post and postDelayed then queue Runnables on that thread's looper.
 * Only the Recognize holder turns on message logging through WatchDog, so only that thread's
 * message dispatch is passed to it.
 */
package com.huawei.hiassistant.platform.base.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * For other module 's thread
 */
public class AbilityConnectorThread {
    /**
     * Handler bound to this instance's looper; every post and postDelayed goes through it, so all
     * of an instance's work runs on that one thread.
     */
    private Handler handler;

    /**
     * Convenience form for threads that need no WatchDog logging.
     */
    private AbilityConnectorThread(String handlerName) {
        this(handlerName, false);
    }

    /**
     * The thread is started here, before the Handler is built, because a HandlerThread only gets a
     * Looper once it runs.
     */
    private AbilityConnectorThread(String handlerName, boolean isMonitor) {
        HandlerThread mThread = new HandlerThread(handlerName);
        mThread.start();
        Looper looper;
        // HandlerThread.getLooper blocks until the looper is prepared and returns null only if the
        // thread is not alive; in that case tasks fall back to the main thread rather than
        // failing.
        if (null == mThread.getLooper()) {
            looper = Looper.getMainLooper();
        } else {
            looper = mThread.getLooper();
        }
        handler = new Handler(looper);
        // When monitoring is on, the looper passes the WatchDog Printer a log line before and
        // after each message it dispatches on this thread.
        if (isMonitor) {
            looper.setMessageLogging(WatchDog.getInstance());
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Runnables queued to one instance run one at a time in the order posted, so tasks on the same
     * holder never overlap.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Class initialization makes each holder build its thread lazily, once and thread-safely, on
     * the first read of THREAD; holders never read stay without a thread.
     */
    public static class Recognize {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("recognize thread", true);
    }

    public static class RecognizeCallback {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("recognize callback thread");
    }

    public static class VisibleAbility {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("visible thread");
    }

    public static class Asr {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("asr thread");
    }

    public static class AsrCallback {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("asr callback thread");
    }

    public static class Tts {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("tts thread");
    }

    public static class TtsCallback {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("tts callback thread");
    }

    public static class WakeupCallback {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("WakeupCallback callback thread");
    }

    public static class CacheLorveDorAudio {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("cache lorveDor thread");
    }

    public static class NluInit {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("hiai nlu init thread");
    }

    public static class Decision {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("decision register");
    }

    public static class AudioFocus {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("AudioFocus");
    }

    public static class SemanticalVad {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("SemanticalVad");
    }

    public static class UploadWakeupWords {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("UploadWakeupWords");
    }

    public static class SerialRequest {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("SerialRequest");
    }

    public static class WeakNetDetection {
        public static final AbilityConnectorThread THREAD = new AbilityConnectorThread("WeakNetDetection");
    }
}
