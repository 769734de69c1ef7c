package com.huawei.draleria.mdmp.deviceaware.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import bluetooth.recommend.BaseRecommendDialog;
import bluetooth.recommend.RecommendConnectCarFragment;
import bluetooth.recommend.RecommendDriveModeFragment;

import com.huawei.draleria.mdmp.deviceaware.AwareDialogStateUtil;
import com.huawei.draleria.mobile.BaseMobileActivity;

/**
 * Hosts the recommendation dialog that BluetoothRecommendManager asks for: "dialog_type" 1 offers to
 * connect the car, 4 offers the drive mode. The Bluetooth device of the offer comes as the
 * "device_name", "device_mac" and "device_class" extras and is handed to the dialog.
 */
public class BluetoothRecommendActivity extends BaseMobileActivity {
    private static final String TAG = "BluetoothRecommendActivity ";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the dialog that the fragment manager restored.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        int dialogType = IntentWrapperUtils.getIntExtra(intent, "dialog_type", 0);
        BaseRecommendDialog dialog;
        AwareDialogStateUtil.DialogType dialogState;
        if (dialogType == 1) {
            dialog = new RecommendConnectCarFragment();
            dialogState = AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_CONNECTED_CAR_OPEN;
        } else if (dialogType == 4) {
            dialog = new RecommendDriveModeFragment();
            dialogState = AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_DRIVE_MODE_OPEN;
        } else {
            DraleRiaLog.warn(TAG, "unknown dialog type: " + dialogType);
            finish();
            return;
        }
        Bundle args = new Bundle();
        args.putString("device_name", IntentWrapperUtils.getStringExtra(intent, "device_name"));
        args.putString("device_mac", IntentWrapperUtils.getStringExtra(intent, "device_mac"));
        args.putString("device_class", IntentWrapperUtils.getStringExtra(intent, "device_class"));
        dialog.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // DialogFragment.show commits a transaction, which throws once the state is saved.
        if (fragmentManager.isStateSaved()) {
            finish();
            return;
        }
        dialog.show(fragmentManager, TAG);
        AwareDialogStateUtil.setDialogState(dialogState);
    }
}
