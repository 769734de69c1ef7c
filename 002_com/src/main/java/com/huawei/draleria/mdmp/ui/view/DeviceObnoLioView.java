/*
 * Builds a step whose top text, subheader and detail come from three fixed strings, one formatted
 * with the app name, followed by a tip detail, an icon and a right button. No view is built
 * without a device, although none of the texts use it.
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
 * The wireless projection shares the interface to switch to the hotspot prompt.
 *
 */
public class DeviceObnoLioView extends AbstractDeviceBaseView {
    private String getTitle() {
        return mContext.getString(R.string.device_obno_lio_view_string_3, CommonUtil.getAppNewName());
    }

    private String getSubtitle() {
        return mContext.getString(R.string.device_obno_lio_view_string_4);
    }

    private String getPrimaryButtonText() {
        return mContext.getString(R.string.device_obno_lio_view_string_5);
    }

    @Override
    public Optional<View> create() {
        if (mDeviceInfo == null) {
            DraleRiaLog.warn("DeviceObnoLioView ", "mDeviceInfo is null");
            return Optional.empty();
        }

        // The text named as a primary button is placed as the top text, and the content container
        // is hidden right after it.
        mBuilder.showTopText(getPrimaryButtonText(), true).hideContentContainer();
        mBuilder.showSubHeader(getTitle());
        mBuilder.showDetail(getSubtitle());

        // The separate statements above and this chain all act on the same builder, so every
        // setting lands on one view.
        return Optional.of(
                mBuilder
                        .showTipDetailRes(R.string.device_obno_lio_view_string_2)
                        .showTipIcon()
                        .showRightButtonRes(R.string.device_obno_lio_view_string)
                        .getView());
    }

    public DeviceObnoLioView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }
}
