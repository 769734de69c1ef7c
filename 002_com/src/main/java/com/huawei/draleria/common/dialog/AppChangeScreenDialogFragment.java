/*
 * Shows a confirm/cancel dialog on behalf of its host activity. On confirm, a package name taken
 * from the activity's intent goes to ScreenSwitchManager, but only while ConnectionManager reports
 * a connection. The host activity is handed to ScreenSwitchManager for the fragment's lifetime and
 * is finished when the dialog is dismissed.
 */
package com.huawei.draleria.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.huawei.draleria.R;
import app.util3.IntentWrapperUtils;
import app.status.ScreenSwitchManager;
import com.huawei.hicar.mdmp.ConnectionManager;

public class AppChangeScreenDialogFragment extends DialogFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives ScreenSwitchManager the host activity while the dialog exists; it is cleared in
        // onDestroy.
        ScreenSwitchManager.getInstance().setActivity(getActivity());
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Read once when the dialog is built. The confirm lambda captures this value, so a later
        // change to the intent does not affect it.
        String appPackageName = IntentWrapperUtils.getStringExtra(getActivity().getIntent(),
                "appChangeScreenPackage_intent_key");
        builder.setMessage(R.string.app_change_screen_dialog_message)
            .setNegativeButton(R.string.app_change_screen_dialog_cancel,
                (dialog, which) -> dialog.dismiss())
            .setPositiveButton(R.string.app_change_screen_dialog_confirm, (dialog, which) -> {
                // When not connected, confirming only closes the dialog, just as cancel does.
                if (ConnectionManager.getInstance().isConnected()) {
                    ScreenSwitchManager.getInstance().setPackageName(appPackageName);
                }
                dialog.dismiss();
            });
        return builder.create();
    }

    @Override
    public void onDestroy() {
        ScreenSwitchManager.getInstance().setActivity(null);
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host is finished after every dismissal, whether by confirm, cancel or any other way.
        // The null check covers a fragment that is no longer attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
