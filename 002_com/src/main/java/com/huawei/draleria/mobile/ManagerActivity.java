/*
 * Routes a launch to the right screen and then finishes itself. onCreate records whether the
 * shortcut action started it, and stops with a toast when the platform check says the app is not
 * supported. Otherwise it reports driving-mode users from the intent bundle and hands off to
 * startTargetActivity. That method picks the common manager's launch target, or, for a vdrive
 * launch without stored permission access, the pre-permission screen. onActivityResult handles
 * request code 1, the overlay permission, and starts the launcher only if overlay drawing is now
 * allowed.
 */
package com.huawei.draleria.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.ComponentUtils2;
import app.mobile.MobileCommonManager;
import splitscreen.AutoSplitScreenModeManager;
import com.huawei.hicar.common.CommonUtil;

/**
 * Manager activity
 */
public class ManagerActivity extends BaseMobileActivity {
    private static final String TAG = "ManagerActivity ";
    private static final String LAUNCH_FROM_VDRIVE = "launch_from_vdrive";
    private static final String DRALERIA_SHORTCUT_ACTION = "com.huawei.draleria.action.shortcut";
    /**
     * Set from the intent action in onCreate and passed into every launch-target lookup.
     */
    private boolean isFromShortcut = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DraleRiaLog.info(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode != 1) { // permission to display float window over other application
            DraleRiaLog.info(TAG, "not set overlay permission response");
            return;
        }
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            // settings page doesn't set the permission.
            DraleRiaLog.warn(TAG, "not have overlay permission");
            finish();
            return;
        }
        Intent intent = new Intent(this, LauncherActivity.class);
        ComponentUtils2.startActivitySafely(this, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (IntentWrapperUtils.hasAction(intent) && DRALERIA_SHORTCUT_ACTION.equals(intent.getAction())) {
            isFromShortcut = true;
        }
        DraleRiaLog.info(TAG, "isFromShotCut:" + isFromShortcut);
        // When this check passes, a not-supported toast is shown and the activity finishes before
        // any report or launch.
        if (CommonUtil.isOptbSupported()) {
            Toast.makeText(this, getResources().getString(R.string.string_not_support_draleria), Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }
        if (intent != null) {
            DrivingModeReportHelper.reportUsersFromBundle(
                    intent.getBundleExtra("drive_mode_extra_key"));
        }
        startTargetActivity(IntentWrapperUtils.getBooleanExtra(getIntent(), LAUNCH_FROM_VDRIVE, false));
    }

    private void startTargetActivity(boolean isFromVdrive) {
        Intent intent = new Intent();
        if (!isFromVdrive) { // isFromVdrive is false
            DraleRiaLog.info(TAG, "isFromVdrive is false");
            AutoSplitScreenModeManager autoSplitScreenModeManager = AutoSplitScreenModeManager.getInstance();
            // When split screen is supported, the window mode is set to 0 and an empty launch
            // target ends the activity without starting anything.
            if (autoSplitScreenModeManager.isSupportSplit()) {
                autoSplitScreenModeManager.setWindowMode(0);
                if (!MobileCommonManager.getLaunchTarget(0, isFromShortcut)
                        .isPresent()) {
                    finish();
                    return;
                }
            }
            intent.setClass(ManagerActivity.this, MobileCommonManager.getLaunchTarget(
                    0, isFromShortcut).get());
        } else {
            DraleRiaLog.info(TAG, "isFromVdrive is true");
            // Stored flag, false by default, that marks all permissions as answered. Without it a
            // vdrive launch goes to PrePermissionActivity first.
            boolean access = DraleRiaSettings.getInstance().getBoolean(getString(R.string.all_permissions_access), false);
            if (access) { // have got all permissions result
                if (!MobileCommonManager.getLaunchTarget(0, isFromShortcut)
                        .isPresent()) {
                    finish();
                    return;
                }
                intent.setClass(ManagerActivity.this, MobileCommonManager.getLaunchTarget(
                        0, isFromShortcut).get());
            } else {
                intent.setClass(ManagerActivity.this, PrePermissionActivity.class);
            }
            // Forwards the vdrive flag so the next screen sees the same launch source.
            intent.putExtra(LAUNCH_FROM_VDRIVE, true);
        }
        ComponentUtils2.startActivitySafely(this, intent);
        // Finishes right after starting the target, so this activity does not stay in the back
        // stack.
        finish();
    }
}
