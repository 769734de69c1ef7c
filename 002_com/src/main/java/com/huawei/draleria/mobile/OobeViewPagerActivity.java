/*
 * Shows the first-run introduction as a swipeable pager of two or three inflated pages with a
 * launch button. onCreate records a setting and wires the views, then builds the pages in
 * initPages before setupViewPager attaches them, so the pages must be filled before the adapter is
 * set. The split-screen support flag, read once when the instance is created, chooses each page's
 * images and texts, whether a third page is added, and what the button does. Pressing the button
 * either sends a launch action to the drive-mode context or opens a launch target, and then marks
 * the disclaimer as accepted.
 */
package com.huawei.draleria.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import app.display4.FoldScreenUtils;
import app.mobile.MobileCommonManager;
import app.mobile.SettingsHelper;
import app.ui.permission.ViewListPagerAdapter;
import app.util3.ComponentUtils2;
import drivemode2.DriveModeContext;
import splitscreen.AutoSplitScreenModeManager;
import app.display6.CarDisplayUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * OOBE界面
 */
public class OobeViewPagerActivity extends BaseMobileActivity {
    /**
     * Evaluated once at construction, so every car-support branch in this class sees the same
     * value for the life of the instance.
     */
    private final boolean isCarSupported = AutoSplitScreenModeManager.getInstance().isSupportSplit();

    /**
     * Pages in display order; initPages fills the list before setupViewPager hands it to the
     * adapter.
     */
    private final List<View> pages = new ArrayList<>();

    private HwViewPager viewPager;

    private LinearLayout pagerContainer;

    private LinearLayout footerLayout;

    private HwDotsPageIndicator dotsIndicator;

    private HwDotsPageIndicator secondDotsIndicator;

    private HwButton launchButton;

    /**
     * Saved in onPause and applied in setupViewPager, which runs only from onCreate, so a newly
     * created instance starts at page 0.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draleria_connection_oobe_first_play_layout);

        // Stores the inverse of car support under this key, so it is true only when split screen
        // is not supported.
        SettingsHelper.putBoolean("fristLookOOBE", !isCarSupported);

        viewPager = findViewById(R.id.view_pager_iv);
        pagerContainer = findViewById(R.id.default_layout);
        footerLayout = findViewById(R.id.footer);
        dotsIndicator = findViewById(R.id.dots_indicator);
        secondDotsIndicator = findViewById(R.id.second_dots_indicator);

        launchButton = findViewById(R.id.launch_button);
        // Must follow the lookup of launchButton, because updateButtonWidth writes its width
        // directly.
        updateButtonWidth();

        launchButton.setOnClickListener(this::onClick);

        HwToolbar toolbar = findViewById(R.id.oobe_toolbar);
        setActionBar(toolbar);
        // getActionBar() is called after setActionBar, so it returns the toolbar just installed,
        // whose title is then hidden.
        getActionBar().setDisplayShowTitleEnabled(false);

        setLayoutMarginOfFoldableScreen(1, 1, 1);

        // Must run before setupViewPager, which builds the adapter from the pages list.
        initPages();

        setupViewPager();

    }

    /**
     * Sizes the button from the column grid: two columns plus three gutters, or three columns plus
     * three gutters when half folded. With a 100 px column and a 24 px gutter, that gives 272 px,
     * or 372 px when half folded.
     */
    private void updateButtonWidth() {
        HwColumnSystem loginHwColumnSystem = new HwColumnSystem(CarApplication.getAppContext());
        loginHwColumnSystem.setColumnType(1);
        int gutter = loginHwColumnSystem.getGutter();
        int columnWidth = loginHwColumnSystem.getColumnWidth(1);
        if (!FoldScreenUtils.isHalfFoldedMode()) {
            launchButton.setWidth(2 * columnWidth + 3 * gutter);
        } else {
            launchButton.setWidth(3 * columnWidth + 3 * gutter);
        }
    }

    private void setupViewPager() {
        // The corner radius comes from a theme dimension whose id is given as a raw number.
        int mRadius = CommonUtil.getThemeDimensionPixelSize(this, 33620209);
        CommonUtil.clipViewRadius(viewPager, mRadius);
        viewPager.setAdapter(new ViewListPagerAdapter(pages));
        // Both indicators follow the same pager, and updateIndicatorVisibility decides which one
        // is shown.
        dotsIndicator.setViewPager(viewPager);
        secondDotsIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Returns early if any of the three views is still null. In multi-window mode the work is
     * posted to the footer, so positions and heights are read after layout. Every path ends with
     * the first indicator hidden and the second one shown.
     */
    private void updateIndicatorVisibility(boolean isInMultiWindowMode) {
        if (dotsIndicator == null || secondDotsIndicator == null || footerLayout == null) {
            return;
        }

        if (isInMultiWindowMode) {
            footerLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] footerLayoutLocation = new int[2];
                    int[] dotsIndicatorLocation = new int[2];

                    footerLayout.getLocationInWindow(footerLayoutLocation);
                    dotsIndicator.getLocationInWindow(dotsIndicatorLocation);

                    // A bottom edge in window coordinates is the y position plus the height.
                    int footerLayoutBottom = footerLayoutLocation[1] + footerLayout.getHeight();
                    int dotsIndicatorBottom = dotsIndicatorLocation[1] + dotsIndicator.getHeight();

                    if (footerLayoutBottom > dotsIndicatorBottom) {
                        dotsIndicator.setVisibility(View.GONE);
                        secondDotsIndicator.setVisibility(View.VISIBLE);
                    }

                    dotsIndicator.setVisibility(View.GONE);
                    secondDotsIndicator.setVisibility(View.VISIBLE);
                }
            });
        } else {
            dotsIndicator.setVisibility(View.GONE);
            secondDotsIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills page1's title and body and page2's title. Without car support, the body is the content
     * format string with a brand name substituted, the brand being chosen by CommonUtil. With car
     * support, the body is a fixed string and textStr goes unused. Each null check lets a layout
     * that lacks that id skip that text.
     */
    private void bindPageTexts(View page1, View page2) {
        String subStr =
                CommonUtil.isHonorBrand() ? CarApplication.getAppContext().getString(R.string.draleria_brand_honor) : CarApplication.getAppContext().getString(R.string.draleria_brand_huawei);

        String textStr = String.format(Locale.ENGLISH, CarApplication.getAppContext().getString(R.string.oobe_view_pager_content1), subStr);

        TextView page2TitleText = page2.findViewById(R.id.drive_item_name);
        if (page2TitleText != null) {
            page2TitleText.setText(isCarSupported ? getString(R.string.oobe_view_pager_title2_car) : getString(R.string.oobe_view_pager_title2_non_car));
        }

        TextView titleText = page1.findViewById(R.id.login_title);
        if (titleText != null) {
            titleText.setText(getString(isCarSupported ? R.string.oobe_view_pager_title1_car : R.string.oobe_view_pager_title1_non_car));
        }

        TextView contentText = page1.findViewById(R.id.login_content);
        if (contentText != null) {
            contentText.setText(isCarSupported ? getString(R.string.oobe_view_pager_content1_car) : textStr);
        }
    }

    /**
     * The image size is 80% of the smaller of the screen width and half the screen height. On a
     * 1080 x 2340 display, min(1080, 1170) = 1080, so each image becomes 864 px square. If no
     * WindowManager is present, page1 and page2 are still added, but their images and texts keep
     * the layout defaults.
     */
    private void initPages() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View page1 = layoutInflater.inflate(R.layout.draleria_oobe_page, null);
        View page2 = layoutInflater.inflate(R.layout.draleria_oobe_page2, null);
        Optional<WindowManager> windowManagerOpt = CarDisplayUtils.getWindowManager(CarApplication.getAppContext());

        if (windowManagerOpt.isPresent() && (page1 != null && page2 != null)) {
            int screenWidth = windowManagerOpt.get().getDefaultDisplay().getWidth();
            int screenHeight = windowManagerOpt.get().getDefaultDisplay().getHeight();
            int screenMinWidth = screenHeight / 2;
            screenMinWidth = Math.min(screenWidth, screenMinWidth);
            int minSize = (int) (0.8 * screenMinWidth);

            ImageView imageView1 = page1.findViewById(R.id.drive_item_iv);
            if (imageView1 != null) {
                imageView1.setImageDrawable(ContextCompat.getDrawable(this, isCarSupported ? R.drawable.draleria_oobe_car_mode : R.drawable.draleria_important_feature));
                ViewGroup.LayoutParams layoutParams1 = imageView1.getLayoutParams();
                layoutParams1.width = minSize;
                layoutParams1.height = minSize;
                imageView1.setLayoutParams(layoutParams1);

            }

            ImageView imageView2 = page2.findViewById(R.id.iv1);
            if (imageView2 != null) {
                imageView2.setImageDrawable(ContextCompat.getDrawable(this, isCarSupported ? R.drawable.draleria_oobe_non_car_mode : R.drawable.draleria_auth_1_important));
                ViewGroup.LayoutParams layoutParams = imageView2.getLayoutParams();
                layoutParams.width = minSize;
                layoutParams.height = minSize;
                imageView2.setLayoutParams(layoutParams);
            }

            bindPageTexts(page1, page2);
        }

        // The third page reuses page1's layout but always gets the non-car title and the formatted
        // body, even though it is added only when car support is present.
        View page3 = layoutInflater.inflate(R.layout.draleria_oobe_page, null);
        bindLastPageText(page3);

        updateIndicatorVisibility(isInMultiWindowMode());

        // page2 is added first, so it is shown at index 0. page1 follows at index 1, and page3,
        // when car support is present, at index 2.
        pages.add(page2);
        pages.add(page1);
        if (isCarSupported) {
            pages.add(page3);
        }
    }

    private void bindLastPageText(View page) {
        String subStr =
                CommonUtil.isHonorBrand() ? CarApplication.getAppContext().getString(R.string.draleria_brand_honor) : CarApplication.getAppContext().getString(R.string.draleria_brand_huawei);
        String textStr = String.format(Locale.ENGLISH, CarApplication.getAppContext().getString(R.string.oobe_view_pager_content1), subStr);

        TextView titleText = page.findViewById(R.id.login_title);
        if (titleText != null) {
            titleText.setText(getString(R.string.oobe_view_pager_title1_non_car));
        }

        TextView contentText = page.findViewById(R.id.login_content);
        if (contentText != null) {
            contentText.setText(textStr);
        }
    }

    /**
     * With car support, this reports the start source, sends LAUNCH to the drive-mode context, and
     * finishes and removes the task. Otherwise it opens the class returned for launch target 3. If
     * that target is absent it returns before any report or setting write. The disclaimer flag is
     * written only after one of the two launch paths has run.
     */
    private void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.launch_button) {
            if (isCarSupported) {
                DrivingModeReportHelper.reportUsersFromBundle(DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.LAUNCHER_ICON,
                        DrivingModeReportHelper.LauncherUser.LAUNCHER_ICON));
                DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.LAUNCH);
                this.finishAndRemoveTask();
            } else {
                if (!MobileCommonManager.getLaunchTarget(3, false).isPresent()) {
                    return;
                }

                DrivingModeReportHelper.reportUsersFromBundle(DrivingModeReportHelper.createUserBundle(DrivingModeReportHelper.StartUser.LAUNCHER_ICON,
                        DrivingModeReportHelper.LauncherUser.LAUNCHER_ICON));
                Intent intent = new Intent();
                intent.setClass(this, (Class<?>) MobileCommonManager.getLaunchTarget(3, false).get());
                ComponentUtils2.startActivitySafely(this, intent);
                this.finish();
            }
            //车机手机均实现必须点击按钮才算同意disclaimer
            SettingsHelper.putBoolean("DraleRiaDisclaimer_phone", true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the page shown so setupViewPager can restore it.
        currentPage = viewPager.getCurrentItem();
    }

    /**
     * 展开状态下调整布局边距
     */
    @Override
    protected void setExpandLayoutMargin(int margins) {
        // Sets the left and right margins of the pager container only when its params are
        // FrameLayout params, and keeps the top and bottom at 0. The footer's start and end
        // margins are cleared only when it has LinearLayout params. Any other params type is left
        // unchanged.
        ViewGroup.LayoutParams layoutParams = pagerContainer.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
            lp.setMargins(margins, 0, margins, 0);
            pagerContainer.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams footerParams = footerLayout.getLayoutParams();
        if (footerParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) footerParams;
            linearLayoutParams.setMarginStart(0);
            linearLayoutParams.setMarginEnd(0);
            footerLayout.setLayoutParams(linearLayoutParams);
        }
    }
}
