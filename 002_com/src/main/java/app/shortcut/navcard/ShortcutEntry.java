/*
 * Holds one shortcut to display: package, title, icon, uri and whether it is a default. withType
 * is chained after the constructor to set the type and the quick-entry flag, and it returns the
 * same object; until it is called, type stays 0 and isFromQuickEntry is false.
 */
package app.shortcut.navcard;

import android.graphics.drawable.Drawable;

public class ShortcutEntry {
    private String title;
    private Drawable icon;
    private boolean isDefault;

    private String uri;

    private String packageName;

    private int type;

    private boolean recommended = false;


    public ShortcutEntry(String packageName ,String title, Drawable icon, boolean isDefault, String uri) {
        this.title = title;
        this.icon = icon;
        this.isDefault = isDefault;
        this.uri = uri;
        this.packageName = packageName;
    }

    public ShortcutEntry withType(int type, boolean isFromQuickEntry) {
        this.type = type;
        this.recommended = isFromQuickEntry;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isFromQuickEntry() {
        return recommended;
    }
}
