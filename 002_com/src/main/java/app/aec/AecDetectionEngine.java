/*
 * Exposes IAECDetectionInterface by forwarding each call to an AecManager built from the given
 * context; each call is skipped while no manager exists.
 */
package app.aec;

import android.content.Context;
import android.content.Intent;

import util.LogHelper;

import com.huawei.aecdetection.IAECDetectionInterface;
import com.huawei.aecdetection.IAECDetectionListener;

public class AecDetectionEngine implements IAECDetectionInterface {
    private AecManager manager;

    public AecDetectionEngine(Context context) {
        this.manager = new AecManager(context);
    }

    @Override
    public void initAecDetectionEngine(Intent intent, IAECDetectionListener listener) {
        // Without a listener there is nowhere to report, so initialization is skipped silently.
        if (listener == null) {
            return;
        }
        if (this.manager == null) {
            LogHelper.warn("AedDetectionSdk", "aecManager is null");
            listener.onInitError(-1, "engine not create yet");
            return;
        }
        // From here on, init success and errors arrive through the listener that the manager
        // stores.
        this.manager.initEngine(intent, listener);
    }

    @Override
    public void recycleAecDetectionEngine() {
        if (this.manager != null) {
            this.manager.recycleEngine();
        }
    }

    @Override
    public void startAecDetection() {
        if (this.manager != null) {
            this.manager.startDetection();
        }
    }

    @Override
    public void cancelAecDetection() {
        // Cancelling also clears the manager's detecting flag, so a detection pass posted
        // afterwards only logs and reports nothing.
        if (this.manager != null) {
            this.manager.cancelDetection();
        }
    }
}
