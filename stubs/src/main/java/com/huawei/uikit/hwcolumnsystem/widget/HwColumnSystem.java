/*
 * Stand-in for the maker UI kit's column grid (com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem).
 * The width is split into 4, 8 or 12 columns (under 600 dp, under 840 dp, wider) with margins and
 * gutters of 16 or 24 dp; each column type suggests a number of those columns.
 */
package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class HwColumnSystem {
    private static final int SMALL_WIDTH_DP = 600;
    private static final int MEDIUM_WIDTH_DP = 840;

    private int columnType;
    private int widthPixels;
    private int heightPixels;
    private float density;

    public HwColumnSystem(Context context) {
        this(context, 0);
    }

    public HwColumnSystem(Context context, int columnType) {
        this.columnType = columnType;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.widthPixels = metrics.widthPixels;
        this.heightPixels = metrics.heightPixels;
        this.density = metrics.density > 0 ? metrics.density : 1f;
    }

    /** Sets the column type: 0 content, 1 button, 2 dialog, 3 card, other values a number of columns. */
    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    /** Lays the grid over a width and height in pixels at the density. */
    public void updateConfigation(Context context, int width, int height, float density) {
        this.widthPixels = width;
        this.heightPixels = height;
        if (density > 0) {
            this.density = density;
        }
    }

    /** Returns the number of columns of the grid. */
    public int getTotalColumnCount() {
        float widthDp = widthPixels / density;
        if (widthDp < SMALL_WIDTH_DP) {
            return 4;
        }
        return widthDp < MEDIUM_WIDTH_DP ? 8 : 12;
    }

    /** Returns the margin on each side in pixels. */
    public int getMargin() {
        return Math.round((widthPixels / density < SMALL_WIDTH_DP ? 16 : 24) * density);
    }

    /** Returns the gutter between columns in pixels. */
    public int getGutter() {
        return Math.round((widthPixels / density < SMALL_WIDTH_DP ? 16 : 24) * density);
    }

    /** Returns the width of one column in pixels. */
    public float getSingleColumnWidth() {
        int count = getTotalColumnCount();
        float width = widthPixels - 2f * getMargin() - (count - 1) * (float) getGutter();
        return Math.max(0f, width / count);
    }

    /** Returns the width in pixels of the number of columns with their gutters. */
    public int getColumnWidth(int columns) {
        if (columns <= 0) {
            return 0;
        }
        int count = Math.min(columns, getTotalColumnCount());
        return Math.round(count * getSingleColumnWidth() + (count - 1) * getGutter());
    }

    /** Returns the width in pixels that the column type suggests. */
    public int getSuggestWidth() {
        return getColumnWidth(getSuggestColumnCount());
    }

    private int getSuggestColumnCount() {
        int total = getTotalColumnCount();
        switch (columnType) {
            case 0:
                return total;
            case 1:
                return total == 4 ? 2 : total / 2 - (total == 12 ? 2 : 0);
            case 2:
                return total == 4 ? 4 : total / 2 + (total == 12 ? 0 : 1);
            case 3:
                return total == 4 ? 4 : total / 2;
            default:
                return Math.min(columnType, total);
        }
    }
}
