/*
 * Builds a step with a subheader, a detail text, extra top padding for its content, and the usual
 * tip detail, right button and icon. It is the only step view here that also checks the builder
 * for null.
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
 * Dialog view for leave the car sensing.
 *
 */
public class DeviceSolvoToView extends AbstractDeviceBaseView {
    private String getTitle() {
        // The title string is formatted with another string resource as its argument; a null
        // context gives an empty title.
        return (mContext == null) ? "" : mContext.getString(R.string.device_solvo_to_view_context,
                mContext.getString(R.string.device_solvo_to_view_string_2));
    }

    private String getSubtitle() {
        return (mContext == null) ? "" : mContext.getString(R.string.device_solvo_to_view_context_2,
                CommonUtil.getAppNewName());
    }

    @Override
    public Optional<View> create() {
        // A missing device or a missing builder means no view is built.
        if (mDeviceInfo == null || mBuilder == null) {
            DraleRiaLog.warn("DeviceSolvoToView ", "mDeviceInfo or mBuilder is null");
            return Optional.empty();
        }
        mBuilder.showSubHeader(getTitle());
        mBuilder.showDetail(getSubtitle());
        mBuilder.hideContentContainer();

        // The padding is read from a dimension resource as a pixel offset and is applied only when
        // there is a context.
        if (mContext != null) {
            mBuilder.setContentPaddingTop(
                    mContext.getResources().getDimensionPixelOffset(R.dimen.device_solvo_to_view_content_padding_top));
        }

        return Optional.of(mBuilder
                .showTipDetailRes(R.string.more_app_manager_string)
                .showRightButtonRes(R.string.device_solvo_to_view_string)
                .showTipIcon()
                .getView());
    }

    public DeviceSolvoToView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }
}
