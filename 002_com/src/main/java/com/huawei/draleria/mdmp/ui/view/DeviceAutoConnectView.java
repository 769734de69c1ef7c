/*
 * Builds the dialog step shown when a vehicle connection is offered, choosing its tip title and
 * detail by the device's connect ability. After a fixed title and a hidden content container, the
 * CONNECT_ABILITY_KEY detail picks from several texts, most of which embed the device address and
 * the app name. The WIRELESS_DRALERIA_MODE setting further splits codes 3, 6 and 7. Every path
 * then adds the same tip detail, icon and right button before returning the builder's view.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.view.View;

import com.huawei.draleria.R;
import draleria.config.DraleRiaUserConfig;
import app.util3.DraleRiaLog;
import app.util4.NetworkNameUtils;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Build view for vehicle connection alert view.
 *
 */
public class DeviceAutoConnectView extends AbstractDeviceBaseView {
    public DeviceAutoConnectView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    @Override
    public Optional<View> create() {
        if (mDeviceInfo == null) {
            DraleRiaLog.warn("DeviceAutoConnectView ", "mDeviceInfo is null");
            // With no device there is no address to format, so no view is made.
            return Optional.empty();
        }
        mBuilder.showTipTitleNoButton(getDeviceTitle(), true)
                .hideContentContainer();
        String connectType =
                mDeviceInfo.getDetail("CONNECT_ABILITY_KEY");
        // The ability code is compared as a string, not as a number.
        switch (connectType) {
            case "1":
                mBuilder.showTipTitle(getSecondaryText());
                // Despite its name, the left button text is shown as the tip detail, with any wifi
                // name in it replaced by NetworkNameUtils.
                mBuilder.showTipDetail(getLeftButtonText());
                break;
            case "2":
                mBuilder.showTipTitle(getPrimaryText());
                mBuilder.showTipDetail(getRightButtonText());
                break;
            case "3":
            case "6":
            case "7":
                // Codes 3, 6 and 7 share one branch. In wireless mode they get the getTitle text
                // with the left button text as detail; otherwise they match code 2.
                mBuilder.showTipTitle(DraleRiaUserConfig.WIRELESS_DRALERIA_MODE ? getTitle()
                        : getPrimaryText());
                mBuilder.showTipDetail(DraleRiaUserConfig.WIRELESS_DRALERIA_MODE
                        ? getLeftButtonText() : getRightButtonText());
                break;
            default:
                // An unknown code only logs; the step still gets the device title and the common
                // tip, icon and button below, but no tip title or detail from this switch.
                DraleRiaLog.warn("DeviceAutoConnectView ", "CurrentDevice connect ability invalid");
                break;
        }
        // These calls run for every code, including unknown ones.
        return Optional.of(
                mBuilder
                        .showTipDetailRes(R.string.device_obno_lio_view_string_2)
                        .showTipIcon()
                        .showRightButtonRes(R.string.device_obno_lio_view_string)
                        .getView());
    }

    private String getDeviceTitle() {
        return mContext.getString(R.string.recommend_list_adapter_string_3,
                CommonUtil.getAppNewName());
    }

    private String getSecondaryText() {
        return mContext.getResources()
                .getString(R.string.device_auto_connect_view_string, mDeviceInfo.getAddress(),
                        CommonUtil.getAppNewName());
    }

    private String getLeftButtonText() {
        return NetworkNameUtils.replaceWifiName(mContext.getString(R.string.device_auto_connect_view_string_4));
    }

    private String getPrimaryText() {
        return mContext.getResources().getString(R.string.device_auto_connect_view_string_3, mDeviceInfo.getAddress(),
                CommonUtil.getAppNewName());
    }

    private String getRightButtonText() {
        return mContext.getString(R.string.device_auto_connect_view_string_2);
    }

    private String getTitle() {
        return mContext.getResources()
                .getString(R.string.device_auto_connect_view_string_5, mDeviceInfo.getAddress(),
                        CommonUtil.getAppNewName());
    }
}
