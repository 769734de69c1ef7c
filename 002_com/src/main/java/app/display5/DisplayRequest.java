/*
 * Holds one display capability request read from a caller's Bundle: a displayMethod string that
 * the four is* checks compare exactly, and an optional Intent to launch.
 */
package app.display5;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

import app.util3.BundleUtils2;

//定义传输数据
public class DisplayRequest implements CapabilityRequest {
    /**
     * Starts empty, so no check matches until initRequest reads a value.
     */
    private String displayMethod = "";

    private Intent activityIntent;

    @Override
    public void initRequest(Bundle request) {
        // activityIntent is set only when the bundle yields a parcelable under "activityIntent";
        // otherwise it stays null and startThirdActivity answers PARAMS_ERROR.
        displayMethod = BundleUtils2.getString(request, "displayMethod");
        BundleUtils2.<Intent>getParcelable(request, "activityIntent")
                .ifPresent(intent -> this.setActivityIntent(intent));
    }

    private void setActivityIntent(Intent intent) {
        this.activityIntent = intent;
    }

    public Intent getActivityIntent() {
        return activityIntent;
    }

    public boolean isExitFull() {
        return TextUtils.equals(displayMethod, "exitFull");
    }

    public boolean isFullScreen() {
        return TextUtils.equals(displayMethod, "fullScreen");
    }

    public boolean isStartActivityOnCar() {
        return TextUtils.equals(displayMethod, "startActivityOnCar");
    }

    public boolean isStartPermissionActivity() {
        return TextUtils.equals(displayMethod, "startPermissionActivity");
    }
}
