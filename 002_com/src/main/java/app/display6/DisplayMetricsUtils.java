/*
 * Converts between dp and px with the density of a given context, and reads the real size and real
 * dpi of the default display from the window manager returned by CarDisplayUtils. Each method
 * returns a fallback instead of failing: -1 for a null context in the conversions, (0, 0) for
 * size, and the device stable density for dpi.
 */
package app.display6;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Window Manager utils
 */
public class DisplayMetricsUtils {
    /**
     * DP转像素PX
     *
     * @param context Context对象
     * @param dp 未转换的DPI
     * @return 转换后的PX
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return -1;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: 10 dp at density 2.0 gives 20, and at 1.5 gives
        // 15.
        return Math.round(dp * scale);
    }

    /**
     * Get real Display Size
     *
     * @param context context
     * @return display size
     */
    @NonNull
    public static Point getRealDisplaySize(@NonNull Context context) {
        // A (0, 0) point is returned when the context, the window manager or the display is
        // missing, so callers cannot tell that case from a real size by the return type alone.
        Point displaySize = new Point(0, 0);
        if (context == null) {
            return displaySize;
        }
        WindowManager windowManager = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager == null) {
            return displaySize;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            display.getRealSize(displaySize);
        }
        return displaySize;
    }

    /**
     * 获取屏幕的真实dpi
     *
     * @param context Context对象
     * @return 默认显示屏的真实dpi，无法获取时为设备稳定dpi
     */
    public static int getDensityDpi(Context context) {
        WindowManager windowManager = context == null ? null
                : CarDisplayUtils.getWindowManager(context).orElse(null);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        if (display == null) {
            // The device stable density is used when no display can be reached, including when the
            // context is null.
            return DisplayMetrics.DENSITY_DEVICE_STABLE;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * 将px值转换为dp值，保证尺寸大小不变
     *
     * @param context Context对象
     * @param px 未转换的PX
     * @return 转换后的DPI
     */
    public static int pxToDp(Context context, float px) {
        if (context == null) {
            return -1;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Truncates toward zero instead of rounding. Example: 25 px at density 2.0 gives 12, while
        // dpToPx rounds.
        return (int) (px / scale);
    }
}
