package app.util3;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.draleria.base.AppContext;

import java.util.Optional;

public class CarDisplayWrapperUtils {

    private static Display cachedDisplay;

    private static Bundle displayInfo = new Bundle();

    /**
     * Synchronized so the cached display is read and written under one lock. resetDisplay clears
     * it, so the next call looks it up again.
     */
    public static synchronized Optional<Display> getDisplay() {
        Context context = AppContext.getAppContext();
        if (context == null) {
            DraleRiaLog.warn("CarDisplayWrapperUtils ", "getDisplay context == null");
            return Optional.empty();
        }

        if (cachedDisplay != null) {
            return Optional.ofNullable(cachedDisplay);
        }

        DisplayManager displayManager = getDisplayManager(context).orElse(null);
        if (displayManager == null) {
            DraleRiaLog.warn("CarDisplayWrapperUtils ", "DisplayManager is null");
            return Optional.empty();
        }

        Display display = null;
        // Only a casting display other than the default one qualifies. When the property is
        // missing or names display 0, nothing is cached and the lookup repeats on every call.
        int displayID = SystemPropertiesEx.getInt("hw.pc.casting.displayid", -1);
        if (displayID != -1 && displayID != Display.DEFAULT_DISPLAY) {
            display = displayManager.getDisplay(displayID);
        }

        if (display != null) {
            HwPCUtilsEx.setPCDisplayID(displayID);
            // The cache must be set before buildDisplayInfo runs. That call reaches isLandscape,
            // which re-enters getDisplay, and with the cache set the nested call returns at once
            // instead of querying again.
            cachedDisplay = display;
            displayInfo = buildDisplayInfo(display);
            DraleRiaLog.debug("CarDisplayWrapperUtils ", "getDisplay display = " + display);
        }

        return Optional.ofNullable(display);
    }

    /**
     * 获取车机屏幕高度
     */
    public static int getDisplayHeight() {
        Optional<Display> optional = getDisplay();
        if (optional.isPresent()) {
            Display display = optional.get();
            Point point = new Point();
            display.getRealSize(point);
            return point.y;
        }
        return 0;
    }

    public static Bundle getDisplayInfo() {
        if (BundleUtils2.isEmpty(displayInfo)) {
            DraleRiaLog.warn("CarDisplayWrapperUtils ", "car display info is empty!");
            // If the display is still absent the rebuilt bundle is empty again, so this rebuild
            // repeats on each call.
            displayInfo = buildDisplayInfo(getDisplay().orElse(null));
        }

        return displayInfo;
    }

    private static Bundle buildDisplayInfo(Display display) {
        Bundle infoBundle = new Bundle();
        if (display != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            // Keys carry a trailing space, so readers must use these exact strings. With no
            // display the bundle stays empty.
            infoBundle.putInt("widthPixels ", displayMetrics.widthPixels);
            infoBundle.putInt("heightPixels ", displayMetrics.heightPixels);
            infoBundle.putInt("densityDpi ", displayMetrics.densityDpi);
            infoBundle.putBoolean("isLand ", isLandscape());
        }
        return infoBundle;
    }

    /**
     * 获取车机屏幕尺寸
     */
    public static Point getDisplaySize() {
        Point point = new Point();
        // Without a display the point stays at 0,0.
        getDisplay().ifPresent(display -> fillRealSize(point, display));
        return point;
    }

    /**
     * 获取车机屏幕宽度
     */
    public static int getDisplayWidth() {
        Optional<Display> optional = getDisplay();
        if (optional.isPresent()) {
            Display display = optional.get();
            Point point = new Point();
            display.getRealSize(point);
            return point.x;
        }
        return 0;
    }

    public static Optional<DisplayManager> getDisplayManager(Context context) {
        if (context == null) {
            return Optional.empty();
        }

        Object object = context.getSystemService(Context.DISPLAY_SERVICE);
        if (object instanceof DisplayManager) {
            return Optional.of((DisplayManager) object);
        }
        return Optional.empty();
    }

    public static Optional<WindowManager> getWindowManager(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Object object = context.getSystemService(Context.WINDOW_SERVICE);
        if (object instanceof WindowManager) {
            return Optional.of((WindowManager) object);
        }
        return Optional.empty();
    }

    /**
     * 判断车机横竖屏
     */
    public static boolean isLandscape() {
        Optional<Display> optional = getDisplay();
        if (optional.isPresent()) {
            Display display = optional.get();
            Point point = new Point();
            display.getRealSize(point);
            return isWideScreen(point.x, point.y);
        }
        // With no display, landscape is assumed.
        return true;
    }

    /**
     * 判断车机是否宽屏
     *
     * @param width  宽
     * @param height 高
     */
    public static boolean isWideScreen(int width, int height) {
        // A zero height would divide by zero, so it is treated as wide.
        if (height == 0) {
            DraleRiaLog.warn("CarDisplayWrapperUtils ", "height is invalid");
            return true;
        }
        // 保留四位小数
        float ratio = Math.round(((float) width / height) * 10000.0f) / 10000.0f;
        return Float.compare(ratio, 1.33f) >= 0;
    }

    public static synchronized void resetDisplay() {
        cachedDisplay = null;
    }

    private static void fillRealSize(Point point, Display display) {
        display.getRealSize(point);
    }

}
