/*
 * Reads device system properties once at class load and answers static queries: whether a package
 * name is well formed, whether lite-mode properties mark full mode, which of three theme types the
 * brand or theme property selects, and a lazily built context wrapped in a theme resolved by name.
 */
package app.notify2;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息辅助类
 */
public class MessageUtils {
    /**
     * 消息分隔符
     */
    private static final char[] separators = {'-', '.', ',', '(', ')', ' ', '/', '\\', '*', '#', '+'};
    private static final boolean emuiLite = SystemPropertiesEx.getBoolean("ro.build.hw_emui_lite.enable", false);
    private static final boolean novaPerformance = SystemPropertiesEx.getBoolean(
            "ro.config.hw_nova_performance", false);
    private static final String platformLiteProp = SystemPropertiesEx.get(
            "hw_sc.platform.lite.enable", "");
    private static final boolean honorBrand = "HONOR".equals(
            SystemPropertiesEx.get("ro.product.brand"));
    private static final boolean novaThemeSupport =
            SystemPropertiesEx.getBoolean("ro.config.hw_novaThemeSupport", false);
    private static Map cache = new HashMap(separators.length);
    private static final int themeType;
    private static Context themeContext;

    static {
        // 0: default, 1: honor, 2: nova
        int type = 0;
        // The brand check takes precedence, so an HONOR device with nova theme support still gets
        // type 1; if neither holds, the type stays 0.
        if (honorBrand) {
            type = 1;
        } else if (novaThemeSupport) {
            type = 2;
        }
        themeType = type;
    }

    /**
     * 获取上下文主题
     *
     * @return 返回上下文主题
     */
    public static Context getThemeContext() {
        // Built on the first call and reused after that.
        if (themeContext == null) {
            createThemeContext();
        }
        return themeContext;
    }

    /**
     * 创建上下文主题
     */
    private static void createThemeContext() {
        final Context appContext = CarApplication.getInstance().getApplicationContext();
        // When the style name cannot be resolved, getIdentifier returns 0 and the wrapper is built
        // with theme id 0.
        int themeId = appContext.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        themeContext = new ContextThemeWrapper(appContext, themeId);
    }

    /**
     * 包名合法性检查
     *
     * @param pkgName 检查的包名
     * @return 返回true表示合法
     */
    public static boolean isValidPackageName(String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }

        // The first character must be a letter, and each later one a letter, digit or dot:
        // "com.example.app1" passes, while "1app" fails here and "com.my_app" fails at '_'.
        // Character.isLetter also accepts non-ASCII letters.
        if (!Character.isLetter(pkgName.charAt(0))) {
            return false;
        }

        int length = pkgName.length();
        for (int i = 1; i < length; i++) {
            char c = pkgName.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断当前是否为全高模式
     *
     * @return 返回是否是全高模式
     */
    public static boolean isFullMode() {
        // If the newer property is absent, the two older flags decide, and full mode needs both
        // false. Otherwise the newer property is read again as a boolean together with emuiLite,
        // and novaPerformance is ignored, so an enabled nova performance flag no longer prevents
        // full mode.
        if (TextUtils.isEmpty(platformLiteProp)) {
            DraleRiaLog.warn("MessageUtils ", "use old Prop for MessageUtils.");
            return !emuiLite && !novaPerformance;
        }

        DraleRiaLog.info("MessageUtils ", "use new Prop for MessageUtils.");
        return !SystemPropertiesEx.getBoolean("hw_sc.platform.lite.enable", false)
                && !emuiLite;
    }

    /**
     * 判断当前是否是荣耀主题
     *
     * @return 当前是荣耀主题返回true
     */
    public static boolean isHonorTheme() {
        return themeType == 1;
    }

    /**
     * 判断当前是否是环形头像主题（nova主题）
     *
     * @return 当前是nova主题返回true
     */
    public static boolean isRingAvatarTheme() {
        return themeType == 2;
    }

}
