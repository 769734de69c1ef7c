/*
 * Manages one floating menu window on the car display: it creates the menu view and window manager
 * on first use, adds the view as an overlay window and removes it again. openFloatWindow and
 * closeFloatWindow set the mCanShowFloat gate, and while it is open each screen touch posts a
 * delayed show and restarts a 2 s dim and a 3 s hide on the shared main handler. The menu view
 * calls back into this class for back, home, DPI and drag actions, and setMenuPosition switches
 * between the side and bottom layouts and recomputes the vertical position. setAppInfo has to come
 * before openFloatWindow, since an empty package makes opening do nothing.
 */
package app.floatmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.externalapps.moreapp.ui.MoreAppRestartActivity;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.floatmenu.FloatMenu;
import com.huawei.draleria.systemui.floatmenu.IFloatMenuInterface;
import com.huawei.draleria.systemui.floatmenu.IFloatWindow;

import app.display6.CarDisplayUtils;
import app.dpi.DpiUtils;
import app.dpi.MoreAppManager;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.BroadcastWrapperUtil;
import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 单个悬浮菜单的管理类
 *
 */
public class FloatMenuController implements IFloatMenuInterface, IFloatWindow {
    private static final String TAG = "FloatMenuController ";

    // 关闭悬浮窗的延时时间
    private static final int HIDE_VIEW_DELAY = 3000;

    // 关闭悬浮窗的透明度时间
    private static final int DIM_DELAY = 2000;

    // 展示悬浮窗的延时时间
    private static final int SHOW_VIEW_DELAY = 350;

    // 窗口显示在两侧
    private static final int MENU_POSITION_SIDE = 0;

    // 窗口显示在底部
    private static final int MENU_POSITION_BOTTOM = 1;

    /**
     * Context of the car display, or null when there is none; in that case initFloatMenu never
     * builds the view and calculateYOffset returns 0.
     */
    private final Context mContext;

    /**
     * Created lazily by initFloatMenu; together with mFloatMenu it must be non-null before any
     * add, move or remove takes effect.
     */
    private WindowManager mWindowManager;

    private FloatMenu mFloatMenu;

    /**
     * Built once by initLayoutParams and kept; afterwards only its y changes, through dragging or
     * a position switch.
     */
    private WindowManager.LayoutParams mLayoutParams;

    // 是否添加了悬浮窗到界面上
    private boolean mIsShow;

    /**
     * Opened by openFloatWindow and cleared by closeFloatWindow; touch-triggered shows are refused
     * while it is false, and the queued show runnable checks it again when it runs.
     */
    private volatile boolean mCanShowFloat = false;

    // 菜单位置
    private int mMenuPosition;

    /**
     * Package of the app the menu serves; closing resets it to empty, which makes openFloatWindow
     * and onUpdateDpi return early.
     */
    private String mAppPackage;

    private int mAppTaskId;

    /**
     * Pixel margin kept from the screen edges; it is read only when the layout params are created
     * and is 0 before that.
     */
    private int mEdgeMargin;

    // 悬浮窗按钮模式
    private int mMenuType;

    // 全局主线程Handler对象
    private final Handler mainHandler;

    /**
     * The handler fetched here runs every delayed show, hide and dim runnable, so all of them can
     * be cancelled through it.
     */
    public FloatMenuController() {
        mainHandler = TaskExecutor.getInstance().getMainHandler();
        mContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
    }

    @Override
    public void closeFloatWindow() {
        // The gate is cleared first so that a show already queued by a touch finds it closed and
        // does not add the view after the close.
        mCanShowFloat = false;
        mAppPackage = "";
        if (!mIsShow) {
            return;
        }
        hideFloatView();
    }

    @Override
    public void destroy() {
        // Removes the view and then cancels all three runnables, so no show, hide or dim fires
        // after destruction.
        removeFloatView2();
        removeCallbackIfPresent(hideAnimRunnable);
        removeCallbackIfPresent(dimRunnable);
        removeCallbackIfPresent(showViewRunnable);
    }

    /**
     * Builds the view on first use; when no window manager can be obtained it returns without
     * marking the menu as shown.
     */
    private void addFloatView3() {
        initFloatMenu();
        if (mWindowManager == null || mFloatMenu == null) {
            DraleRiaLog.warn(TAG, " addFloatView(): WindowManager or view is null");
            return;
        }
        initLayoutParams();
        ComponentUtils2.addWindowViewWithInsetsFit(mWindowManager, mFloatMenu, mLayoutParams, true);
        mIsShow = true;
    }

    /**
     * Cancels a pending hide and show before removing; the dim runnable is left queued.
     */
    public void hideFloatView() {
        removeCallbackIfPresent(hideAnimRunnable);
        removeCallbackIfPresent(showViewRunnable);
        removeFloatView2();
    }

    @Override
    public void onClickBack() {
        ThirdPartyAppStatusManager.getInstance().resumeBlockedApp();
        // The back key press is sent from the background handler, off the main thread.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> sendBackKey());
        // Click report codes used here: 0 for back, 1 for long back, 2 for home.
        reportMenuClick(0);
    }

    @Override
    public void onClickHome() {
        // Asks the mediator to show the dock bar and hides the menu; cancelling the pending show
        // keeps an earlier touch from bringing the menu back.
        FloatWindowMediator.getInstance().postShowDockBar();
        hideFloatViewAnim();
        removeCallbackIfPresent(showViewRunnable);
        reportMenuClick(2);
    }

    @Override
    public void onClickDpi() {
        // Switches to the bottom layout without a reset, so nothing happens if the menu is already
        // at the bottom.
        setMenuPosition(MENU_POSITION_BOTTOM, false);
    }

    @Override
    public void onLongBack() {
        reportMenuClick(1);
        // Apps with the more-app mode enabled are exited directly; any other app gets a HOME dock
        // broadcast instead.
        if (MoreAppManager.getInstance().isMoreAppEnabledFor(mAppPackage)) {
            MoreAppManager.getInstance().exitApp(true, mAppPackage);
        } else {
            // 其他状态触发Home事件
            BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
        }
    }

    @Override
    public void onMoveView(int dx, int dy) {
        // Drags are ignored until the window has been created at least once.
        if (mLayoutParams == null || mWindowManager == null || mFloatMenu == null) {
            return;
        }
        // 当前手机屏幕高度
        final int rawHeight = CarDisplayUtils.getRawHeight();
        // Dock栏的大小
        final int dockSize = DockSizeManager.getInstance().getEffectiveDockSize();
        // 获取新的Y坐标
        int newY = mLayoutParams.y + dy;
        // 确保Y坐标在允许范围内
        int y = Math.max(mEdgeMargin, Math.min(newY, rawHeight - mFloatMenu.getMeasuredHeight() - mEdgeMargin
            // 移动的最大高度在横/竖屏不同场景下
            - (CarDisplayUtils.isLandscape() ? 0 : dockSize)));
        // The new y is clamped between the edge margin and the lowest spot where the whole menu
        // fits, also above the dock in portrait. For example, with height 1920, menu 300, margin
        // 20 and dock 160 in portrait, the maximum is 1920-300-20-160 = 1440, so a drag to 1500
        // stops at 1440 and one to -10 stops at 20. Only y moves.
        mLayoutParams.y = y;
        // The layout is updated only while the view is attached; otherwise the clamped y is kept
        // for the next add.
        if (mIsShow) {
            ComponentUtils2.updateViewLayoutSafely(mWindowManager, mFloatMenu, mLayoutParams);
        }
    }

    @Override
    public boolean onTouchScreen() {
        // Returns false when the gate is closed, meaning the touch was not handled.
        if (!mCanShowFloat) {
            DraleRiaLog.warn(TAG, "onTouchScreen: can not Show float!");
            return false;
        }
        // Every touch restarts the hide and dim timers, so the menu stays visible and opaque while
        // the user keeps touching.
        scheduleHideAndDim();
        // A show that is already queued is not queued again, so several touches within 350 ms lead
        // to a single show.
        if (mainHandler.hasCallbacks(showViewRunnable)) {
            return true;
        }
        mainHandler.postDelayed(showViewRunnable, SHOW_VIEW_DELAY);
        return true;
    }

    @Override
    public void onUpdateDpi(float value) {
        if (TextUtils.isEmpty(mAppPackage)) {
            return;
        }
        Map<String, Float> phonePkgs = DpiUtils.getPhonePkgs();
        // The current scale comes from the phone package map first and from MoreAppManager
        // otherwise, the same lookup that updateAppDpi uses.
        float appScale = phonePkgs.containsKey(mAppPackage) ? phonePkgs.get(mAppPackage)
            : MoreAppManager.getInstance().getAppScale(mAppPackage);
        // The two floats count as equal when their decimal text matches. An unchanged value, or a
        // missing context, only returns the menu to the side layout.
        if (mContext == null || String.valueOf(appScale).equals(String.valueOf(value))) {
            DraleRiaLog.info(TAG, "value not change.");
            // 恢复菜单展示在侧边
            setMenuPosition(MENU_POSITION_SIDE, false);
            return;
        }
        // 保存修改的scale
        MoreAppManager.getInstance().setIconScale(mAppPackage, value);
        // 上报应用启动
        MoreAppManager.getInstance().reportAppLaunch(mAppPackage);
        // 正在重启应用
        MoreAppManager.getInstance().setDuringRestart(true);
        // 启动更多应用悬浮窗Dpi变更后的重启页面
        Intent intent = new Intent(mContext, MoreAppRestartActivity.class);
        intent.putExtra("appPackageName", mAppPackage);
        intent.putExtra("taskId", mAppTaskId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(mContext, intent);
    }

    @Override
    public void openFloatWindow() {
        // An empty package means setAppInfo has not run since the last close, so the gate stays
        // closed.
        if (TextUtils.isEmpty(mAppPackage)) {
            DraleRiaLog.warn(TAG, "open float view fail.");
            return;
        }
        mCanShowFloat = true;
        // The DPI value is refreshed even when the menu is already shown, so the view follows the
        // app's current scale.
        updateAppDpi();
        if (mIsShow) {
            return;
        }
        showFloatView();
    }

    /**
     * The menu type is recomputed on every call. If the menu is shown and the package changes, it
     * is forced back to the side with a reset, so the button state refreshes even when it is
     * already at the side.
     */
    public void setAppInfo(String packageName, int taskId) {
        // 设置悬浮窗展示类型
        initMenuType(packageName);

        // 如果已经在展示悬浮窗且设置的更多悬浮窗的packageName改变了，则显示在侧边
        if (mIsShow && !TextUtils.equals(packageName, mAppPackage)) {
            setMenuPosition(MENU_POSITION_SIDE, true);
        }
        mAppPackage = packageName;
        mAppTaskId = taskId;
    }

    @Override
    public int getMenuType() {
        return mMenuType;
    }

    @Override
    public boolean isShowing() {
        // A queued show counts as showing, which lets callers cancel it through hideFloatView.
        return mIsShow || mainHandler.hasCallbacks(showViewRunnable);
    }

    private void sendBackKey() {
        CommonWrapperUtil.sendKeyPress(mContext, KeyEvent.KEYCODE_BACK);
    }

    /**
     * Centres the menu vertically: half the usable height minus the offset for the current layout.
     * For example, in landscape with height 1080 the centre is 540, and in the side layout a
     * divider margin of 8 plus half of a 64 width gives 540-40 = 500. In portrait the dock size is
     * subtracted before halving.
     */
    private int calculateYOffset() {
        // 计算Y轴偏移量
        int yOffset = 0;
        if (mContext == null) {
            return yOffset;
        }
        // 根据菜单位置计算Y轴偏移量
        if (mMenuPosition == MENU_POSITION_BOTTOM) {
            yOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.float_go_back_height) / 2;
        } else {
            yOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.float_menu_divider_margin)
                + mContext.getResources().getDimensionPixelOffset(R.dimen.float_menu_view_width) / 2;
        }

        // 获取当前屏幕高度，并根据显示模式计算Y坐标
        int currentHeight = CarDisplayUtils.isLandscape() ? CarDisplayUtils.getRawHeight() / 2
            : (CarDisplayUtils.getRawHeight() - DockSizeManager.getInstance().getEffectiveDockSize()) / 2;
        return currentHeight - yOffset;
    }

    private void initFloatMenu() {
        // Does nothing once both objects exist. If the window manager is missing, both stay null
        // and the next call tries again.
        if (mContext == null || mWindowManager != null || mFloatMenu != null) {
            return;
        }
        Optional<WindowManager> windowManager = CarDisplayUtils.getWindowManager(mContext);
        mWindowManager = windowManager.orElse(null);
        if (mWindowManager == null) {
            DraleRiaLog.warn(TAG, "window manager is null");
            return;
        }
        mFloatMenu = new FloatMenu(mContext, this);
        updateAppDpi();
    }

    /**
     * Menu type from two flags: 1 when the more-app mode is enabled for the package, 2 for a
     * floating dock, 3 for both and 0 for neither.
     */
    private void initMenuType(String packageName) {
        boolean isSelectedApp = MoreAppManager.getInstance().isMoreAppEnabledFor(packageName);
        boolean isFloatDock = DockSizeManager.getInstance().isFloatDock();

        if (isSelectedApp && isFloatDock) {
            mMenuType = 3;
        } else if (isSelectedApp) {
            mMenuType = 1;
        } else if (isFloatDock) {
            mMenuType = 2;
        } else {
            mMenuType = 0;
        }
        DraleRiaLog.info(TAG, "initMenuType mMenuType=" + mMenuType);
    }

    /**
     * 初始化LayoutParams
     */
    private void initLayoutParams() {
        // Created only once, so x, which depends on orientation and dock size, is not recalculated
        // later.
        if (mContext == null || mLayoutParams != null) {
            return;
        }
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.setTitle("FloatMenuWindow");
        mLayoutParams.type = HwPCUtilsEx.getTypeLightDraw();
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The window neither takes focus nor captures touches outside its bounds, so those touches
        // and key input go to the app beneath.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mEdgeMargin = mContext.getResources().getDimensionPixelSize(R.dimen.float_window_edge_margin);
        mLayoutParams.gravity = Gravity.TOP | Gravity.START;
        // In landscape the menu starts to the right of the dock plus the margin; in portrait it
        // starts at the margin.
        if (CarDisplayUtils.isLandscape()) {
            mLayoutParams.x = DockSizeManager.getInstance().getEffectiveDockSize() + mEdgeMargin;
        } else {
            mLayoutParams.x = mEdgeMargin;
        }
        mLayoutParams.y = calculateYOffset();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutParamsEx layoutParamsEx = new LayoutParamsEx(mLayoutParams);
        layoutParamsEx.addHwFlags(128);
    }

    // 隐藏动画开始
    private final Runnable hideAnimRunnable = () -> hideFloatViewAnim();

    /**
     * Does nothing when the view is not attached, so the hide timer firing after a close is
     * harmless.
     */
    private void hideFloatViewAnim() {
        if (!mIsShow) {
            return;
        }
        DraleRiaLog.info(TAG, "hideFloatViewAnim");
        hideFloatView();
    }

    // 调整不透明度
    private final Runnable dimRunnable = () -> dimFloatView();

    /**
     * 悬浮窗调整透明度操作
     */
    private void dimFloatView() {
        // The menu dims to 30% opacity only in the side layout; the bottom layout stays fully
        // opaque.
        if (mMenuPosition == MENU_POSITION_SIDE) {
            setMenuTransparency(0.3F);
        }
    }

    private final Runnable showViewRunnable = () -> showFloatViewOnTouch();

    /**
     * 处理触摸触发的显示事件
     */
    private void showFloatViewOnTouch() {
        // The gate is checked again because the window may have been closed during the 350 ms
        // delay.
        if (!mCanShowFloat) {
            DraleRiaLog.warn(TAG, "onTouchScreenShowFloatView: mCanShowFloat!");
            return;
        }
        showFloatViewAnim();
    }

    /**
     * 统一调度隐藏和透明度
     */
    private void scheduleHideAndDim() {
        // Both timers restart from now: the dim fires after 2 s and the hide after 3 s.
        removeCallbackIfPresent(hideAnimRunnable);
        removeCallbackIfPresent(dimRunnable);
        mainHandler.postDelayed(hideAnimRunnable, HIDE_VIEW_DELAY);
        mainHandler.postDelayed(dimRunnable, DIM_DELAY);
    }

    /**
     * Removes the given runnable only when it is queued; it serves all three runnables despite the
     * parameter name.
     */
    private void removeCallbackIfPresent(Runnable hideAnimRunnable) {
        if (mainHandler.hasCallbacks(hideAnimRunnable)) {
            mainHandler.removeCallbacks(hideAnimRunnable);
        }
    }

    private void removeFloatView2() {
        if (mWindowManager == null || mFloatMenu == null) {
            DraleRiaLog.warn(TAG, " removeFloatView(): WindowManager or view is null");
            return;
        }
        // Resetting to the side before removal means the next show always starts in the side
        // layout.
        setMenuPosition(MENU_POSITION_SIDE, false);
        ComponentUtils2.removeViewSafely(mWindowManager, mFloatMenu, false, false);
        mIsShow = false;
    }

    private void reportMenuClick(int name) {
        // Produces, for example, {"menuName":2,"isIntegration":0} for a home click outside
        // integration mode.
        String mapInfo = String.format(Locale.ENGLISH, "{\"menuName\":%d,\"isIntegration\":%d}",
            name, CommonUtil.isIntegrationMode() ? 1 : 0);
        BdReporter.reportE(mContext, 187, mapInfo);
    }

    private void updateAppDpi() {
        if (mFloatMenu == null || TextUtils.isEmpty(mAppPackage)) {
            return;
        }
        Map<String, Float> phonePkgs = DpiUtils.getPhonePkgs();
        float defaultScale = phonePkgs.containsKey(mAppPackage) ? phonePkgs.get(mAppPackage)
            : MoreAppManager.getInstance().getAppScale(mAppPackage);
        mFloatMenu.setAppDpiValue(defaultScale);
    }

    private void showFloatView() {
        // Order matters: the timers are armed, then the opacity is restored in case an earlier dim
        // left it at 0.3, and then the view is added.
        scheduleHideAndDim();
        // 确保常规模式展示时透明度为1
        setMenuTransparency(1.0F);
        addFloatView3();
    }

    /**
     * When the view is already attached, only the opacity is restored; onTouchScreen has already
     * restarted the timers.
     */
    private void showFloatViewAnim() {
        DraleRiaLog.info(TAG, "showFloatViewAnim mIsShow=" + mIsShow);
        if (!mIsShow) {
            showFloatView();
            return;
        }
        // 确保常规模式展示时透明度为1
        setMenuTransparency(1.0F);
    }

    /**
     * 设置菜单的透明度
     *
     * @param value 菜单的透明度，范围在 0.0 到 1.0 之间
     */
    private void setMenuTransparency(float value) {
        if (mFloatMenu != null) {
            mFloatMenu.setViewTransparent(value);
        }
    }

    /**
     * isReset forces a button state refresh even when the position is unchanged, but the window
     * moves only on a real change. For example, side to side with reset sets the button state and
     * does not move the window.
     */
    private void setMenuPosition(int position, boolean isReset) {
        if (mFloatMenu == null) {
            return;
        }

        final boolean isChanged = (mMenuPosition != position);
        if (!isReset && !isChanged) {
            return;
        }

        mMenuPosition = position;
        mFloatMenu.setButtonState(position);

        if (isChanged) {
            updateViewPosition();
        }
    }

    /**
     * 更新窗口位置
     */
    private void updateViewPosition() {
        // Recentres the window for the new position, which drops any y set by dragging.
        if (mLayoutParams != null && mWindowManager != null) {
            mLayoutParams.y = calculateYOffset();
            mWindowManager.updateViewLayout(mFloatMenu, mLayoutParams);
        }
    }
}
