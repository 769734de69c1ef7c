/*
 * Holds one app entry: package, class, title, icon path and subtitle are fixed by the constructor,
 * while version, category and enabled can be set later. Until their setters run, version and
 * category are null and enabled is false.
 */
package app.model;

public class AppItem {

    private String packageName;

    private String className;

    private String title;

    private String iconPath;

    private String subtitle;

    private boolean enabled;

    private String version;

    private String category;

    public AppItem(String packageName, String className, String title, String iconPath, String subtitle) {
        this.packageName = packageName;
        this.className = className;
        this.title = title;
        this.iconPath = iconPath;
        this.subtitle = subtitle;
        this.category = null; // 初始化category为null
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getCategory() {
        return category;
    }

    public String getClassName() {
        return className;
    }

    public String getVersion() {
        return version;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only category, version and enabled have setters, so the five constructor values stay as
     * given for the object's lifetime.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
