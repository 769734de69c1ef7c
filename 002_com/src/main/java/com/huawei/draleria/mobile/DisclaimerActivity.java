/*
 * Shows the user agreement text and lets the user continue only after ticking the checkbox, which
 * enables the agree button. Agreeing, when MobileCommonManager has a launch target, reports the
 * choice, stores firstrun as false through SettingsHelper, starts that target and finishes.
 * Cancelling reports the refusal and finishes. The activity also overrides the base class margin
 * hook for half-folded screens and shifts the checkbox for large font scales.
 */
package com.huawei.draleria.mobile;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mobile.MobileCommonManager;
import app.mobile.SettingsHelper;
import app.font.FontScaleUtils;
import app.util3.ComponentUtils2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import huawei.android.widget.HwToolbar;

import java.util.Locale;

import report.PhoneEventReporter;
import com.huawei.hicar.common.CommonUtil;

/**
 * 免责声明界面（用户协议展示界面）
 */
public class DisclaimerActivity extends BaseMobileActivity {
    private LinearLayout policyLayout;

    private LinearLayout agreementLayout;

    private TextView textLine1;

    private TextView textLine2;

    private TextView textLine3;

    private TextView textLine4;

    private TextView textLine5;

    private HwButton cancelButton;

    private HwButton agreeButton;

    private CheckBox agreeCheckBox;

    private LinearLayout contentLayout;

    private HwToolbar toolbar;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_disclaimer);
        contentLayout = findViewById(R.id.content_layout);
        policyLayout = findViewById(R.id.protocol_layout);
        agreementLayout = findViewById(R.id.statement_layout);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener((view) -> DisclaimerActivity.this.onClick(view));
        agreeButton = findViewById(R.id.agree);
        // Starts disabled so agree cannot be pressed until onAgreeChecked enables it.
        agreeButton.setEnabled(false);
        agreeButton.setOnClickListener((view) -> DisclaimerActivity.this.onClick(view));
        agreeCheckBox = findViewById(R.id.check);
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked)
            -> DisclaimerActivity.this.onAgreeChecked(buttonView, isChecked));
        toolbar = (HwToolbar) findViewById(R.id.action_bar);
        setActionBar(toolbar);
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Must run after contentLayout and agreeCheckBox are found, because the overridden
        // setExpandLayoutMargin uses them. With counts (1, 1, 1) the margin is one gutter plus one
        // grid margin plus one column width.
        setLayoutMarginOfFoldableScreen(1, 1, 1);
        initTexts();
        // When FontScaleUtils.isFontScaleBelow175() is true, the checkbox keeps its layout gravity
        // and padding.
        if (FontScaleUtils.isFontScaleBelow175()) {
            return;
        }
        agreeCheckBox.setGravity(Gravity.TOP);
        // Below a 3.2 scale the checkbox is padded down by the dimension. At 3.2 or above the same
        // dimension is applied negatively, pulling its content up.
        if (FontScaleUtils.getFontScale() < 3.2f) {
            agreeCheckBox.setPadding(0,
                    getResources().getDimensionPixelOffset(R.dimen.disclaimer_checkbox_padding_huge), 0, 0);
        } else {
            agreeCheckBox.setPadding(0,
                    -getResources().getDimensionPixelOffset(R.dimen.disclaimer_checkbox_padding_huge), 0, 0);
        }
    }

    private void initTexts() {
        textLine1 = findViewById(R.id.first_text);
        textLine2 = findViewById(R.id.second_text);
        textLine3 = findViewById(R.id.third_text);
        textLine4 = findViewById(R.id.fourth_text);
        textLine5 = findViewById(R.id.fifth_text);
        String appName = CommonUtil.getAppNewName();
        // Every string here is formatted with Locale.ENGLISH, so any locale-sensitive conversions
        // in the resources follow English rules whatever the device language.
        String text1 = String.format(Locale.ENGLISH,
            CarApplication.getAppContext().getString(R.string.cast_disclaimer_first),
            appName);
        textLine1.setText(text1);
        String text2 = String.format(Locale.ENGLISH,
            CarApplication.getAppContext().getString(R.string.cast_disclaimer_second),
            appName);
        textLine2.setText(text2);
        // The third, fourth and fifth strings take 1, 2 and 3 as their first argument; the fifth
        // also takes the app name four times.
        String text3 = String.format(Locale.ENGLISH,
            CarApplication.getAppContext().getResources().getString(R.string.cast_disclaimer_third), 1);
        textLine3.setText(text3);
        String text4 = String.format(Locale.ENGLISH,
            CarApplication.getAppContext().getString(R.string.cast_disclaimer_fourth),
            2, appName);
        textLine4.setText(text4);
        String text5 = String.format(Locale.ENGLISH,
            CarApplication.getAppContext().getString(R.string.cast_disclaimer_fifth),
            3, appName, appName, appName, appName);
        textLine5.setText(text5);
    }

    // 检查状态通知事件
    private void onAgreeChecked(CompoundButton buttonView, boolean isChecked) {
        // Clickable and enabled both follow the checkbox, so unticking it blocks the agree button
        // again.
        agreeButton.setClickable(isChecked);
        agreeButton.setEnabled(isChecked);
    }

    // 点击事件通知
    private void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.cancel:
                PhoneEventReporter.reportReadCheck(0, 0);
                finish();
                return;
            case R.id.agree:
                // Rechecks the box before acting, so a click that arrives while it is unticked
                // does nothing.
                if (!agreeCheckBox.isChecked()) {
                    return;
                }
                // Without a launch target, nothing is reported or stored and the activity stays
                // open. The target is looked up a second time below to get the class to start.
                if (!MobileCommonManager.getLaunchTarget(2, false).isPresent()) {
                    return;
                }
                PhoneEventReporter.reportReadCheck(1, 1);
                // The flag is written before the start, so it stays false whatever
                // startActivitySafely does.
                SettingsHelper.putBoolean("firstrun", false);
                Intent intent = new Intent();
                intent.setClass(this, (Class<?>) MobileCommonManager.getLaunchTarget(2, false).get());
                ComponentUtils2.startActivitySafely(this, intent);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtil.fixInputMethodLeak(this);
    }

    @Override
    protected void setExpandLayoutMargin(int layoutMargin) {
        // 设置内容区域的左右边距
        ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();
        // Margins are applied only when the content layout's params are FrameLayout params;
        // otherwise this step is skipped. Left and right get the same value, and top and bottom
        // are zero.
        if (contentLayoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) contentLayoutParams)
                    .setMargins(layoutMargin, 0, layoutMargin, 0);
            contentLayout.setLayoutParams(contentLayoutParams);
        }

        // 设置checkbox的左边距
        ViewGroup.LayoutParams checkboxParams = agreeCheckBox.getLayoutParams();
        // The checkbox gets a fixed start margin from resources and no end margin, regardless of
        // the computed value.
        if (checkboxParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) checkboxParams).setMarginStart(
                    getResources().getDimensionPixelSize(R.dimen.disclaimer_gutter_margin));
            ((LinearLayout.LayoutParams) checkboxParams).setMarginEnd(0);
            agreeCheckBox.setLayoutParams(checkboxParams);
        }
        // Both button rows lose their side margins, since the content layout now carries the
        // computed margin.
        clearMargins(policyLayout);
        clearMargins(agreementLayout);
    }

    // 将布局的左右边距设置为0
    private void clearMargins(View btnLayout) {
        ViewGroup.LayoutParams policyParams = btnLayout.getLayoutParams();
        if (policyParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) policyParams).setMarginStart(0);
            ((LinearLayout.LayoutParams) policyParams).setMarginEnd(0);
            btnLayout.setLayoutParams(policyParams);
        }
    }
}
