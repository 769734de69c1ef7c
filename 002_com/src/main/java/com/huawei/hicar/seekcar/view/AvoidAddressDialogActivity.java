/*
 * Dialog with a title, a message and two buttons, tied to the DeviceInfo passed under the
 * "dev_info" intent extra. onCreate finishes the activity when there is no intent or no device.
 * The positive button opens SeekCarSettingActivity for that same device and reports device
 * settings with 0.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.seekcar.SeekCarReportHelper;
import com.huawei.hicar.settings.car.seekcar.SeekCarSettingActivity;

import java.util.Optional;

import unnamed.DialogConfig;
import app.util3.IntentWrapperUtils;
import app.util3.ComponentUtils2;

public class AvoidAddressDialogActivity extends BaseDialogActivity {
    private DeviceInfo deviceInfo;

    private void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected Optional<DialogConfig> getDefaultConfigBuilder() {
        return Optional.ofNullable(
            new DialogConfig.Builder().setTitleRes(R.string.avoid_address_dialog_activity_string_2)
                .setMessageRes(R.string.avoid_address_dialog_activity_string)
                .setPositiveRes(R.string.map_shortcut_helper_string_3)
                .setNegativeRes(R.string.avoid_address_dialog_activity_string_3)
                .build());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            // super.onCreate still runs before finish, because an Activity must call through to it
            // in onCreate.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // An absent or unreadable extra leaves deviceInfo null, which the check below turns into
        // an immediate finish.
        IntentWrapperUtils.<DeviceInfo>getParcelableExtra(intent, 
            "dev_info").ifPresent(deviceInfo -> setDeviceInfo(deviceInfo));
        
        // With no intent or no device, the activity finishes at once after super.onCreate.
        if (this.deviceInfo == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPositiveButtonClick() {
        // The base behaviour runs first; the settings screen and report follow it.
        super.onPositiveButtonClick();
        Intent intent = new Intent(this, SeekCarSettingActivity.class);
        // The device from the launching intent is forwarded, so the settings screen opens for the
        // same device.
        intent.putExtra("dev_info", this.deviceInfo);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(this, intent);
        SeekCarReportHelper.reportDeviceSettings(0);
    }
}
