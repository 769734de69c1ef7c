/*
 * Display density helpers: dp-to-pixel conversion, rescaling sizes between densities, and adapting
 * to DPI scaling by comparing the current display with the initial size and density read at class
 * load. The initial values come from the window manager service through reflection and fall back
 * to zero when that fails, which the scale methods treat as unknown. lcdDensity, read from a
 * system property, is the base that scaled values are measured against. applyDensity rewrites the
 * resources configuration in place.
 */
package app.display3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;

/**
 * 设备DPI工具类
 *
 */
public class DensityUtils {
    /**
     * lcd初始密度
     */
    public static final float lcdDensity = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0);

    /**
     * 初始显示尺寸，用于在DPI缩放场景下适配
     */
    private static final Point initialDisplaySize = queryInitialDisplaySize();

    /**
     * 设备初始密度，用于在DPI缩放场景下适配
     */
    private static final int initialDensity = queryInitialDensity();

    /**
     * DP转PX
     *
     * @param dp dp
     * @return px
     */
    public static int dpToPx(float dp) {
        // The cast truncates, so 1.5 dp at density 3.0 gives 4 px, not 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                CarApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 创建列布局系统
     *
     * @param position 列类型
     * @return 列布局系统
     */
    public static HwColumnSystem createColumnSystem(int position) {
        HwColumnSystem column = new HwColumnSystem(CarApplication.getAppContext());
        column.setColumnType(position);
        return column;
    }

    /**
     * 获取DPI缩放比例
     * @param mainDisplaySize 屏幕尺寸
     * @return 缩放比例
     */
    public static float getScaleFactor(Point mainDisplaySize) {
        // Returns 1 when the initial size is unknown or no size is given. The base factor is
        // initialDensity over lcdDensity.
        if (initialDisplaySize.y == 0 || mainDisplaySize == null) {
            return 1f;
        }
        float factor = 1f;
        if (initialDensity != 0) {
            factor = initialDensity / lcdDensity;
        }
        // In landscape, the input's y is compared with the initial x and its x with the initial y,
        // as though the initial size is portrait. A match on either side keeps only the density
        // factor.
        if (mainDisplaySize.x > mainDisplaySize.y) {
            if (Float.compare(mainDisplaySize.y, initialDisplaySize.x) == 0
                    || Float.compare(mainDisplaySize.x, initialDisplaySize.y) == 0) {
                return factor;
            }
            factor = factor * mainDisplaySize.x / initialDisplaySize.y;
        } else {
            if (Float.compare(mainDisplaySize.x, initialDisplaySize.x) == 0
                    || Float.compare(mainDisplaySize.y, initialDisplaySize.y) == 0) {
                return factor;
            }
            // Example: factor 1, initial 1080x2340, portrait input 1200x2600. Neither side
            // matches, so the result is 2600 / 2340, about 1.11.
            factor = factor * mainDisplaySize.y / initialDisplaySize.y;
        }
        return factor;
    }

    /**
     * Reads the default display's initial density from the window manager service through
     * reflection; any lookup or invocation failure leaves 0.
     */
    private static int queryInitialDensity() {
        int density = 0;
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method getwms = clazz.getMethod("getWindowManagerService");
            getwms.setAccessible(true);
            Object windowManagerService = getwms.invoke(clazz);
            Method getDensity = windowManagerService.getClass().
                    getMethod("getInitialDisplayDensity", int.class);
            getDensity.setAccessible(true);
            density = (Integer) getDensity.invoke(windowManagerService, Display.DEFAULT_DISPLAY);
            DraleRiaLog.info("DensityUtils", "getInitialDisplayDensity: " + density);
        } catch (ClassNotFoundException | NoSuchMethodException
                 | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error("DensityUtils", "getInitialDisplayDensity exception");
        }
        return density;
    }

    /**
     * Fills a Point with the default display's initial size through reflection. On failure the
     * Point stays at 0,0, which getScaleFactor treats as unknown.
     */
    private static Point queryInitialDisplaySize() {
        Point point = new Point();
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method getwms = clazz.getMethod("getWindowManagerService");
            getwms.setAccessible(true);
            Object windowManagerService = getwms.invoke(clazz);
            Method getDensity = windowManagerService.getClass().
                    getMethod("getInitialDisplaySize", int.class, Point.class);
            getDensity.setAccessible(true);
            getDensity.invoke(windowManagerService, Display.DEFAULT_DISPLAY, point);
            DraleRiaLog.info("DensityUtils", "getInitialDisplaySize: " + point.toString());
        } catch (ClassNotFoundException | NoSuchMethodException
                 | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error("DensityUtils", "getInitialDisplaySize exception");
        }
        return point;
    }

    /**
     * 获取locale
     * @param configuration configuration
     * @return 返回语言locale
     */
    public static Optional<Locale> getLocale(Configuration configuration) {
        // Returns the configuration's first locale, or empty for a null configuration or an empty
        // list.
        if (configuration == null) {
            return Optional.empty();
        }
        LocaleList localeList = configuration.getLocales();
        if (localeList != null && !localeList.isEmpty()) {
            return Optional.ofNullable(localeList.get(0));
        }
        return Optional.empty();
    }

    /**
     * 适配dpi后的尺寸调整
     * @param pixels pixels
     * @param defaultDensity defaultDensity
     * @param scale 缩放比例，为0时不缩放
     * @return int
     */
    public static int adjustPixels(int pixels, float defaultDensity, float scale) {
        // Returns pixels unchanged when lcdDensity is unknown or already matches defaultDensity,
        // and in that case scale is skipped too. Otherwise the optional scale is applied and
        // pixels are multiplied by realDensity over defaultDensity. Example: lcdDensity 480 gives
        // 3.0; with defaultDensity 1.5 and scale 0 the ratio is 0.5, so 100 px becomes 200.
        float scaledDensity = lcdDensity;
        if (Float.compare(scaledDensity, 0f) == 0) {
            return pixels;
        }
        float realDesity = lcdDensity / 160.0f;
        if (Float.compare(realDesity, defaultDensity) == 0) {
            return pixels;
        }
        if (Float.compare(scale, 0f) != 0) {
            pixels = (int)(pixels * scale);
        }
        float result = defaultDensity / realDesity;
        if (Float.compare(result, 0f) == 0) {
            return pixels;
        }
        return (int)(pixels / result);
    }

    /**
     * dpi转换为密度
     *
     * @param densityDpi dpi
     * @return 密度，如480对应3.0
     */
    public static float toDensity(int densityDpi) {
        return densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * 将按一种密度得到的尺寸换算为另一种密度下的尺寸
     *
     * @param size 尺寸
     * @param fromDensity 尺寸所按的密度
     * @param toDensity 目标密度
     * @return 换算后的尺寸，fromDensity为0时不换算
     */
    public static int scaleSize(int size, float fromDensity, float toDensity) {
        if (Float.compare(fromDensity, 0f) == 0) {
            return size;
        }
        // 100 px at density 2.0 becomes 150 px at density 3.0.
        return Math.round(size * toDensity / fromDensity);
    }

    /**
     * 判断是否开启dpi适配
     * @return 是否开启dpi适配
     */
    public static boolean isDensityScaled() {
        // False when the initial density is unknown; true only when the current densityDpi is
        // above the initial one.
        if (initialDensity == 0) {
            return false;
        }
        return CarApplication.getInstance().getResources().getDisplayMetrics().densityDpi > initialDensity;
    }

    /**
     * 应用DPI
     * @param context Context
     * @param isAndroidAutoSupported true时按初始密度换算，false时恢复真实密度
     */
    public static void applyDensity(Context context, boolean isAndroidAutoSupported) {
        if (context == null) {
            return;
        }
        Resources resource = context.getResources();
        if (resource == null) {
            return;
        }
        Configuration configuration = resource.getConfiguration();
        if (configuration == null) {
            return;
        }

        // Falls back to the stable device density when the property is absent.
        int realDpi = SystemPropertiesEx.getInt("persist.sys.realdpi", DisplayMetrics.DENSITY_DEVICE_STABLE);
        // The new dpi is lcdDensity scaled by realDpi over persist.sys.dpi in integer arithmetic;
        // a dpi of 0 returns early before the division. Example: lcdDensity 480, realDpi 480 and
        // dpi 400 give 480 * 480 / 400 = 576.
        if (isAndroidAutoSupported && configuration.densityDpi != initialDensity) {
            int dpi = SystemPropertiesEx.getInt("persist.sys.dpi",DisplayMetrics.DENSITY_DEVICE_STABLE);
            if (dpi == 0) {
                return;
            }
            configuration.densityDpi = (int)lcdDensity * realDpi / dpi;
            resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        } else if (!isAndroidAutoSupported && configuration.densityDpi != realDpi) {
            configuration.densityDpi = realDpi;
            resource.updateConfiguration(configuration, resource.getDisplayMetrics());
        }
    }

    /**
     * 判断app是否是从右到左布局
     * @return true表示从右到左，false表示从左到右
     */
    public static boolean isRtlLayout() {
        // Follows the process-wide default locale, not the locale in any resources configuration.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
