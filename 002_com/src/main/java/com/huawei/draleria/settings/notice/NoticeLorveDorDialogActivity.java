/*
 * Shows a dialog built from an AppItem that is chosen by the intent's "type" extra. The fragment
 * asks LorveDorNoticeManager to load its entries and fills in the title, text, optional label and
 * checkbox. Agree, disagree, dismiss and back all go through handleUserChoice, which calls
 * LorveDorDialogControl, closes any CarSettingNoticeManager dialog and finishes the host. A local
 * "remove" broadcast can also close the activity. Its receiver is registered in onCreate and
 * unregistered in onDestroy, and the fragment clears the entries when it is destroyed.
 */
package com.huawei.draleria.settings.notice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lorvedor.LorveDorDialogControl;
import app.lorvedor.LorveDorNoticeManager;
import app.model.AppItem;
import app.notice.CarSettingNoticeManager;
import app.util3.DraleRiaLog;
import app.window.ActivityUtils;

import com.didi.drouter.annotation.Router;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.settings.BaseActivity;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Registers this activity with DRouter under the path "/settings/noticefreewakeup".
 */
@Router(path = "/settings/noticefreewakeup")
/**
 * 显示语音开启免唤醒弹窗
 */
public class NoticeLorveDorDialogActivity extends BaseActivity {
    /**
     * Registered and unregistered through the application context's LocalBroadcastManager, so both
     * calls use the same instance.
     */
    private LorveDorRemoveReceiver removeReceiver = null;

    private class LorveDorRemoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                DraleRiaLog.warn("NoticeLorveDorDialogActivity ", "onReceive intent is null");
                return;
            }
            String action = intent.getAction();
            // Only this exact action finishes the activity. Other actions are ignored.
            if ("com.huawei.draleria.notice.lorvedor.remove".equals(action)) {
                NoticeLorveDorDialogActivity.this.finish();
            }
        }
    }

    public static class LorveDorDialogFragment extends DialogFragment {
        /**
         * Created in onCreateDialog and cleared in onDestroy. handleUserChoice skips the control
         * calls while it is null.
         */
        private LorveDorDialogControl callback;
        private int dialogType;

        private void onAgreeClicked(View view, AppItem entry, DialogInterface dialogInterface, int which) {
            DraleRiaLog.info("NoticeLorveDorDialogActivity ", "user click agree");
            handleUserChoice(true, view, entry);
        }

        private void onDisagreeClicked(View view, AppItem entry, DialogInterface dialogInterface, int which) {
            DraleRiaLog.info("NoticeLorveDorDialogActivity ", "user click disagree");
            handleUserChoice(false, view, entry);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(@Nullable Bundle bundle) {
            DraleRiaLog.info("NoticeLorveDorDialogActivity ", "onCreate LorveDor Dialog");
            this.callback = new LorveDorDialogControl();
            this.dialogType = getDialogType();
            // Entries must be loaded before getEntry. onDestroy clears them again.
            LorveDorNoticeManager.getInstance().initEntries();
            Optional<AppItem> entry = LorveDorNoticeManager.getInstance().getEntry(this.dialogType);
            if (!entry.isPresent()) {
                DraleRiaLog.warn("NoticeLorveDorDialogActivity ", "entry is null");
                // The fallback is a plain Dialog with no buttons or listeners, so none of the
                // handleUserChoice paths run for it.
                return new Dialog(getActivity());
            }
            AppItem noticeEntry = entry.get();
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.notice_lorve_dor_dialog_activity_dialog_view, (ViewGroup) null);
            bindContent(dialogView, noticeEntry);
            bindButtons(builder, dialogView, noticeEntry);
            AlertDialog dialog = builder.create();
            // The colour is applied in an OnShowListener because the dialog's buttons exist only
            // once it is shown.
            applyButtonColor(dialog, noticeEntry);
            ActivityUtils.setShortEdgeCutoutMode(dialog.getWindow());
            CommonUtil.setDialogCancelable(dialog);
            return dialog;
        }

        private int getDialogType() {
            Intent intent;
            FragmentActivity activity = getActivity();
            int res = 0;
            // The type defaults to 0 when the host is not this activity, the intent is null, or
            // the extra is absent.
            if ((activity instanceof NoticeLorveDorDialogActivity) && (intent = ((NoticeLorveDorDialogActivity) activity).getIntent()) != null) {
                res = intent.getIntExtra("type", 0);
            }
            return res;
        }

        private void applyButtonColor(AlertDialog dialog, AppItem entry) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // An enabled entry keeps the default button colour. Otherwise the positive
                    // button (-1, BUTTON_POSITIVE) is drawn red.
                    if (entry.isEnabled()) {
                        return;
                    }
                    if (dialog instanceof AlertDialog) {
                        ((AlertDialog) dialog).getButton(-1).setTextColor(LorveDorDialogFragment.this.getResources().getColor(R.color.emui_functional_red));
                    }
                }
            });
        }

        private void bindButtons(AlertDialog.Builder builder, View view, AppItem entry) {
            // The positive label comes from entry.getIconPath() and the negative label from
            // entry.getSubtitle().
            builder.setView(view).setPositiveButton(entry.getIconPath(),
                    (dialogInterface, i) -> onAgreeClicked(view, entry, dialogInterface, i))
                    .setNegativeButton(entry.getSubtitle(),
                            (dialogInterface, i) -> onDisagreeClicked(view, entry, dialogInterface, i))
                    .setOnDismissListener(dialogInterface -> onDismissed(view, entry, dialogInterface))
                    .setOnKeyListener((dialogInterface, i, keyEvent) -> onKeyBack(view, entry, dialogInterface, i, keyEvent));
        }

        private void bindContent(View view, AppItem entry) {
            bindTitle(view, entry);
            StringBuffer classNameAndVer = new StringBuffer();
            // The version is appended straight after the class name with no separator, and is
            // skipped when empty.
            classNameAndVer.append(entry.getClassName());
            String versionCode = entry.getVersion();
            if (!TextUtils.isEmpty(versionCode)) {
                classNameAndVer.append(versionCode);
            }
            ((TextView) view.findViewById(R.id.notice_lorve_dor_dialog_activity_id)).setText(classNameAndVer.toString());
            String todayOnly = entry.getTitle();
            TextView signOption = (TextView) view.findViewById(R.id.notice_lorve_dor_dialog_activity_sign_option);
            // An empty title hides the sign-option text.
            if (TextUtils.isEmpty(todayOnly)) {
                signOption.setVisibility(View.GONE);
            } else {
                signOption.setText(todayOnly);
            }
            CheckBox checkOption = (CheckBox) view.findViewById(R.id.notice_lorve_dor_dialog_activity_check_option);
            // An empty category hides the checkbox. handleUserChoice reads the checkbox only when
            // the category is non-empty, so a hidden box never counts.
            if (TextUtils.isEmpty(entry.getCategory())) {
                checkOption.setVisibility(View.GONE);
            } else {
                checkOption.setText(entry.getCategory());
            }
        }

        private void bindTitle(View view, AppItem entry) {
            TextView titleText = (TextView) view.findViewById(R.id.dialog_title);
            // A non-empty package name becomes the title and the header stays. Otherwise the
            // header is hidden and the content gets a top margin instead.
            if (!TextUtils.isEmpty(entry.getPackageName())) {
                titleText.setText(entry.getPackageName());
                return;
            }
            LinearLayout dlgTitle = (LinearLayout) view.findViewById(R.id.recommend_list_adapter_icon_view);
            LinearLayout dlgContent = (LinearLayout) view.findViewById(R.id.notice_lorve_dor_dialog_activity_dlg_content);
            dlgTitle.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = dlgContent.getLayoutParams();
            // Keeps the existing LinearLayout params when there are some. Otherwise it creates
            // wrap_content params so the margin can be set.
            LinearLayout.LayoutParams layoutParams = params instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) params : null;
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.notice_lorve_dor_dialog_activity_dimen), 0, 0);
            dlgContent.setLayoutParams(layoutParams);
        }

        private void handleUserChoice(boolean isAgree, View view, AppItem entry) {
            // Stays false when there is no checkbox, so the "no more prompt" choice is only taken
            // from a visible box.
            boolean isNoMorePrompt = false;
            if (!TextUtils.isEmpty(entry.getCategory())) {
                isNoMorePrompt = ((CheckBox) view.findViewById(R.id.notice_lorve_dor_dialog_activity_check_option)).isChecked();
            }
            if (this.callback != null) {
                // Agree calls doPositiveProcess with the type, the checkbox state and true.
                // Disagree calls doNegativeProcess with only the type.
                if (isAgree) {
                    this.callback.doPositiveProcess(this.dialogType, isNoMorePrompt, true);
                } else {
                    this.callback.doNegativeProcess(this.dialogType);
                }
                // Closes any dialog that CarSettingNoticeManager is showing, but only when a
                // control was present.
                if (CarSettingNoticeManager.getInstance().isDialogShowing()) {
                    CarSettingNoticeManager.getInstance().closeDialog();
                }
            }
            // Finishes the host whether or not a control was present, so every choice ends the
            // activity.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        private void onDismissed(View view, AppItem entry, DialogInterface dialogInterface) {
            // Any dismissal is handled as a disagree.
            handleUserChoice(false, view, entry);
        }

        private boolean onKeyBack(View view, AppItem entry, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Back is consumed on both down and up so the default cancel does not run. The choice
            // itself runs only once, on ACTION_UP.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                handleUserChoice(false, view, entry);
            }
            return true;
        }

        @Override
        public void onDestroy() {
            DraleRiaLog.info("NoticeLorveDorDialogActivity ", "onDestroy");
            super.onDestroy();
            if (this.callback != null) {
                this.callback = null;
            }
            // Clears the entries loaded in onCreateDialog, so the next dialog loads them fresh.
            LorveDorNoticeManager.getInstance().clearEntries();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        DraleRiaLog.info("NoticeLorveDorDialogActivity ", "onCreate");
        super.onCreate(bundle);
        this.backgroundApplied = true;
        setContentView(R.layout.notice_dialog_activity_content_view);
        // A recreated activity keeps the restored dialog instead of adding a second one.
        if (getSupportFragmentManager().findFragmentByTag("NoticeLorveDorDialogActivity ") == null) {
            LorveDorDialogFragment dialogFragment = new LorveDorDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "NoticeLorveDorDialogActivity ");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.draleria.notice.lorvedor.remove");
        this.removeReceiver = new LorveDorRemoveReceiver();
        // Registered after the dialog is shown. A remove broadcast from anywhere in the process
        // finishes this activity.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(this.removeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it can no longer call finish on this
        // destroyed activity.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(this.removeReceiver);
        this.removeReceiver = null;
    }
}
