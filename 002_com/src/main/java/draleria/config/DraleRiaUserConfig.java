package draleria.config;

import android.content.Context;
import android.os.UserManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.draleria.CarApplication;

/**
 * DraleRia 用户及系统属性配置
 *
 */
public class DraleRiaUserConfig {
    /**
     * 是否支持hicar功能的标志位
     */
    public static final boolean DRALERIA_MODE_ENABLED =
            SystemPropertiesEx.getBoolean("ro.config.hw_draleria_mode", false);
    /**
     * 是否支持无线hicar模式的标志位
     */
    public static final boolean WIRELESS_DRALERIA_MODE =
            SystemPropertiesEx.getBoolean("ro.config.hw_draleria_mode_wireless", false);

    /**
     * available 的同步锁
     */
    private static final Object LOCK = new Object();

    /**
     * 终端hicar是否可用
     */
    private static boolean available = true;

    /**
     * 判断hicar是否受限：非主用户、开启超级省电、不支持hicar或处于隐私空间
     *
     * @return 是否受限
     */
    public static boolean isPowerSaveRestricted() {
        // Only user 0 passes this check. Any other user, super power save, a build without the
        // DraleRia property, or a hidden-space user marks DraleRia restricted. The hidden-space lookup
        // runs last because of short-circuiting, so it only happens when the cheaper checks pass.
        int userId = UserHandleEx.myUserId();
        return (userId != 0) || SystemPropertiesEx.getBoolean("sys.super_power_save", false) || !DRALERIA_MODE_ENABLED
                || isHiddenSpaceUser(userId);
    }

    /**
     * 判断当前用户是否受限：非主用户、不支持hicar或处于隐私空间
     *
     * @return 是否受限
     */
    public static boolean isRestrictedForCurrentUser() {
        // Same rules as isPowerSaveRestricted except that super power save is ignored here.
        int userId = UserHandleEx.myUserId();
        return (userId != 0) || !DRALERIA_MODE_ENABLED || isHiddenSpaceUser(userId);
    }

    /**
     * hicar是否可用
     *
     * @return hicar是否可用
     */
    public static boolean isAvailable() {
        // Reads and writes of available share one lock; the value stays true until setAvailable
        // changes it.
        synchronized (LOCK) {
            return available;
        }
    }

    /**
     * Returns false when the user service is not a UserManager, so a failed lookup never restricts
     * DraleRia.
     */
    private static boolean isHiddenSpaceUser(int userId) {
        Object userService = CarApplication.getAppContext().getSystemService(Context.USER_SERVICE);
        if (userService == null || !(userService instanceof UserManager)) {
            return false;
        }
        return UserManagerEx.isHwHiddenSpace(UserManagerEx.getUserInfoEx((UserManager) userService, userId));
    }

    /**
     * 设置hicar是否可用
     *
     * @param available hicar是否可用
     */
    public static void setAvailable(boolean available) {
        synchronized (LOCK) {
            DraleRiaUserConfig.available = available;
        }
    }

    /**
     * 判断省电开关标志位是否打开
     *
     * @return 省电开关标志位是否打开
     */
    public static boolean isPowerSaveEnabled() {
        // Reads the same property that isPowerSaveRestricted checks, but on its own, without the
        // user or hidden-space checks.
        return SystemPropertiesEx.getBoolean("sys.super_power_save", false);
    }
}
