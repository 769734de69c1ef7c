/*
 * Builds the connection-failure step used for status code 9. It changes only the sub title, to the
 * QR connection text from ConnectStringGenerator, and a missing device gives an empty sub title.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;

import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import connecttext.ConnectStringGenerator;

public class DeviceQrConnectFailView extends DeviceConnectFailBaseView {
    DeviceQrConnectFailView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    @Override
    protected String getSubTitle() {
        DraleRiaLog.info("DeviceQrConnectFailView ", "getSubTitle");
        return mDeviceInfo != null
                ? ConnectStringGenerator.getQrConnectFailSubTitle(mDeviceInfo) : "";
    }
}
