package app.mediadata;

import android.graphics.drawable.Drawable;

/**
 * 媒体切换应用icon,app信息封装类
 */
public class AppInfo {
    private String packageName;
    private String label;
    private Drawable icon;

    /**
     * 应用数据类
     *
     * @param packageName packageName
     * @param label 应用名称
     * @param icon 应用图标
     */
    public AppInfo(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    /**
     * Creates an empty package name and label with no icon.
     */
    public AppInfo() {
        this("", "", null);
    }

    /**
     * 获取应用图标
     *
     * @return 应用图标
     */
    public Drawable getIcon() {
        // May be null.
        return icon;
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    public String getLabel() {
        // Never returns null; a null label reads as an empty string.
        return label == null ? "" : label;
    }
}
