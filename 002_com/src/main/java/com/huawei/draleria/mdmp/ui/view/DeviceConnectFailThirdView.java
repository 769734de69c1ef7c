/*
 * Builds the connection-failure step that DialogViewFactory uses for status code 7, replacing only
 * the sub title with the text for a code entered wrongly three times.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;

import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import connecttext.ConnectStringGenerator;

public class DeviceConnectFailThirdView extends DeviceConnectFailBaseView {
    DeviceConnectFailThirdView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    @Override
    protected String getSubTitle() {
        DraleRiaLog.info("DeviceConnectFailThirdView ", "get subtitle for pin error three times. ");
        // As in the base version, a missing device gives an empty sub title rather than a failure.
        return mDeviceInfo != null ? ConnectStringGenerator.getThreeTimeErrorSubTitle(mDeviceInfo)
                : "";
    }
}
