/*
 * Helpers for finding preset theme files: a fixed theme path, a count of the entries in a theme
 * directory, a check that a configuration directory holds at least one entry, and a check that the
 * app package holds the theme manager permission.
 */
package draleria.theme;

import android.content.pm.PackageManager;

import com.huawei.cust.HwCfgFilePolicy;
import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 主题文件工具类
 */
public class ThemeFileUtils {
    private static final String SEPARATOR = File.separator;

    /**
     * 统计主题文件数量
     *
     * @param themePath 主题文件路径
     * @return 主题文件数量
     */
    public static int countThemeFiles(String themePath) {
        if (themePath == null) {
            DraleRiaLog.warn("ThemeFileUtils ", "pre theme directory is not found");
            return 0;
        }
        File file = new File(themePath);
        if (!file.exists()) {
            DraleRiaLog.warn("ThemeFileUtils ", "pre theme directory is null");
            return 0;
        }
        // Counts direct entries only, files and subdirectories alike, without recursing. listFiles
        // gives null when the path is not a directory or cannot be read, and that case also yields
        // 0.
        File[] files = file.listFiles();
        if (files == null) {
            DraleRiaLog.warn("ThemeFileUtils ", "pre theme is null");
            return 0;
        }
        return files.length;
    }

    /**
     * 检查是否拥有主题管理器的访问权限
     *
     * @return 已授权则为true，否则为false
     */
    public static boolean hasThemePermission() {
        PackageManager packageManager = CarApplication.getAppContext().getPackageManager();
        if (packageManager == null) {
            return false;
        }
        int checkPermission = packageManager.checkPermission("com.huawei.android.thememanager.permission.THEME_PROVIDER_ACCESS", "com.huawei.draleria");
        // Only a result of 0 counts as granted; any other result returns false.
        return checkPermission == 0;
    }

    /**
     * 检查配置目录中是否存在预置主题文件
     *
     * @return 如果查询到主题，则为true，否则为false
     */
    public static boolean hasDraleriaThemes() {
        List<File> draleriaThemesFileList = HwCfgFilePolicy.getCfgFileList("draleriaThemes", 1);
        if (draleriaThemesFileList == null || draleriaThemesFileList.size() == 0) {
            return false;
        }
        String path = null;
        // Returns true at the first configuration directory that holds at least one entry;
        // directories are checked in list order.
        for (File draleriaPreThemeFile : draleriaThemesFileList) {
            try {
                path = draleriaPreThemeFile.getCanonicalPath();
            } catch (IOException exp) {
                DraleRiaLog.error("ThemeFileUtils ", "Get file path exception");
            }
            if (countThemeFiles(path) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取主题目录编号，当前固定为0
     *
     * @return 主题目录编号
     */
    private static int getThemeVersion() {
        // Fixed at 0, so getThemePath always yields the same directory.
        return 0;
    }

    /**
     * 获取主题文件路径
     *
     * @return 主题文件路径
     */
    public static String getThemePath() {
        // With version 0 and "/" as separator this yields "/data/themes/0/draleria".
        return "/data/themes/" + getThemeVersion() + SEPARATOR + "draleria";
    }
}
