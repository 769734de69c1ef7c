/*
 * Builds the discovery step, titled with the device address, whose second title tells which of
 * wifi, bluetooth and location are switched off. getStatusMessage reads the three switch states at
 * the moment create runs, packs them into a number from 0 to 7, and maps that number to a string
 * resource.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

public class DeviceDiscoverView extends AbstractDeviceBaseView {
    DeviceDiscoverView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    private boolean isWifiEnabled2() {
        // A missing or wrong-typed wifi service counts as wifi off, which adds 1 to the status.
        Object wifiManager = CarApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || (!(wifiManager instanceof WifiManager))) {
            DraleRiaLog.warn("DeviceDiscoverView ", "get WifiManager failed.");
            return false;
        }
        return ((WifiManager) wifiManager).isWifiEnabled();
    }

    private int getStatusMessage() {
        // One bit per disabled switch: wifi = 1, bluetooth = 2, location = 4.
        int status = bToInt(!isWifiEnabled2()) + 2 * bToInt(
                !ConnectionManager.getInstance().isBluetoothEnabled()) + 4 * bToInt(
                !isLocationEnabled());
        // For example, wifi and location off with bluetooth on gives 1 + 0 + 4 = 5 and string_9,
        // while all three on gives 0 and string_7. Only 7, all three off, falls to the default,
        // string_5.
        switch (status) {
            case 1:
                return R.string.device_discover_view_string_8;
            case 2:
                return R.string.device_discover_view_string_2;
            case 3:
                return R.string.device_discover_view_string_4;
            case 4:
                return R.string.device_discover_view_string_6;
            case 5:
                return R.string.device_discover_view_string_9;
            case 6:
                return R.string.device_discover_view_string_3;
            case 0:
                return R.string.device_discover_view_string_7;
            default:
                return R.string.device_discover_view_string_5;
        }
    }

    private int bToInt(boolean isBoolean) {
        return isBoolean ? 1 : 0;
    }

    private boolean isLocationEnabled() {
        // LOCATION_MODE_OFF is both the default and the off value, so a setting that cannot be
        // read counts as location off.
        int result = Settings.Secure.getInt(CarApplication.getAppContext()
                .getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        return result != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public Optional<View> create() {
        DraleRiaLog.info("DeviceDiscoverView ", "create");
        // create relies on a non-null device for the title, and DialogViewFactory rejects a null
        // device before calling it.
        return Optional.of(
                mBuilder
                        .showDefaultPicture()
                        .hideContentContainer()
                        .showTitleText(mDeviceInfo.getAddress())
                        .showSecondTitleRes(getStatusMessage())
                        .showTipDetailRes(R.string.more_app_manager_string)
                        .showTipIcon()
                        .showRightButtonRes(R.string.device_discover_view_string)
                        .hideContentContainer()
                        .getView());
    }
}
