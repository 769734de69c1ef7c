/*
 * Shows a non-cancelable notice that the driving mode configuration was updated, and on
 * confirmation restarts the phone app. onCreate registers with ModeSwitchEventCenter and builds
 * the dialog, and onDestroy dismisses it and unregisters. Confirming finishes this activity,
 * broadcasts a local exit action, tells ModeSwitchContext the user stopped the phone app, reports
 * the event and relaunches ManagerActivity in a cleared task. Any dismissal of the dialog finishes
 * the activity. If the phone driving scene stops while registered, the whole task is closed.
 */
package com.huawei.draleria.mobile.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.BaseMobileActivity;
import com.huawei.draleria.mobile.ManagerActivity;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;

import app.font.FontScaleUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;

/**
 * 提示驾驶模式配置更新，确认后退出并重新启动手机应用
 */
public class UpdateDrivingModelDialog extends BaseMobileActivity implements IModeSwitchListener {
    /**
     * Returned by getModeSwitchCallbacks to the event center, so it only fires between
     * registration in onCreate and unregistration in onDestroy.
     */
    private final IModeSwitchCallbacks modeSwitchCallbacks = new IModeSwitchCallbacks() {
        @Override
        public void onPhoneDrivingSceneStop() {
            DraleRiaLog.d("UpdateDrivingModelDialog ", "onPhoneDrivingSceneStop, finish self");
            finishAndRemoveTask();
        }
    };

    private AlertDialog updateDialog;

    private void launchManagerActivity() {
        Intent intent = new Intent(this, ManagerActivity.class);
        intent.setPackage(null);
        // NEW_TASK together with CLEAR_TASK wipes the existing task before ManagerActivity starts,
        // so the manager comes up as the sole, fresh root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ComponentUtils2.startActivitySafely(this, intent);
    }

    private void onPositiveButtonClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // finish() only schedules destruction, so the broadcast, mode action, report and relaunch
        // below still run in this call.
        finish();
        // Ask other receivers in this process to exit before the phone driving scene is stopped
        // and the manager is restarted.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.huawei.draleria.ACTION_EXIT"));
        ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
        DrivingModeReportHelper.reportLauncherUser(DrivingModeReportHelper.LauncherUser.DRIVE_MODE_SPLIT_CONFIG_UPDATE);
        launchManagerActivity();
    }

    private void showUpdateDialog() {
        AlertDialog dialog =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.car_notice_driving_mode_title))
                        .setMessage(getString(R.string.car_notice_driving_update_model_description))
                        .setPositiveButton(
                                getString(R.string.car_notice_driving_btn_confirm),
                                (dialog1, which) -> onPositiveButtonClicked(dialog1, which))
                        .create();
        updateDialog = dialog;
        // A dialog just returned by create() is not yet showing, so this branch runs on every
        // call.
        if (!dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Registered after show(), this listener turns both the confirm path and the dismiss in
        // onDestroy into a finish() call.
        dialog.setOnDismissListener(dialog1 -> onDialogDismissed(dialog1));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (newBase != null) {
            DraleRiaLog.d("UpdateDrivingModelDialog ", "update BaseContext");
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            // The scale comes from FontScaleUtils, not from newBase; a scale of 2.0 becomes 1.75,
            // while 1.3 is kept.
            if (FontScaleUtils.getFontScale() > 1.75f) {
                configuration.fontScale = 1.75f;
            }
            // uiMode is overwritten whole, so resources always resolve in normal, day mode even
            // when the system is in dark mode.
            configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModeSwitchEventCenter.register(this);
        showUpdateDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a dialog that was never created or is already closed; the dismiss call
        // also triggers onDialogDismissed.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        ModeSwitchEventCenter.unregister(this);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }
}
