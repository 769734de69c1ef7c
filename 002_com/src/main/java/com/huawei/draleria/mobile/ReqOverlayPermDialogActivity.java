/*
 * Shows a dialog asking the user to open the overlay permission settings, and counts each time it
 * is created.
 */
package com.huawei.draleria.mobile;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;

import java.util.Optional;

import app.mobile.SettingsHelper;
import app.util3.ComponentUtils2;
import config.range.RangeConfig;

/**
 * 申请悬浮窗对话框界面
 */
public class ReqOverlayPermDialogActivity extends BaseDialogActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from 0 when the setting is unset, and increments on every onCreate, including
        // recreation after a configuration change.
        SettingsHelper.putInt("showOverlayPermDialogCount", SettingsHelper.getInt(
                "showOverlayPermDialogCount", 0) + 1);
    }

    @Override
    protected Optional<RangeConfig> getDialogInfo() {
        // The title, message and exit string resources are passed through setEndValue, setSpeed
        // and setStepSize.
        RangeConfig info = new RangeConfig.Builder().setEndValue(R.string.draleria_open_display_above_title)
                .setSpeed(R.string.draleria_open_display_above_msg_new)
                .setStepSize(R.string.draleria_open_display_above_exit).build();
        return Optional.ofNullable(info);
    }

    @Override
    protected void onPositiveButtonClick() {
        Intent intent = ComponentUtils2.createOverlayPermissionIntent();
        // Required because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }
}
