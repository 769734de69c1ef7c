/*
 * Lazily creates and releases two handler threads for voice work, a background one and a callback
 * one, behind one eagerly built instance. Each getter builds its thread and Handler on first use
 * or after a release. Getters and release methods lock the same instance, so a release cannot
 * interleave with creation, and releasing one pair leaves the other running.
 */
package voice.assistant;

import android.os.Handler;
import android.os.HandlerThread;

import app.util3.DraleRiaLog;

public class VoiceThreadPoolManager {
    private static final VoiceThreadPoolManager instance = new VoiceThreadPoolManager();
    private Handler backgroundHandler = null;
    private HandlerThread backgroundThread = null;
    private Handler callbackHandler = null;
    private HandlerThread callbackThread = null;

    /**
     * Priority 10 is passed only to the background thread; the callback thread uses the
     * HandlerThread default.
     */
    public Handler getBackgroundHandler() {
        synchronized (this) {
            if (this.backgroundHandler == null) {
                HandlerThread handlerThread =
                        new HandlerThread("VoiceBackgroundHandle", 10);
                this.backgroundThread = handlerThread;
                handlerThread.start();
                // getLooper waits until the started thread has its looper, so the handler is bound
                // to that thread.
                this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
            }
            return this.backgroundHandler;
        }
    }

    public Handler getCallbackHandler() {
        synchronized (this) {
            if (this.callbackHandler == null) {
                HandlerThread handlerThread = new HandlerThread("voice_callback");
                this.callbackThread = handlerThread;
                handlerThread.start();
                this.callbackHandler = new Handler(this.callbackThread.getLooper());
            }
            return this.callbackHandler;
        }
    }

    /**
     * Drops every pending message and callback first, then quits the thread and nulls both fields,
     * so the next getBackgroundHandler builds fresh ones.
     */
    public synchronized void releaseThreadPool() {
        DraleRiaLog.info("VoiceThreadPoolManager ", "releaseThreadPool");
        Handler handler = this.backgroundHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.backgroundHandler = null;
        }
        HandlerThread handlerThread = this.backgroundThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            this.backgroundThread = null;
        }
    }

    /**
     * Same steps for the callback pair; a second call does nothing because the fields are already
     * null.
     */
    public synchronized void releaseVoiceThread() {
        DraleRiaLog.info("VoiceThreadPoolManager ", "releaseVoiceThread");
        Handler handler = this.callbackHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.callbackHandler = null;
        }
        HandlerThread handlerThread = this.callbackThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            this.callbackThread = null;
        }
    }

    public static synchronized VoiceThreadPoolManager getInstance() {
        VoiceThreadPoolManager voiceThreadPoolManager;
        synchronized (VoiceThreadPoolManager.class) {
            voiceThreadPoolManager = instance;
        }
        return voiceThreadPoolManager;
    }
}
