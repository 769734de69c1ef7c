package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;

class DeviceConfirmView extends AbstractDeviceBaseView {
    DeviceConfirmView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    private String getContent() {
        return mContext
                .getResources()
                .getString(2131887353, mDeviceInfo.getAddress());
    }

    private String getConfirmText() {
        return mContext.getString(2131886328);
    }

    @Override
    public Optional<View> create() {
        // getContent reads mDeviceInfo, so this check must stay ahead of it.
        if (mDeviceInfo == null) {
            DraleRiaLog.warn("DeviceConfirmView ", "mDeviceInfo is null");
            return Optional.empty();
        }
        mBuilder
                .showHeader(getContent(), true)
                .hideContentContainer()
                .showAuthCodeInput()
                .showMessage(getConfirmText(), true)
                .showTipDetailRes(2131886265)
                .showTipIcon()
                .showRightButtonRes(2131886266)
                .setRightButtonEnabled(false);
        return Optional.of(mBuilder.getView());
    }
}
