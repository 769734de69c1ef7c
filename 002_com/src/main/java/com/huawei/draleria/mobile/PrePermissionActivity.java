/*
 * Shows the privacy consent screen: a declaration with highlighted and tappable terms, plus agree
 * and reject buttons. onCreate picks a layout by font scale, reads the vehicle-launch and
 * version-update flags, and then builds the declaration. Tapping the value-added service term
 * opens a dialog for result. The confirmation it returns through onActivityResult changes what
 * agreeing checks and reports. Agreeing enables analytics, writes the consent settings, reports
 * the privacy state, posts a background task and opens the next launch target; rejecting only
 * finishes.
 */
package com.huawei.draleria.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.draleria.settings.notice.PermissionPurposeDialog;
import com.huawei.draleria.settings.notice.PrivacyOnLineActivity;
import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.draleria.settings.notice.ValueAddedServiceDialog;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import app.bluetooth.BlueRecommendHagDeal;
import app.font.FontScaleUtils;
import app.mobile.MobileCommonManager;
import app.privacy.StatementDialogUtils;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;

/**
 * 隐私政策 - 允许授权 界面
 */
public class PrePermissionActivity extends BaseMobileActivity {
    private LinearLayout textContainer;

    private LinearLayout checkboxTextContainer;

    private LinearLayout buttonContainer;

    private TextView agreeHintText;

    private TextView draleriaText;

    private HwButton rejectButton;

    private HwButton agreeButton;
    /**
     * 是否由 launch_from_vdrive 启动
     */
    private boolean launchFromVehicle;

    /**
     * 标识版本是否更新
     */
    private boolean isVersionUpdate = false;

    /**
     * 价值服务协议是否已确认
     */
    private boolean isValueAddConfirmed = false;

    /**
     * Uses request code 5, the code onActivityResult checks, and passes along the version-update
     * flag read in onCreate.
     */
    private void startValueAddedService() {
        Intent intent = new Intent();
        intent.setClass(this, ValueAddedServiceDialog.class);
        intent.putExtra("IsStartFromPhone", true);
        // 是否是版本更新
        intent.putExtra("is_version_update", isVersionUpdate);
        ComponentUtils2.startActivityForResultSafely(this, intent, 5);
    }

    /**
     * Called only from onClick, where it is posted to the background handler rather than run on
     * the UI thread.
     */
    private static void reportInitialization() {
        new BlueRecommendHagDeal().start();
    }

    /**
     * Chooses one report for the agree action. A confirmed value-added dialog reports the
     * join-plan state, a version update only logs, and any other case records and reports
     * agreement. Confirmation takes precedence over a version update.
     */
    private void recordPrivacyState() {
        if (isValueAddConfirmed) {
            DraleRiaLog.warn("PrePermissionActivity ", "has be confirmed");
            StatementDialogUtils.reportJoinPlanState(true);
        } else if (isVersionUpdate) {
            DraleRiaLog.warn("PrePermissionActivity ", "version update");
        } else {
            StatementDialogUtils.agreeAndReport(true);
        }
    }

    /**
     * 去除LinearLayout中视图的左右边距
     */
    private void removeMargins(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.setMarginStart(0);
            linearLayoutParams.setMarginEnd(0);
            view.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * 为目标文字设置文本样式
     */
    private void highlightText(SpannableString spannableString, String content) {
        // Empty text or an empty target leaves the string unstyled.
        if (TextUtils.isEmpty(spannableString) || TextUtils.isEmpty(content)) {
            return;
        }
        // Only the first occurrence is styled. For content "B" in "A B B", the span covers indices
        // 2 to 3.
        int startIndex = spannableString.toString().indexOf(content);
        if (startIndex == -1) {
            DraleRiaLog.warn("PrePermissionActivity ", "not contains target permission");
            return;
        }
        int endIndex = startIndex + content.length();
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.TextStyleSmallBold
        ), startIndex,
                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // linkType: 1、2 打开在线协议页，3 打开权限用途说明，4 打开增值服务说明
    private void setClickableLink(SpannableString spannableString, String content, final int linkType) {
        if (TextUtils.isEmpty(spannableString) || TextUtils.isEmpty(content)) {
            return;
        }
        // Takes the last occurrence, unlike highlightText, so a term that appears more than once
        // gets its link on the final copy.
        int startIndex = spannableString.toString().lastIndexOf(content);
        if (startIndex == -1) {
            DraleRiaLog.warn("PrePermissionActivity ", "not contains link string");
            return;
        }
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Type 4 is handled before the switch because it needs the for-result start in
                // startValueAddedService instead of a plain start.
                if (linkType == 4) {
                    startValueAddedService();
                    return;
                }
                Intent intent = new Intent();
                switch (linkType) {
                    case 1:
                        intent.setClass(PrePermissionActivity.this, PrivacyOnLineActivity.class);
                        intent.putExtra("agrtype", 22);
                        break;
                    case 2:
                        intent.setClass(PrePermissionActivity.this, PrivacyOnLineActivity.class);
                        intent.putExtra("agrtype", 12);
                        intent.putExtra("is_with_ai", false);
                        break;
                    case 3:
                        intent.setClass(PrePermissionActivity.this, PermissionPurposeDialog.class);
                        intent.putExtra("IsStartFromPhone", true);
                        break;
                    // Any other type does nothing on tap.
                    default:
                        return;
                }
                ComponentUtils2.startActivitySafely(PrePermissionActivity.this, intent);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Keeps the styling the base class applies but removes the underline.
                super.updateDrawState(paint);
                paint.setUnderlineText(false);
            }
        };
        // The appearance span and the click span cover the same range. Both are exclusive at each
        // end, so text inserted at either edge is not included.
        TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this,
                R.style.DefaultTextAppearance);
        int endIndex = startIndex + content.length();
        spannableString.setSpan(textAppearanceSpan, startIndex,
                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * A first consent enables analytics. On a version update it is enabled only if the stored
     * permission version, which defaults to 0, is below 20220515, so a missing value also enables
     * it.
     */
    private void checkPermissionVersion(boolean isVersionUpdated) {
        if (!isVersionUpdated) { // 初始化报送
            HiAnalyticsReporterManager.getInstance().setAllowed(true);
        } else {
            DraleRiaSettings draleRiaSettings = DraleRiaSettings.getInstance();
            int curVerInt = draleRiaSettings.getInt(CarApplication.getAppContext().getString(
                    R.string.config_permission_version), 0);
            if (curVerInt < 20220515) {
                HiAnalyticsReporterManager.getInstance().setAllowed(true);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // With a null context, neither the font cap nor super.attachBaseContext runs.
        if (newBase == null) {
            return;
        }
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        float appFontSize = FontScaleUtils.getFontScale();
        // Caps this screen's font scale at 2.0: a scale of 2.5 becomes 2.0, while 1.5 is kept as
        // it is.
        if (appFontSize > 2.0f) {
            configuration.fontScale = 2.0f;
        }
        CommonUtil.updateUiMode(configuration);
        Context context = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(context);
    }

    /**
     * 声明条款
     */
    public void initAgreementText() {
        String privacy = getString(R.string.settings_about_privacy_statement_text);
        String agreement = getString(R.string.title_clause);
        String permissionStatement = getString(R.string.title_permission_statement, CommonUtil.getAppNewName());
        String valueAddedService = getString(R.string.title_value_added_service_statement,
                CommonUtil.getAppNewName());
        String orangeCardClause = getString(R.string.orang_card_joint_data_state_clause);
        String orangeTermsStatement = getString(R.string.orange_terms_statement);
        // The six terms are substituted into declaration_text in this order. The spans below apply
        // only to terms that appear verbatim in the formatted result; a term that is missing is
        // skipped with a warning.
        String declaration = String.format(Locale.ENGLISH,
                getString(R.string.declaration_text), privacy, agreement, valueAddedService,
                orangeTermsStatement, permissionStatement, orangeCardClause);
        final SpannableString spannableString = new SpannableString(declaration);
        highlightText(spannableString, privacy);
        highlightText(spannableString, agreement);
        setClickableLink(spannableString, permissionStatement, 3);
        setClickableLink(spannableString, valueAddedService, 4);
        setClickableLink(spannableString, orangeCardClause, 1);
        setClickableLink(spannableString, orangeTermsStatement, 2);

        TextView contentText = findViewById(R.id.declaration);
        contentText.setText(spannableString);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // These calls come after setMovementMethod, which turns on focus and clicks for the view,
        // and turn them off again.
        contentText.setFocusable(false);
        contentText.setClickable(false);
        contentText.setLongClickable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the request started in startValueAddedService updates the flag;
        // any other result keeps the earlier value.
        if (requestCode == 5 && resultCode == 2) {
            isValueAddConfirmed = IntentWrapperUtils.getBooleanExtra(data,
                    "is_confirmed", false);
        }
    }

    /**
     * Agreeing runs in this order: the analytics permission is set, the user is marked as agreed,
     * and analytics is initialised. Then the settings are written, the privacy state is reported,
     * and the background task is posted. If getLaunchTarget(0, false) is empty the screen just
     * finishes; otherwise it starts the class from getLaunchTarget(1, false).
     */
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.reject_button) {
            finish();
        } else if (id == R.id.agree_button) {
            DraleRiaLog.info("PrePermissionActivity ", "user click agree");
            // Once the value-added dialog is confirmed, the analytics permission check is skipped.
            if (!isValueAddConfirmed) {
                checkPermissionVersion(isVersionUpdate);
            }
            HiAnalyticsReporterManager.getInstance().setUserAgreed(true);
            HiAnalyticsReporterManager.getInstance().init(CarApplication.getPhoneUdid());
            ContentValues values = new ContentValues();
            String permissionState = getResources().getString(R.string.config_permission_state);
            values.put(permissionState, true);
            // The disclaimer is marked as agreed only for a vehicle launch, and both values are
            // written in one putAll.
            if (launchFromVehicle) {
                values.put(getString(R.string.settings_policy_disclaimer_is_agree), true);
            }
            DraleRiaSettings.getInstance().putAll(values);
            recordPrivacyState();
            StatementManager.getInstance().setAiStatementAgreed(true);
            TaskExecutor.getInstance().getBackgroundHandler().post(() -> {
                reportInitialization();
            });
            if (!MobileCommonManager.getLaunchTarget(0, false).isPresent()) {
                finish();
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, (Class<?>) MobileCommonManager.getLaunchTarget(1, false).get());
            ComponentUtils2.startActivitySafely(this, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large font scales get a separate layout, and both layouts must provide every id looked
        // up below.
        if (FontScaleUtils.isFontScaleAtLeast175()) {
            setContentView(R.layout.draleria_pre_permission_activity_car_layout);
        } else {
            setContentView(R.layout.draleria_pre_permission_activity_layout);
        }

        textContainer = findViewById(R.id.pre_content);
        checkboxTextContainer = findViewById(R.id.pre_content_checkbox_text);
        buttonContainer = findViewById(R.id.button_layout);
        agreeHintText = findViewById(R.id.declaration);
        draleriaText = findViewById(R.id.draleria_text);

        rejectButton = findViewById(R.id.reject_button);
        rejectButton.setOnClickListener(this::onClick);
        agreeButton = findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(this::onClick);
        draleriaText.setText(CommonUtil.getAppNewName());

        setLayoutMarginOfFoldableScreen(1, 1, 1);

        launchFromVehicle = IntentWrapperUtils.getBooleanExtra(getIntent(), "launch_from_vdrive", false);
        // Read once here, and used by startValueAddedService and the agree path.
        isVersionUpdate = StatementManager.getInstance().isAiStatementVersionUpdated();
        initAgreementText();
    }

    /**
     * 展开状态下调整布局边距
     */
    @Override
    protected void setExpandLayoutMargin(int margins) {
        // 设置textContainer的边距
        ViewGroup.LayoutParams layoutParams = textContainer.getLayoutParams();
        // Only the text container gets the horizontal margin, and only when its params are
        // FrameLayout params. The checkbox text, buttons and declaration lose their start and end
        // margins instead.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
            lp.setMargins(margins, 0, margins, 0);
            textContainer.setLayoutParams(lp);
        }

        removeMargins(checkboxTextContainer);
        removeMargins(buttonContainer);
        removeMargins(agreeHintText);
    }
}
