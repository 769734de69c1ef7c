/*
 * Builds the confirmation step in which the user types an authorization code. It shows a header
 * naming the device address, a code input, a confirm message and a tip area. The right button goes
 * in disabled, and nothing in this class enables it.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

class DeviceConfirmView extends AbstractDeviceBaseView {
    DeviceConfirmView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    private String getContent() {
        // Formats the confirm message with the device address; it runs only after create has
        // checked that the device is not null.
        return mContext
                .getResources()
                .getString(R.string.device_confirm_message, mDeviceInfo.getAddress());
    }

    private String getConfirmText() {
        return mContext.getString(R.string.device_confirm_view_string);
    }

    @Override
    public Optional<View> create() {
        if (mDeviceInfo == null) {
            DraleRiaLog.warn("DeviceConfirmView ", "mDeviceInfo is null");
            return Optional.empty();
        }
        mBuilder
                .showHeader(getContent(), true)
                .hideContentContainer()
                .showAuthCodeInput()
                .showMessage(getConfirmText(), true)
                .showTipDetailRes(R.string.more_app_manager_string)
                .showTipIcon()
                .showRightButtonRes(R.string.download_app_progress_button_string_3)
                .setRightButtonEnabled(false);
        return Optional.of(mBuilder.getView());
    }
}
