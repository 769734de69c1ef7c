/*
 * Builds the dialog step that asks whether the access point may be closed. It fills the shared
 * step builder with a title, a tip detail, an icon and a right button, and builds nothing when
 * there is no device.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Dialog view for allowing the access point to be closed.
 *
 */
public class DeviceAllowCloseApView extends AbstractDeviceBaseView {
    private String getMessage() {
        // The same app name is passed as both format arguments of the title string.
        return mContext.getString(R.string.device_allow_close_ap_view_string_2, CommonUtil.getAppNameSecond(),
                CommonUtil.getAppNameSecond());
    }

    @Override
    public Optional<View> create() {
        if (mDeviceInfo == null) {
            DraleRiaLog.warn("DeviceAllowCloseApView ", "mDeviceInfo is null");
            return Optional.empty();
        }
        // The content container is hidden first, which leaves only the tip area; every chained
        // call acts on the one builder passed in.
        mBuilder.hideContentContainer()
                .showTipTitle(getMessage())
                .showTipDetailRes(R.string.more_app_manager_string)
                .showTipIcon().showRightButtonRes(R.string.device_allow_close_ap_view_string);
        return Optional.of(mBuilder.getView());
    }

    public DeviceAllowCloseApView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }
}
