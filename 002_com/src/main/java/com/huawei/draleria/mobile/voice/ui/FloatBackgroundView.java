/*
 * Root of the phone voice background window. After inflation it adds stable-layout and
 * immersive-sticky flags to the system UI visibility it already has. On each configuration change
 * it resizes its own window to the display's full real size and pushes the new params back to the
 * WindowManager.
 */
package com.huawei.draleria.mobile.voice.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.draleria.CarApplication;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

/**
 * 手机语音背景UI
 *
 */
public class FloatBackgroundView extends LinearLayout {
    public FloatBackgroundView(Context context) {
        super(context);
    }

    public FloatBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a view added through WindowManager carries WindowManager.LayoutParams; any other
        // parent means there is no window to resize, so it logs and returns.
        if (!(this.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            DraleRiaLog.warn("FloatBackgroudView ", "layoutParams is not windowManager.layoutParms,don't update params");
            return;
        }
        WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) this.getLayoutParams();
        // The window service is taken from the application instance, not from this view's own
        // context.
        Object systemService = CarApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (systemService instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) systemService;
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            // getRealSize reports the whole display, with no system bar areas taken off, so a
            // 1080x2340 panel gives width 1080 and height 2340.
            display.getRealSize(point);
            windowParams.width = point.x;
            windowParams.height = point.y;
            // The params object from getLayoutParams is changed in place and then applied again
            // through ComponentUtils2 so the window takes the new size.
            ComponentUtils2.updateViewLayoutSafely(windowManager, this, windowParams);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // OR-ing keeps any flags already set and only adds layout-stable and immersive-sticky.
        setSystemUiVisibility(getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
