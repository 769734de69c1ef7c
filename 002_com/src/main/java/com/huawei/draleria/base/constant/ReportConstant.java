package com.huawei.draleria.base.constant;

/**
 * Constants of the event reports.
 */
public final class ReportConstant {
    /**
     * Whether the system's HiView event service is there: the reporters send through HiView when it
     * is, and through the legacy reporter when it is not.
     */
    public static final boolean IS_HIVIEW_ENABLED = isClassPresent("com.huawei.android.app.HiViewEx");

    private ReportConstant() {
    }

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
