package com.huawei.draleria.settings.notice;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.display3.DensityUtils;
import app.display4.FoldScreenUtils;
import report.FinishReporter;
import app.font.FontScaleUtils;
import app.bluetooth.BluetoothAwarenessMgr;
import app.cardsettings.CardSettingsManager;
import app.park.ParkInfoManager;
import app.park.ParkNotifier;
import app.report.ConnectTimeReporter;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;
import app.util3.NetworkUtil2;
import app.util3.ProductFlavorChecker;
import app.window.ActivityUtils;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.OpenSourceActivity;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.draleria.mobile.WorkMobileActivity;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.settings.car.app.view.BaseClickableSpan;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import drivingmode.DrivingModePreferenceMgr;

import mode.ModeSwitchContext;

import proxy.VoiceCapabilityProxy;

import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;

/**
 * 此类是“关于”界面
 *
 */
public class AboutActivity extends WorkMobileActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity ";

    private static final String HI_CAR_DISCLAIMER = "DraleRiaDisclaimer";

    private static final String HI_CAR_DISCLAIMER_CAR = "DraleRiaDisclaimer_car";

    private static final String HI_CAR_DISCLAIMER_PHONE = "DraleRiaDisclaimer_phone";

    private static final String PRIVACY_ACTION = "com.huawei.draleria.ACTION_AGREE_PRIVACY";

    /**
     * Multiplier used both to shrink text when the font scale exceeds 2 and to count gutters in
     * the portrait button width.
     */
    private static final int RATIO = 2;

    private Toolbar toolbar;

    private TextView appNameText;

    private TextView appVersionText;

    private TextView privacyText;

    private TextView appCopyRightTextView;

    private HwButton confirmButton;

    /**
     * Created lazily by createDialog and reused; dismissDialog resets it to null only if it was
     * showing.
     */
    private AlertDialog dialog = null;

    /**
     * True when the launching intent's activityTask extra equals mobileApp; exposed through
     * isMobileAppTask.
     */
    private boolean requestMobileAppTask;

    private TextView noticeText;

    /**
     * Grid helper created in setupWindow and recreated on demand by the column getters, so it is
     * non-null whenever they read it.
     */
    private HwColumnSystem columnSystem;

    private int orientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is already set while the superclass's creation
        // runs.
        requestMobileAppTask = "mobileApp"
                .equals(IntentWrapperUtils.getStringExtra(getIntent(), "activityTask"));
        super.onCreate(savedInstanceState);
        // 添加短边显示
        setupWindow();
        // Window flags and the column system are set before the layout is inflated; initViews must
        // follow setContentView because it looks up views in the chosen layout.
        setContentView(getLayoutId());

        // 设置toolbar
        setupToolbar();

        initViews();
        // Runs after initViews, which assigns noticeText; called earlier it would find null and
        // return.
        updateNoticeVisibility();
    }

    private int getLayoutId() {
        // The landscape layout is used only in landscape when the device is not half folded; a
        // half-folded device in landscape gets the portrait layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !FoldScreenUtils.isHalfFoldedMode()) {
            return R.layout.activity_about_land;
        }
        return R.layout.activity_about;
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Only a found toolbar gets the background color; the status and navigation bars below are
        // painted the same color so both screen edges match it.
        if (toolbar != null) {
            toolbar.setBackgroundColor(getColor(R.color.emui_color_subbg));
        }
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.setting_about);
        }
        getWindow().setStatusBarColor(getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getColor(R.color.emui_color_subbg));
    }

    private void initViews() {
        appCopyRightTextView = findViewById(R.id.about_appName_copyRight);
        appNameText = findViewById(R.id.about_appName);
        appVersionText = findViewById(R.id.about_appVersion);
        privacyText = findViewById(R.id.about_content_summary);
        noticeText = findViewById(R.id.about_notice);
        setupVersionText();
        setupPrivacyLinks();
        setupNoticeText();
        appNameText.setText(CommonUtil.getAppNewName());
        appCopyRightTextView.setText(getResources().getString(R.string.about_appName_privacy_summary,
                getResources().getInteger(R.integer.apk_start_time),
                getResources().getInteger(R.integer.apk_build_time), CommonUtil.getAppNewName()));
        // The button is set up before the font-scale block, which reads its text size, and before
        // the receiver is registered, since the receiver changes its visibility.
        setupConfirmButton();
        registerPrivacyReceiver();
        float fontScale = FontScaleUtils.getFontScale();
        // Above a font scale of 2 each text is resized to size × 2 ÷ scale; for example a 30 px
        // text at scale 3 becomes 60 ÷ 3 = 20 px.
        if (fontScale > 2.0f) {
            TextView summaryText = findViewById(R.id.about_appName_privacy_summary);
            scaleTextSize(summaryText);
            scaleTextSize(appNameText);
            scaleTextSize(appVersionText);
            scaleTextSize(privacyText);
            scaleTextSize(appCopyRightTextView);
            scaleTextSize(noticeText);
            // Same formula as scaleTextSize, applied to the button as its auto-size text size in
            // pixels.
            float buttonTextSize = confirmButton.getTextSize() * RATIO
                    / (Float.compare(fontScale, 0.0f) == 0 ? 1.0f : fontScale);
            confirmButton.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        }
    }

    /**
     * Reads the current scale again rather than taking it as a parameter, and divides by 1 instead
     * when the scale is exactly 0.
     */
    private void scaleTextSize(TextView textView) {
        float textSize = textView.getTextSize();
        float fontScale = FontScaleUtils.getFontScale();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textSize * RATIO / (Float.compare(fontScale, 0.0f) == 0 ? 1.0f : fontScale));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the UI mode from the incoming configuration only when both context and resources
        // exist; super.attachBaseContext is called in either case.
        if (newBase == null || newBase.getResources() == null) {
            // do nothing
        } else {
            CommonUtil.updateUiMode(newBase.getResources().getConfiguration());
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Returns the width spanning gridSpanCount columns, creating the column system if it does not
     * exist yet.
     */
    protected float getColumnWidth(int gridSpanCount) {
        if (columnSystem == null) {
            columnSystem = new HwColumnSystem(this);
        }
        return columnSystem.getColumnWidth(gridSpanCount);
    }

    protected int getGutterWidth() {
        if (columnSystem == null) {
            columnSystem = new HwColumnSystem(this);
        }
        return columnSystem.getGutter();
    }

    private void resetCardService() {
        // A card id of -1 is treated as no card, so the navigation card is cleared only when one
        // is set.
        if (CarAndPhoneCardManager.getInstance().getCardId() != -1) {
            CarAndPhoneCardManager.getInstance().clearNaviCard();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.about_confirm_btn) {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        // Without a network connection a toast is shown and no dialog appears.
        if (!checkNetworkAvailable()) {
            return;
        }
        createDialog();
        // Prevents showing the cached dialog a second time when the button is pressed while it is
        // already open.
        if (!dialog.isShowing()) {
            dialog.show();
            if (FoldScreenUtils.isHalfFoldedMode()) {
                // Only in half-folded mode is the dialog width replaced with a grid-based width.
                setDialogWidth();
            }
            // AlertDialog buttons exist only after show(), so the revoke button is colored here
            // and checked for null.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(getColor(R.color.emui_functional_red));
            }
        }
    }

    private void setDialogWidth() {
        HwColumnSystem dialogColumnSystem = DensityUtils.createColumnSystem(3);
        int columnSpan = 4;
        int columnWidth = (int) dialogColumnSystem.getSingleColumnWidth();
        int gutterWidth = dialogColumnSystem.getGutter();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Four columns plus six gutters; with a 100 px column and a 24 px gutter this is 400 + 144
        // = 544 px.
        lp.width = columnSpan * columnWidth + (columnSpan + 2) * gutterWidth;
        window.setAttributes(lp);
    }

    private boolean checkNetworkAvailable() {
        // Checks connectivity through the application context but shows the toast on this activity
        // before returning false.
        if (!NetworkUtil2.isNetworkConnected(AppContext.getAppContext())) {
            Toast.makeText(this, getString(R.string.draleria_car_networkchanged_emui), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void createDialog() {
        // The dialog is built once and kept, so later presses reuse it; it is rebuilt only after
        // dismissDialog has cleared the field.
        if (dialog != null) {
            return;
        }
        AlertDialog builder = new AlertDialog.Builder(this).setTitle(R.string.revoke_disclaimer_title)
                .setMessage(getString(R.string.revoke_disclaimer_summary, CommonUtil.getAppNewName()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    AboutActivity.onCancelRevoke(dialog, which);
                })
                .setPositiveButton(R.string.button_confirm_revoke, (dialog, which) -> {
                    onConfirmRevoke(dialog, which);
                })
                .create();
        dialog = builder;
        // Cutout and fullscreen settings are applied to the dialog's own window so it follows the
        // activity's window setup.
        ActivityUtils.setShortEdgeCutoutMode(dialog.getWindow());
        CommonUtil.setFullscreenFlag(dialog.getWindow());
    }

    private static void onCancelRevoke(DialogInterface dialog, int which) {
        // Cancelling only reports the event and closes the dialog; no settings change.
        BdReporter.reportCancelPrivacyRevoke();
        dialog.dismiss();
    }

    private void onConfirmRevoke(DialogInterface dialog, int which) {
        // The network is checked again because it may have dropped while the dialog was open; on
        // failure the dialog stays open and nothing is cleared.
        if (!checkNetworkAvailable()) {
            return;
        }
        // stopApp writes the consent values and dismisses the dialog; the disclaimer flags and
        // stored preferences are cleared after it.
        stopApp(dialog);
        resetDisclaimerFlags();
        DrivingModePreferenceMgr.getInstance().clear();
        HagBlockWhiteManager.getInstance().clearSharedPreferences();
        CardSettingsManager.getInstance().clearAll();
    }

    private void stopApp(DialogInterface dialog) {
        DraleRiaLog.info(TAG, "user confirm stop app");
        BdReporter.reportPrivacyRevoke();

        // Saved parking data and its notification are removed as part of revoking.
        ParkInfoManager.getInstance().deleteParkInfo(this);
        new ParkNotifier().cancelParkNotification();

        // 取消隐私声明确认
        ContentValues values = new ContentValues();
        // Consent keys are set to false and first-run keys to true, so the next launch behaves
        // like a first start; all values are written together by the putAll below.
        values.put(getResources().getString(R.string.key_disclaimerconfirm), false);
        values.put(getResources().getString(R.string.key_firstStartApp), true);
        values.put(getResources().getString(R.string.key_first_auto_startup), true);
        values.put(getResources().getString(R.string.key_first_third_agreement), true);
        values.put("firstrun", true);
        values.put(getResources().getString(R.string.key_third_agreement), false);
        VoiceCapabilityProxy.getInstance().clearUserData();

        // Each statement agreement and feature switch held by StatementManager is turned off
        // before the batched settings are saved.
        StatementManager.getInstance().setLorveDorEnabled(false);
        StatementManager.getInstance().setSmartMobilityAgreed(false);
        StatementManager.getInstance().setCarSwitch(false);
        StatementManager.getInstance().setVoiceAgreed(false);
        StatementManager.getInstance().setAiStatementAgreed(false);
        // Added after the StatementManager calls but still saved in the same putAll batch.
        values.put(getString(R.string.car_ai_ocr_statement_agreed), false);

        DraleRiaSettings.getInstance().putAll(values);
        // The disconnect is marked as user initiated and reported with code 4.
        CommonUtil.setUserActiveDisconnect();
        ConnectTimeReporter.reportDisconnect(4);
        dialog.dismiss();
        // The button stays hidden until privacyAgreeReceiver shows it again after a new agreement.
        confirmButton.setVisibility(View.GONE);

        DrivingModeReportHelper.reportExitUser(DrivingModeReportHelper.ExitUser.STOP_SERVICE);

        // Passes STOP_PHONE_APP to ModeSwitchContext, then clears any navigation card.
        ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);

        resetCardService();

        // The Bluetooth awareness update is handed to TaskExecutor instead of running inline on
        // the click's thread.
        TaskExecutor.getInstance().execute(() -> {
            stopBackgroundServices();
        });

        // hiAnalytics上报关闭
        HiAnalyticsReporterManager.getInstance().setAllowed(false);
        // Both the allowed flag and the user-agreed flag are cleared so reporting stays off.
        HiAnalyticsReporterManager.getInstance().setUserAgreed(false);
    }

    private static void stopBackgroundServices() {
        BluetoothAwarenessMgr.getInstance().updateDevicesToAwareness();
    }

    /**
     * Clears the three disclaimer keys in one batch; onConfirmRevoke calls it right after stopApp.
     */
    private void resetDisclaimerFlags() {
        ContentValues values = new ContentValues();
        values.put(HI_CAR_DISCLAIMER, false);
        values.put(HI_CAR_DISCLAIMER_CAR, false);
        values.put(HI_CAR_DISCLAIMER_PHONE, false);
        DraleRiaSettings.getInstance().putAll(values);
    }

    /**
     * privacyAgreeReceiver is a field initialized when the activity object is constructed, so it
     * exists by the time initViews registers it.
     */
    private void registerPrivacyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PRIVACY_ACTION);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(privacyAgreeReceiver, filter);
        } else {
            DraleRiaLog.error(TAG, "registerPrivacyBroadcast,localBroadcastManager is null");
        }
    }

    private void unregisterPrivacyReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(privacyAgreeReceiver);
        }
    }

    /**
     * Reacts only to PRIVACY_ACTION and only once setupConfirmButton has assigned the button;
     * intents without an action are ignored.
     */
    private final BroadcastReceiver privacyAgreeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            if (PRIVACY_ACTION.equals(intent.getAction()) && confirmButton != null) {
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private void dismissDialog() {
        DraleRiaLog.info(TAG, "dismissDialog...");
        // Only a showing dialog is dismissed and dropped; a created but hidden dialog keeps its
        // reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open dialog along with the activity and undoes the registration done in
        // initViews.
        super.onDestroy();
        dismissDialog();
        unregisterPrivacyReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleOptionsItem(item);
    }

    /**
     * 处理 toolbar 返回按钮
     *
     */
    protected boolean handleOptionsItem(MenuItem item) {
        // A home press calls onBackPressed, yet the superclass result is still returned for every
        // non-null item.
        if (item == null) {
            DraleRiaLog.warn(TAG, "item is null");
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each span below opens PrivacyOnLineActivity with an agreement type, content tag and AI flag;
     * only the first two also send a click report.
     */
    private ClickableSpan personalInforLink = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            BdReporter.reportClickPhonePrivacyLink();
            openPrivacyPage(AboutActivity.this, 22, "", true);
        }
    };

    private ClickableSpan privacyProvisionLink = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            BdReporter.reportClickPrivacyLink();
            openPrivacyPage(AboutActivity.this, 21, "", true);
        }
    };

    private ClickableSpan useTermOnLine = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            openPrivacyPage(AboutActivity.this, 12, "", false);
        }
    };

    private ClickableSpan privacyOnLine = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            openPrivacyPage(AboutActivity.this, 11, "", false);
        }
    };

    private ClickableSpan thirdSDKLink = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            openPrivacyPage(AboutActivity.this, 21, "3rdsdk",
                    false);
        }
    };

    private ClickableSpan disclaimer = new BaseClickableSpan(this) {
        @Override
        public void onClick(View widget) {
            openPrivacyPage(AboutActivity.this, 21, "di", true);
        }
    };

    /**
     * Opens the open-source license screen instead of an agreement page.
     */
    private ClickableSpan openSourceLicense = new BaseClickableSpan(this) {
        @Override
        public void onClick(@NonNull View widget) {
            Intent openSourceIntent = new Intent(AboutActivity.this, OpenSourceActivity.class);
            ComponentUtils2.startActivitySafely(AboutActivity.this, openSourceIntent);
        }
    };

    /**
     * Static bridge letting the span objects call the instance method through an explicit activity
     * reference.
     */
    private static void openPrivacyPage(AboutActivity about, int argType, String tag, boolean isWithAi) {
        about.startPrivacyOnLine(argType, tag, isWithAi);
    }

    /**
     * Puts the arguments under the agrtype, contenttag and is_with_ai extras, starts the page,
     * then reports through FinishReporter with code 1.
     */
    private void startPrivacyOnLine(int argType, String contentTag, boolean isWithAi) {
        Intent intent = new Intent(this, PrivacyOnLineActivity.class);
        intent.putExtra("agrtype", argType);
        intent.putExtra("contenttag", contentTag);
        intent.putExtra("is_with_ai", isWithAi);
        ComponentUtils2.startActivitySafely(this, intent);
        FinishReporter finishReporter = new FinishReporter(this);
        finishReporter.report(1);
    }

    /**
     * Links the last occurrence of subString in the view's current text; if it is absent or empty
     * the text is set again without a new span. Each call starts from the current text, which lets
     * setupPrivacyLinks chain six calls on one view.
     */
    private void setLinkSpan(TextView textView, String subString, ClickableSpan linkSpan) {
        SpannableString spannableString = new SpannableString(textView.getText());
        int start = spannableString.toString().lastIndexOf(subString);
        int end = start + subString.length();
        // start ≥ 0 means the phrase was found, start < end rules out an empty phrase, and end ≤
        // length keeps the span inside the text.
        if (start >= 0 && start < end && end <= textView.length()) {
            spannableString.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(AboutActivity.this, R.style.TextAppearance_Emui_Link_Cyan),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // 在setMovementMethod 之后添加不可点击
        textView.setFocusable(false);
        // setMovementMethod turns focusable and clickable on, which is why these flags are cleared
        // only after it.
        textView.setClickable(false);
        textView.setLongClickable(false);
    }

    private void setupConfirmButton() {
        confirmButton = findViewById(R.id.about_confirm_btn);
        confirmButton.setOnClickListener(this);
        // The revoke button is shown only when at least one agreement is in force.
        boolean agreed = StatementManager.getInstance().hasAnyAgreement();
        confirmButton.setVisibility(agreed ? View.VISIBLE : View.GONE);
        String confirmText = getString(R.string.button_confirm_revoke);
        // Uppercased with a fixed English locale so the result does not depend on the device
        // locale's casing rules.
        confirmButton.setText(confirmText.toUpperCase(Locale.ENGLISH));

        // 设置最小宽度.
        int columnNum = 2;
        int columnNumLand = 3;
        int minWidth;
        // Landscape uses the width spanning 3 columns; portrait uses the width spanning 2 columns
        // plus two gutters, e.g. 300 px + 2 × 24 px = 348 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            minWidth = (int) getColumnWidth(columnNumLand);
        } else {
            minWidth = getGutterWidth() * RATIO + (int) getColumnWidth(columnNum);
        }
        confirmButton.setMinimumWidth(minWidth);
    }

    private void setupPrivacyLinks() {
        // Each policy phrase is built twice from the same format, once with the new app name and
        // once with the second name.
        String userPolicyStr = getString(R.string.disclaimer_user_policy, CommonUtil.getAppNewName());
        String draleRiaPolicyStr = getString(R.string.disclaimer_user_policy, CommonUtil.getAppNameSecond());

        String ackStr = getString(R.string.disclaimer_draleria_privacy, CommonUtil.getAppNewName());
        String draleRiaPrivacyStr = getString(R.string.disclaimer_draleria_privacy, CommonUtil.getAppNameSecond());
        String thirdPartyStr = getString(R.string.car_draleria_third_party);
        String disclaimerPolicyStr = getString(R.string.claimer_disclaimer);

        // The six phrases are inserted into one statement and then linked by text search, so each
        // must appear verbatim in the formatted result to get its link.
        String disclaimerString = getResources().getString(R.string.about_draleria_statement, userPolicyStr, draleRiaPolicyStr,
                ackStr, draleRiaPrivacyStr, thirdPartyStr, disclaimerPolicyStr);
        privacyText.setText(disclaimerString);
        setLinkSpan(privacyText, ackStr, personalInforLink);
        setLinkSpan(privacyText, draleRiaPrivacyStr, privacyProvisionLink);
        setLinkSpan(privacyText, userPolicyStr, useTermOnLine);
        setLinkSpan(privacyText, draleRiaPolicyStr, privacyOnLine);
        setLinkSpan(privacyText, thirdPartyStr, thirdSDKLink);
        setLinkSpan(privacyText, disclaimerPolicyStr, disclaimer);
    }

    private void setupVersionText() {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return;
        }

        try {
            // Reads the version of this app's own package; on lookup failure or an empty name the
            // view keeps its layout text.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (!TextUtils.isEmpty(versionName)) {
                appVersionText.setText(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "getVersionName NameNotFoundException");
        }
    }

    private void setupNoticeText() {
        String open = getString(R.string.about_open_source);
        noticeText.setText(open);
        // The whole notice text becomes a single link to the open-source screen.
        setLinkSpan(noticeText, open, openSourceLicense);
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        ActivityUtils.setShortEdgeCutoutMode(window);
        // Same landscape-and-not-half-folded test as getLayoutId, so the landscape layout is
        // always shown fullscreen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !FoldScreenUtils.isHalfFoldedMode()) {
            // 全屏显示，hide status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        WindowManagerEx.LayoutParamsEx lpex = new WindowManagerEx.LayoutParamsEx(lp);
        lpex.setDisplaySideMode(1);
        orientation = getResources().getConfiguration().orientation;
        columnSystem = new HwColumnSystem(this);

        // Immersive layout flags are added on top of the existing ones except in half-folded mode.
        if (!FoldScreenUtils.isHalfFoldedMode()) {
            int uiOption = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(
                    uiOption | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        // Configures the column system created above with the window size before
        // setupConfirmButton computes widths from it.
        updateColumnSystem();
    }

    private void updateColumnSystem() {
        // Retrieve screen height & width.
        int heightPixels = getWindow().getAttributes().height;
        if (heightPixels <= 0) {
            heightPixels = getResources().getDisplayMetrics().heightPixels;
        }
        int widthPixels = getWindow().getAttributes().width;
        if (widthPixels <= 0) {
            widthPixels = getResources().getDisplayMetrics().widthPixels;
        }
        if (columnSystem == null) {
            columnSystem = new HwColumnSystem(this);
        }
        columnSystem.updateConfigation(this, widthPixels, heightPixels, getResources().getDisplayMetrics().density);
    }

    private void updateNoticeVisibility() {
        if (noticeText == null) {
            return;
        }
        // The open-source notice is visible only when ProductFlavorChecker.isSuperHwMarketBuild()
        // returns true.
        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            noticeText.setVisibility(View.VISIBLE);
        } else {
            noticeText.setVisibility(View.GONE);
        }
    }

    /**
     * Read by AboutFragment to pass the same activityTask extra on to the next screen.
     */
    public boolean isMobileAppTask() {
        return requestMobileAppTask;
    }
}
