/*
 * Dialog whose content is three string resources packed into a RangeConfig and whose positive
 * button opens the system location source settings screen.
 */
package com.huawei.draleria.client.control.park;

import android.content.Intent;
import android.provider.Settings;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;

import app.util3.ComponentUtils2;

import config.range.RangeConfig;

import java.util.Optional;

/**
 * 拍照停车获取不到位置权限的Activity
 *
 */

public class RequestLocationPermissionActivity extends BaseDialogActivity {
    @Override
    protected Optional<RangeConfig> getDialogInfo() {
        RangeConfig.Builder builder = new RangeConfig.Builder();
        return Optional.ofNullable(builder.setEndValue(R.string.open_location)
                .setSpeed(R.string.sp3_position_can_no_open_or_service)
                .setStepSize(R.string.road_open_location).build());
    }

    @Override
    protected void onPositiveButtonClick() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is required because the activity is started from the application context rather
        // than an activity; CLEAR_TOP brings an existing settings screen forward instead of
        // stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }
}
