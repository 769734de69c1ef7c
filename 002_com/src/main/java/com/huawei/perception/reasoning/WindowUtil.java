/*
 * Reads window and screen facts through a Context: the WindowManager, the default display's width
 * and height, the system status bar height and whether the keyguard restricts input. Each method
 * returns empty, 0 or false when the context is null or the service or resource is not found,
 * rather than throwing.
 */
package com.huawei.perception.reasoning;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.WindowManager;

import java.util.Optional;

/**
 * windows相关的工具类
 */
public class WindowUtil {
    private static final String STATUS_BAR_HEIGHT_NAME = "status_bar_height";
    private static final String DIMEN_TYPE = "dimen";
    private static final String ANDROID_PACKAGE = "android";

    /**
     * 获取WindowManager。
     *
     * @param context 安全场景的context
     * @return wm获取成功返回WindowManager，否则返回空的Optional
     */
    public static Optional<WindowManager> getWindowManager(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Object wmObj = context.getSystemService(Context.WINDOW_SERVICE);
        // The instanceof check also rejects a null service, so the cast cannot fail.
        if (wmObj instanceof WindowManager) {
            return Optional.of((WindowManager) wmObj);
        }
        return Optional.empty();
    }

    /**
     * 获取手机顶部状态栏的高度。
     *
     * @param context 所处的上下文信息
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return getDimenResourceSize(context, STATUS_BAR_HEIGHT_NAME);
    }

    /**
     * 获取当前设备屏幕宽
     *
     * @param context 调用方上下文
     * @return 当前设备屏幕宽或者默认值0
     */
    public static int getScreenWidth(Context context) {
        // A one-element array holds the result because the lambda cannot assign a local variable;
        // it stays 0 when no WindowManager is found.
        final int[] width = new int[1];
        WindowUtil.getWindowManager(context).ifPresent(wmObj -> storeScreenWidth(width, wmObj));
        return width[0];
    }

    /**
     * 获取当前设备屏幕高
     *
     * @param context 调用方上下文
     * @return 当前设备屏幕高或者默认值0
     */
    public static int getScreenHeight(Context context) {
        // Same pattern as getScreenWidth, reading the height instead.
        final int[] height = new int[1];
        WindowUtil.getWindowManager(context).ifPresent(wmObj -> storeScreenHeight(height, wmObj));
        return height[0];
    }

    /**
     * 是否展示Keyguard
     *
     * @param context 所处的上下文信息
     * @return true锁屏，false未锁屏
     */
    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            return false;
        }
        Object keyguardManagerObj = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!(keyguardManagerObj instanceof KeyguardManager)) {
            return false;
        }
        // inKeyguardRestrictedInputMode reports whether keyguard input restriction is active; a
        // missing KeyguardManager gives false instead.
        return ((KeyguardManager) keyguardManagerObj).inKeyguardRestrictedInputMode();
    }

    private static void storeScreenWidth(final int[] width, WindowManager wm) {
        // Measures the default display only; any other display is not considered.
        width[0] = wm.getDefaultDisplay().getWidth();
    }

    /**
     * 根据资源名获取系统dimen资源的像素尺寸
     *
     * @param context 所处的上下文信息
     * @param statusBarHeightName 系统dimen资源名
     * @return 像素尺寸，资源不存在时返回0
     */
    private static int getDimenResourceSize(Context context, String statusBarHeightName) {
        int result = 0;
        // Looks up android:dimen/status_bar_height in the system package; getIdentifier returns 0
        // when no such resource exists, so the size stays 0.
        int res = context.getResources().getIdentifier(statusBarHeightName, DIMEN_TYPE, ANDROID_PACKAGE);
        if (res > 0) {
            result = context.getResources().getDimensionPixelSize(res);
        }
        return result;
    }

    private static void storeScreenHeight(final int[] height, WindowManager wm) {
        height[0] = wm.getDefaultDisplay().getHeight();
    }

    private WindowUtil() {}
}
