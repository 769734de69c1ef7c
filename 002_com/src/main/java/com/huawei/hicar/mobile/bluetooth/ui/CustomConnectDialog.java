/*
 * Shows a dialog offering a Bluetooth device a trial of the car connection feature, using the MAC,
 * name and class from the fragment arguments. The device's stored remind record is loaded, or a
 * new one is built, and each choice writes a changed copy back. The positive button whitelists the
 * device on a worker thread and may start a connection. The negative button, back key and dismiss
 * blacklist it and report status. Every path ends by finishing the host activity, which
 * onCreateDialog captures before building the dialog.
 */
package com.huawei.hicar.mobile.bluetooth.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.draleria.R;
import com.huawei.hicar.base.app.DialogWindowHelper;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.ThreadPoolHelper;
import com.huawei.draleria.common.reporthelper.DrivingModeReportHelper;
import com.huawei.hicar.mobile.bluetooth.BrideRaManager;
import com.huawei.hicar.mobile.bluetooth.RemindInfoManager;
import com.huawei.hicar.mobile.bluetooth.WhiteListManager;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;
import com.huawei.hicar.mobile.bluetooth.data.BluetoothRemindHelper;
import com.huawei.hicar.mobile.bluetooth.data.RemindInfoStore;
import com.huawei.hicar.mobile.common.StatusReporter;
import app.util3.BundleUtils2;

/**
 * 车联功能实验弹框
 *
 */
public class CustomConnectDialog extends DialogFragment {
    private static final String TAG = "CustomConnectDialog ";

    /**
     * Captured in onCreateDialog so the callbacks can finish it later; finishActivity does nothing
     * while it is null.
     */
    private FragmentActivity activity;

    private AlertDialog.Builder buildDialog() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_connect_dialog_layout, null);
        builder.setView(view);

        String address = BundleUtils2.getString(getArguments(), "bluetooth_mac");
        String name = BundleUtils2.getString(getArguments(), "bluetooth_name");
        String deviceClass = BundleUtils2.getString(getArguments(), "bluetooth_class");
        // A stored record for this MAC is reused; otherwise a new one is built from the arguments,
        // with its last remind time set to now.
        RemindInfoEntity entity = RemindInfoStore.getInstance()
                .query(address)
                .orElseGet(() -> createEntity(name, address, deviceClass));
        // Set again on both paths, so the record always carries the MAC from the arguments.
        entity.setMMacAddress(address);
        builder
                .setOnDismissListener(
                        dialog -> {
                            DraleRiaLog.info(TAG, "dismiss");
                            markAsBlacklisted(entity);
                            StatusReporter.report(0, 0);
                            finishActivity();
                        })
                .setOnKeyListener(
                        (dialog, keyCode, event) -> {
                            // Only the back key is consumed, and only while an activity is
                            // attached; other keys return false and go on to default handling.
                            if (keyCode == KeyEvent.KEYCODE_BACK && getActivity() != null) {
                                DraleRiaLog.info(TAG, "keycode is back");
                                markAsBlacklisted(entity);
                                StatusReporter.report(0, 0);
                                // Finishes through getActivity here, not through the captured
                                // field.
                                getActivity().finish();
                                return true;
                            }
                            return false;
                        })
                .setPositiveButton(
                        R.string.custom_connect_dialog_string,
                        (dialog, which) -> {
                            DraleRiaLog.info(TAG, " click experience now button");
                            DrivingModeReportHelper.reportStartUser(
                                    DrivingModeReportHelper.StartUser.CAR_BLUETOOTH);
                            // The whitelist write runs on the pool, so finishActivity below can
                            // run before the record is saved.
                            ThreadPoolHelper.getInstance().execute(() -> markAsWhitelisted(entity));
                            finishActivity();
                        })
                .setNegativeButton(
                        R.string.custom_connect_dialog_string_2,
                        (dialog, which) -> {
                            DraleRiaLog.info(TAG, " click not used temporarily button");
                            StatusReporter.report(0, 0);
                            markAsBlacklisted(entity);
                            finishActivity();
                        });
        return builder;
    }

    private void markAsWhitelisted(RemindInfoEntity entity) {
        BluetoothRemindHelper.prepare();
        // Works on a copy, so the entity captured by the dialog callbacks keeps its values.
        entity = new RemindInfoEntity(entity);
        entity.setMIsInBlackList(false);
        entity.setMIsInWhiteList(true);
        entity.setMLastRemindTime(System.currentTimeMillis());
        int currentRemindTime = entity.getMRefusedTimes();
        DraleRiaLog.info(TAG, "currentRemindTime: " + currentRemindTime);
        entity.setMIsNeverRemind(true);
        // A first acceptance raises refused times from 0 to 1 and leaves the blacklist flag false.
        // With a count of 1 or more, the count is kept and the blacklist flag is set alongside the
        // whitelist flag.
        if (currentRemindTime < 1) {
            entity.setMRefusedTimes(currentRemindTime + 1);
        } else {
            entity.setMIsInBlackList(true);
        }
        // The record is stored and passed to the manager before the MAC joins the whitelist; a
        // connection starts only when the device is reported as connected.
        RemindInfoStore.getInstance().save(entity);
        RemindInfoManager.getInstance().update(entity);
        WhiteListManager.getInstance().add(entity.getMMacAddress());
        if (BluetoothRemindHelper.isBluetoothConnected(entity.getMMacAddress())) {
            BrideRaManager.getInstance().startConnect(entity.getMMacAddress());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Must come before buildDialog, whose callbacks finish this activity.
        activity = getActivity();
        AlertDialog.Builder builder = buildDialog();
        Dialog dialog = builder.create();
        // Adjusted after create, once the dialog has its window.
        DialogWindowHelper.adjustWindow(dialog.getWindow());
        return dialog;
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    private RemindInfoEntity createEntity(String bluetoothName, String address, String deviceClass) {
        RemindInfoEntity entity = new RemindInfoEntity();
        entity.setMDeviceName(bluetoothName);
        entity.setMMacAddress(address);
        entity.setMDeviceClass(deviceClass);
        entity.setMLastRemindTime(System.currentTimeMillis());
        return entity;
    }

    private void markAsBlacklisted(RemindInfoEntity entity) {
        // Runs on the pool and changes a copy, so the entity captured by the callbacks is left as
        // it was.
        ThreadPoolHelper.getInstance().execute(() -> {
            RemindInfoEntity blacklistedEntity = new RemindInfoEntity(entity);
            blacklistedEntity.setMIsInWhiteList(false);
            blacklistedEntity.setMLastRemindTime(System.currentTimeMillis());
            // Refused times is set to 1 outright, not incremented.
            blacklistedEntity.setMRefusedTimes(1);
            blacklistedEntity.setMIsInBlackList(true);
            blacklistedEntity.setMIsNeverRemind(true);
            RemindInfoStore.getInstance().save(blacklistedEntity);
            RemindInfoManager.getInstance().update(blacklistedEntity);
        });
    }
}
