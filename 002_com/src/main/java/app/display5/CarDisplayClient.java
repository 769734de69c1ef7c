/*
 * Serves the CAR_DISPLAY capability to external callers holding ICON_ACCESS_PERMISSION.
 * converParams turns the caller's Bundle into a DisplayRequest. post acts on its displayMethod,
 * either by recording full-screen state in ThirdPartyAppStatusManager or by starting an activity
 * from the caller's package on the car display. query reports the car display's size, density,
 * orientation, dock size and status bar height. Outcomes go back through the callback as a
 * CapabilityResults code or a DisplayInfoResponse, and a null callback means nothing is reported.
 */
package app.display5;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import app.router.ExternalUtils;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.capability.callback.CapabilityResults;
import app.capability.callback.ResponseCallback2;

import app.util3.DraleRiaLog;

import app.status.ThirdPartyAppStatusManager;

import app.statusbar.StatusBarUtils;

import app.display6.CarDisplayUtils;

import java.util.Optional;

public class CarDisplayClient extends AbstractCapabilityClient<DisplayInfoResponse, DisplayRequest> {
    /**
     * This client has no resources to set up or release.
     */
    @Override
    public void initResource() {
    }

    @Override
    public void destroyResource() {
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.CAR_DISPLAY;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }

    @Override
    public DisplayRequest converParams(Bundle bundle) {
        // Each call builds a new DisplayRequest from the Bundle, so requests share no state.
        DisplayRequest request = new DisplayRequest();
        request.initRequest(bundle);
        return request;
    }

    /**
     * pkgName is the caller's package: it keys the screen state and limits which activities
     * startThirdActivity will launch. A request carries a single displayMethod, so at most one
     * branch matches, and an unknown or empty method gets PARAMS_ERROR. A null request or callback
     * returns with no response.
     */
    @Override
    public void post(DisplayRequest request, ResponseCallback2<CapabilityResponse> callback, String pkgName) {
        if (request == null || callback == null) {
            DraleRiaLog.warn("CarDisplayClient ", "params is null or callback is null");
            return;
        }
        if (request.isFullScreen()) {
            ThirdPartyAppStatusManager.getInstance().setAppScreenState(pkgName, true);
            callback.onResponse(CapabilityResults.SUCCESS);
        } else if (request.isExitFull()) {
            ThirdPartyAppStatusManager.getInstance().setAppScreenState(pkgName, false);
            callback.onResponse(CapabilityResults.SUCCESS);
        } else if (request.isStartPermissionActivity()) {
            // The permission path launches with a dock state through ExternalUtils, while
            // startActivityOnCar starts directly in the car display context.
            startThirdActivity(request, callback, pkgName, true);
        } else if (request.isStartActivityOnCar()) {
            startThirdActivity(request, callback, pkgName, false);
        } else {
            callback.onResponse(CapabilityResults.PARAMS_ERROR);
        }
    }

    /**
     * request is not read; the metrics come from getRealMetrics, so width and height are the full
     * display size.
     */
    @Override
    public void query(DisplayRequest request, ResponseCallback2<CapabilityResponse> callback) {
        if (callback == null) {
            DraleRiaLog.warn("CarDisplayClient ", "query display info not find callback");
            return;
        }
        Optional<Display> carDisplay = CarDisplayUtils.getCarDisplay();
        if (carDisplay.isPresent()) {
            Display display = carDisplay.get();
            DisplayMetrics matrix = new DisplayMetrics();
            display.getRealMetrics(matrix);
            int widthPixel = matrix.widthPixels;
            int heightPixel = matrix.heightPixels;
            int densityDpi = matrix.densityDpi;
            // This landscape flag is passed as isDockLeft, so DisplayInfoResponse encodes
            // dockPosition 0 for landscape and 1 otherwise.
            boolean isLandscape = CarDisplayUtils.isLandscapeSize(widthPixel, heightPixel);
            int dockSize = DockSizeManager.getInstance().getEffectiveDockSize();
            // The scale factor is densityDpi over DENSITY_DEFAULT (160); for 320 dpi that is 2.0.
            int statusBarHeight =
                    StatusBarUtils.getStatusBarScaledSize(widthPixel, heightPixel, densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
            DisplayInfoResponse response = new DisplayInfoResponse(0, "success");
            response.setDisplayInfo(new DisplayInfoResponse.Size(widthPixel, heightPixel), densityDpi, isLandscape,
                    dockSize, statusBarHeight);
            callback.onResponse(response);
        } else {
            DraleRiaLog.warn("CarDisplayClient ", "query request failed");
            callback.onResponse(CapabilityResults.REQUEST_FAILED);
        }
    }

    /**
     * Returns DEFAULT when CarDefaultAppManager knows no app for the package or its type is not
     * listed; the result is used only when launching a permission activity.
     */
    private DockState getDockState(String pkgName) {
        Optional<AppInfo> appInfoOpt = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName);
        if (!appInfoOpt.isPresent()) {
            return DockState.DEFAULT;
        }
        // map the app type to its dock state
        switch (appInfoOpt.get().getType()) {
            case 3:
            case 4:
                return DockState.CAR_MUSIC;
            case 2:
                return DockState.CAR_NAV;
            case 5:
                return DockState.CAR_PHONE;
            case 1:
            case 6:
                return DockState.CAR_APPONTOP;
            default:
                return DockState.DEFAULT;
        }
    }

    /**
     * Starts the caller-supplied intent on the car display, restricted to the caller's package. An
     * explicit component from another package is refused with PARAMS_ERROR, and a null component
     * passes and is then pinned by setPackage. SUCCESS is reported once the start call returns,
     * and REQUEST_FAILED when no car display context exists.
     */
    private void startThirdActivity(DisplayRequest request, ResponseCallback2<CapabilityResponse> callback,
            String pkgName, boolean isOnPhone) {
        Intent intent = request.getActivityIntent();
        if (intent == null) {
            DraleRiaLog.warn("CarDisplayClient ", "start third activity failed");
            callback.onResponse(CapabilityResults.PARAMS_ERROR);
            return;
        }
        ComponentName component = intent.getComponent();
        if (component != null && !TextUtils.equals(component.getPackageName(), pkgName)) {
            DraleRiaLog.warn("CarDisplayClient ", "start third activity failed, component not in caller package");
            callback.onResponse(CapabilityResults.PARAMS_ERROR);
            return;
        }
        // Clearing the selector makes resolution use this intent itself, so the package checks
        // apply. Removing the grant flags keeps this start from passing URI read or write access
        // to the target.
        intent.setSelector(null);
        intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        if (CarDisplayUtils.getCarDisplayContext().isPresent()) {
            intent.setPackage(pkgName);
            DraleRiaLog.info("CarDisplayClient ", "startThirdActivity, isOnPhone: "
                    + isOnPhone + " pkgName: " + pkgName);
            if (isOnPhone) {
                ExternalUtils.startPermissionActivity(intent, CarDisplayUtils.getCarDisplayContext().get(), pkgName,
                        getDockState(pkgName));
            } else {
                CarDisplayUtils.startActivitySafely(CarDisplayUtils.getCarDisplayContext().get(), intent);
            }
            callback.onResponse(CapabilityResults.SUCCESS);
        } else {
            callback.onResponse(CapabilityResults.REQUEST_FAILED);
        }
    }
}
