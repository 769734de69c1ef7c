/*
 * Works out status-bar sizes from whether the framework defines its own status bar height
 * resource. getFwkStatusBarHeight reads that dimension and converts it from px to dp. Every other
 * method uses only whether that result is nonzero, choosing car_h3 over car_h1 or 0, or scaling by
 * 80. Each call reads the resources again, with nothing cached.
 */
package app.statusbar;

import android.content.Context;
import android.util.DisplayMetrics;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.util3.DraleRiaLog;

/**
 * 状态栏高度设置适配类
 */
public class StatusBarUtils {
    /**
     * 获取状态栏高度
     *
     * @param carContext car context
     * @return status bar height
     */
    public static int getStatusBarHeight(Context carContext) {
        // With a null context the method returns 0 instead of throwing.
        if (carContext == null) {
            DraleRiaLog.w("StatusBarUtils ", "getStatusBarHeight car context is null");
            return 0;
        }
        // Returns the car_h3 pixel size when the framework height is nonzero and 0 otherwise.
        return getFwkStatusBarHeight() != 0 ? carContext.getResources().getDimensionPixelSize(R.dimen.car_h3)
                : 0;
    }

    /**
     * 计算适配状态栏高度
     *
     * @param context context
     * @return status bar height
     */
    public static int getStatusBarHeightForContext(Context context) {
        if (context == null) {
            // A null context falls back to the application context and the car_h1 size.
            return CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.car_h1);
        }
        return getFwkStatusBarHeight() != 0 ? context.getResources().getDimensionPixelSize(R.dimen.car_h3)
                : context.getResources().getDimensionPixelSize(R.dimen.car_h1);
    }

    /**
     * 获取系统框架定义的状态栏高度
     *
     * @return 状态栏高度(dp)，获取失败时为0
     */
    public static int getFwkStatusBarHeight() {
        Context context = CarApplication.getAppContext();
        if (context == null) {
            DraleRiaLog.w("StatusBarUtils ", "context is null");
            return 0;
        }
        int statusBarHeightId =
                context.getResources().getIdentifier("hw_draleria_status_bar_height", "dimen", "androidhwext");
        // getIdentifier returns 0 when the resource does not exist, which is reported here as a
        // height of 0.
        if (statusBarHeightId == 0) {
            DraleRiaLog.w("StatusBarUtils ", "get identifier id error");
            return 0;
        }
        float pxStatusBarHeight = context.getResources().getDimension(statusBarHeightId);
        int calDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // A densityDpi of 0 or less is replaced by 160 (DENSITY_DEFAULT), which keeps the next
        // line from dividing by zero.
        int finalDensityDpi = calDensityDpi > 0 ? calDensityDpi : DisplayMetrics.DENSITY_DEFAULT;
        // Converts px to dp and truncates the result, for example 72 px at 480 dpi gives 72 * 160
        // / 480 = 24 dp.
        int statusBarHeightDp = (int) (pxStatusBarHeight * DisplayMetrics.DENSITY_DEFAULT / finalDensityDpi);
        DraleRiaLog.d("StatusBarUtils ", "fwk status bar height statusBarHeightPx: " + pxStatusBarHeight
                + " calDensityDpi: " + calDensityDpi + " statusBarHeightDp: " + statusBarHeightDp);
        return statusBarHeightDp;
    }

    /**
     * 计算拓展状态栏高度，拓展px
     *
     * @param defaultStatusBarHeight status bar height
     * @param naviStatusBarHeight navi bar height
     * @param statusBarScale status bar scale
     * @return 状态栏高度
     */
    public static int getStatusBarScaledSize(int defaultStatusBarHeight, int naviStatusBarHeight,
                                             float statusBarScale) {
        // Adding 0.5 before the int cast rounds positive values, for example a scale of 1.5 gives
        // 1.5 * 80 + 0.5 = 120.5, which becomes 120. The result is 0 when the framework height is
        // 0.
        return getFwkStatusBarHeight() != 0
                ? (int) (statusBarScale * 80.0f + 0.5f) : 0;
    }

    /**
     * 计算状态栏高度，拓展px
     *
     * @param size status bar height
     * @return 状态栏高度
     */
    public static int getStatusBarScaledValue(float size) {
        // For example, size 0.3 gives 0.3 * 80 + 0.5 = 24.5, which becomes 24. If the framework
        // height is 0 the factor is 0, so 0.5 truncates to 0.
        return (int) (size * (getFwkStatusBarHeight() != 0 ? 80.0f : 0.0f) + 0.5f);
    }
}
