/*
 * Asks the user to confirm unbinding a device and reports the choice to the host CarSetting.
 * Android calls onAttach, which captures the host, before onCreateDialog. onCreateDialog reads an
 * optional DeviceInfo from the arguments, picks the message and confirm texts from it, and wires
 * both buttons. Confirming calls unbindDevice; cancelling dismisses the dialog, calls
 * onCancelUnbinding and drops the host reference.
 */
package binding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.window.ActivityUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.car.CarSetting;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

/**
 * 取消绑定弹窗类，用来提示解绑的DialogFragment
 *
 */
public class CancelBindingDialogFragment extends DialogFragment {
    /**
     * Set only in onAttach and cleared only by the negative button; while it is null, both button
     * handlers skip their callbacks.
     */
    private CarSetting carSetting;
    private DeviceInfo deviceInfo;

    /**
     * Leaves carSetting set, unlike the negative path; the AlertDialog closes itself after a
     * button handler runs.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        if (carSetting != null) {
            carSetting.unbindDevice();
        }
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (carSetting != null) {
            carSetting.onCancelUnbinding();
            // Dropping the reference makes a repeated negative callback skip onCancelUnbinding.
            carSetting = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CarSetting) {
            carSetting = (CarSetting) context;
        } else {
            // The dialog still appears, but its buttons then reach no host.
            DraleRiaLog.error("CancelBindingDialogFragment ", "context is not CarSetting instance!");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments or this key, deviceInfo stays null and the dialog shows the
            // non-DraleRia texts.
            deviceInfo = args.getParcelable("cancel_binding_key");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // True only when device info is present and its DEVICE_TYPE detail is not "3". A missing
        // detail still counts as DraleRia, because "3".equals(null) is false.
        boolean isDraleRia = deviceInfo != null && !"3".equals(deviceInfo.getDetail("DEVICE_TYPE"));
        builder.setMessage(isDraleRia ? R.string.multi_terminal_unbinding_clue
                : R.string.binding_device_unbinding_clue)
                .setPositiveButton(isDraleRia ? R.string.binded_device_set_default_confirm
                        : R.string.car_control_vehicle_info_confirm,
                        (dialog, which) -> onPositiveClick(dialog, which))
                .setNegativeButton(R.string.binded_device_set_default_cancel,
                        (dialog, which) -> onNegativeClick(dialog, which));

        AlertDialog dialog = builder.create();
        // Both window adjustments run on the created dialog before the fragment shows it.
        ActivityUtils.setShortEdgeCutoutMode(dialog.getWindow());
        CommonUtil.setFullscreenFlag(dialog.getWindow());
        return dialog;
    }
}
