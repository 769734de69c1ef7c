package com.huawei.draleria.common;

import app.util3.DraleRiaLog;

/**
 *
 * This is common data container class.
 */
public class CommonContainer {
    private ThemeInfoCallBack themeInfoCallBack;

    /**
     * Created lazily under the class lock.
     */
    private static CommonContainer sInstance;


    private CommonContainer() {}

    /**
     * Get instance of CommonContainer.
     *
     * @return The instance of CommonContainer.
     */
    public static synchronized CommonContainer getInstance() {
        if (sInstance == null) {
            sInstance = new CommonContainer();
        }
        return sInstance;
    }

    /**
     * Set theme info call back.
     *
     * @param themeInfoCallBack The instance of ThemeInfoCallBack.
     */
    public void setThemeInfoCallBack(ThemeInfoCallBack themeInfoCallBack) {
        this.themeInfoCallBack = themeInfoCallBack;
    }

    /**
     * The theme info call back definition.
     */
    public interface ThemeInfoCallBack {
        /**
         * Query current theme is Dark Mode.
         *
         * @return true is Dark Mode.
         */
        boolean getDarkMode();
    }

    /**
     * Check current is Dark Mode of theme.
     *
     * @return true if current is Dark Mode.
     */
    public boolean isDarkMode() {
        // With no callback set, dark mode is reported as true, so dark is the default until a
        // theme callback is set.
        if (themeInfoCallBack == null) {
            DraleRiaLog.info("CommonContainer ", "mThemeInfoCallBack is null.");
            return true;
        }
        return themeInfoCallBack.getDarkMode();
    }

}
