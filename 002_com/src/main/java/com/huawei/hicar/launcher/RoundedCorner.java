/*
 * Shows the four corner views as separate overlay windows, one pinned to each screen corner,
 * through a WindowManager passed in by the caller. The constructor builds the views once from the
 * context. show adds them and hide removes them, and the isShowing flag stops either from running
 * twice in a row and gates setAllEnableTouch. After release clears the context and views, show and
 * hide both stop at their null-context check.
 */
package com.huawei.hicar.launcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.hicar.base.util.ActivityUtil;
import app.util3.DraleRiaLog;
import com.huawei.draleria.launcher.views.RoundedCornerView;

/**
 * create effect of rounded corner with different angles.
 *
 */
public class RoundedCorner {
    private Context context;

    private RoundedCornerView topLeftView;

    private RoundedCornerView topRightView;

    private RoundedCornerView bottomLeftView;

    private RoundedCornerView bottomRightView;

    /**
     * Volatile so a change made on one thread is seen by reads on another; it is set only after
     * all four windows are added or removed.
     */
    private volatile boolean isShowing = false;

    /**
     * RoundedCorner constructor.
     *
     * @param context Context
     */
    public RoundedCorner(Context context) {
        this.context = context;
        createViews();
    }

    /**
     * Window type comes from HwPCUtilsEx. The flags keep the window from taking focus, send
     * touches outside it to windows behind, and let it extend past the screen limits. TRANSLUCENT
     * pixel format keeps the uncovered parts transparent, and windowAnimations 0 turns off enter
     * and exit animations.
     */
    private WindowManager.LayoutParams createLayoutParams(int width, int height) {
        int type = HwPCUtilsEx.getTypeLightDraw();
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height, type, flags,
                PixelFormat.TRANSLUCENT);
        lp.windowAnimations = 0;
        return lp;
    }

    /**
     * With a null context all four views stay null; show and hide then return at their own context
     * check before touching them.
     */
    private void createViews() {
        if (context == null) {
            DraleRiaLog.warn("RoundedCorner ", "context is null");
            return;
        }
        topLeftView = new RoundedCornerView(context, RoundedCornerView.Position.TOP_LEFT);
        topRightView = new RoundedCornerView(context, RoundedCornerView.Position.TOP_RIGHT);
        bottomLeftView = new RoundedCornerView(context, RoundedCornerView.Position.BOTTOM_LEFT);
        bottomRightView = new RoundedCornerView(context, RoundedCornerView.Position.BOTTOM_RIGHT);
    }

    /**
     * The null check lets setAllEnableTouch run after release without a NullPointerException.
     */
    private void setTouchEnabled(RoundedCornerView view, boolean is) {
        if (view != null) {
            view.setEnableTouch(is);
        }
    }

    /**
     * release all resource to gc.
     */
    public void release() {
        context = null;
        bottomRightView = null;
        bottomLeftView = null;
        topRightView = null;
        topLeftView = null;
    }

    /**
     * hide all rounded corner view.
     * @param windowManager window manager.
     */
    public void hide(WindowManager windowManager) {
        // Checked first, so a repeated hide only logs and never asks the WindowManager to remove
        // views it no longer holds.
        if (!isShowing) {
            DraleRiaLog.info("RoundedCorner ", "already hide.");
            return;
        }
        if (context == null) {
            DraleRiaLog.warn("RoundedCorner ", "context is null.");
            return;
        }
        if (windowManager == null) {
            DraleRiaLog.warn("RoundedCorner ", "windowManager is null when hide.");
            return;
        }
        // Views are removed in the reverse of the order show adds them.
        ActivityUtil.removeWindowView(windowManager, bottomRightView, false, false);
        ActivityUtil.removeWindowView(windowManager, bottomLeftView, false, false);
        ActivityUtil.removeWindowView(windowManager, topRightView, false, false);
        ActivityUtil.removeWindowView(windowManager, topLeftView, false, false);
        isShowing = false;
    }

    /**
     * set the view can receive touch event.
     * @param enabled true means can receive event, false means not.
     */
    public void setAllEnableTouch(boolean enabled) {
        // When nothing is showing the call is ignored, and the value is not stored for a later
        // show.
        if (isShowing) {
            setTouchEnabled(bottomRightView, enabled);
            setTouchEnabled(bottomLeftView, enabled);
            setTouchEnabled(topRightView, enabled);
            setTouchEnabled(topLeftView, enabled);
        }
    }

    /**
     * show all rounded corner view.
     * @param windowManager window manager.
     */
    public void show(WindowManager windowManager) {
        if (isShowing) {
            DraleRiaLog.info("RoundedCorner ", "already show.");
            return;
        }
        if (context == null) {
            DraleRiaLog.warn("RoundedCorner ", "context is null.");
            return;
        }
        if (windowManager == null) {
            DraleRiaLog.warn("RoundedCorner ", "windowManager is null when show.");
            return;
        }
        // One params object serves all four windows, so every corner window takes the top-left
        // view's width and height; only gravity changes before each add.
        WindowManager.LayoutParams layoutParams = createLayoutParams(topLeftView.getCornerWidth(),
                topLeftView.getCornerHeight());
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        ActivityUtil.addWindowView(windowManager, topLeftView, layoutParams);
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        ActivityUtil.addWindowView(windowManager, topRightView, layoutParams);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        ActivityUtil.addWindowView(windowManager, bottomLeftView, layoutParams);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ActivityUtil.addWindowView(windowManager, bottomRightView, layoutParams);
        // Set only after all four adds, so a return on an earlier guard leaves the flag false.
        isShowing = true;
    }
}
