/*
 * Shows the user agreement and privacy dialog as a DialogFragment over an activity whose own
 * content is only a background. The host caps the font scale and reuses a restored fragment, so
 * the dialog appears only once. The fragment builds a text in which three names are bold and four
 * are links; each link opens a statement, permission or value-added service screen. Agree records
 * consent, broadcasts it, saves a flag and finishes. Disagree disconnects the current device and
 * finishes. Dismiss and back also finish. A result from the value-added service screen comes back
 * through onActivityResult and sets isConfirmed, which changes the steps that agree runs.
 */
package com.huawei.draleria.settings.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bluetooth.BlueRecommendHagDeal;
import app.display3.DensityUtils;
import app.font.FontScaleUtils;
import app.mobile.SettingsHelper;
import app.privacy.StatementDialogUtils;
import com.huawei.draleria.R;
import report.FinishReporter;
import app.thread.TaskExecutor;
import app.ui.permission.PermissionHelper;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;
import app.util3.ProductFlavorChecker;
import app.window.ActivityUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.BaseActivity;
import com.huawei.draleria.settings.car.app.view.BaseClickableSpan;

import java.util.Locale;

import mobile.app.MobileAppUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * 显示用户协议与隐私政策弹窗
 */
public class NoticeDialogActivity extends BaseActivity {
    private NoticeDialogFragment dialogFragment;

    @Override
    protected void attachBaseContext(Context context) {
        if (context == null) {
            return;
        }
        // The configuration is copied so the font cap and UI mode change only this activity's
        // context. For example, a system font scale of 3.0 becomes 2.0 here.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (FontScaleUtils.getFontScale() > 2.0f) {
            configuration.fontScale = 2.0f;
        }
        CommonUtil.updateUiMode(configuration);
        DensityUtils.applyDensity(context, false);
        super.attachBaseContext(context.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.backgroundApplied = true;
        setContentView(R.layout.notice_dialog_activity_content_view);
        // After recreation the FragmentManager restores the dialog under the same tag, so it is
        // looked up before a second one is shown.
        if (bundle != null) {
            this.dialogFragment = (NoticeDialogFragment) getSupportFragmentManager().findFragmentByTag("NoticeDialogActivity ");
        }
        if (this.dialogFragment == null) {
            this.dialogFragment = new NoticeDialogFragment();
            this.dialogFragment.show(getSupportFragmentManager(), "NoticeDialogActivity ");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.dialogFragment != null) {
            this.dialogFragment = null;
        }
    }

    /**
     * Hook that decides whether agreeing also runs PermissionHelper's pending action. It is false
     * here and true in the before-connect subclass.
     */
    protected boolean needsPrivacyConfirm() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 5 is the one startValueAddedService uses. The flag defaults to false when
        // the result has no "is_confirmed" extra.
        if (requestCode == 5 && resultCode == 2 && this.dialogFragment != null) {
            this.dialogFragment.setConfirmed(IntentWrapperUtils.getBooleanExtra(intent, "is_confirmed", false));
        }
    }

    /**
     * Clickable span whose linkType picks the target. Type 1 opens the online statement with
     * agrtype 21. Type 2 opens it with agrtype 11 and is_with_ai false. Type 3 opens
     * PermissionPurposeDialog. Type 4 opens the value-added service dialog for a result.
     */
    private static class PrivacyLinkSpan extends BaseClickableSpan {
        private Context context;
        private int linkType;

        PrivacyLinkSpan(Context context, int linkType) {
            super(context);
            this.context = context;
            this.linkType = linkType;
        }

        @Override
        public void onClick(View view) {
            Intent intent;
            int i = this.linkType;
            // Type 4 needs an Activity to start for a result. With any other context it falls
            // through to the i != 3 branch and does nothing.
            if (i == 4 && (this.context instanceof Activity)) {
                startValueAddedService((Activity) this.context);
                return;
            } else if (i == 1) {
                intent = new Intent(this.context, PrivacyOnLineActivity.class);
                intent.putExtra("agrtype", 21);
            } else if (i == 2) {
                intent = new Intent(this.context, PrivacyOnLineActivity.class);
                intent.putExtra("agrtype", 11);
                intent.putExtra("is_with_ai", false);
            } else if (i != 3) {
                return;
            } else {
                intent = new Intent(this.context, PermissionPurposeDialog.class);
                intent.putExtra("IsStartFromPhone", false);
            }
            ComponentUtils2.startActivitySafely(this.context, intent);
            // Only types 1 to 3 reach this report call, because type 4 returns early.
            new FinishReporter(this.context).report(1);
        }

        private void startValueAddedService(Activity activity) {
            Intent intent = new Intent();
            intent.setClass(this.context, ValueAddedServiceDialog.class);
            intent.putExtra("IsStartFromPhone", false);
            intent.putExtra("is_version_update", StatementManager.getInstance().isCarStatementVersionUpdated());
            // Started for result with code 5, so the answer comes back to
            // NoticeDialogActivity.onActivityResult when that activity is the host.
            ComponentUtils2.startActivityForResultSafely(activity, intent, 5);
        }
    }

    /**
     * isConfirmed comes from the host's onActivityResult. isVersionUpdate is read in
     * onCreateDialog. Both choose which consent steps onAgreeClicked runs.
     */
    public static class NoticeDialogFragment extends DialogFragment {
        private NoticeLorveDorEntrance privacyHelper;
        private boolean isConfirmed = false;
        private boolean isVersionUpdate = false;

        /**
         * Draws its span bold and without a shadow. A null paint is logged and left untouched.
         */
        private static class NoticeDialogTextAppearanceSpan extends TextAppearanceSpan {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                if (textPaint == null) {
                    DraleRiaLog.warn("NoticeDialogActivity ", "ds is null");
                    return;
                }
                super.updateDrawState(textPaint);
                textPaint.setFakeBoldText(true);
                textPaint.clearShadowLayer();
            }

            NoticeDialogTextAppearanceSpan(Context context, int appearance) {
                super(context, appearance);
            }
        }

        private void setupTitle(@NonNull View view) {
            TextView noticeTitle = (TextView) view.findViewById(R.id.notice_dialog_activity_notice_title);
            noticeTitle.setText(CommonUtil.getAppNameSecond());
        }

        /**
         * Fills ten arguments into the content template with Locale.ENGLISH. The result is then
         * searched for each name, so a name is styled only at its first occurrence in the
         * formatted text.
         */
        private void setupPrivacyText(@NonNull Context context, @NonNull TextView textView) {
            String helpedName1 = CommonUtil.getAppNameSecond();
            String personalInfoName = getResources().getString(R.string.notice_dialog_activity_personal_info_name);
            String positionName = getResources().getString(R.string.notice_dialog_activity_position_name);
            String helpedName2 = getResources().getString(R.string.notice_dialog_activity_helped_name2);
            String agreeName = getResources().getString(R.string.notice_dialog_activity_agree_name);
            String carStmtName = getResources().getString(R.string.notice_dialog_activity_car_stmt_name);
            String appStmtName = getResources().getString(R.string.disclaimer_manager_faq, helpedName1);
            String childmentName = getResources().getString(R.string.notice_dialog_activity_childment_name, helpedName1);
            String permissionName = getResources().getString(R.string.notice_dialog_activity_permission_name);
            String addedServiceName = getString(R.string.notice_added_service_name);
            CharSequence textContent = String.format(Locale.ENGLISH, getResources().getString(R.string.notice_dialog_activity_text_content), personalInfoName, positionName, agreeName, helpedName2, carStmtName, childmentName, addedServiceName, appStmtName, permissionName, helpedName1);
            SpannableString privacyContent = new SpannableString(textContent);
            applyPermissionSpan(context, privacyContent, personalInfoName);
            applyPermissionSpan(context, privacyContent, positionName);
            applyPermissionSpan(context, privacyContent, agreeName);
            applyLinkSpan(context, privacyContent, appStmtName, 1);
            applyLinkSpan(context, privacyContent, childmentName, 2);
            applyLinkSpan(context, privacyContent, permissionName, 3);
            applyLinkSpan(context, privacyContent, addedServiceName, 4);
            textView.setText(privacyContent);
            // LinkMovementMethod is what delivers taps to the ClickableSpans. The TextView itself
            // is then made non-focusable and non-clickable, so only the spans respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setFocusable(false);
            textView.setClickable(false);
            textView.setLongClickable(false);
        }

        /**
         * Both buttons go to agree or disagree handling. Dismissal and the back key both end in
         * finishActivity.
         */
        private AlertDialog.Builder buildDialog(Context context, View view) {
            return new AlertDialog.Builder(context).setView(view).setPositiveButton(R.string.recommend_connect_car_fragment_string, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    NoticeDialogActivity.NoticeDialogFragment.this.onPositiveClicked(dialogInterface, which);
                }
            }).setNegativeButton(R.string.recommend_connect_car_fragment_string_2, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    NoticeDialogActivity.NoticeDialogFragment.this.onNegativeClicked(dialogInterface, which);
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialogInterface) {
                    NoticeDialogActivity.NoticeDialogFragment.this.onDismissed(dialogInterface);
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    return NoticeDialogActivity.NoticeDialogFragment.this.onKeyBack(dialogInterface, keyCode, keyEvent);
                }
            });
        }

        private void disconnectDevice() {
            // Does nothing when no device is currently connected. Otherwise it asks for a
            // disconnect by the hashed device id.
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
            if (deviceInfo != null) {
                ConnectionManager.getInstance().notifyDisconnectDevice(deviceInfo.getHashedDeviceId());
            }
        }

        private void finishActivity() {
            // When the fragment is detached there is no activity, so neither finish nor the
            // permission-state resume runs.
            if (getActivity() != null) {
                getActivity().finish();
                MobileAppUtils.resumeFromPermissionState();
            }
        }

        /**
         * Runs the consent steps in a fixed order: agreement state, analytics, broadcast, saved
         * flag, report, voice consent, background upload, the optional checkbox helper, and then
         * finishing the host.
         */
        private void onAgreeClicked() {
            DraleRiaLog.info("NoticeDialogActivity ", "user click agree");
            // Skipped when the value-added service screen already confirmed. setUserAgreed(true)
            // follows in either case.
            if (!this.isConfirmed) {
                updateAgreementState(this.isVersionUpdate);
            }
            HiAnalyticsReporterManager.getInstance().setUserAgreed(true);
            HiAnalyticsReporterManager.getInstance().init(CarApplication.getPhoneUdid());
            sendAgreeBroadcast();
            SettingsHelper.putBoolean(getResources().getString(R.string.notice_dialog_activity_string), true);
            // Not confirmed and no version update gives agreeAndReport. Confirmed gives
            // reportJoinPlanState. Not confirmed after a version update sends no report.
            if (!this.isConfirmed) {
                if (!this.isVersionUpdate) {
                    StatementDialogUtils.agreeAndReport(false);
                }
            } else {
                StatementDialogUtils.reportJoinPlanState(false);
            }
            StatementManager.getInstance().setVoiceAgreed(true);
            // BlueRecommendHagDeal is started on the background handler, so the click handler does
            // not run that work on the UI thread.
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> uploadPrivacyStatus());
            if (this.privacyHelper != null) {
                this.privacyHelper.clickLorveDor();
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof NoticeDialogActivity) {
                NoticeDialogActivity dialogActivity = (NoticeDialogActivity) activity;
                // Only a host whose needsPrivacyConfirm returns true, such as the before-connect
                // subclass, runs the pending permission action.
                if (dialogActivity.needsPrivacyConfirm()) {
                    PermissionHelper.runPendingAction();
                }
                dialogActivity.finish();
                MobileAppUtils.resumeFromPermissionState();
            }
        }

        private void onDisagreeClicked() {
            DraleRiaLog.info("NoticeDialogActivity ", "user click disagree");
            // Voice consent is cleared before the device is disconnected and the activity
            // finishes.
            StatementManager.getInstance().setVoiceAgreed(false);
            disconnectDevice();
            finishActivity();
        }

        private static void uploadPrivacyStatus() {
            new BlueRecommendHagDeal().start();
        }

        /**
         * Bolds the first occurrence of permission and sizes it to the theme text size times the
         * font scale, clamped to 1.0 to 2.0. For 16 px: scale 1.5 gives 24 px, 0.8 gives 16 px, 3.0
         * gives 32 px. Empty input or a missing name leaves the text unstyled.
         */
        private void applyPermissionSpan(@NonNull Context context, SpannableString privacyContent, String permission) {
            if (TextUtils.isEmpty(privacyContent) || TextUtils.isEmpty(permission)) {
                return;
            }
            String secondAppName = privacyContent.toString();
            int position = secondAppName.indexOf(permission);
            if (position == -1) {
                DraleRiaLog.warn("NoticeDialogActivity ", "not contains target permission");
                return;
            }
            int endPosition = permission.length() + position;
            privacyContent.setSpan(new NoticeDialogTextAppearanceSpan(context, android.R.style.TextAppearance_Medium),
                    position, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TypedValue value = new TypedValue();
            // Resolves the same theme attribute id that applyLinkSpan reads for its base text
            // size.
            context.getTheme().resolveAttribute(33620203, value, true);
            float textSize = getResources().getDimensionPixelSize(value.resourceId);
            float scale = FontScaleUtils.getFontScale();
            if (scale > 1.0f) {
                scale = Math.min(scale, 2.0f);
            } else {
                scale = 1.0f;
            }
            privacyContent.setSpan(new AbsoluteSizeSpan((int) (textSize * scale)), position, endPosition,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Sizes a link the same way as applyPermissionSpan. For example, a 16 px base with scale
         * 1.3 gives 20.8, cast to 20 px. The span gets the host activity as its context, which
         * type 4 needs.
         */
        private void applyLinkSpan(@NonNull Context context, SpannableString privacyContent, String linkText, int linkType) {
            PrivacyLinkSpan linkSpan = new PrivacyLinkSpan(getActivity(), linkType);
            float textSize = (float) CommonUtil.getThemeDimensionPixelSize(context, 33620203);
            float scale = FontScaleUtils.getFontScale();
            if (scale > 1.0f) {
                scale = Math.min(scale, 2.0f);
            } else {
                scale = 1.0f;
            }
            BaseClickableSpan.setLinkSpan(context, privacyContent, linkText, (int) (textSize * scale), linkSpan);
        }

        private void sendAgreeBroadcast() {
            Context context = getContext();
            if (context == null) {
                DraleRiaLog.warn("NoticeDialogActivity ", "send broadcast context is null");
                return;
            }
            // The broadcast goes through LocalBroadcastManager, so it reaches only receivers
            // registered in this process.
            Intent intent = new Intent("com.huawei.draleria.ACTION_AGREE_PRIVACY");
            intent.setPackage(context.getPackageName());
            LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(context);
            if (localManager != null) {
                localManager.sendBroadcast(intent);
            }
        }

        private void updateAgreementState(boolean isVersionUpdate) {
            // A fresh agreement always marks the user as agreed. After a version update, this
            // happens only when the stored int is below 20220515; a missing setting reads 0 and so
            // qualifies.
            if (!isVersionUpdate) {
                HiAnalyticsReporterManager.getInstance().setUserAgreed(true);
            } else if (DraleRiaSettings.getInstance().getInt(CarApplication.getAppContext().getString(R.string.notice_dialog_activity_string_2), 0) < 20220515) {
                HiAnalyticsReporterManager.getInstance().setUserAgreed(true);
            }
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle bundle) {
            DraleRiaLog.info("NoticeDialogActivity ", "onCreate privacy");
            Context context = getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_notice_dialog_activity_440, null);
            // Read before the dialog is built, so the agree path and the value-added service link
            // see the same version-update state.
            this.isVersionUpdate = StatementManager.getInstance().isCarStatementVersionUpdated();
            // The extra checkbox helper exists only on builds where isSuperHwMarketBuild is true.
            // Elsewhere privacyHelper stays null and every use of it is skipped.
            if (ProductFlavorChecker.isSuperHwMarketBuild()) {
                this.privacyHelper = new NoticeLorveDorEntrance(view, context);
                this.privacyHelper.showLorveDorCheckBox();
            }
            TextView privacyText = (TextView) view.findViewById(R.id.notice_dialog_activity_privacy_text);
            setupTitle(view);
            setupPrivacyText(context, privacyText);
            AlertDialog alertDialog = buildDialog(context, view).create();
            // The window flags are set on the created dialog before it is returned, so they take
            // effect when the fragment shows it.
            ActivityUtils.setShortEdgeCutoutMode(alertDialog.getWindow());
            CommonUtil.setFullscreenFlag(alertDialog.getWindow());
            CommonUtil.setDialogCancelable(alertDialog);
            return alertDialog;
        }

        @Override
        public void onDestroy() {
            DraleRiaLog.info("NoticeDialogActivity ", "onDestroy");
            super.onDestroy();
            // Releases the checkbox helper and clears the field, so a later agree cannot reach a
            // released helper.
            if (this.privacyHelper != null) {
                this.privacyHelper.release();
                this.privacyHelper = null;
            }
        }

        /**
         * Called from the host's onActivityResult with the value-added service screen's answer.
         */
        public void setConfirmed(boolean isConfirmed) {
            this.isConfirmed = isConfirmed;
        }

        private void onPositiveClicked(DialogInterface dialogInterface, int which) {
            onAgreeClicked();
        }

        private void onNegativeClicked(DialogInterface dialogInterface, int which) {
            onDisagreeClicked();
        }

        private void onDismissed(DialogInterface dialogInterface) {
            // A button click also dismisses the dialog, so this can run after agree or disagree
            // has already finished the activity.
            finishActivity();
        }

        private boolean onKeyBack(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Other keys return false and are handled normally.
            if (keyCode != KeyEvent.KEYCODE_BACK || getActivity() == null) {
                return false;
            }
            // The key action is not checked, so both the down and the up event of back reach
            // finishActivity.
            finishActivity();
            return true;
        }
    }
}
