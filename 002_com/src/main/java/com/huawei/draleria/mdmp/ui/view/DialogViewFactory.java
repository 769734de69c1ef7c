/*
 * Picks and fills the dialog step view for a device by the status code from getScreenWidth,
 * mapping each code from 1 to 14 to one view class. Each call makes a new view object around the
 * given step builder and returns whatever its create returns, which may itself be empty.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

public class DialogViewFactory {
    private Context context;

    /**
     * The Constructor of DialogViewFactory.
     *
     * @param context {@link Context}
     */
    public DialogViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Entrance method to get view for each step.
     *
     * @param builder {@link DeviceDialogViewBuilder.DialogStepView}
     * @param deviceInfo {@link DeviceInfo}
     * @return  instance for view
     */
    public Optional<View> createView(DeviceDialogViewBuilder.DialogStepView builder, DeviceInfo deviceInfo) {
        // A null device is rejected here, so the views that skip their own device check still get
        // a non-null device.
        if (deviceInfo == null) {
            DraleRiaLog.warn("DialogViewFactory ", "deviceInfo is null , cannot create device view.");
            return Optional.empty();
        }
        // Each dialog status code of the device selects its own view.
        switch (deviceInfo.getScreenWidth()) {
            // For example, code 9 builds DeviceQrConnectFailView, and codes 3 and 4 both lead to
            // the unchanged connection-failure layout of DeviceConnectFailBaseView.
            case 1:
                return new DeviceConnectingView(context, deviceInfo, builder).create();
            case 2:
                return new DeviceVerifyCodeConnectFailView(context, deviceInfo, builder).create();
            case 3:
                return new DeviceConnectFailOtherView(context, deviceInfo, builder).create();
            case 4:
                return new DeviceConnectFailRetryView(context, deviceInfo, builder).create();
            case 5:
                return new DeviceConfirmView(context, deviceInfo, builder).create();
            case 6:
                return new DeviceAutoConnectView(context, deviceInfo, builder).create();
            case 7:
                return new DeviceConnectFailThirdView(context, deviceInfo, builder).create();
            case 8:
                return new DeviceDiscoverView(context, deviceInfo, builder).create();
            case 9:
                return new DeviceQrConnectFailView(context, deviceInfo, builder).create();
            case 10:
                return new DeviceNoSupportWlanView(context, deviceInfo, builder).create();
            case 11:
                return new DeviceNoSupportWlanUserView(context, deviceInfo, builder).create();
            case 12:
                return new DeviceObnoLioView(context, deviceInfo, builder).create();
            case 13:
                return new DeviceSolvoToView(context, deviceInfo, builder).create();
            case 14:
                return new DeviceAllowCloseApView(context, deviceInfo, builder).create();
            default:
                // Codes outside 1 to 14, including 0 and negatives, are logged with their value
                // and give no view.
                DraleRiaLog.info("DialogViewFactory ", "Invalid connect status:"
                        + deviceInfo.getScreenWidth());
                return Optional.empty();
        }
    }
}
