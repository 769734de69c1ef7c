/*
 * Runs the split-screen main view: the constructor looks up the activity's containers once, then
 * sizes the icon, card and download areas from the screen height minus the bottom dock and
 * navigation bar. Callers show or hide those areas on request. Wallpaper goes onto the icon
 * container or upper background only when the View tag records a different theme, and the theme
 * callback registered in onCreate sends changes to updateBackground on the main thread. onResume
 * restarts multi-location and re-sizes the areas if the navigation bar style changed, and onPause
 * stops multi-location.
 */
package com.huawei.draleria.mobile.split;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;

import app.cardfragment.MapDownloadFragment;
import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.iconmenu.IconAppFragment;
import app.mobile.PhoneWallpaperHelper;
import app.router.UiHelper;
import app.theme.ThemeManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.ui.screen.NavigationBarStyle;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.draleria.mobile.split.cardview.SmallCardInPhoneLayout;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.hicar.mobile.split.dock.BottomDockView;
import drivemode2.DriveModeContext;
import mode.ModeSwitchContext;
import splitscreen.SplitScreenSizeHelper;

/**
 * 分屏模式view实现类
 */
public class SplitWindowMainView implements SplitWindowMainContract.View, ThemeCallBack {
    private static final String TAG = "SplitWindowMainView ";

    /**
     * Value that ActivityManagerEx.getActivityWindowMode must return for isViewInSplitWindow to
     * report true.
     */
    private static final int WINDOW_MODE_SPLIT_SCREEN = 101;

    // 壁纸已应用时写入View tag的标记值
    private static final int TAG_LIGHT_WALLPAPER = 1;

    /**
     * Stored in a container's tag by applyWallpaper once a dark wallpaper has been applied;
     * needsWallpaperUpdate compares the tag against this value or TAG_LIGHT_WALLPAPER.
     */
    private static final int TAG_DARK_WALLPAPER = 2;

    /**
     * Screen height minus the bottom dock root's layout height, set in initLayout; the navigation
     * bar height is subtracted later, on every size update.
     */
    private int availableHeight;

    /**
     * Layout height of the card view, captured in the constructor before any resizing;
     * updateCardViewPosition subtracts it only while the card is shown.
     */
    private int cardHeight;

    /**
     * Layout height of the more-apps placeholder, always subtracted from the download area height.
     */
    private int iconAppHeight;

    /**
     * Whether the navigation bar used classic buttons at the last size calculation; onResume
     * compares it with the current style to decide whether to re-size.
     */
    private boolean classicNavStyle = false;

    private FragmentActivity activity;

    private View contentView;

    private FrameLayout upBackgroundLayout;

    private FragmentContainerView iconAppContainer;

    private FragmentContainerView appDownloadContainer;

    private SmallCardInPhoneLayout cardLayout;

    private View iconAppPlaceholder;

    private BottomDockView bottomDockView;

    private MapDownloadFragment dockFragment;

    private IconAppFragment iconAppFragment;

    private RelativeLayout splitRoot;

    protected SplitWindowMainView(FragmentActivity activity) {
        this.activity = activity;
        contentView = this.activity.findViewById(R.id.split_root_view);
        iconAppContainer = this.activity.findViewById(R.id.icon_app_fragment_container_view);
        upBackgroundLayout = this.activity.findViewById(R.id.app_background_layout);
        appDownloadContainer = this.activity.findViewById(R.id.dock_fragment_container_view);
        cardLayout = this.activity.findViewById(R.id.card_layout_view);
        iconAppPlaceholder = this.activity.findViewById(R.id.more_app_layout);
        splitRoot = this.activity.findViewById(R.id.split_root);
        // The root takes the window's navigation bar color so the area behind the bottom bar
        // matches it.
        splitRoot.setBackgroundColor(this.activity.getWindow().getNavigationBarColor());
        // Both heights must be read before initLayout, because updateCardViewPosition uses them;
        // reading them later would pick up sizes already changed by UiHelper.
        iconAppHeight = iconAppPlaceholder.getLayoutParams().height;
        cardHeight = cardLayout.getLayoutParams().height;
        initLayout();
        initBottomDockView();
        // Keep-screen-on is decided once here from the current mode and is not re-checked later.
        updateKeepScreenOn();
        DraleRiaLog.info(TAG, "cruise enableDetectSpeed");
    }

    /**
     * 获取当前类名称
     *
     * @return 返回类名称
     */
    @Override
    public String getCurrentName() {
        return SplitWindowMainView.class.getName();
    }

    @Override
    public boolean isViewInSplitWindow() {
        return ActivityManagerEx.getActivityWindowMode(activity) == WINDOW_MODE_SPLIT_SCREEN;
    }

    @Override
    public void updateBackground() {
        // 只有当前处于更多应用状态时才更新背景，否则清除背景
        DriveConstant.DriveState currentState = DriveModeContext.getInstance().getDriveState();
        // Outside the more-dock state the root background and its tag are cleared and no wallpaper
        // is loaded.
        if (currentState != DriveConstant.DriveState.MORE_DOCK_STATE) {
            contentView.setBackgroundResource(0);
            contentView.setTag(null);
            return;
        }
        boolean isDarkMode = ThemeManager.getInstance().isDarkMode();
        // Passing false means the wallpaper is reloaded only if the container's tag shows the
        // other theme or no theme.
        updateIconFragmentWallpaper(isDarkMode, false);
    }

    @Override
    public void updateBottomDockView() {
        initBottomDockView();
    }

    @Override
    public void updateFrameLayoutParams() {
        initLayout();
    }

    @Override
    public void showAppDownloadFragment(int dockType) {
        // The fragment is created or updated before the container becomes visible, so the download
        // area never shows without a fragment.
        updateDockFragment(dockType);
        if (appDownloadContainer != null) {
            appDownloadContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAppDownloadFragment() {
        if (appDownloadContainer != null) {
            appDownloadContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateUpBackground(boolean isShow) {
        if (upBackgroundLayout == null) {
            return;
        }
        if (isShow) {
            boolean isDarkMode = ThemeManager.getInstance().isDarkMode();
            // Skips the wallpaper load when this layout's tag already matches the current theme,
            // for example tag 2 while in dark mode.
            if (needsWallpaperUpdate(isDarkMode, upBackgroundLayout, false)) {
                applyWallpaper(isDarkMode, upBackgroundLayout);
            }
            upBackgroundLayout.setVisibility(View.VISIBLE);
        } else {
            upBackgroundLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCardView() {
        DraleRiaLog.info(TAG, "showCardView mCarDetailBody");
        if (cardLayout != null) {
            cardLayout.setVisibility(View.VISIBLE);
        }
        // Re-sizes the download area to use the height the card takes up.
        updateCardViewPosition(true);
    }

    @Override
    public void hideCardView() {
        DraleRiaLog.info(TAG, "hideCardView mCarDetailBody");
        if (cardLayout != null) {
            cardLayout.setVisibility(View.GONE);
        }
        // With the card gone, the download area grows by the card height.
        updateCardViewPosition(false);
    }

    @Override
    public void showIconAppFragment() {
        // Creates the fragment only on the first call; later calls reuse it.
        initIconAppFragment();
        if (iconAppContainer != null) {
            // The wallpaper is applied before the container is made visible, so it is never shown
            // with a stale theme.
            updateIconFragmentWallpaper(ThemeManager.getInstance().isDarkMode(), false);
            iconAppContainer.setVisibility(View.VISIBLE);
        }
        if (iconAppPlaceholder != null) {
            // The placeholder and the icon container take turns: one is always hidden when the
            // other is shown.
            iconAppPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideIconAppFragment() {
        if (iconAppContainer != null) {
            iconAppContainer.setVisibility(View.GONE);
        }
        if (iconAppPlaceholder != null) {
            iconAppPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFoldScreenChanged() {
        // 折叠屏展开或折叠的时候，只有当前处于更多应用状态时才更新壁纸，其他状态的壁纸由 updateBackground() 统一处理
        DriveConstant.DriveState currentState = DriveModeContext.getInstance().getDriveState();
        DraleRiaLog.info(TAG, "onFoldScreenChanged, current driveState:" + currentState);
        if (currentState == DriveConstant.DriveState.MORE_DOCK_STATE) {
            // A fold change forces a reload even when the tag already matches the theme, since the
            // same theme must be fitted again to the new screen size.
            updateIconFragmentWallpaper(ThemeManager.getInstance().isDarkMode(), true);
        }
    }

    @Override
    public void onCreate() {
        // Paired with removeRegisterCallBack in onDestroy. Without it the callback keeps this view
        // after the activity ends.
        ThemeManager.getInstance().addRegisterCallBack(this);
    }

    @Override
    public void onPause() {
        DraleRiaLog.info(TAG, "onPause()");
        // Balanced by startMultiLocation in onResume.
        DraleRiaCruiseManager.getInstance().stopMultiLocation();
    }

    @Override
    public void onResume() {
        DraleRiaLog.info(TAG, "onResume()");
        DraleRiaCruiseManager.getInstance().startMultiLocation();

        boolean currentNavigationBarStyle =
                ScreenUtils.getNavigationBarStyle(activity) == NavigationBarStyle.CLASSIC_BUTTON;
        // The navigation bar style can change while paused. The flag is flipped to the current
        // style, and the icon area and download area heights are recomputed.
        if (classicNavStyle != currentNavigationBarStyle) {
            // Since the flag differs from the current style, flipping it makes it equal to the
            // current style.
            classicNavStyle = !classicNavStyle;
            updateIconAppPosition();
            // Re-sizes the download area for the card's current visibility, so a hidden card keeps
            // its space given to the download area.
            updateCardViewPosition(cardLayout.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.info(TAG, "isDarkMode = " + isDarkMode);
        // Posting to the main thread keeps the view updates in updateBackground on the UI thread
        // whatever thread delivers the callback.
        TaskExecutor.runOnMainThread(
                this::updateBackground);
    }

    @Override
    public void onDestroy() {
        ThemeManager.getInstance().removeRegisterCallBack(this);
    }

    public BottomDockView getBottomDockView() {
        return bottomDockView;
    }

    /**
     * Rebuilds the bottom dock on each call, so updateBottomDockView can switch layouts when the
     * half-folded state changes.
     */
    private void initBottomDockView() {
        // 底Dock 根据是否半折叠加载不同布局
        View bottomDockRootView = activity.findViewById(R.id.bottom_dock_root_view);
        if (bottomDockRootView instanceof FrameLayout) {
            FrameLayout bottomDockContainer = (FrameLayout) bottomDockRootView;
            // Old children are removed first so repeated calls do not stack two dock layouts in
            // the container.
            bottomDockContainer.removeAllViews();
            if (FoldScreenUtils.isHalfFoldedMode()) {
                bottomDockContainer.addView(View.inflate(activity, R.layout.drive_mode_bottom_dock_layout_for_fold,
                        null));
            } else {
                bottomDockContainer.addView(View.inflate(activity, R.layout.drive_mode_bottom_dock_layout,
                        null));
            }
        }

        // Looked up after inflation so the field points at the view from the layout just added; if
        // the root is not a FrameLayout, the lookup uses whatever hierarchy already exists.
        bottomDockView = activity.findViewById(R.id.bottom_dock_view);
    }

    private void updateDockFragment(int umap) {
        // The first call creates the fragment with the dock type in its arguments and places it in
        // the container; later calls pass the type through setDockType with no new transaction.
        if (dockFragment == null) {
            dockFragment = new MapDownloadFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("dock_type", umap);
            dockFragment.setArguments(arguments);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.dock_fragment_container_view,
                    dockFragment).commit();
        } else {
            dockFragment.setDockType(umap);
        }
    }

    private void initLayout() {
        // Records the style used for this calculation so onResume can detect a later change.
        classicNavStyle =
                ScreenUtils.getNavigationBarStyle(activity) == NavigationBarStyle.CLASSIC_BUTTON;
        View bottomDockRootView = activity.findViewById(R.id.bottom_dock_root_view);
        int bottomHeight = bottomDockRootView.getLayoutParams().height;
        // Example: a screen height of 2400 and a dock height of 200 give an availableHeight of
        // 2200.
        availableHeight = ScreenUtils.getScreenHeight(activity.getBaseContext()) - bottomHeight;
        updateIconAppPosition();
        updateCardViewPosition(true);
    }

    private void initIconAppFragment() {
        // Guards against adding a second fragment on repeated show calls.
        if (iconAppFragment != null) {
            return;
        }
        DraleRiaLog.info(TAG, "initIconAppFragment");
        iconAppFragment = new IconAppFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.icon_app_fragment_container_view,
                iconAppFragment).commitAllowingStateLoss();
    }

    private void applyWallpaper(boolean isDarkMode, View container) {
        PhoneWallpaperHelper.getInstance().loadWallpaper(isDarkMode);
        Bitmap background = PhoneWallpaperHelper.getInstance().getWallpaperBitmap();
        // The tag is written only when the helper reports success, so a failed apply is retried on
        // the next check.
        if (PhoneWallpaperHelper.getInstance().applyWallpaperBackground(background,
                container)) {
            container.setTag(isDarkMode ? TAG_DARK_WALLPAPER : TAG_LIGHT_WALLPAPER);
        }
    }

    private void updateIconFragmentWallpaper(boolean isDarkMode, boolean isFoldChange) {
        boolean isNeedUpdate = needsWallpaperUpdate(isDarkMode, iconAppContainer,
                isFoldChange);
        if (isNeedUpdate) {
            DraleRiaLog.info(TAG, "updateIconFragmentWallpaper " + isDarkMode);
            applyWallpaper(isDarkMode, iconAppContainer);
        } else {
            DraleRiaLog.info(TAG, "updateIconFragmentWallpaper no need to execute again");
        }
    }

    private void updateIconAppPosition() {
        int dockHeight = getAvailableDockHeight();
        // The icon container gets the full dock height, with the navigation bar already removed.
        UiHelper.setSize(iconAppContainer, 0, dockHeight);
    }

    private void updateCardViewPosition(boolean show) {
        int cardViewHeight = show ? cardHeight : 0;
        int dockHeight = getAvailableDockHeight();
        // Example: dock height 2100, card 500 and icon area 300 give 1300; with the card hidden
        // the result is 1600.
        int centerHeight = dockHeight - cardViewHeight - iconAppHeight;
        UiHelper.setSize(appDownloadContainer, 0, centerHeight);
    }

    private boolean needsWallpaperUpdate(boolean isDarkMode, View container, boolean isFoldChange) {
        if (container == null) {
            return false;
        }
        // A fold change always forces a reload, without checking the tag.
        if (isFoldChange) {
            return true;
        }
        Object tag = container.getTag();
        if (tag instanceof Integer) {
            // A matching tag skips the reload: tag 1 in light mode returns false, tag 1 in dark
            // mode returns true, and a missing or non-integer tag returns true.
            return (int) tag != (isDarkMode ? TAG_DARK_WALLPAPER : TAG_LIGHT_WALLPAPER);
        }
        return true;
    }

    private int getAvailableDockHeight() {
        // Read fresh on each call, so a change in navigation bar height is picked up without
        // recomputing availableHeight.
        int navigationBarHeight = SplitScreenSizeHelper.getNavigationBarHeight(activity);
        return availableHeight - navigationBarHeight;
    }

    private void updateKeepScreenOn() {
        ModeName name = ModeSwitchContext.getInstance().getCurrentModeName();
        // The screen stays on only in the PHONE_ALONE and IDLE modes; every other mode turns
        // keep-screen-on off.
        boolean shouldKeepScreenOn = name == ModeName.PHONE_ALONE || name == ModeName.IDLE;
        contentView.setKeepScreenOn(shouldKeepScreenOn);
    }
}
