/*
 * Represents a category heading in an AppInfo list; it holds only the display name, with empty
 * base fields.
 */
package appgallery;

import com.huawei.hicar.launcher.app.model.AppInfo;

/**
 * 标题的特殊应用取值
 *
 */

public class AppGalleryCategoryTitle extends AppInfo {
    private String categoryName;

    public AppGalleryCategoryTitle(String name) {
        super("", "", "");
        this.categoryName = name;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
