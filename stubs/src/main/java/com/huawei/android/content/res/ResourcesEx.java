/*
 * Stand-in for the maker's icon optimisation (com.huawei.android.content.res.ResourcesEx): the
 * icon is scaled to the launcher icon size of the resources' density.
 */
package com.huawei.android.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class ResourcesEx {
    private static final int ICON_DP = 48;

    private ResourcesEx() {
    }

    /** Returns the icon at the launcher icon size, or null for no icon. */
    public static Bitmap getOptimizationIcon(Resources resources, Bitmap icon) {
        if (icon == null || resources == null) {
            return icon;
        }
        int size = Math.round(ICON_DP * resources.getDisplayMetrics().density);
        if (size <= 0 || (icon.getWidth() == size && icon.getHeight() == size)) {
            return icon;
        }
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }
}
