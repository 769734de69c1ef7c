/*
 * Builds the generic connection-failure step exactly as DeviceConnectFailBaseView does;
 * DialogViewFactory picks it for status code 3.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;

import com.huawei.draleria.mdmp.device.DeviceInfo;

public class DeviceConnectFailOtherView extends DeviceConnectFailBaseView {
    DeviceConnectFailOtherView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }
}
