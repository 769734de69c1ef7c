package app.record;

import com.huawei.draleria.common.app.CarDefaultAppManager;

import app.util3.DraleRiaLog;

/**
 * Records the media app that the car last connected to, so that later starts (the continue card,
 * the default media app) pick it up.
 */
public final class MediaAppRecorder {
    private static final String TAG = "MediaAppRecorder ";

    private MediaAppRecorder() {
    }

    /**
     * Saves a car media app as the current media app. A package that is no car media app is not
     * recorded.
     *
     * @param packageName package name of the connected app
     */
    public static void recordConnectedApp(String packageName) {
        if (packageName == null) {
            return;
        }
        CarDefaultAppManager manager = CarDefaultAppManager.getInstance();
        manager.getCarMediaInfoByPackageName(packageName).ifPresent(appInfo -> {
            DraleRiaLog.info(TAG, "recordConnectedApp: " + packageName);
            manager.setDefaultApp(appInfo);
        });
    }
}
