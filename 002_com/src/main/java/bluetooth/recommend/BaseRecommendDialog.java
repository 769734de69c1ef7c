/*
 * Base dialog fragment for device recommendation prompts. Subclasses call readArguments to copy
 * the device name, MAC and class from the fragment arguments into the shared fields, and call
 * finishDialog to clear the recorded state for a dialog type and then close the host activity.
 */
package bluetooth.recommend;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.mdmp.deviceaware.AwareDialogStateUtil;

/**
 * BaseRecommendDialog
 *
 */
public class BaseRecommendDialog extends DialogFragment {
    protected String deviceName;
    protected String deviceMac;
    protected String deviceClass;

    protected void readArguments() {
        Bundle args = getArguments();
        // When the arguments are judged empty, the three fields keep their previous values, which
        // are null on a fresh fragment. A missing key gives an empty string.
        if (!BundleUtils2.isEmpty(args)) {
            deviceName = BundleUtils2.getString(args, "device_name", "");
            deviceMac = BundleUtils2.getString(args, "device_mac", "");
            deviceClass = BundleUtils2.getString(args, "device_class", "");
        }
    }

    /**
     * Finish the host activity if the fragment is still attached to one.
     */
    protected void finishActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    /** Finish dialog */
    protected void finishDialog(AwareDialogStateUtil.DialogType dialogType) {
        DraleRiaLog.debug("BaseRecommendDialog ", " finishDialog:" + dialogType);
        AwareDialogStateUtil.clearDialogState(dialogType);
        finishActivity();
    }
}
