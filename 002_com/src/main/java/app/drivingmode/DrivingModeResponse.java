/*
 * Carries a driving-mode value alongside the inherited error code and message, and adds it to the
 * base bundle under the key "drivingModel". The value stays -1 until setDrivingMode is called.
 */
package app.drivingmode;

import android.os.Bundle;

import app.capability.callback.ErrorResponse;

/**
 * 驾驶模式Response
 *
 */
public class DrivingModeResponse extends ErrorResponse {
    private int drivingMode = -1;

    public DrivingModeResponse(int error, String msg) {
        super(error, msg);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putInt("drivingModel", drivingMode);
        return bundle;
    }

    /**
     * 设置驾驶模式
     *
     * @param mode 驾驶模式
     */
    public void setDrivingMode(int mode) {
        this.drivingMode = mode;
    }
}
