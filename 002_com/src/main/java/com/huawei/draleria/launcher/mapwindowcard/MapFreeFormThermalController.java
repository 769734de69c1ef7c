/*
 * Puts a map free-form card into a cooling mode. When a thermal control event arrives, the current
 * map app's free-form window is hidden and an overlay view with a reopen button is laid over the
 * card rectangle. Navigation, dock and launcher page callbacks decide when the map may be hidden
 * and when the overlay is visible. onControl starts control and onRecover ends it. After a manual
 * reopen, a retry to hide the map is scheduled five minutes later, but only while fewer than two
 * manual reopens have happened. Timers run on the background handler and view changes are posted
 * to the main thread, with volatile flags shared between them.
 */
package com.huawei.draleria.launcher.mapwindowcard;

import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.display6.CarDisplayUtils;
import app.thermal.ThermalManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.ComponentUtils2;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.app.thermalcontrol.ThermalControlListener;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 处理与降温相关的逻辑
 *
 */
public class MapFreeFormThermalController implements ThermalControlListener,
        CarMapController.NavStateChangeListener, DockCallback, LauncherPageManager.LauncherPageChangeListener {
    /**
     * 轮询注册时间
     */
    private static final long REGISTER_DELAY_TIME = 10000L;

    /**
     * 重新恢复地图后到点击开启按钮之间的阈值
     */
    private static final long KILL_MAP_AGAIN_DELAY = 5 * 60 * 1000L;

    /**
     * Also used as the overlay window title in updateLayoutParams.
     */
    private static final String TAG = "MapFreeFormThermalController ";

    /**
     * Inflated lazily on the first show and set to null by release.
     */
    private FreeFormThermalControlView mControlView;

    /**
     * Built once from the card rectangle and reused; later updates change only x and y.
     */
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Set by onControl and cleared by onRecover; the delayed tasks check it so they do nothing
     * once cooling has ended.
     */
    private volatile boolean mIsControlStarted = false;

    /**
     * True while the map is hidden for cooling; page and dock callbacks show the overlay only
     * while it is set.
     */
    private volatile boolean mIsControl = false;

    private volatile boolean mIsNavigating = false;

    /**
     * Cleared before the hide is posted and set after the show is posted, so repeat calls on
     * either path return early.
     */
    private volatile boolean mIsThermalViewShowing = false;

    /**
     * Set after a manual reopen or a switch to the navigation dock; it blocks canControlMap until
     * mKillAgainTask or onRecover clears it.
     */
    private volatile boolean mIsRecoverPending = false;

    /**
     * 手动点击降温界面开启按钮的计数
     */
    private AtomicInteger mManualRecoverCount = new AtomicInteger();

    private WindowManager mWindowManager;

    /**
     * The runnables are kept as fields so removeCallbacks can cancel the same instances that
     * postDelayed queued.
     */
    private Runnable mKillAgainTask = this::onKillAgain;

    private Runnable mKillMapTask = this::onKillMapTimeout;

    private Runnable mUnregisterTask = this::unregisterListeners;

    /**
     * If the inflated root is not a FreeFormThermalControlView, mControlView keeps its old value
     * and no click listener is attached.
     */
    private void inflateControlView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.draleria_map_free_thermal, null);
        if (!(view instanceof FreeFormThermalControlView)) {
            return;
        }
        this.mControlView = (FreeFormThermalControlView) view;
        HwButton button = this.mControlView.findViewById(R.id.draleria_try);
        if (button != null) {
            button.setOnClickListener(this::onOpenButtonClicked);
        }
    }

    /**
     * Synchronized with showThermalControlView so the flag check and flip cannot interleave with a
     * concurrent show.
     */
    private synchronized void hideThermalControlView() {
        if (!mIsThermalViewShowing || mWindowManager == null || mControlView == null) {
            return;
        }
        mIsThermalViewShowing = false;
        TaskExecutor.runOnMainThread(this::doHideView);
        DraleRiaLog.d(TAG, "hideThermalControlView");
    }

    /**
     * All four conditions must hold. For example, after two button clicks the counter is 2 and 2 <
     * 2 fails, so the map is not hidden again; this class never resets the counter.
     */
    private boolean canControlMap() {
        return !mIsNavigating && this.mManualRecoverCount.get() < 2 && !mIsRecoverPending && isInCardPage();
    }

    /**
     * The card page means the dock is on CAR_HOME and the launcher shows page index 0.
     */
    private boolean isInCardPage() {
        return DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME
                && LauncherPageManager.getInstance().getCurrentPage() == 0;
    }

    /**
     * The flags are updated before the overlay is shown and the window hidden. An empty package or
     * one on the white list leaves the map visible.
     */
    private void controlCurrentMap() {
        if (!canControlMap()) {
            DraleRiaLog.d(TAG, "It's during navigating or manually recover over twice or is not in card page");
            return;
        }
        String curMap = MapFreeFormCardManager.getInstance().getCurrentPkg();
        if (TextUtils.isEmpty(curMap) || HagBlockWhiteManager.getInstance().isInWhiteList(curMap)) {
            DraleRiaLog.d(TAG, "curMap is null or is in white app list");
            return;
        }
        mIsControl = true;
        mIsRecoverPending = false;
        showThermalControlView();
        MapFreeFormCardManager.getInstance().hideFreeWindowForPkg(curMap);
    }

    /**
     * The first click makes the count 1, and because 1 < 2 a retry is queued for 5 * 60 * 1000 =
     * 300000 ms. The second click makes it 2, so no retry is queued. The map then reopens through
     * the default map app's intent, or with null if that intent is absent.
     */
    private void onOpenButtonClicked(View view) {
        hideThermalControlView();
        Intent intent = new Intent("com.huawei.draleria.ACTION_MAP_CARD_OPEN_BUTTON_CLICKED");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        mIsControl = false;
        mIsRecoverPending = true;
        mManualRecoverCount.incrementAndGet();
        if (mManualRecoverCount.get() < 2) {
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(mKillAgainTask, KILL_MAP_AGAIN_DELAY);
        }
        AppInfo defaultInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (defaultInfo == null) {
            return;
        }
        MapFreeFormCardManager.getInstance().showFreeForm(false, defaultInfo.getIntent().orElse(null));
    }

    /**
     * Clears the pending flag first so canControlMap can pass, then does nothing more if cooling
     * has already ended.
     */
    private void onKillAgain() {
        mIsRecoverPending = false;
        if (!mIsControlStarted) {
            return;
        }
        DraleRiaLog.d(TAG, "kill again");
        controlCurrentMap();
    }

    /**
     * Runs REGISTER_DELAY_TIME (10 s) after navigation stops during cooling.
     */
    private void onKillMapTimeout() {
        if (!mIsControlStarted) {
            return;
        }
        DraleRiaLog.d(TAG, "It is not during navigation, kill map");
        controlCurrentMap();
    }

    /**
     * Adds the thermal, dock and page listeners; registerListeners runs this 10 s after adding the
     * navigation listener.
     */
    private void unregisterListeners() {
        ThermalManager.getInstance().addControlListener(this);
        DockStateManager.getInstance().registerDockCallback(this);
        LauncherPageManager.getInstance().addPageChangeListener(this);
    }

    /**
     * The window manager comes from the car display context and requires overlay permission. If it
     * or the card rectangle is missing, mLayoutParams stays as it was.
     */
    private void updateLayoutParams() {
        Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (mWindowManager == null && context != null) {
            mWindowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        }
        if (mWindowManager == null || context == null || !Settings.canDrawOverlays(context)) {
            DraleRiaLog.w(TAG, "get WindowManager fail");
            return;
        }
        Rect rect = MapFreeFormCardManager.getInstance().getCardRect();
        if (rect == null) {
            return;
        }
        if (this.mLayoutParams == null) {
            this.mLayoutParams = new WindowManager.LayoutParams();
            this.mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            this.mLayoutParams.type = WindowManager.LayoutParams.TYPE_PRIVATE_PRESENTATION;
            this.mLayoutParams.x = rect.left;
            this.mLayoutParams.y = rect.top;
            this.mLayoutParams.height = rect.height();
            this.mLayoutParams.width = rect.width();
            this.mLayoutParams.token = new Binder();
            this.mLayoutParams.format = PixelFormat.RGBA_8888;
            this.mLayoutParams.setTitle(TAG);
            // START | TOP gravity makes x and y offsets from the top-left of the display, matching
            // the card rectangle.
            this.mLayoutParams.gravity = Gravity.START | Gravity.TOP;
            new WindowManagerEx.LayoutParamsEx(this.mLayoutParams).addHwFlags(128);
        } else {
            this.mLayoutParams.x = rect.left;
            this.mLayoutParams.y = rect.top;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Cancels the delayed registration as well, so listeners are not added after release.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mUnregisterTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mKillAgainTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mKillMapTask);
        ThermalManager.getInstance().removeControlListener(this);
        CarMapController.getInstance().removeNavStateListener(this);
        DockStateManager.unregisterDockCallback(this);
        LauncherPageManager.getInstance().removePageChangeListener(this);
        // Runs before mControlView is cleared, because hideThermalControlView returns early when
        // the view is null.
        hideThermalControlView();
        if (this.mControlView != null) {
            this.mControlView.unregisterCallbacks();
            this.mControlView = null;
        }
    }

    /**
     * 注册回调，主要针对热管理与导航状态
     */
    public void registerListeners() {
        CarMapController.getInstance().addNavStateListener(this);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(mUnregisterTask, REGISTER_DELAY_TIME);
    }

    /**
     * 是否开启降温了
     *
     * @return boolean
     */
    public boolean checkControl() {
        // Can switch control on without hiding the map or showing the overlay; it only sets and
        // reports the flag.
        if (mIsControlStarted && !mIsControl && canControlMap()) {
            mIsControl = true;
        }
        DraleRiaLog.d(TAG, "check is control mIsControl: " + mIsControl);
        return mIsControl;
    }

    @Override
    public void onChangeNavState(boolean navState, String pkg) {
        DraleRiaLog.d(TAG, "onChangeNavState: " + navState);
        this.mIsNavigating = navState;
        // Removing the task before posting it leaves one 10-second timer even when several stop
        // events arrive.
        if (!this.mIsNavigating && mIsControlStarted) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mKillMapTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(mKillMapTask, REGISTER_DELAY_TIME);
        }
        // Starting navigation clears control, but the overlay is not hidden here.
        if (this.mIsNavigating) {
            mIsControl = false;
        }
    }

    @Override
    public void onControl() {
        DraleRiaLog.d(TAG, "onControl");
        mIsControlStarted = true;
        controlCurrentMap();
    }

    @Override
    public void onPageSelected(int pageIndex) {
        // Leaving page 0 hides the overlay but keeps mIsControl, so returning to page 0 on the
        // home dock shows it again.
        if (pageIndex == 0) {
            if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME && mIsControl) {
                showThermalControlView();
            }
            return;
        }
        hideThermalControlView();
    }

    @Override
    public void onRecover() {
        DraleRiaLog.d(TAG, "onRecover");
        // Ends cooling and cancels any retry. The map is reopened and the overlay hidden only if
        // it was hidden for cooling. The manual reopen count is kept.
        mIsControlStarted = false;
        mIsRecoverPending = false;
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(mKillAgainTask);
        if (!mIsControl) {
            return;
        }
        mIsControl = false;
        Intent intent = new Intent("com.huawei.draleria.ACTION_MAP_CARD_OPEN_BUTTON_CLICKED");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
        hideThermalControlView();
        AppInfo defaultInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (defaultInfo == null) {
            return;
        }
        MapFreeFormCardManager.getInstance().showFreeForm(false, defaultInfo.getIntent().orElse(null));
    }

    @Override
    public void onStateChanged(DockState state) {
        // Back on the card page while controlling, the overlay is shown. Switching to CAR_NAV
        // while controlling works like a manual reopen that is not counted: recovery is marked
        // pending, a retry is queued if the count is below 2, and control is cleared.
        if (isInCardPage() && mIsControl) {
            showThermalControlView();
            return;
        }
        hideThermalControlView();
        if (state == DockState.CAR_NAV && mIsControl) {
            mIsRecoverPending = true;
            if (mManualRecoverCount.get() < 2) {
                TaskExecutor.getInstance().getBackgroundHandler().postDelayed(mKillAgainTask, KILL_MAP_AGAIN_DELAY);
            }
            mIsControl = false;
        }
    }

    @Override
    public String getTag() {
        return "mapFreeForm";
    }

    @Override
    public boolean isNeedRecover() {
        return true;
    }

    /**
     * Moves the overlay only while it is shown and attached. Otherwise the rectangle is dropped,
     * and the next show reads the card position again.
     */
    public void updateViewPosition(Rect rect) {
        if (rect == null) {
            return;
        }
        if (!mIsThermalViewShowing || mWindowManager == null || mLayoutParams == null || mControlView == null
                || !mControlView.isAttachedToWindow()) {
            return;
        }
        mLayoutParams.x = rect.left;
        mLayoutParams.y = rect.top;
        ComponentUtils2.updateViewLayoutSafely(mWindowManager, this.mControlView, this.mLayoutParams);
    }

    public boolean isShowing() {
        return mIsThermalViewShowing;
    }

    /**
     * The card page is checked after inflation, so off that page the view may be inflated without
     * being shown. The showing flag is set after the add is posted, and the card manager is
     * notified.
     */
    public synchronized void showThermalControlView() {
        if (mIsThermalViewShowing) {
            return;
        }
        updateLayoutParams();
        if (mWindowManager == null || mLayoutParams == null) {
            DraleRiaLog.w(TAG, "getLayoutParams failed");
            return;
        }
        Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (context == null) {
            return;
        }
        if (mControlView == null) {
            inflateControlView(context);
        }
        if (!isInCardPage()) {
            return;
        }
        TaskExecutor.runOnMainThread(this::doShowView);
        MapFreeFormCardManager.getInstance().notifyNoticeShow();
        mIsThermalViewShowing = true;
        DraleRiaLog.d(TAG, "showThermalControlView");
    }

    /**
     * Posted to the main thread by hideThermalControlView.
     */
    private void doHideView() {
        ComponentUtils2.removeViewSafely(mWindowManager, mControlView, true, false);
    }

    /**
     * Posted to the main thread by showThermalControlView once mLayoutParams and mWindowManager
     * are set.
     */
    private void doShowView() {
        ComponentUtils2.addWindowViewWithInsetsFit(mWindowManager, mControlView, mLayoutParams, true);
    }
}
