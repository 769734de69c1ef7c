/*
 * Builds the in-progress connection step: the default picture, a progress indicator, a fixed title
 * and a fixed subtitle, with the content container hidden. It reads no device data at all.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

class DeviceConnectingView extends AbstractDeviceBaseView {
    DeviceConnectingView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    @Override
    public Optional<View> create() {
        DraleRiaLog.info("DeviceConnectingView ", "create");
        return Optional.of(
                mBuilder
                        .showDefaultPicture()
                        .showProgress()
                        .showTitleRes(R.string.device_connecting_view_string)
                        .showTipSubtitleRes(R.string.more_app_manager_string)
                        .hideContentContainer()
                        .getView());
    }
}
