/*
 * Builds a step with a top text, a subheader naming the app and a fixed subtitle. It reports event
 * 37 as the connection-failure steps do, and it reads no device data.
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
import com.huawei.hicar.common.CommonUtil;

public class DeviceNoSupportWlanView extends AbstractDeviceBaseView {
    DeviceNoSupportWlanView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    private String getButtonText() {
        // Although named as button text, this string is shown as the top text.
        return mContext.getString(R.string.device_no_support_wlan_view_string);
    }

    private String getSubtitle() {
        return mContext
                .getResources()
                .getString(R.string.device_no_support_wlan_view_string_2, CommonUtil.getAppNewName());
    }

    @Override
    public Optional<View> create() {
        DraleRiaLog.info("DeviceNoSupportWlanView ", "create");
        // The event is sent each time create runs, before the view is built.
        BdReporter.reportC(CarApplication.getAppContext(), 37);
        return Optional.of(
                mBuilder
                        .showTopText(getButtonText(), true)
                        .hideContentContainer()
                        .showSubHeader(getSubtitle())
                        .showTipSubtitleRes(R.string.app_gallery_item_view_string_2)
                        .getView());
    }
}
