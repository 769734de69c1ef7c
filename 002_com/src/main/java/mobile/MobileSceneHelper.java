package mobile;

import app.util3.DraleRiaLog;

/**
 * Holds the phone's driving-scene state of the split window; the split window releases it when
 * it is destroyed.
 */
public final class MobileSceneHelper {
    private static final String TAG = "MobileSceneHelper ";

    private static MobileSceneHelper instance;

    private MobileSceneHelper() {
    }

    /**
     * Let the scene state go; the next user makes it again.
     */
    public static synchronized void release() {
        DraleRiaLog.info(TAG, "release " + (instance != null));
        instance = null;
    }
}
