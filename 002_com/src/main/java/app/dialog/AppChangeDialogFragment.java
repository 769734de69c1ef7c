/*
 * Shows a confirmation dialog for an app package passed in the host activity's intent. The message
 * is the package's tip from HagBlockWhiteManager when its rule has non-empty tips, and the string
 * resource otherwise. While the fragment lives, the host activity is registered with
 * ScreenSwitchManager, and onDestroy clears it. Both buttons dismiss the dialog and report the
 * choice. The positive button also hands the package to ScreenSwitchManager when the display
 * session is running. Any dismissal finishes the host activity.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.display6.CarDisplayUtils;
import app.status.ScreenSwitchManager;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.hicar.mdmp.ConnectionManager;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车机跳转手机模式Dialog
 *
 */
public class AppChangeDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered once the activity exists and unset again in onDestroy, so the manager holds
        // no activity after the fragment is gone.
        ScreenSwitchManager.getInstance().setActivity(getActivity());
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final String pkgName = IntentWrapperUtils.getStringExtra(getActivity().getIntent(),
                "appChangeScreenPackage_intent_key");
        String tip = CarApplication.getInstance().getString(R.string.app_change_screen_dialog_tip);
        Optional<BlockAndWhiteListInfo.PhoneAppInfo> phoneAppInfoOptional =
                HagBlockWhiteManager.getInstance().findPhoneAppRule(pkgName);
        // orElse(null) turns a missing rule into null, which the check below treats like a rule
        // with empty tips, so the default text stays.
        BlockAndWhiteListInfo.PhoneAppInfo phoneAppInfo = phoneAppInfoOptional.orElse(null);
        if (phoneAppInfo != null && !TextUtils.isEmpty(phoneAppInfo.getOpenPhoneAppTips())) {
            tip = phoneAppInfo.getOpenPhoneAppTips();
        }
        builder.setMessage(tip)
                .setNegativeButton(R.string.app_not_open, (dialog, id) -> {
                    onNegativeButtonClick(pkgName, dialog, id);
                })
                .setPositiveButton(R.string.app_open_in_car, (dialog, id) -> {
                    onPositiveButtonClick(pkgName, dialog, id);
                });

        final AlertDialog dialog = builder.create();
        CommonUtil.setDialogCancelable(dialog);

        return dialog;
    }

    private static void onPositiveButtonClick(final String pkgName, final DialogInterface dialog,
            final int id) {
        // The package goes to ScreenSwitchManager only while isDraleRiaShowRunning is true. Otherwise
        // the dialog just closes, and the action is still reported.
        if (ConnectionManager.getInstance().isDraleRiaShowRunning()) {
            ScreenSwitchManager.getInstance().setPackageName(pkgName);
        }
        dialog.dismiss();
        // These arguments differ from the negative path only in the second value, 1 here and 0
        // there, which is how the two choices are told apart in the report.
        CarDisplayUtils.reportDialogAction(1, 1, 0, pkgName);
    }

    private static void onNegativeButtonClick(final String pkgName, final DialogInterface dialog,
            final int id) {
        dialog.dismiss();
        CarDisplayUtils.reportDialogAction(1, 0, 0, pkgName);
    }

    @Override
    public void onDestroy() {
        ScreenSwitchManager.getInstance().setActivity(null);
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() is null once the fragment is detached, so the check keeps a late dismissal
        // from throwing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
