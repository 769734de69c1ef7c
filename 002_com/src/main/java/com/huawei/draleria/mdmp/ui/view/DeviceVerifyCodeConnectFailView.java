/*
 * Builds the step shown when a verification-code connection fails: a summary message, a tip
 * detail, an icon and a right button. It reports event 36 rather than the 37 used by
 * DeviceConnectFailBaseView, and it does not share that class's layout.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

class DeviceVerifyCodeConnectFailView extends AbstractDeviceBaseView {
    DeviceVerifyCodeConnectFailView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    private String getSubTitle() {
        DraleRiaLog.info("DeviceVerifyCodeConnectFailView ", "getSubTitle");
        // The summary is a fixed resource string. The device is only checked for null, and a
        // missing device gives an empty summary.
        return (mDeviceInfo != null) ? mContext
                .getResources()
                .getString(R.string.device_verify_code_connect_fail_message)
                : "";
    }

    @Override
    public Optional<View> create() {
        DraleRiaLog.info("DeviceVerifyCodeConnectFailView ", "create");
        BdReporter.reportC(CarApplication.getAppContext(),
                36);
        return Optional.of(
                mBuilder
                        .showSummary(getSubTitle())
                        .hideContentContainer()
                        .showTipDetailRes(R.string.more_app_manager_string)
                        .showTipIcon()
                        .showRightButtonRes(R.string.device_verify_code_connect_fail_view_string)
                        .getView());
    }
}
