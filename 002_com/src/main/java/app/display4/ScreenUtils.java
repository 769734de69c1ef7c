package app.display4;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.ExtDisplaySizeUtilEx;
import com.huawei.draleria.common.ui.screen.NavigationBarStyle;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * calculate the methods of obtaining screen parameters
 *
 */
public class ScreenUtils {
    private static final String TAG = "ScreenUtils ";

    /**
     * Read once at class load. An unset property gives an empty string, which hasNotch() treats as
     * no notch.
     */
    private static final String notchSizeConfig = SystemPropertiesEx.get("ro.config.hw_notch_size", "");

    /**
     * Any non-empty value counts as a curved side display; the value itself is never parsed.
     */
    private static final boolean hasCurvedSideDisplay =
            !SystemPropertiesEx.get("ro.config.hw_curved_side_disp", "").isEmpty();

    /**
     * A value of 0 means not yet parsed. getNotchHeight tries parsing again on each call while it
     * stays 0.
     */
    private static int notchHeight = 0;

    /**
     * Get SimpleUiMode
     *
     * @param newConfigration mConfiguration
     * @return SimpleUiMode
     */
    public static int getSimpleUiMode(Configuration newConfigration) {
        // A null configuration returns -1 instead of a mode.
        int defaultMode = -1;
        if (newConfigration == null) {
            return defaultMode;
        }
        return new ConfigurationEx(newConfigration).getSimpleuiMode();
    }

    /**
     * Obtain the actual physical screen size [DisplayMetrics].
     *
     * @param context Context required for getting size, context should not be null
     * @return The setting information of the physical screen size
     */
    private static DisplayMetrics getRealDisplayMetrics(@NonNull Context context) {
        // getRealMetrics reports the full display, including system decoration areas.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * 获取导航栏高度
     *
     * @param context Context required for getting height, context should not be null
     * @return Navigation bar height as a float dimension
     */
    public static float getNavigationBarHeightDp(@NonNull Context context) {
        // @NonNull is not enforced at runtime, hence the explicit null check.
        if (context == null) {
            DraleRiaLog.warn(TAG, "getNavigationBarHeight fail, context is null");
            return 0;
        }

        // Non-zero only when isGestureNavigation holds.
        if (isGestureNavigation(context)) {
            return getNavigationBarHeightInResourcesDp(context);
        }
        return 0;
    }

    /**
     * Obtain the navigation bar height from the resources file as a float dimension.
     *
     * @param context Context required for getting height, context should not be null
     * @return Navigation bar height
     */
    public static float getNavigationBarHeightInResourcesDp(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "getNavigationBarrHeightInResources, context is null");
            return 0;
        }

        // Same lookup as getNavigationBarHeightInResources, but getDimension keeps the fractional
        // value instead of returning an int.
        Resources resources = context.getResources();
        String name = "navigation_bar_height";
        String defType = "dimen";
        String defPackage = "android";
        int resId = resources.getIdentifier(name, defType, defPackage);
        return resources.getDimension(resId);
    }

    /**
     * Obtains a system dimension by name.
     *
     * @param context Context required for getting height, context should not be null
     * @param name    Name of the system resource file
     * @return the dimension, or zero if it is not found
     */
    private static float getDimensionByName(@NonNull Context context, String name) {
        String defType = "dimen";
        String defPackage = "android";
        int resId = context.getResources().getIdentifier(name, defType, defPackage);
        // getIdentifier returns 0 when the name is not found, so an unknown name yields 0.
        if (resId > 0) {
            return context.getResources().getDimension(resId);
        }
        return 0;
    }

    /**
     * Obtain the navigation bar height.
     *
     * @param context ContextContext required for getting height
     * @return The height of the navigation bar
     */
    public static int getNavigationBarHeight(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "getNavigationBarHeight fail, context is null");
            return 0;
        }

        if (isGestureNavigation(context)) {
            return getNavigationBarHeightInResources(context);
        }
        return 0;
    }

    /**
     * Obtain the navigation bar height from the resources file.
     *
     * @param context Context required for getting size, context should not be null
     * @return the navigation bar height
     */
    public static int getNavigationBarHeightInResources(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "getNavigationBarHeightInResources fail, context is null");
            return 0;
        }

        Resources resources = context.getResources();
        String name = "navigation_bar_height";
        String defType = "dimen";
        String defPackage = "android";
        int resId = resources.getIdentifier(name, defType, defPackage);
        // getDimensionPixelOffset truncates. For example, 47.6 gives 47 here, while
        // getDimensionPixelSize in getNavigationBarHeightPx rounds it to 48.
        return resources.getDimensionPixelOffset(resId);
    }

    /**
     * Obtain the navigation bar mode.
     *
     * @param context Context required for obtaining the mode
     * @return NavigationBarStyle
     */
    public static NavigationBarStyle getNavigationBarStyle(Context context) {
        // A null context defaults to GESTURE.
        if (context == null) {
            DraleRiaLog.warn(TAG, "can not get navigation bar style, context is null");
            return NavigationBarStyle.GESTURE;
        }
        // secure_gesture_navigation defaults to 1, so an unset value counts as gesture mode. With
        // gestures on, navigationbar_is_min of 0 selects the line variant.
        if (getGestureNavigationMode(context) != 1) {
            return NavigationBarStyle.CLASSIC_BUTTON;
        }
        if (getNavigationBarMinMode(context) == 0) {
            return NavigationBarStyle.GESTURE_WITH_LINE;
        } else {
            return NavigationBarStyle.GESTURE;
        }
    }

    /**
     * Obtains the hem height.
     *
     * @return The hem height or zero
     */
    public static int getNotchHeight() {
        // Parses only when a notch is configured and no height is cached yet.
        if (hasNotch() && notchHeight == 0) {
            try {
                String[] notchSize = notchSizeConfig.split(",");
                // At least four comma-separated fields are required, and the second is the height.
                // For example, "100,80,0,0" gives 80.
                if (notchSize.length < 4) {
                    DraleRiaLog.error(TAG, "hw_notch_size conifg error");
                    return 0;
                }
                notchHeight = Integer.parseInt(notchSize[1]);
                DraleRiaLog.debug(TAG, "hw_notch_size height is : " + notchHeight);
                return notchHeight;
            } catch (NumberFormatException exception) {
                // Failures return 0 without caching, so the next call parses again.
                DraleRiaLog.error(TAG, "hw_notch_size conifg NumberFormatException");
                return 0;
            }
        }
        return notchHeight;
    }

    /**
     * Obtain the actionBar height.
     *
     * @param context Context required for getting height, context should not be null
     * @return height
     */
    public static int getActionBarHeight(@NonNull Context context) {
        if (context == null) {
            return 0;
        }
        final TypedValue tv = new TypedValue();
        // Resolving references follows a theme alias to the final value.
        // complexToDimensionPixelSize converts the attribute's unit to pixels using the current
        // display metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Obtain the actual screen height.
     *
     * @return the screen height
     */
    public static int getRealScreenHeight(Context context) {
        // Failures return -1 here, unlike getScreenHeight, which returns 0.
        if (context == null) {
            return -1;
        }
        WindowManager wm = CarDisplayUtils.getWindowManager(context).orElse(null);
        if (wm == null) {
            return -1;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return -1;
        }
        Point point = new Point();
        display.getRealSize(point);
        // getRealSize covers the whole display, and y follows the current rotation.
        return point.y;
    }

    /**
     * Obtains the safe insets for displays with sec surfaces.
     *
     * @return Insets
     */
    public static int getDisplaySafeInset() {
        // Displays without a curved side get no inset.
        if (!hasCurvedSideDisplay) {
            return 0;
        }
        Rect rect = new ExtDisplaySizeUtilEx().getDisplaySafeInsets();
        // Layout direction 1 is right-to-left, in which case the right inset is used.
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return (layoutDirection == 1) ? rect.right : rect.left;
    }

    /**
     * Obtain the screen height.
     *
     * @param context Context required for getting height, context should not be null
     * @return the height(px) of the screen
     */
    public static int getScreenHeight(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "getScreenHeight, context is null");
            return 0;
        }

        return getRealDisplayMetrics(context).heightPixels;
    }

    /**
     * Obtain the screen width.
     *
     * @param context Context required for getting width, context should not be null
     * @return width the width(px) of the screen
     */
    public static int getScreenWidth(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "getScreenWidth, context is null");
            return 0;
        }

        return getRealDisplayMetrics(context).widthPixels;
    }

    /**
     * Obtain the status bar height.
     *
     * @param context Context required for getting height, context should not be null
     * @return the status bar height
     */
    public static int getStatusBarHeight(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "getStatusBarHeight, context is null");
            return 0;
        }

        int sbar = 0;
        try {
            // Looks up the resource id through a static field of the internal R$dimen class. Any
            // failure is logged and leaves the result at 0.
            String commonClass = "com.android.internal.R$dimen";
            Class<?> cls = Class.forName(commonClass);
            Object dimenInstance = cls.newInstance();
            String field = "status_bar_height";
            Field rField = cls.getField(field);
            // The field value is an int resource id, read through its string form.
            int rInt = Integer.parseInt(rField.get(dimenInstance).toString());
            sbar = context.getResources().getDimensionPixelSize(rInt);
        } catch (NumberFormatException | ClassNotFoundException | IllegalAccessException | InstantiationException
                | NoSuchFieldException exception) {
            DraleRiaLog.error(TAG, "getStatusBarHeight got exception");
        }
        return sbar;
    }

    /**
     * Obtain a system dimension in pixels by name.
     *
     * @param context Context required for getting height, context should not be null
     * @param name    Name of the system resource file
     * @return the dimension in pixels, or zero if it is not found
     */
    private static int getDimensionPixelSizeByName(@NonNull Context context, String name) {
        String defType = "dimen";
        String defPackage = "android";
        int resId = context.getResources().getIdentifier(name, defType, defPackage);
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }

        return 0;
    }

    /**
     * Whether the screen is in landscape mode.
     *
     * @param context Context required for getting height, context should not be null
     * @return The setting status of the landscape screen
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        Resources resource = context.getResources();
        if (resource == null) {
            return false;
        }
        Configuration conf = resource.getConfiguration();
        if (conf == null) {
            return false;
        }
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations return false.
        return conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 获取StatusBar高度
     *
     * @param context Context required for getting height, context should not be null
     * @return the status bar height
     */
    public static float getStatusBarHeightDp(@NonNull Context context) {
        if (context == null) {
            return 0;
        }
        String name = "status_bar_height";
        // Returns the scaled dimension as a float, or 0 if the resource does not exist.
        return getDimensionByName(context, name);
    }

    /**
     * Returns the global gesture navigation mode, 1 when gesture navigation is on.
     *
     * @param context Context required for getting mode, context should not be null
     * @return mode
     */
    private static int getGestureNavigationMode(Context context) {
        // Defaults to 1 when unset, so a missing setting reads as gesture navigation.
        return Settings.Secure.getInt(context.getContentResolver(), "secure_gesture_navigation", 1);
    }

    /**
     * get navigation bar height.
     *
     * @param context Context required for getting height, context should not be null
     * @return navigation bar height
     */
    public static int getNavigationBarHeightPx(@NonNull Context context) {
        if (context == null) {
            return 0;
        }
        String name = "navigation_bar_height";
        return getDimensionPixelSizeByName(context, name);
    }

    /**
     * Obtain the height of the status bar.
     *
     * @param context Context required for getting height, context should not be null
     * @return Height
     */
    public static int getStatusBarHeightPx(@NonNull Context context) {
        if (context == null) {
            return 0;
        }
        String name = "status_bar_height";
        return getDimensionPixelSizeByName(context, name);
    }

    /**
     * Returns the global navigation bar min mode, 0 by default.
     *
     * @param context Context required for getting mode
     * @return navigation bar mode
     */
    private static int getNavigationBarMinMode(Context context) {
        // Defaults to 0 when unset.
        return Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
    }

    /**
     * Obtains whether the mobile phone has a notch.
     *
     * @return The value is {@code true}. Otherwise, the value is {@code false}.
     */
    public static boolean hasNotch() {
        // Based only on the build property, not on whether the notch is currently shown; see
        // hasDisplayNotch.
        return !TextUtils.isEmpty(notchSizeConfig);
    }

    /**
     * Whether notch is currently present.
     *
     * @param context context
     * @return The value is {@code true}. Otherwise, the value is {@code false}.
     */
    public static boolean hasDisplayNotch(Context context) {
        if (context == null) {
            return false;
        }
        // Any non-zero value counts as present, and an unset value reads as 0.
        return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) != 0;
    }

    /**
     * Whether it is a full-screen gesture.
     *
     * @param context Context required for getting mode, context should not be null
     * @return The value is {@code true}. Otherwise, the value is {@code false}.
     */
    public static boolean isGestureNavigation(@NonNull Context context) {
        if (context == null) {
            return false;
        }
        // Requires secure_gesture_navigation to be on and navigationbar_is_min to be 0.
        return getGestureNavigationMode(context) == 1 && getNavigationBarMinMode(context) == 0;
    }
}
