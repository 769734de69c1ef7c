/*
 * Shows the value-added service choices in a dialog hosted by a bare activity and returns the
 * outcome to that activity's caller. The activity passes its IsStartFromPhone extra to a
 * DialogFragment, which decides from it whether the car checkbox appears and fills each checkbox
 * from stored state. On the button click, the fragment saves the analytics, free-wake-up and, when
 * shown, smart-mobility choices. The free-wake-up choice is also broadcast locally so
 * VoiceFragment can update its switch. Leaving the dialog finishes the activity with result code 2
 * and an is_confirmed extra.
 */
package com.huawei.draleria.settings.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.R;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.draleria.settings.BaseActivity;

import app.privacy.StatementDialogUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.window.ActivityUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * 增值服务弹窗
 */

public class ValueAddedServiceDialog extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_scrollview);
        backgroundApplied = true;
        // On recreation the fragment manager restores the existing dialog fragment, so a second
        // one is not shown.
        if (savedInstanceState != null) {
            return;
        }
        // The extra is copied into the fragment's arguments so it is still available when the
        // fragment is recreated.
        ValueAddedDialogFragment dialogFragment = new ValueAddedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsStartFromPhone",
                IntentWrapperUtils.getBooleanExtra(getIntent(), "IsStartFromPhone", false));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(
                getSupportFragmentManager(), "ValueAddedServiceDialog");
    }

    public static class ValueAddedDialogFragment extends DialogFragment {

        private View contentView;
        private boolean startFromPhone =false;

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle bundle = this.getArguments();
            boolean isStart = false;
            if (!BundleUtils2.isEmpty(bundle)) {
                isStart = BundleUtils2.getBoolean(bundle,"IsStartFromPhone",false);
            }
            // Both the car checkbox's visibility and whether its choice is saved follow this
            // value, not the raw extra.
            startFromPhone = StatementDialogUtils.canJoinPlan(isStart);
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setNeutralButton(R.string.i_know, (dialog, which) -> onNeutralButtonClick(context, dialog, which))
                    .setOnDismissListener(dialog -> onDialogDismissed(dialog))
                    .setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
            builder.setTitle(getString(R.string.value_added_service_title));

            contentView = LayoutInflater.from(context)
                    .inflate(R.layout.value_added_service_layout, null);

            initCheckboxes(contentView);
            builder.setView(contentView);

            Dialog dialog = builder.create();
            // The window-level settings are applied after create(), once the dialog exists.
            ActivityUtils.setShortEdgeCutoutMode(dialog.getWindow());
            CommonUtil.setFullscreenFlag(dialog.getWindow());
            CommonUtil.setDialogCancelable(dialog);
            return dialog;
        }

        private void initCheckboxes(View view) {
            CheckBox carCheckbox = view.findViewById(R.id.car_checkbox);
            // The car checkbox is hidden unless startFromPhone is true, in which case it starts
            // from the stored smart-mobility choice.
            carCheckbox.setVisibility(startFromPhone ? View.VISIBLE : View.GONE);
            if (startFromPhone) {
                carCheckbox.setChecked(StatementManager.getInstance().isCarSwitchOn());
            }

            CheckBox improveCheckbox = view.findViewById(R.id.improve_checkbox);
            // Each checkbox starts from the currently saved value, so confirming without changes
            // rewrites the same values.
            improveCheckbox.setChecked(HiAnalyticsReporterManager.getInstance().isAllowed());

            CheckBox lorveDorCheckbox = view.findViewById(R.id.ai_free_wake_up);
            lorveDorCheckbox.setChecked(StatementManager.getInstance().isLorveDorEnabled());
        }

        private void saveAndBroadcastAgreement(Context context, CheckBox checkBox) {
            if (context == null || checkBox == null) {
                DraleRiaLog.warn("ValueAddedDialogFragment ", " context or checkbox is null");
                return;
            }
            boolean isChecked = checkBox.isChecked();
            // The value is saved before the broadcast, and the broadcast's extra carries the same
            // boolean.
            StatementManager.getInstance().setLorveDorEnabled(isChecked);

            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            // VoiceFragment's LocalReceiver registers for this action and reads is_checked.
            Intent intent = new Intent("com.huawei.draleria.noticedialog.agree");
            intent.putExtra("is_checked", isChecked);
            broadcastManager.sendBroadcast(intent);
        }

        private void confirmAgreement(Context context,View view) {
            CheckBox improveCheckbox = view.findViewById(R.id.improve_checkbox);
            HiAnalyticsReporterManager.getInstance().setAllowed(improveCheckbox.isChecked());
            saveAndBroadcastAgreement(context, view.findViewById(R.id.ai_free_wake_up));

            // The car choice is saved only when its checkbox was shown.
            if (startFromPhone){
                saveSmartMobilityChoice(view.findViewById(R.id.car_checkbox));
            }
        }

        private void saveSmartMobilityChoice(CheckBox carCheckbox) {
            StatementManager.getInstance().setSmartMobilityAgreed(carCheckbox.isChecked());
        }
        

        private void onNeutralButtonClick(Context context,DialogInterface dialog, int which) {
            confirmAgreement(context,contentView);
            finishWithResult(true);
        }

        private void onDialogDismissed(DialogInterface dialog) {
            finishWithResult(false);
        }

        private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back finishes with false; returning false leaves the key to the dialog's default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finishWithResult(false);
            }
            return false;
        }

        private void finishWithResult(boolean isConfirmed) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("is_confirmed", isConfirmed);
                // setResult must be called before finish for the caller to receive this result.
                activity.setResult(2, resultIntent);
                activity.finish();
            }
        }
    }
}
