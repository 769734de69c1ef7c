package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

public class DeviceDiscoverView extends AbstractDeviceBaseView {
    DeviceDiscoverView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    /**
     * An unavailable WifiManager is treated as Wi-Fi being off.
     */
    private boolean isWifiEnabled2() {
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
        // For example, Wi-Fi and location both off give 1 + 4 = 5. All three off gives 7, which
        // falls to the default.
        switch (status) {
            case 1:
                return 2131887181;
            case 2:
                return 2131887172;
            case 3:
                return 2131887174;
            case 4:
                return 2131887178;
            case 5:
                return 2131887182;
            case 6:
                return 2131887173;
            case 0:
                return 2131887180;
            default:
                return 2131887175;
        }
    }

    private int bToInt(boolean isBoolean) {
        return isBoolean ? 1 : 0;
    }

    private boolean isLocationEnabled() {
        // If the setting is absent it is read as LOCATION_MODE_OFF, so location counts as
        // disabled.
        int result = Settings.Secure.getInt(CarApplication.getAppContext()
                .getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        return result != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public Optional<View> create() {
        // There is no null check here; mDeviceInfo is dereferenced directly, which relies on the
        // factory rejecting a null device.
        DraleRiaLog.info("DeviceDiscoverView ", "create");
        return Optional.of(
                mBuilder
                        .showDefaultPicture()
                        .hideContentContainer()
                        .showTitleText(mDeviceInfo.getAddress())
                        .showSecondTitleRes(getStatusMessage())
                        .showTipDetailRes(2131886265)
                        .showTipIcon()
                        .showRightButtonRes(2131886386)
                        .hideContentContainer()
                        .getView());
    }
}
