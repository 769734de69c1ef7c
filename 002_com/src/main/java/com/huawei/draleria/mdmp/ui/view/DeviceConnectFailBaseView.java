/*
 * Builds the common connection-failure step: a fixed failure title, a sub title from getSubTitle
 * and a fixed subtitle resource. Subclasses change only getSubTitle, so every failure kind shares
 * this layout and the usage report sent from create.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import connecttext.ConnectStringGenerator;

import java.util.Optional;

public class DeviceConnectFailBaseView extends AbstractDeviceBaseView {
    DeviceConnectFailBaseView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    protected String getTitle() {
        return mContext.getString(R.string.device_connect_fail_message);
    }

    /**
     * Get sub title detail.
     *
     * @return sub title detail
     */
    protected String getSubTitle() {
        DraleRiaLog.info("DeviceConnectFailBaseView ", "getSubTitle");
        // A missing device gives an empty string, so create still builds a view; otherwise the
        // text comes from ConnectStringGenerator.
        return mDeviceInfo != null ? ConnectStringGenerator.getConnectFailSubTitle(mDeviceInfo)
                : "";
    }

    @Override
    public Optional<View> create() {
        DraleRiaLog.info("DeviceConnectFailBaseView ", "create");
        // Event 37 is reported on every create call, for this class and for each subclass that
        // keeps this method.
        BdReporter.reportC(CarApplication.getAppContext(), 37);
        return Optional.of(
                mBuilder
                        .showTipTitleNoButton(getTitle(), true)
                        .hideContentContainer()
                        .showTipTitle(getSubTitle())
                        .showTipSubtitleRes(R.string.app_gallery_item_view_string_2)
                        .getView());
    }
}
