/*
 * Shows a dialog asking whether to keep Bluetooth auto launch, and finishes the activity once the
 * user answers or the dialog closes. Confirming sets status 0, writes the switch as true and syncs
 * fences. Rejecting, either by button or by Back, sets status 1, writes false and clears fences.
 * The settings writes and fence calls run on BackgroundExecutor.
 */
package com.huawei.draleria.mobile.bluetooth.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.common.LayoutUtils;
import com.huawei.draleria.mobile.BaseMobileActivity;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import executor.BackgroundExecutor;

import app.bluetooth.ContextAwarenessMgr;
import app.mobile.SettingsHelper;
import app.util3.DraleRiaLog;

import bluetooth.BluetoothSettingKeys;

import status.AutoLaunchStatus;

/**
 * 无感连接提醒框
 *
 */
public class CloseBluetoothAutoLaunchActivity extends BaseMobileActivity {

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private AlertDialog mDialog;

    /**
     * The switch and the exit time are written together.
     */
    private void saveAutoLaunchState(boolean status) {
        SettingsHelper.putBoolean(BluetoothSettingKeys.getAutoLaunchSwitchKey(), status);
        // The exit time is written for both answers, always as the current wall-clock time in
        // milliseconds.
        SettingsHelper.putLong("last_exit_time", System.currentTimeMillis());
    }

    private AlertDialog.Builder createDialogBuilder() {
        View view = LayoutInflater.from(this).inflate(R.layout.close_bluetooth_auto_launch_dialog, null);
        HwTextView autoLaunchTitle = view.findViewById(R.id.title);
        autoLaunchTitle.setText(getString(R.string.close_dialog_disable_bluetooth_auto_launch));
        return new AlertDialog.Builder(this)
                .setView(view)
                .setOnDismissListener(this::onDialogDismiss)
                .setOnKeyListener(this::onDialogKey)
                .setPositiveButton(R.string.setting_oobe_agree, this::onPositiveClick)
                .setNegativeButton(R.string.close_dialog_disable_btn, this::onNegativeClick);
    }

    /**
     * Every dismissal finishes the activity, whatever closed the dialog.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        DraleRiaLog.debug("CloseAutoLaunchActivity ", "dismiss");
        finish();
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back counts as a rejection. Returning true consumes the key so the dialog's default Back
        // handling does not run; other keys return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DraleRiaLog.debug("CloseAutoLaunchActivity ", "keycode is back");
            onRejectAutoLaunch();
            finish();
            return true;
        }
        return false;
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        onConfirmAutoLaunch();
        DraleRiaLog.debug("CloseAutoLaunchActivity ", "Click positive button");
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        onRejectAutoLaunch();
        DraleRiaLog.debug("CloseAutoLaunchActivity ", "Click negative button");
    }

    private void disableAutoLaunch() {
        saveAutoLaunchState(false);
        ContextAwarenessMgr.getInstance().postClearFences();
    }

    private void enableAutoLaunch() {
        saveAutoLaunchState(true);
        ContextAwarenessMgr.getInstance().postSyncFences();
    }

    private void onRejectAutoLaunch() {
        // The status is set at once on the calling thread, while the settings write and fence
        // clearing are queued to run later.
        AutoLaunchStatus.setStatus(1);
        BackgroundExecutor.getInstance().execute(this::disableAutoLaunch);
        finish();
    }

    private void onConfirmAutoLaunch() {
        AutoLaunchStatus.setStatus(0);
        BackgroundExecutor.getInstance().execute(this::enableAutoLaunch);
        finish();
    }

    private void showDialog() {
        mDialog = createDialogBuilder().create();
        LayoutUtils.setDialogStyle(mDialog);
        mDialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null intent finishes the activity before any setting is touched.
        if (getIntent() == null) {
            finish();
            return;
        }
        // The prompt flag is cleared before the dialog appears, so it stays cleared even if the
        // user leaves without answering.
        SettingsHelper.putBoolean(BluetoothSettingKeys.getAutoLaunchPromptKey(), false);
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here also fires onDialogDismiss.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        finish();
    }
}
