/*
 * Shows a standalone page with a switch that turns analytics reporting on or off, next to an image
 * and statement text. onCreate picks a vertical or horizontal layout. initSwitch then wires the
 * switch, reduces text at very large font scales and sizes the image area. In the horizontal
 * layout the scroll view's top padding is set by a posted task, which onDestroy cancels. onResume
 * either hands control to drive mode when the page was opened from the mobile app in split-capable
 * car mode, or resyncs the switch with the stored setting.
 */
package com.huawei.draleria.settings.notice;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;

import app.mobile.MobileCommonManager;
import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.font.FontScaleUtils;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveAction;
import com.huawei.draleria.settings.BaseActivity;
import com.huawei.uikit.hwswitch.widget.HwSwitch;

import drivemode2.DriveModeContext;
import splitscreen.AutoSplitScreenModeManager;

/**
 * 体验改善计划开关制作成独立页面
 *
 */
public class ExperienceImprovementActivity extends BaseActivity {
    /**
     * Posted to scrollLayout only in the horizontal layout and kept so onDestroy can remove it; it
     * stays null otherwise.
     */
    private Runnable pendingPaddingTask;
    /**
     * True only when the launch intent's activityTask extra equals mobileApp; onResume uses it to
     * decide whether to hand off to drive mode.
     */
    private boolean fromMobileApp;

    private LinearLayout scrollLayout;
    private HwSwitch switchView;

    /**
     * Adds theme gutter sizes to the given side insets and applies them to the switch row and the
     * content layout. In landscape outside half-folded mode it returns without changing anything.
     */
    private void applyInsetOffsets(int left, int right) {
        int orientation = getResources().getConfiguration().orientation;
        boolean permitPadding =
                orientation == Configuration.ORIENTATION_LANDSCAPE && !FoldScreenUtils.isHalfFoldedMode();
        if (permitPadding) {
            return;
        }
        // Four separate theme dimensions are used, so the switch row and the content layout can
        // get different side offsets.
        int gutterLeft = left + CommonUtil.getThemeDimensionPixelSize(this, 33620167);
        int gutterRight = right + CommonUtil.getThemeDimensionPixelSize(this, 33620169);
        setViewMargins(findViewById(R.id.switch_layout), gutterLeft, gutterRight);

        int paddingLeft = left + CommonUtil.getThemeDimensionPixelSize(this, 33620168);
        int paddingRight = right + CommonUtil.getThemeDimensionPixelSize(this, 33620170);
        setViewMargins(findViewById(com.huawei.updatesdk.R.id.content_layout), paddingLeft, paddingRight);
    }

    private void initSwitch(boolean isPortrait) {
        switchView = findViewById(R.id.experience_improv_switch);
        switchView.setText(getString(R.string.experience_switch_state));
        // The initial state comes from the reporter, and every toggle is written back to it
        // immediately.
        switchView.setChecked(HiAnalyticsReporterManager.getInstance().isAllowed());
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HiAnalyticsReporterManager.getInstance().setAllowed(isChecked);
            }
        });

        float fontScaleFactor = FontScaleUtils.getFontScale();
        // Above a font scale of 2, the three texts are reduced so they render as if the scale were
        // 2.
        if (fontScaleFactor > 2.0F) {
            scaleTextSize(switchView);
            scaleTextSize(findViewById(R.id.title));
            scaleTextSize(findViewById(R.id.experience_improv_statement));
        }

        int availableWidth = CommonUtil.getShortLineLength(this, !isPortrait);
        View imageContainer = findViewById(R.id.drawable_layout);

        ViewGroup.LayoutParams imageLayout = imageContainer.getLayoutParams();

        // With 1000 px available, clippedSize is 800. The vertical layout makes the container 800
        // by 800; the horizontal one gives the container the full 1000 px width and full height
        // and makes the image 800 px wide.
        final double shrinkFactor = 0.8;
        int clippedSize = (int) (availableWidth * shrinkFactor);
        if (isPortrait) {
            imageLayout.width = clippedSize;
            imageLayout.height = clippedSize;
            imageContainer.setLayoutParams(imageLayout);
        } else {
            ImageView experienceImage = findViewById(com.bumptech.glide.R.id.image);
            ViewGroup.LayoutParams picLayout = experienceImage.getLayoutParams();
            picLayout.width = clippedSize;
            imageLayout.width = availableWidth;
            imageLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageContainer.setLayoutParams(imageLayout);

            scrollLayout = findViewById(R.id.scroll_view);
            pendingPaddingTask = this::applyScrollPadding;
            // Posted so it runs after layout, when the scroll view's getHeight returns its
            // laid-out height rather than 0.
            scrollLayout.post(pendingPaddingTask);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(getColor(com.huawei.draleria.deviceai.R.color.emui_color_subbg));
            setActionBar(toolbar);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    private void scaleTextSize(TextView view) {
        // A font scale of exactly 0 falls back to 1 to avoid division by zero. Example: scale 3
        // and 60 px text give 60 / 3 * 2 = 40 px.
        float realScale = (Float.compare(FontScaleUtils.getFontScale(), 0) == 0) ? 1
                : FontScaleUtils.getFontScale();
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() / realScale * 2);
    }

    private void applyTopPadding(View view) {
        if (view == null) {
            return;
        }

        int availableHeight = ScreenUtils.getRealScreenHeight(this);
        // Centres the view vertically, less the action bar: screen height 2000, view height 1200
        // and action bar 150 give 800 / 2 - 150 = 250. A result of zero or less leaves the padding
        // unchanged.
        int topPadding = (availableHeight - view.getHeight()) / 2 - ScreenUtils.getActionBarHeight(this);
        if (topPadding > 0) {
            view.setPadding(0, topPadding, 0, 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        String launchedFrom = IntentWrapperUtils.getStringExtra(getIntent(), "activityTask");
        // Any other value, or a missing extra, leaves fromMobileApp false.
        fromMobileApp = "mobileApp".equals(launchedFrom);
        super.onCreate(savedInstanceState);

        // Half-folded mode counts as the main display, so it gets the vertical layout even in
        // landscape.
        boolean isMainDisplay = FoldScreenUtils.isHalfFoldedMode() || getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;
        setContentView(isMainDisplay ? R.layout.experience_improv_activity
                : R.layout.experience_improv_horizontal_activity);
        initToolbar();
        initSwitch(isMainDisplay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Keeps applyScrollPadding from running after destruction; both fields are null in the
        // vertical layout, where nothing was posted.
        if (pendingPaddingTask != null && scrollLayout != null) {
            scrollLayout.removeCallbacks(pendingPaddingTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three conditions must hold. Otherwise the switch is resynced, because the setting
        // can change elsewhere while this page is hidden, for example when the privacy dialog is
        // accepted.
        boolean needBack = AutoSplitScreenModeManager.getInstance().isSupportSplit()
                && MobileCommonManager.isCarModeActive()
                && fromMobileApp;
        if (needBack) {
            DriveModeContext.getInstance().handleAction(DriveAction.CONNECTED_TO_CAR);
        } else {
            if (switchView != null) {
                switchView.setChecked(HiAnalyticsReporterManager.getInstance().isAllowed());
            }
        }
    }

    private void applyScrollPadding() {
        applyTopPadding(scrollLayout);
    }

    @Override
    public void onApplyLandscapeLayoutInsets(Rect padding) {
        // Zero insets are passed, and applyInsetOffsets returns early in landscape unless the
        // device is half-folded.
        applyInsetOffsets(0, 0);
    }

    @Override
    public void onApplyPortraitLayoutInsets(Rect padding) {
        applyInsetOffsets(padding.left, padding.right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleHomeItem(item);
    }

    public boolean isFromMobileApp() {
        return fromMobileApp;
    }
}
