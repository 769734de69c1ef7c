package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * The wireless projection shares the interface to switch to the hotspot prompt.
 *
 */
public class DeviceObnoLioView extends AbstractDeviceBaseView {
    private String getTitle() {
        return mContext.getString(2131886418, CommonUtil.getAppNewName());
    }

    private String getSubtitle() {
        return mContext.getString(2131886419);
    }

    private String getPrimaryButtonText() {
        return mContext.getString(2131887155);
    }

    @Override
    public Optional<View> create() {
        // The texts do not need mDeviceInfo, but a null device still gives no view.
        if (mDeviceInfo == null) {
            DraleRiaLog.warn("DeviceObnoLioView ", "mDeviceInfo is null");
            return Optional.empty();
        }

        // The primary button text is shown as the top text, with the title and subtitle under it.
        mBuilder.showTopText(getPrimaryButtonText(), true).hideContentContainer();
        mBuilder.showSubHeader(getTitle());
        mBuilder.showDetail(getSubtitle());

        return Optional.of(
                mBuilder
                        .showTipDetailRes(2131886268)
                        .showTipIcon()
                        .showRightButtonRes(2131886263)
                        .getView());
    }

    public DeviceObnoLioView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }
}
