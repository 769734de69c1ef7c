/*
 * Shows the confirmation dialog for cancelling a device binding in a CarSetting host. The device
 * comes from the "cancel_binding_key" argument. The host is captured in onAttach; if the context
 * is not a CarSetting, the buttons do nothing beyond the negative button's dismiss. When device
 * info is missing or its DEVICE_TYPE is "3", the dialog uses the delete wording; otherwise it uses
 * the untrusted wording. The two buttons report back to the host as a confirm or a dismissal.
 */
package com.huawei.hicar.settings.car;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.huawei.hicar.R;
import com.huawei.hicar.base.app.DialogWindowHelper;
import app.util3.DraleRiaLog;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.common.CommonUtil;

/**
 * 取消绑定提示弹框界面
 *
 */
public class CancelBindingDialogFragment extends DialogFragment {
    private DeviceInfo deviceInfo;
    private CarSetting settingsHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host stays null for any other context.
        if (context instanceof CarSetting) {
            this.settingsHost = (CarSetting) context;
        } else {
            DraleRiaLog.error("CancelBindingDialogFragment ", "context is not CarSetting instance!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle argBundle = getArguments();
        if (argBundle != null) {
            this.deviceInfo = (DeviceInfo) argBundle.getParcelable("cancel_binding_key");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Starts true, so missing arguments or a missing parcel still give the delete wording.
        boolean showUnbindDialog = true;
        DeviceInfo deviceInfo2 = this.deviceInfo;
        if (deviceInfo2 != null && !"3".equals(deviceInfo2.getValue("DEVICE_TYPE"))) {
            showUnbindDialog = false;
        }
        builder.setMessage(showUnbindDialog ? R.string.delete_warning : R.string.untrusted_warning)
                .setPositiveButton(showUnbindDialog ? R.string.delete : R.string.device_setting_alert_dialog_ok,
                        (dialogInterface, which) -> {
                            // Confirming calls confirmCancelBinding but keeps the host reference.
                            CarSetting host = this.settingsHost;
                            if (host != null) {
                                host.confirmCancelBinding();
                            }
                        })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    CarSetting host = this.settingsHost;
                    if (host != null) {
                        host.onCancelBindingDialogDismissed();
                        // Dropping the host after the dismissal callback means a repeated tap
                        // cannot notify it twice.
                        this.settingsHost = null;
                    }
                });
        Dialog dlg = builder.create();
        // Both helpers receive the created dialog's window before the dialog is returned for
        // display.
        DialogWindowHelper.setupWindow(dlg.getWindow());
        CommonUtil.adjustDialogWindow(dlg.getWindow());
        return dlg;
    }
}
