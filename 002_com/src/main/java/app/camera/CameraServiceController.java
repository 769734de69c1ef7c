/*
 * Tracks whether the car has a camera, behind a lazily created singleton. A car has a camera when
 * a secure setting is 1 or the opened flag has been set. getCameraBundle builds its Bundle once,
 * so its "isCarWithCamera" value is fixed at the first call until release() clears the state.
 */
package app.camera;

import android.os.Bundle;
import android.provider.Settings;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

public class CameraServiceController {
    /**
     * Read once when the class loads; release() does not re-read it, so a changed setting is seen
     * only after a process restart.
     */
    private static int supportPrilaviaVideo = Settings.Secure.getInt(CarApplication.getAppContext().getContentResolver(), "support_prilavia_video", 0);
    private static CameraServiceController instance;
    private boolean cameraOpened = false;
    private Bundle cameraBundle = null;

    private void reset() {
        this.cameraOpened = false;
        this.cameraBundle = null;
    }

    public static synchronized CameraServiceController getInstance() {
        if (instance == null) {
            instance = new CameraServiceController();
        }
        return instance;
    }

    public static synchronized void release() {
        DraleRiaLog.info("-CameraServiceController ", "release");
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    public Bundle getCameraBundle() {
        // Later setCameraOpened calls do not refresh the cached value.
        if (this.cameraBundle == null) {
            Bundle bundle = new Bundle();
            this.cameraBundle = bundle;
            bundle.putBoolean("isCarWithCamera", isCarWithCamera());
        }
        return this.cameraBundle;
    }

    public boolean isCameraOpened() {
        return this.cameraOpened;
    }

    public boolean isCarWithCamera() {
        return supportPrilaviaVideo == 1 || isCameraOpened();
    }

    public void setCameraOpened(boolean opened) {
        this.cameraOpened = opened;
    }

    private CameraServiceController() {
    }
}
