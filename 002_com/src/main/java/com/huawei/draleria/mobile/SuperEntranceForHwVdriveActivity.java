/*
 * Acts as an entry trampoline for launches from the vdrive page. It forwards to ManagerActivity
 * with launch_from_vdrive set to true and a report bundle that tags both start and launcher user
 * as FROM_V_DRIVE, then finishes.
 */
package com.huawei.draleria.mobile;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.util3.ComponentUtils2;

import com.huawei.draleria.base.app.SafeFragmentActivity;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;

/**
 * 用于从第三方驾驶及爱车页面唤醒HICAR
 *
 */

public class SuperEntranceForHwVdriveActivity extends SafeFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ManagerActivity.class);
        intent.putExtra("launch_from_vdrive", true);

        Bundle bundle = DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.FROM_V_DRIVE,
                DrivingModeReportHelper.LauncherUser.FROM_V_DRIVE);
        // The report bundle travels nested under drive_mode_extra_key, not merged into the
        // intent's top-level extras.
        intent.putExtra("drive_mode_extra_key", bundle);
        ComponentUtils2.startActivitySafely(this, intent);
        // Finishing right after the launch request leaves only ManagerActivity on screen.
        this.finish();
    }
}
