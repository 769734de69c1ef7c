/*
 * Builds a step whose summary text depends on power saving and on the current Android user. With
 * power saving on, one fixed message is used. Otherwise getUserTypeMessage picks among three
 * messages: one for a hidden space, one for a non-zero user id and one for user 0. Each message
 * embeds the app name.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.os.UserManager;
import android.view.View;

import com.huawei.draleria.R;
import draleria.config.DraleRiaUserConfig;
import app.util3.DraleRiaLog;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

class DeviceNoSupportWlanUserView extends AbstractDeviceBaseView {
    DeviceNoSupportWlanUserView(Context context, DeviceInfo deviceInfo,
            DeviceDialogViewBuilder.DialogStepView builder) {
        super(context, deviceInfo, builder);
    }

    private String getMessage() {
        // Power saving takes precedence, so in that case the user type is never looked up and the
        // device is not checked.
        if (DraleRiaUserConfig.isPowerSaveEnabled()) {
            return mContext.getResources().getString(R.string.device_no_support_wlan_user_view_message,
                    CommonUtil.getAppNewName());
        } else {
            return getUserTypeMessage();
        }
    }

    private String getUserTypeMessage() {
        String message = "";
        // A missing device or an unavailable UserManager gives an empty message rather than an
        // error.
        if (mDeviceInfo == null) {
            return message;
        }
        Object userService = CarApplication.getAppContext().getSystemService(Context.USER_SERVICE);
        if (userService == null || (!(userService instanceof UserManager))) {
            DraleRiaLog.warn("DeviceNoSupportWlanView ", "get UserManager failed.");
            return message;
        }
        UserManager userManager = (UserManager) userService;
        int userId = ActivityManagerEx.getCurrentUser();
        // The hidden space check comes first, so a hidden space user with a non-zero id gets
        // message_2, not message_4; only user 0 outside a hidden space reaches message_3.
        if (UserManagerEx.isHwHiddenSpace((UserManagerEx.getUserInfoEx(userManager, userId)))) {
            message = mContext.getResources().getString(R.string.device_no_support_wlan_user_view_message_2,
                    CommonUtil.getAppNewName());
        } else if (userId != 0) {
            message = mContext.getResources().getString(R.string.device_no_support_wlan_user_view_message_4,
                    CommonUtil.getAppNewName());
        } else {
            message = mContext.getResources().getString(R.string.device_no_support_wlan_user_view_message_3,
                    CommonUtil.getAppNewName());
        }
        return message;
    }

    @Override
    public Optional<View> create() {
        DraleRiaLog.info("DeviceNoSupportWlanView ", "create");
        return Optional.of(
                mBuilder
                        .showSummary(getMessage())
                        .hideContentContainer()
                        .showTipSubtitleRes(R.string.app_gallery_item_view_string_2)
                        .getView());
    }
}
