/*
 * Shows the usage disclaimer and stores the user's consent. initLayout fills a scroll view with
 * formatted paragraphs, some phrases in bold, then binds an agree checkbox, an agree button and a
 * disagree button. Ticking the checkbox enables agree and reroutes key focus. Agree writes the
 * consent flags through setAgreeByUser and advances; disagree only calls
 * CommonUtil.setUserActiveDisconnect. isShowPage offers the page while initBoolean for the car and
 * general disclaimer keys returns false.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.view.FocusCarScrollView;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

/**
 * oobe 免责声明页面
 *
 */
public class DisclaimerOobePage extends BaseOobePageClient {
    private HwButton agreeButton;
    private CheckBox agreeCheckBox;
    private HwButton disagreeButton;

    private void setupViews(Context context, View content) {
        // initButtons assigns the button and checkbox fields, so the listeners can only be
        // attached after it returns.
        initButtons(context, content);
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeCheckChanged);
        agreeButton.setOnClickListener(this::onAgreeClick);
        disagreeButton.setOnClickListener(DisclaimerOobePage::onDisagreeClick);
    }

    private void initButtons(Context context, View disclaimerView) {
        setupDisclaimerText(context, disclaimerView);
        ((HwColumnLinearLayout) disclaimerView.findViewById(R.id.disclaimer_clinear_layout))
                .configureColumn(CarDisplayUtils.getRawWidth(),
                        CarDisplayUtils.getRawHeight(),
                        CarDisplayUtils.getCarDisplayDensity());
        agreeButton = disclaimerView.findViewById(R.id.disclaimer_button_agree);
        disagreeButton = disclaimerView.findViewById(R.id.disclaimer_button_disagree);
        agreeCheckBox = disclaimerView.findViewById(R.id.disclaimer_button_agree_checkbox);
        // The checked listener is attached later in setupViews, so this reset does not run
        // onAgreeCheckChanged, and the agree button's enabled state is not changed here.
        agreeCheckBox.setChecked(false);
        agreeButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        disagreeButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));

        TextView textView = disclaimerView.findViewById(R.id.disclaimer_textview_title);
        String appName = CommonUtil.getAppNameSecond();
        textView.setText(context.getResources().getString(R.string.privacy_disclaimer_title_new, appName));
    }

    private void onAgreeCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        // Agree is usable only while the box is ticked. When ticked, right from the checkbox and
        // left from disagree both lead to agree. When unticked, they link the checkbox and
        // disagree directly, skipping the disabled agree button.
        agreeButton.setEnabled(isChecked);
        agreeCheckBox.setNextFocusRightId(isChecked ? R.id.disclaimer_button_agree
                : R.id.disclaimer_button_disagree);
        disagreeButton.setNextFocusLeftId(
                !isChecked ? R.id.disclaimer_button_agree_checkbox : R.id.disclaimer_button_agree);
    }

    private void onAgreeClick(View view) {
        // The checkbox state is passed through. Because agree is enabled only while the box is
        // ticked, a click arriving here normally stores true.
        setAgreeByUser(agreeCheckBox.isChecked());
        OobeViewManager.getInstance().showNextPage();
    }

    private void setupDisclaimerText(Context context, View disclaimerView) {
        if (context == null || disclaimerView == null) {
            return;
        }
        // The text block is inflated with no parent and handed to the scroll view through
        // setCustomView, rather than being added to the page layout.
        View disclaimerTextLayout = LayoutInflater.from(context).inflate(
                R.layout.privacy_disclaimer_text_layout, null);
        // If the inflated root is not a ViewGroup, the method returns and the scroll view gets no
        // text block.
        if (!(disclaimerTextLayout instanceof ViewGroup)) {
            DraleRiaLog.warn("OobeDisclaimerClient ", "disclaimerTextLayout is not the instance of ViewGroup");
            return;
        }
        TextView titleSecond = disclaimerTextLayout.findViewById(R.id.disclaimer_textview_title_second);
        // The numbers 1, 2 and 3 given to the three paragraph strings are format arguments of
        // those resources.
        titleSecond.setText(context.getResources().getString(R.string.privacy_disclaimer_second_app_privacy, 1));

        String settingsResult;
        // Which settings name is embedded depends on whether the settings feature is supported.
        int resId = CommonUtil.isSettingsFeatureSupported(context) ? R.string.settings_name_new : R.string.settings_name;
        settingsResult = context.getResources().getString(resId);
        String appNameFirst = CommonUtil.getAppNewName();
        String appNameSecond = CommonUtil.getAppNameSecond();
        String microphone = context.getResources().getString(R.string.privacy_disclaimer_second_microphone, appNameSecond);
        String location = context.getResources().getString(R.string.privacy_disclaimer_second_location, appNameSecond);
        // The microphone and location sentences are formatted first and embedded in this
        // paragraph, so the same strings can be found again below and bolded.
        String privacyText = context.getResources().getString(R.string.privacy_disclaimer_second_text,
                2, appNameSecond, settingsResult, appNameFirst, microphone, location);
        SpannableString ss = new SpannableString(privacyText);
        String mAiLife = context.getResources().getString(R.string.privacy_aura_name_bold);
        // Only this phrase is checked before bolding. The other phrases rely on boldText logging a
        // warning and skipping when they are absent.
        if (privacyText.contains(mAiLife)) {
            boldText(ss, mAiLife);
        }
        String appNameString = context.getResources().getString(R.string.common_disclaimer_appname);
        String sensitivity = context.getResources().getString(R.string.privacy_disclaimer_second_sensitivity_info);
        String locationInfo = context.getResources().getString(R.string.privacy_disclaimer_second_location_info);
        // Each call bolds only the first occurrence of its phrase.
        boldText(ss, appNameString);
        boldText(ss, sensitivity);
        boldText(ss, locationInfo);
        boldText(ss, microphone);
        boldText(ss, location);
        TextView textViewSecond = disclaimerTextLayout.findViewById(R.id.disclaimer_textview_second);
        textViewSecond.setText(ss);
        TextView textViewThird = disclaimerTextLayout.findViewById(R.id.disclaimer_textview_third);
        textViewThird.setText(
                context.getResources().getString(R.string.privacy_disclaimer_third_appprivacy, 3, appNameSecond));
        HwTextView textViewFourth = disclaimerTextLayout.findViewById(R.id.disclaimer_textview_fourth);
        textViewFourth.setText(
                context.getResources().getString(R.string.privacy_disclaimer_fourth_appprivacy, appNameSecond));
        FocusCarScrollView privacyScrollView = disclaimerView.findViewById(R.id.privacy_scroll_view);
        // Key focus leaving the scrolled text moves to the agree checkbox.
        privacyScrollView.setCustomView(disclaimerTextLayout);
        privacyScrollView.setNextFocusId(R.id.disclaimer_button_agree_checkbox);
    }

    private void boldText(SpannableString spannableString, String targetPermission) {
        if (TextUtils.isEmpty(spannableString) || TextUtils.isEmpty(targetPermission)) {
            return;
        }
        // Example: for the text "use Mic now" and the phrase "Mic", start is 4 and end is 7, so
        // the bold span covers exactly those three characters.
        int startIndex = spannableString.toString().indexOf(targetPermission);
        if (startIndex == -1) {
            DraleRiaLog.warn("OobeDisclaimerClient ", "not contains target permission");
            return;
        }
        int endIndex = startIndex + targetPermission.length();
        // An out-of-range span is logged instead of thrown, which leaves that phrase unstyled.
        try {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex,
                    endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            DraleRiaLog.error("OobeDisclaimerClient ", "index is invalid");
        }
    }

    @Override
    protected int getPageViewLayoutId() {
        return R.layout.oobe_disclaimer_first_layout;
    }

    @Override
    protected boolean isVoiceInterrupt() {
        return false;
    }

    @Override
    protected void initLayout(Context context, View pageViewView) {
        if (context == null || pageViewView == null) {
            return;
        }
        setupViews(context, pageViewView);
    }

    @Override
    public boolean isShowPage() {
        return !DraleRiaSettings.getInstance().initBoolean(
                "DraleRiaDisclaimer_car", "DraleRiaDisclaimer");
    }

    /**
     * 设置用户是否同意使用声明
     *
     * @param isAgree isAgree
     */
    public void setAgreeByUser(boolean isAgree) {
        DraleRiaLog.info("OobeDisclaimerClient ", "setAgreeByUser: " + isAgree);
        ContentValues contentValues = new ContentValues();
        // The car key and the general key both receive the user's choice, written together in one
        // putAll.
        contentValues.put("DraleRiaDisclaimer_car", isAgree);
        contentValues.put("DraleRiaDisclaimer", isAgree);
        // The phone key is seeded with false only when it is absent, so an existing phone value is
        // never overwritten.
        if (!DraleRiaSettings.getInstance().contains("DraleRiaDisclaimer_phone")) {
            contentValues.put("DraleRiaDisclaimer_phone", false);
        }
        DraleRiaSettings.getInstance().putAll(contentValues);
    }

    private static void onDisagreeClick(View view) {
        // Disagree does not advance the page; its only action is setUserActiveDisconnect.
        CommonUtil.setUserActiveDisconnect();
    }
}
