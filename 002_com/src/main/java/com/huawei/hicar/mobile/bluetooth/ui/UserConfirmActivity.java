/*
 * Launched with Bluetooth details in its intent extras, this activity copies the device name, MAC
 * and class into a Bundle and shows a recommend dialog fragment with them. It finishes itself at
 * once when there is no intent or when AwareDialogStateUtil does not allow a dialog. The dialog,
 * and the record of it as the current dialog type, happen only while the fragment manager has not
 * saved its state.
 */
package com.huawei.hicar.mobile.bluetooth.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.huawei.draleria.mdmp.deviceaware.AwareDialogStateUtil;
import com.huawei.draleria.mobile.BaseMobileActivity;

import recommend.RecommendDialogFragment;

import utils.IntentParamUtil;
import app.util3.DraleRiaLog;

/**
 * 授权连接Activity
 *
 */
public class UserConfirmActivity extends BaseMobileActivity {
    private static final String TAG = "UserConfirmActivity ";

    private void showRecommendDialog(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Nothing else is shown by this activity, so it closes when no dialog may be shown.
        if (!AwareDialogStateUtil.isDialogAllowed()) {
            finish();
            return;
        }
        RecommendDialogFragment recommendDialogFragment = new RecommendDialogFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        DraleRiaLog.info(TAG, "state: " + fragmentManager.isStateSaved());
        // Committing a fragment after state is saved makes the fragment manager throw, so in that
        // case both the show and the dialog-type record are skipped.
        if (!fragmentManager.isStateSaved()) {
            recommendDialogFragment.setArguments(bundle);
            recommendDialogFragment.show(fragmentManager, TAG);
            // Recorded only after show has been called, so the stored type matches a dialog
            // actually requested.
            AwareDialogStateUtil.setCurrentDialog(AwareDialogStateUtil.DialogType.DIALOG_RECOMMEND_PHONE_AUTO_OPEN);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        DraleRiaLog.info(TAG, "on create");
        String bluetoothAddress = IntentParamUtil.getStringExtra(intent, "bluetooth_mac");
        String bluetoothName = IntentParamUtil.getStringExtra(intent, "bluetooth_name");
        String bluetoothClass = IntentParamUtil.getStringExtra(intent, "bluetooth_class");
        // The same three keys used to read the intent are used for the fragment arguments.
        Bundle bundle = new Bundle();
        bundle.putString("bluetooth_name", bluetoothName);
        bundle.putString("bluetooth_mac", bluetoothAddress);
        bundle.putString("bluetooth_class", bluetoothClass);
        showRecommendDialog(bundle);
    }
}
