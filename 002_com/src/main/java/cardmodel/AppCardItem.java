/*
 * Value holder for one app card: id, title, subtitle, icon and timestamp are set at construction,
 * and only the icon can be replaced later.
 */
package cardmodel;

import android.graphics.Bitmap;

public class AppCardItem {
    private long id;
    private long timestamp;
    private String title;
    private String subtitle;
    private Bitmap icon;

    public AppCardItem(long id, String title, String subtitle, Bitmap icon, long timestamp) {
        this.id = id;
        this.timestamp = timestamp;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
