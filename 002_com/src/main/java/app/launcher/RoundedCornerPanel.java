/*
 * Draws four corner views, each in its own small overlay window pinned to one corner of the
 * display. The views are built once in the constructor from the given context. show and hide add
 * and remove all four through a window manager that the caller passes each time, and the shown
 * flag turns repeated calls into no-ops. release only drops references and removes nothing, so
 * hide must run first while the windows are still attached, as RoundedCornerManager does.
 */
package app.launcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.draleria.launcher.views.RoundedCornerView;
import com.huawei.draleria.launcher.views.RoundedCornerView.Position;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

public class RoundedCornerPanel {
    private Context context;
    private RoundedCornerView topLeftCorner;
    private RoundedCornerView topRightCorner;
    private RoundedCornerView bottomLeftCorner;
    private RoundedCornerView bottomRightCorner;
    /**
     * Volatile, so a call on another thread sees the latest value. It is set only after all four
     * views have been added or removed.
     */
    private volatile boolean shown = false;

    public RoundedCornerPanel(Context context) {
        this.context = context;
        createCorners();
    }

    /**
     * The windows cannot take focus and pass touches outside their bounds to the windows behind.
     * They may extend past the screen insets and use a translucent pixel format. windowAnimations
     * 0 makes them appear and vanish without animation.
     */
    private WindowManager.LayoutParams createLayoutParams(int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                HwPCUtilsEx.getTypeLightDraw(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                PixelFormat.TRANSLUCENT);
        params.windowAnimations = 0;
        return params;
    }

    private void createCorners() {
        // With no context the corners stay null. show and hide then stop at their own context
        // checks before touching them.
        if (context == null) {
            DraleRiaLog.warn("RoundedCorner ", "context is null");
            return;
        }
        topLeftCorner = new RoundedCornerView(context, Position.TOP_LEFT);
        topRightCorner = new RoundedCornerView(context, Position.TOP_RIGHT);
        bottomLeftCorner = new RoundedCornerView(context, Position.BOTTOM_LEFT);
        bottomRightCorner = new RoundedCornerView(context, Position.BOTTOM_RIGHT);
    }

    public void release() {
        // Clearing context also makes later show and hide calls return at their context checks, so
        // a released panel cannot be shown again.
        context = null;
        bottomRightCorner = null;
        bottomLeftCorner = null;
        topRightCorner = null;
        topLeftCorner = null;
    }

    public void hide(WindowManager windowManager) {
        if (!shown) {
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

        // Views are removed in the reverse of the order in which show added them.
        ComponentUtils2.removeViewSafely(windowManager, bottomRightCorner, false, false);
        ComponentUtils2.removeViewSafely(windowManager, bottomLeftCorner, false, false);
        ComponentUtils2.removeViewSafely(windowManager, topRightCorner, false, false);
        ComponentUtils2.removeViewSafely(windowManager, topLeftCorner, false, false);

        shown = false;
    }

    private void setCornerTouchEnabled(RoundedCornerView roundedCornerView, boolean isEnabled) {
        if (roundedCornerView != null) {
            roundedCornerView.setEnableTouch(isEnabled);
        }
    }

    public void setTouchEnabled(boolean isEnabled) {
        // Has no effect while the panel is hidden. The value is not stored, so a later show does
        // not reapply it.
        if (shown) {
            setCornerTouchEnabled(bottomRightCorner, isEnabled);
            setCornerTouchEnabled(bottomLeftCorner, isEnabled);
            setCornerTouchEnabled(topRightCorner, isEnabled);
            setCornerTouchEnabled(topLeftCorner, isEnabled);
        }
    }

    public void show(WindowManager windowManager) {
        if (shown) {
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

        // All four windows take the top-left corner's width and height. Only gravity changes
        // between the adds, and the same params object is passed each time.
        WindowManager.LayoutParams params = createLayoutParams(topLeftCorner.getCornerWidth(),
                topLeftCorner.getCornerHeight());
        params.gravity = Gravity.TOP | Gravity.LEFT;
        ComponentUtils2.addWindowView(windowManager, topLeftCorner, params);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        ComponentUtils2.addWindowView(windowManager, topRightCorner, params);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        ComponentUtils2.addWindowView(windowManager, bottomLeftCorner, params);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ComponentUtils2.addWindowView(windowManager, bottomRightCorner, params);

        shown = true;
    }
}
