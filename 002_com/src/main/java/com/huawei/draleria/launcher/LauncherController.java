/*
 * Builds the launcher home screen from an inflated root layout: a two-page pager, the wallpaper, a
 * map loading view and a page indicator, with the page contents made by a component factory chosen
 * by style. The constructor picks the style (1 when floating map windows are supported, else 0),
 * inflates and lays out the views, creates the components and binds them to the pager, then
 * registers itself with the auth, status, style-switch, dock and gallery preview sources. A style
 * switch tears the components down and rebuilds them on the same pager, and destroy undoes the
 * registrations and sends the usage report. The dock state and the gallery preview flag feed one
 * touch-interception rule, so the preview flag is state shared by those two callbacks.
 */
package com.huawei.draleria.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.common.ui.motionblur.AbstractBlurClient;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.launcher.app.LauncherAppsManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.launchercomponent.ILauncherComponent;
import com.huawei.draleria.launcher.launchercomponent.ILauncherStyleSwitchListener;
import com.huawei.draleria.launcher.launchercomponent.factory.IComponentFactory;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.mapwindowcard.MapLoadingView;
import com.huawei.draleria.launcher.util.LauncherIndicatorControl;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.draleria.launcher.views.BaseViewPager;
import com.huawei.hicar.launcher.views.HomePageView;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.pager.LauncherPagerAdapter;
import app.statusbar.StatusBarUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

/**
 * 负责组织与管理Launcher整体展示相关的组件
 *
 * 在初始化时申明，这里主要做4件事：
 *      1. launcher container初始化
 *      2. adapter 设置
 *      3. 设置指示器-点点
 *      4. 增加Launcher 卡片布局刷新机制
 */
public class LauncherController implements ILauncherController, LauncherModel.Callbacks, LauncherStatusManager.DockStateCallback,
        ILauncherStyleSwitchListener, DockCallback, GalleryManager.PreviewStateChangeListener {
    private static final String TAG = "LauncherController ";

    private Context context;

    private View rootView = null;

    private LauncherAppsManager launcherAppsManager = new LauncherAppsManager();

    private HomePageView homePageView;

    private ImageView wallpaperView;

    private MapLoadingView mapLoadingView;

    private LauncherIndicatorControl pageIndicator = null;

    // 组成launcher的组件集合
    private List<ILauncherComponent> components;

    // 当前launcher的风格，是平铺or悬浮窗，区分具体使用什么ComponentFactory生产相应的Component
    private int currentStyle;

    /**
     * Written by the gallery preview callback and read by both interception callbacks; volatile
     * makes a write from one thread visible to a read on another.
     */
    private volatile boolean isPreviewing;

    /**
     * Created with the starting style and set to null after destroy reports usage, so a second
     * destroy sends no second report.
     */
    private LauncherUsageTracker usageTracker;

    public LauncherController(Context context, boolean isNormalStyle) {
        this.context = context;
        // The value picks the component factory in initComponents and is also passed to the usage
        // tracker below.
        currentStyle = MapFreeFormCardManager.getInstance().isFloatSupported() ? 1 : 0;
        usageTracker = new LauncherUsageTracker(currentStyle);
        // Starting here puts the session start at construction time, before any view exists.
        usageTracker.start();
        // The views must exist before the registrations below, because callbacks such as
        // onStyleSwitch use homePageView without a null check.
        initView(isNormalStyle);
        ThirdAppAuthMgr.getInstance()
                .addInitCompletedListener(launcherAppsManager);
        LauncherStatusManager.getInstance().setDockStateCallback(this);
        MapFreeFormCardManager.getInstance().addStyleSwitchListener(this);
        DockStateManager.getInstance().registerDockCallback(this);
        GalleryManager.getInstance().addPreviewListener(this);
    }

    /**
     * 首次创建Launcher的Component
     */
    private void initComponents() {
        // The factory depends on currentStyle, so currentStyle must be set before this method
        // runs.
        IComponentFactory componentFactory = IComponentFactory.getFactory(context, currentStyle, rootView);
        if (componentFactory == null) {
            DraleRiaLog.warn(TAG, "componentFactory IS empty");
            return;
        }
        components = componentFactory.createComponents();
        // Exactly two components are expected, one per pager page; with any other count, or none,
        // the method returns before the adapter and indicator are created.
        if (components == null || components.size() != 2) {
            DraleRiaLog.warn(TAG, "components IS empty");
            return;
        }
        // These positional picks are only defaults; the loop below replaces them by getType, so
        // for a list of [type 1, type 0] the type-0 view still goes to cLayoutComponent.
        ILauncherComponent cLayoutComponent = components.get(0);
        ILauncherComponent iLayoutComponent = components.get(1);
        /*
         *  主要做了3件事：
         *      1. 初始化各组件并注册翻页监听
         *      2. Adapter Pager 设置和 PageMargin
         *      3. 创建指示器-点点
         */
        for (ILauncherComponent component : components) {
            // A null entry stops here, so components before it stay initialized but no adapter is
            // set.
            if (component == null) {
                DraleRiaLog.warn(TAG, "component IS NULL");
                return;
            }
            component.init();
            // Components that listen to page changes are attached here and detached again in
            // releaseComponents.
            if (component instanceof BaseViewPager.OnPageChangeListener) {
                homePageView.addOnPageChangeListener((BaseViewPager.OnPageChangeListener) component);
            }
            if (component.getType() == 0) {
                cLayoutComponent = component;
            }
            if (component.getType() == 1) {
                iLayoutComponent = component;
            }
        }

        // The type-0 view is passed to the adapter first and the type-1 view second.
        LauncherPagerAdapter pageAdapter = new LauncherPagerAdapter(cLayoutComponent.getView(), iLayoutComponent.getView());
        homePageView.setAdapter(pageAdapter);
        homePageView.setPageMargin(0);
        // 设置不接受焦点导航
        homePageView.setFocusable(false);
        // 不支持通过触屏滑动切换页面
        homePageView.setSupportTouchToScroll(false);
        // The indicator takes the type-1 component's indicator first and the type-0 one second,
        // the reverse of the adapter order.
        pageIndicator = new LauncherIndicatorControl(iLayoutComponent.getIndicator(), cLayoutComponent.getIndicator());

        // 透明卡片注册翻页监听
        Optional<AbstractBlurClient> cardMotionBlur = CardMotionBlurManager.getInstance()
                .getClient(BlurConstant$ClientType.LAUNCHER_CARD.toString());
        // When no launcher-card blur client exists, orElse gives null and the instanceof check
        // below skips registration.
        AbstractBlurClient client = cardMotionBlur.orElse(null);
        if (client instanceof BaseViewPager.OnPageChangeListener) {
            homePageView.addOnPageChangeListener((BaseViewPager.OnPageChangeListener) client);
        }
    }

    /**
     * 释放组成Launcher的Component
     */
    private void releaseComponents() {
        // With no components there is nothing to release, and the blur listener removal at the end
        // is skipped as well.
        if (CommonUtil.isCollectionEmpty(components)) {
            return;
        }
        for (ILauncherComponent component : components) {
            if (component instanceof BaseViewPager.OnPageChangeListener) {
                homePageView.removeOnPageChangeListener((BaseViewPager.OnPageChangeListener) component);
            }
            component.destroy();
        }
        // Clearing the list lets initComponents assign a fresh list and lets a repeat call return
        // early.
        components = null;
        // 透明卡片移除监听
        Optional<AbstractBlurClient> cardMotionBlur = CardMotionBlurManager.getInstance()
                .getClient(BlurConstant$ClientType.LAUNCHER_CARD.toString());
        AbstractBlurClient client = cardMotionBlur.orElse(null);
        if (client instanceof BaseViewPager.OnPageChangeListener) {
            homePageView.removeOnPageChangeListener((BaseViewPager.OnPageChangeListener) client);
        }
    }

    /**
     * 1. 初始化viewPager的adapter，把ViewComponent设置给view，然后由组件对view进行布局操作和注册监听、分发事件
     * 2. 设置指示器-点点
     */
    private void initView(boolean isNormalStyle) {
        // Both layouts must contain the wallpaper, map window and page view ids looked up below.
        rootView = isNormalStyle ? LayoutInflater.from(context).inflate(R.layout.launcher_container_engine, null)
                : LayoutInflater.from(context).inflate(R.layout.launcher_container_sport, null);
        wallpaperView = rootView.findViewById(R.id.launcher_wallpaper_desktop);
        // 地图加载视图初始化
        mapLoadingView = rootView.findViewById(R.id.map_window);
        // The map loading view starts hidden.
        mapLoadingView.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = mapLoadingView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            // The map loading view and the pager get the same margins, so they cover the same
            // area.
            FrameLayout.LayoutParams newLayoutParams = applyLayoutMargins((FrameLayout.LayoutParams) layoutParams,
                    isNormalStyle);
            mapLoadingView.setLayoutParams(newLayoutParams);
        }
        homePageView = rootView.findViewById(R.id.page_view);
        ViewGroup.LayoutParams viewLayoutParams = homePageView.getLayoutParams();
        if (viewLayoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams newLayoutParams = applyLayoutMargins((FrameLayout.LayoutParams) viewLayoutParams,
                    isNormalStyle);
            homePageView.setLayoutParams(newLayoutParams);
        } else {
            DraleRiaLog.warn(TAG, "pageView.getLayoutParams not FrameLayout.LayoutParams");
        }
        // initComponents must come first, since initPageView binds the indicator that
        // initComponents creates.
        initComponents();
        initPageView();
    }

    /**
     * Changes the given params in place and returns the same object.
     */
    private FrameLayout.LayoutParams applyLayoutMargins(FrameLayout.LayoutParams params, boolean isNormalStyle) {
        // The top margin is the status bar height; normal style reserves the dock size on the
        // start side, the other style reserves it at the bottom, e.g. a 96 px dock gives start 96
        // in normal style, and start 0 with bottom 96 otherwise.
        params.topMargin = StatusBarUtils.getStatusBarHeightForContext(context);
        if (isNormalStyle) {
            params.setMarginStart(DockSizeManager.getInstance().getDockSize());
        } else {
            params.setMarginStart(0);
            params.bottomMargin = DockSizeManager.getInstance().getDockSize();
        }
        return params;
    }

    private void initPageView() {
        // Adding the pager to LauncherPageManager here is undone in destroy.
        LauncherPageManager.getInstance().addPageView(homePageView);
        pageIndicator.bindPageView(homePageView);
        // Only selections reported with flag true produce a touch-motion report, as
        // reportPageSelected shows.
        homePageView.addOnPageSelectListener((value, flag) -> reportPageSelected(value, flag));
        // Announces page 0 as the start page with flag false, so listeners learn the page without
        // a touch report being sent.
        homePageView.dispatchPageSelected(0, false);
    }

    @Override
    public void destroy() {
        // Undoes the constructor's work: components and listeners first, then the page manager,
        // dock, gallery and status registrations, then the root's children, and the usage report
        // last.
        releaseComponents();
        MapFreeFormCardManager.removeStyleListener(this);
        LauncherPageManager.getInstance().removePageView(homePageView);
        LauncherPageManager.releaseInstance();
        launcherAppsManager.release();
        LauncherStatusManager.getInstance().clearDockStateCallback();
        DockStateManager.unregisterDockCallback(this);
        GalleryManager.unregisterPreviewListener(this);
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeAllViews();
        }
        if (usageTracker != null) {
            usageTracker.reportUsage();
            usageTracker = null;
        }
    }

    @Override
    public Optional<String> getFilterCarType() {
        return CommonUtil.getOptionalStr();
    }

    private void reportTouchMotion(int value) {
        // 页面0为卡片页
        if (value == 0) {
            // Page 0 is reported as the card type with a move-down motion; every other page as the
            // app type with a move-up motion.
            BdReporter.reportHomeTouchMotion(BdReporter.HomeType.HOME_CARD_TYPE, BdReporter.Motion.ACTION_MOVE_DOWN);
        } else {
            BdReporter.reportHomeTouchMotion(BdReporter.HomeType.HOME_APP_IMG_TYPE, BdReporter.Motion.ACTION_MOVE_UP);
        }
    }

    @Override
    public void onChangeViewPage(int state) {
        if (homePageView == null) {
            DraleRiaLog.warn(TAG, "onChangeHomePage fail, mViewPager is null");
            return;
        }
        DraleRiaLog.debug(TAG, "onChangeViewPage operate is " + state);
        boolean isAnimReady = AnimManager.getInstance().isAnimReady();
        // Smooth scrolling needs animations ready and either no floating-window support or the new
        // style; e.g. animations ready, floating supported, old style gives false, so cases 1 and
        // 2 jump without animation.
        boolean needSmoothScroll = isAnimReady && (!MapFreeFormCardManager.getInstance().isFloatSupported()
                || MapFreeFormCardManager.getInstance().isNewStyle());
        switch (state) {
            case 0:
                // State 0 toggles between the two pages: page 0 gives (0+1)%2 = 1, page 1 gives
                // (1+1)%2 = 0.
                homePageView.scrollToPageIndex((homePageView.getCurrentItem() + 1) % 2, needSmoothScroll);
                break;
            // States 3 and 4 step to the previous or next page whatever needSmoothScroll is;
            // unknown states are ignored.
            case 3:
                homePageView.moveToPreviousPage();
                break;
            case 4:
                homePageView.moveToNextPage();
                break;
            case 2:
                if (needSmoothScroll) {
                    homePageView.scrollToPageIndex(0, true);
                } else {
                    // 无动画直接跳转
                    homePageView.setScrollQuick(true);
                    homePageView.setCurrentItem(0);
                }
                break;
            case 1:
                if (needSmoothScroll) {
                    homePageView.scrollToPageIndex(1, true);
                } else {
                    // 无动画直接跳转
                    homePageView.setScrollQuick(true);
                    homePageView.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStyleSwitch(int styleType) {
        DraleRiaLog.debug(TAG, " styleType : " + styleType + " mCurrentStyle = " + currentStyle);
        // Any positive styleType maps to 1 and zero or negative maps to 0, e.g. 2 gives 1 and -1
        // gives 0.
        int newStyleType = styleType > 0 ? 1 : 0;
        // 切换到平铺风格时移除悬浮窗卡片的模糊客户端
        if (newStyleType == 0) {
            CardMotionBlurManager.getInstance().removeClient(BlurConstant$ClientType.WINDOW_CARD.toString());
        }
        // currentStyle is updated before initComponents because the factory choice reads it.
        currentStyle = newStyleType;
        releaseComponents();
        // The pager is reset to page 0 and emptied before the new components fill it; the dispatch
        // uses flag false so no touch report is sent.
        homePageView.dispatchPageSelected(0, false);
        homePageView.setCurrentItem(0);
        homePageView.removeAllViews();
        CardDataCenter.getInstance().setStyleType(currentStyle);
        initComponents();
        // initComponents creates a new indicator when it succeeds; rebinding attaches whichever
        // indicator is current to the pager.
        if (pageIndicator != null) {
            pageIndicator.bindPageView(homePageView);
        }
    }

    /**
     * 更新桌面壁纸
     */
    @Override
    public void updateWallpaper(Drawable wallpaper) {
        DraleRiaLog.debug(TAG, "updateWallpaper wallpaperView=" + wallpaperView + " ; wallpaper=" + wallpaper);
        // A null wallpaper leaves the current image in place.
        if (wallpaperView == null || wallpaper == null) {
            return;
        }
        wallpaperView.setImageDrawable(wallpaper);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onStateChanged(DockState state) {
        if (homePageView == null) {
            return;
        }
        // The pager gets the negation, so it intercepts touches only while previewing or when the
        // dock is not in CAR_HOME; e.g. not previewing and CAR_HOME gives isIntercept true and
        // setIsInterceptTouchEvent(false).
        boolean isIntercept = !isPreviewing && state == DockState.CAR_HOME;
        homePageView.setIsInterceptTouchEvent(!isIntercept);
    }

    @Override
    public void onPreviewStateChange(boolean isPreview) {
        // The flag is stored before the null check, so a later dock callback uses it even when the
        // pager is absent now.
        isPreviewing = isPreview;
        if (homePageView == null) {
            return;
        }
        // Same rule as onStateChanged, with the current dock state read directly, so both
        // callbacks give the same result for the same inputs.
        boolean isIntercept = !isPreviewing && DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME;
        homePageView.setIsInterceptTouchEvent(!isIntercept);
    }

    private void reportPageSelected(int position, boolean flag) {
        // 仅在flag为true时上报
        if (flag) {
            reportTouchMotion(position);
        }
    }
}
