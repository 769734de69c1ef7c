/*
 * Shows a floating dock bar as an overlay window and hides it again after a period without
 * touches. The constructor builds the navigation bar view and its window layout from a UI-mode
 * context. openFloatWindow starts a 5-second hide timer and then adds the view, or shows it again
 * if it was already added. onTouchScreen restarts the timer, and a touch outside the bar hides it
 * at once. The timer, every hide path and destroy all share one main-thread handler and the single
 * hideRunnable instance, so cancelling and rescheduling always act on the same pending callback.
 */
package com.huawei.draleria.systemui.dock;

import app.adapter.AppListWindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.R;
import com.huawei.hicar.systemui.dock.CarDockBarManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.systemui.floatmenu.IFloatWindow;

import app.display6.CarDisplayUtils;

import app.floatmenu.FloatWindowMediator;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

public class CarFloatDockBarController implements IFloatWindow {
    /**
     * Main-thread handler, so hideRunnable and every hide triggered by the timer run on the UI
     * thread.
     */
    private final Handler handler = TaskExecutor.getInstance().getMainHandler();

    private CarFloatNavigationBarView navigationBarView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set once the view has been added to the window manager, after which opening only makes the
     * existing view visible again.
     */
    private boolean viewAttached;
    private final Context context;

    public CarFloatDockBarController() {
        // A null context makes initViews and initLayoutParams return early, and every later add or
        // remove then logs and returns.
        context = CarDisplayUtils.getContextForUiMode(true).orElse(null);
        initViews();
        initLayoutParams();
    }

    /**
     * Hiding only sets the view to GONE without removing it from the window manager, so on a
     * repeat open it re-runs onAttachedToWindow and shows the view instead of adding a second
     * window.
     */
    private void addFloatView2() {
        if (windowManager == null || navigationBarView == null) {
            DraleRiaLog.warn("CarFloatDockBarController ", " addFloatView(): WindowManager or view is null");
            return;
        }
        DraleRiaLog.info("CarFloatDockBarController ", " addFloatView");
        if (viewAttached) {
            navigationBarView.onAttachedToWindow();
            navigationBarView.setVisibility(View.VISIBLE);
            return;
        }
        ComponentUtils2.addWindowViewWithInsetsFit(windowManager, navigationBarView, layoutParams, true);
        viewAttached = true;
        // The listener is installed only on the first add, and it passes each touch to
        // onFloatViewTouch.
        navigationBarView.setOnTouchListener((view, motionEvent) -> onFloatViewTouch(view, motionEvent));
    }

    private WindowManager.LayoutParams createLayoutParams(int width, int height) {
        int type = HwPCUtilsEx.getTypeLightDraw();
        int flag;
        // without knob support the window also gets FLAG_NOT_FOCUSABLE
        if (!CarKnobUtils.isKnobSupported()) {
            flag = 545653032;
        } else {
            flag = 545653024;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height, type, flag, PixelFormat.TRANSLUCENT);
        // A windowAnimations value of 0 gives the window no enter or exit animation.
        lp.windowAnimations = 0;
        return lp;
    }

    private void hideFloatView() {
        DraleRiaLog.info("CarFloatDockBarController ", "hideFloatView");
        // Cancels the pending timer so it cannot fire a second hide after this one.
        if (handler.hasCallbacks(hideRunnable)) {
            handler.removeCallbacks(hideRunnable);
        }
        removeFloatView(false);
    }

    private void hideFloatViewAnim() {
        DraleRiaLog.info("CarFloatDockBarController ", "hideFloatViewAnim");
        // While CarDockBarManager reports a voice state that is not idle, the hide is put off by
        // another full timer period instead of happening.
        if (!CarDockBarManager.getInstance().isVoiceStateIdle()) {
            scheduleHide();
            return;
        }
        hideFloatView();
    }

    private void initViews() {
        // This guard lets initViews run only once, and it keeps a bar that was already created.
        if (context == null || windowManager != null || navigationBarView != null) {
            return;
        }
        windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            DraleRiaLog.warn("CarFloatDockBarController ", "window manager is null");
            return;
        }
        navigationBarView = new CarFloatNavigationBarView(context);
    }

    private void initLayoutParams() {
        if (context == null) {
            DraleRiaLog.warn("CarFloatDockBarController ", "Context is null");
            return;
        }
        // Width is the float dock size from DockSizeManager and height wraps the content. With
        // gravity START, x is an offset from the start edge given by the margin dimension.
        layoutParams = createLayoutParams(DockSizeManager.getInstance().getFloatDockSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setTitle("FloatDockBarWindow");
        layoutParams.type = HwPCUtilsEx.getTypeLightDraw();
        layoutParams.x = context.getResources().getDimensionPixelSize(R.dimen.float_nav_panel_margin_left);
        layoutParams.y = 0;
        // A new Binder serves as the window token for this overlay.
        layoutParams.token = new Binder();
        layoutParams.gravity = Gravity.START;
        // The wrapper adds the extra platform flags to this same layoutParams object.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.addHwFlags(16512);
    }

    /**
     * One shared instance, so hasCallbacks and removeCallbacks in every method find the same
     * posted runnable.
     */
    private final Runnable hideRunnable = () -> this.hideFloatViewAnim();

    private boolean onFloatViewTouch(View view, MotionEvent event) {
        // Only an ACTION_OUTSIDE touch is consumed, and only while the bar is visible and the
        // voice state is idle; any other event returns false and passes on.
        if (event == null || event.getAction() != MotionEvent.ACTION_OUTSIDE || !isShowing()
                || !CarDockBarManager.getInstance().isVoiceStateIdle()) {
            return false;
        }
        FloatWindowMediator.getInstance().onTouchScreen();
        hideFloatView();
        return true;
    }

    private void scheduleHide() {
        if (handler.hasCallbacks(hideRunnable)) {
            handler.removeCallbacks(hideRunnable);
        }
        // Each call restarts the countdown. An open at t=0 and a touch at t=3s give a hide at
        // t=8s, or later if the voice state is not idle by then.
        handler.postDelayed(hideRunnable, 5000L);
    }

    /**
     * needDestroy false only closes AppListWindow and hides and detaches the view. True also
     * destroys the view and removes it from the window manager.
     */
    private void removeFloatView(boolean needDestroy) {
        if (windowManager == null || navigationBarView == null) {
            DraleRiaLog.warn("CarFloatDockBarController ", "removeFloatView WindowManager or view is null");
            return;
        }
        DraleRiaLog.info("CarFloatDockBarController ", "removeFloatView");
        AppListWindow.getInstance().close();
        navigationBarView.setVisibility(View.GONE);
        navigationBarView.onDetachedFromWindow();
        if (needDestroy) {
            navigationBarView.destroy();
            ComponentUtils2.removeViewSafely(windowManager, navigationBarView, false, false);
        }
    }

    @Override
    public void destroy() {
        if (handler.hasCallbacks(hideRunnable)) {
            handler.removeCallbacks(hideRunnable);
        }
        removeFloatView(true);
    }

    @Override
    public boolean isShowing() {
        // Visibility alone decides, so a view hidden with GONE counts as not showing even though
        // it is still attached.
        return navigationBarView != null && navigationBarView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onTouchScreen() {
        // The timer is extended and the touch reported as handled only while the bar is visible.
        if (!isShowing()) {
            return false;
        }
        scheduleHide();
        return true;
    }

    @Override
    public void openFloatWindow() {
        // The timer is scheduled before the add, so it also starts when the add returns early.
        scheduleHide();
        addFloatView2();
    }

    @Override
    public void closeFloatWindow() {
        hideFloatView();
    }
}
