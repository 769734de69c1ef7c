/*
 * Shows a dialog asking the user to accept an updated privacy statement, built on
 * BaseDialogActivity, which takes its layout and strings from getDialogInfo and its body view from
 * getCustomView. Intent extras read in onCreate choose between two text variants and decide
 * whether the answer goes out as a local broadcast. Links in the body open detail or online
 * statement pages through LinkSpan. Accepting stores the new statement version, access time and
 * update flag. Any exit without a button press, including cancel, reaches onDestroy with handled
 * still false and is treated as a refusal.
 */
package com.huawei.draleria.settings.notice;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import config.range.RangeConfig;
import app.font.FontScaleUtils;
import app.ui.permission.PermissionHelper;
import report.FinishReporter;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;
import com.huawei.draleria.settings.car.app.view.BaseClickableSpan;

import java.util.Calendar;
import java.util.Optional;

/**
 * 隐私声明策略弹窗框
 *
 */
public class CarPrivacyUpdateDialogActivity extends BaseDialogActivity {
    private static final String TAG = "CarPrivacyUpdateDialogActivity ";

    /**
     * Chosen by font scale in getDialogInfo and inflated in getCustomView, so getDialogInfo must
     * run first; until then it is 0.
     */
    private int layoutRes;
    /**
     * Set by both button handlers so onDestroy can tell whether the user answered; it stays false
     * when the dialog goes away any other way.
     */
    private boolean handled = false;
    /**
     * When true, both answers are reported through sendContractChangeBroadcast, and acceptance no
     * longer runs the pending permission action.
     */
    private boolean perceptionDiscovery;
    /**
     * Selects the text variants for the count string and both body texts, and adds a third link to
     * the body.
     */
    private boolean relateTpTerms = false;

    private void sendContractChangeBroadcast(boolean isAgree) {
        DraleRiaLog.i(TAG, "isAgree : " + isAgree);
        // The answer travels in a boolean extra through LocalBroadcastManager, so only receivers
        // inside this app process get it.
        Intent intent = new Intent("com.huawei.draleria.LOCAL_ACTION_CONTRACT_CHANGE_AGREED_PHONE");
        intent.putExtra("contract_change_agreed_or_not", isAgree);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Turns the last occurrence of contentStr in the view's current text into a link styled with
     * SubLink. Example: text "Read the Privacy Statement" and contentStr "Privacy Statement" give
     * start 9 and end 26, within length 26. If the phrase is missing, start is -1 and no span is
     * added, but the text is still reset and the view still becomes link-aware.
     */
    private void setClickableSpan(TextView tv, String contentStr, ClickableSpan span) {
        if (tv == null || TextUtils.isEmpty(contentStr)) {
            return;
        }
        // Building from getText keeps spans that are already set, so a second call on the same
        // view adds a link without losing the first.
        SpannableString spsg = new SpannableString(tv.getText());
        // lastIndexOf means that when the phrase occurs more than once, only the final occurrence
        // becomes a link.
        int start = spsg.toString().lastIndexOf(contentStr);
        int end = start + contentStr.length();
        if (start >= 0 && start < end && end <= tv.length()) {
            spsg.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spsg.setSpan(new TextAppearanceSpan(this, R.style.SubLink), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spsg);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Focus and click flags are set after setMovementMethod, so the values chosen here are the
        // ones that stay in effect.
        tv.setFocusable(false);
        tv.setClickable(false);
        tv.setLongClickable(false);
    }

    @Override
    public void finish() {
        // When this is the task's root activity, the whole task is removed instead of only this
        // activity being finished.
        if (isTaskRoot()) {
            finishAndRemoveTask();
            return;
        }
        super.finish();
    }

    @Override
    protected Optional<View> getCustomView() {
        View view = LayoutInflater.from(this).inflate(layoutRes, null);
        TextView latestUpdateView = view.findViewById(R.id.main_car_content_return);
        TextView geeTestView = view.findViewById(R.id.main_car_info_title);
        final String detailStr = getString(R.string.car_privacy_update_click);
        if (latestUpdateView != null) {
            // The detail phrase is filled into the placeholder first, so setClickableSpan can then
            // find it verbatim and link it to action 1.
            latestUpdateView.setText(getString(
                    relateTpTerms ? R.string.car_privacy_updtae_latest_work
                            : R.string.car_privacy_latest_update_title, detailStr));
            setClickableSpan(latestUpdateView, detailStr, new LinkSpan(this, 1));
        }
        if (geeTestView != null) {
            final String statementStr = getString(R.string.privacy_statement_short,
                    CommonUtil.getAppNameSecond());
            String contentStr = "";
            String text = "";
            // In the relate variant the body holds two linkable phrases, the online title and the
            // statement; otherwise it holds only the statement.
            if (relateTpTerms) {
                text = getString(R.string.privacy_online_title,
                        CommonUtil.getAppNameSecond());
                contentStr = getString(R.string.car_privacy_updtae_title_work,
                        text, statementStr);
            } else {
                contentStr = getString(R.string.geetest_update, statementStr);
            }
            geeTestView.setText(contentStr);
            // The statement phrase links to action 2; in the relate variant the online-title
            // phrase also links to action 3, and both spans survive.
            setClickableSpan(geeTestView, statementStr, new LinkSpan(this, 2));
            if (relateTpTerms) {
                setClickableSpan(geeTestView, text, new LinkSpan(this, 3));
            }
        }
        return Optional.of(view);
    }

    @Override
    protected Optional<RangeConfig> getDialogInfo() {
        // Evaluated on every call, so a rebuild in onConfigurationChanged picks up a new font
        // scale.
        layoutRes = FontScaleUtils.isFontScaleAtLeast175() ? R.layout.car_privacy_update_dialog_in_fs_175
                : R.layout.car_privacy_update_dialog;
        return Optional.ofNullable(
                new RangeConfig.Builder()
                        .setCount(relateTpTerms ? R.string.car_privacy_count_work
                                : R.string.car_privacy_count)
                        .setStartValue(layoutRes)
                        .setSpeed(R.string.monotask)
                        .setStepSize(R.string.double_task)
                        .build()
        );
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AlertDialog dialog = getDialog();
        // Only a dialog that is showing is rebuilt. It is dismissed and shown again from a fresh
        // getDialogInfo; an incomplete config ends the activity instead.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            RangeConfig range = getDialogInfo().orElse(null);
            if (range == null || !range.isComplete()) {
                DraleRiaLog.w(TAG, "dialog info is invalid");
                finish();
                return;
            }
            showDialog(range);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate because the dialog already exists right after it,
        // and its texts depend on relateTpTerms.
        Intent intent = getIntent();
        if (intent != null) {
            perceptionDiscovery = IntentWrapperUtils.getBooleanExtra(intent,
                    "no_perception_discovery_name", false);
            relateTpTerms = IntentWrapperUtils.getBooleanExtra(intent,
                    "is_relate_tp_terms ", false);
        }
        super.onCreate(savedInstanceState);

        AlertDialog dialog = getDialog();
        // Without a dialog there is nothing to show, so the activity ends at once.
        if (dialog == null) {
            finish();
            return;
        }
        // Cancelling only finishes the activity; the refusal is then sent from onDestroy because
        // handled is still false.
        dialog.setOnCancelListener(this::onCancel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers every way out that did not go through a button, so a refusal is reported at most
        // once.
        if (!handled) {
            onNegativeButtonClick();
        }
    }

    @Override
    protected void onNegativeButtonClick() {
        handled = true;

        // Outside perception-discovery mode, refusing only marks the dialog as handled.
        if (perceptionDiscovery) {
            sendContractChangeBroadcast(false);
        }
    }

    @Override
    protected void onPositiveButtonClick() {
        handled = true;

        // Version stored by the last acceptance, or 0 when none is stored. A stored value below
        // the fixed threshold switches the analytics reporter on.
        int updateVersion = DraleRiaSettings.getInstance().getInt(
                CarApplication.getAppContext().getString(R.string.privacy_statement_latest_version),
                0);
        if (updateVersion < 20220515) {
            HiAnalyticsReporterManager.getInstance().setAllowed(true);
        }

        // All three values are written in one putAll: the current statement version from
        // StatementManager, the current time in milliseconds, and the update flag set to true.
        ContentValues values = new ContentValues();
        values.put(CarApplication.getAppContext().getString(R.string.privacy_statement_latest_version),
                StatementManager.getInstance().getCarStatementVersion());
        long accessTime = Calendar.getInstance().getTimeInMillis();
        values.put(CarApplication.getAppContext().getString(R.string.privacy_statement_access_time), accessTime);
        values.put(CarApplication.getAppContext().getString(R.string.privacy_statement_update_flag), true);
        DraleRiaSettings.getInstance().putAll(values);
        // Either reports acceptance by broadcast or continues the permission action that was
        // waiting on it, never both.
        if (perceptionDiscovery) {
            sendContractChangeBroadcast(true);
        } else {
            PermissionHelper.runPendingAction();
        }
    }

    private void onCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Clickable span for the links in the dialog body; actionType picks the page it opens.
     */
    private static class LinkSpan extends BaseClickableSpan {
        private Context context;
        private int actionType;

        LinkSpan(Context context, int type) {
            super(context);
            this.context = context;
            actionType = type;
        }

        @Override
        public void onClick(View view) {
            Intent intent = null;
            // Type 1 opens the details page with the relate extra set to true. Types 2 and 3 open
            // the online statement page with different agrtype values, and type 3 also sets
            // is_with_ai to false. Any other type returns early, so nothing is opened or reported.
            switch (actionType) {
                case 1:
                    intent = new Intent(context, CarPrivacyUpdateDetailsActivity.class);
                    intent.putExtra("is_relate_tp_terms ", true);
                    break;
                case 2:
                    intent = new Intent(context, PrivacyOnLineActivity.class);
                    intent.putExtra("agrtype", 21);
                    break;
                case 3:
                    intent = new Intent(context, PrivacyOnLineActivity.class);
                    intent.putExtra("agrtype", 11);
                    intent.putExtra("is_with_ai", false);
                    break;
                default:
                    return;
            }
            ComponentUtils2.startActivitySafely(context, intent);
            // Each successful link navigation is reported with code 1.
            new FinishReporter(context).report(1);
        }
    }
}
