/*
 * Computes the pixel geometry of the app grid for a projected car display from the display scale,
 * the dock and the items area supplied by the wrapped base attributes. init must run before any
 * getter here returns a computed size. It first initialises the base attributes, then picks the
 * icon size, then the column count (which also sets the column gap), then the row count (which
 * also sets the item height and row gap), then the item width, and last the margins. Each step
 * reads fields written by the steps before it, so the order cannot change. Scaled dp values are
 * rounded by adding 0.5 before the int cast.
 */
package com.huawei.draleria.common.layout;

import androidx.annotation.NonNull;

import app.display.DisplayInfo;

/**
 * 车载应用列表布局属性
 */
public class CarAppLayoutAttrImpl implements CarAppLayoutAttr {
    /**
     * Supplies the display, dock position, dock size, status bar height, gutter and items area;
     * its init is called from this class's init.
     */
    private CarLayoutBaseAttr baseAttr;

    // Item Width
    private int itemWidth;

    // Item Height
    private int itemHeight;

    // Column gap
    private int columnGap;

    // Row gap
    private int rowGap;

    // Grid gutter size
    private int gutterSize;

    // Number of Row
    private int rowNum;

    // Number of Column
    private int columnNum;

    // Icon size
    private int iconSize;

    // top Margin
    private int topMargin;

    // start margin
    private int startMargin;

    // end margin
    private int endMargin;

    /**
     * Every computed field stays zero until init runs.
     */
    public CarAppLayoutAttrImpl(@NonNull CarLayoutBaseAttr baseAttr) {
        this.baseAttr = baseAttr;
    }

    @Override
    public int getAppNameTextMarginTop() {
        float scale = getCarAttr().getScale();
        // 8dp rounded to pixels; at scale 1.5 this is (int) 12.5 = 12.
        return (int) (8.0f * scale + 0.5f);
    }

    @Override
    public int getAppNameTextSize() {
        return 26;
    }

    @Override
    public DisplayInfo getCarAttr() {
        return baseAttr.getCarAttr();
    }

    @Override
    public int getColumnNum() {
        return this.columnNum;
    }

    @Override
    public DockPosition getDockPosition() {
        return baseAttr.getDockPosition();
    }

    @Override
    public int getDockSize() {
        return baseAttr.getDockSize();
    }

    /**
     * Returns the value set by calculateMargins, which is always equal to the start margin.
     */
    @Override
    public int getEndMargin() {
        return this.endMargin;
    }

    @Override
    public int getGutterSize() {
        return this.gutterSize;
    }

    @Override
    public int getIconSize() {
        return this.iconSize;
    }

    @Override
    public int getItemHeight() {
        return this.itemHeight;
    }

    @Override
    public int getItemWidth() {
        return this.itemWidth;
    }

    @Override
    public int getItemsAreaHeight() {
        return baseAttr.getItemsAreaHeight();
    }

    @Override
    public int getItemsAreaWidth() {
        return baseAttr.getItemsAreaWidth();
    }

    @Override
    public int getRowGap() {
        return this.rowGap;
    }

    @Override
    public int getRowNum() {
        return this.rowNum;
    }

    @Override
    public int getStartMargin() {
        return this.startMargin;
    }

    @Override
    public int getStatusBarHeight() {
        return baseAttr.getStatusBarHeight();
    }

    @Override
    public int getTopGap() {
        // Because this is zero, the inherited getBottomGap also returns zero.
        return 0;
    }

    @Override
    public int getTopMargin() {
        return this.topMargin;
    }

    @Override
    public void init() {
        // The base init must run first because the items area width and height used below are only
        // filled in by it.
        baseAttr.init();
        float scale = getCarAttr().getScale();
        int dockSize = 0;
        int bottomHeight = 0;
        this.iconSize = calculateIconSize(scale);
        this.columnNum = calculateColumnNum(getItemsAreaWidth(), scale);
        // A left dock narrows the width used for item width and start margin; a bottom dock
        // instead reduces the height that the top margin centers within.
        if (getDockPosition() == DockPosition.LEFT) {
            dockSize = getDockSize();
        } else {
            bottomHeight = getDockSize();
        }
        // Must run after calculateIconSize, because the item height it computes adds the icon
        // size.
        this.rowNum = calculateRowNum(getItemsAreaHeight(), scale);
        calculateItemWidth(dockSize);
        calculateMargins(dockSize, bottomHeight, scale);
    }

    private int calculateIconSize(float scale) {
        int minScreenHeight = (int) (480.0f * scale + 0.5f);
        // The icon is 112dp on displays shorter than 480dp and 128dp otherwise; at scale 1.0 and
        // height 720 it is 128px.
        return (int) ((getCarAttr().getHeight() < minScreenHeight
            ? 112.0f : 128.0f) * scale + 0.5f);
    }

    private int calculateColumnNum(int width, float scale) {
        int maxColumnGap = (int) (128.0f * scale + 0.5f);
        int minColumnGap = (int) (32.0f * scale + 0.5f);
        // 默认4列
        int initColumns = 4;
        // Gap when the icons and one extra gap share the width equally; at width 1280 and icon 128
        // this is (1280 - 512) / 5 = 153, at least 128, so the loop below moves to 5 columns with
        // a gap of 106 and stops.
        this.columnGap = (width - this.iconSize * initColumns) / (initColumns + 1);
        int tempColumns = initColumns;
        // 列数调整，间隙小于32dp列数减一，间隙超过128dp列数加一，设置列数上限为20，超过上限不再增加列数
        if (this.columnGap < minColumnGap) {
            // Never goes below one column, even if the gap stays under the minimum.
            while (tempColumns > 1 && this.columnGap < minColumnGap) {
                tempColumns--;
                this.columnGap = (width - this.iconSize * tempColumns) / (tempColumns + 1);
            }
        } else if (this.columnGap >= maxColumnGap) {
            // Never goes above 20 columns, even if the gap stays at or above the maximum.
            while (tempColumns < 20 && this.columnGap >= maxColumnGap) {
                tempColumns++;
                this.columnGap = (width - this.iconSize * tempColumns) / (tempColumns + 1);
            }
        }
        return tempColumns;
    }

    private int calculateRowNum(int height, float scale) {
        int rowGapMax;
        // Item height is the icon plus 48dp for the label area.
        this.itemHeight = (int) (48.0f * scale + 0.5f) + this.iconSize;

        int rowGapMin = (int) (32.0f * scale + 0.5f);

        if (getDockPosition() == DockPosition.LEFT) {
            // 车载桌面为横屏，Row Gap最大值为96dp
            rowGapMax = (int) (96.0f * scale + 0.5f);
            this.rowGap = rowGapMin;
        } else {
            // 车载桌面为竖屏，Row Gap最大值为180dp
            rowGapMax = (int) (180.0f * scale + 0.5f);
            // 根据实际情况调整Row Gap
            this.rowGap = (int) (60.0f * scale + 0.5f);
        }

        int maxRowNum = 3;

        // Three rows are used only if, after three items and two gaps at the starting row gap, at
        // least rowGapMax is left. The gap is then the remaining height split into five equal
        // parts, counting gaps above and below the rows.
        if ((getRemainingAfterItems(height, maxRowNum) - this.rowGap * (maxRowNum - 1)) >= rowGapMax) {
            // 按三行小间距，余量大于96，调整为三行大间距
            this.rowGap = (int) (getRemainingAfterItems(height, maxRowNum) / (maxRowNum + 2.0f) + 0.5f);
            return maxRowNum;
        }

        int minRowNum = 2;
        // With a left dock, scale 1.0 and height 600 (item height 176): three rows leave 72 - 64 =
        // 8, too little, while two rows leave 248 - 32 = 216, so the row gap becomes (int) (248 /
        // 4 + 0.5) = 62 and two rows are returned.
        if ((getRemainingAfterItems(height, minRowNum) - this.rowGap) >= rowGapMax) {
            // 按两行小间距，余量大于96，调整为两行大间距
            this.rowGap = (int) (getRemainingAfterItems(height, minRowNum) / (minRowNum + 2.0f) + 0.5f);
            return minRowNum;
        }

        // 按两行小间距，余量小于96，调整为两行大间距
        this.rowGap = (int) ((getRemainingAfterItems(height, minRowNum)) - rowGapMax);
        if ((height - this.itemHeight * minRowNum - this.rowGap / 2) >= rowGapMax) {
            return minRowNum;
        } else if (((height - this.itemHeight * minRowNum) >= rowGapMax)) {
            // 行间隙可低至0dp
            this.itemHeight = (int) (40.0f * scale + 0.5f) + this.iconSize;

            return minRowNum;
        } else {
            // Not even two items plus rowGapMax fit, so a single row with no gap is used.
            this.rowGap = 0;
            return 1;
        }
    }

    /**
     * 计算Item宽度
     *
     * @param dockSize 车载桌面Dock占用尺寸，当Dock位于左侧时
     */
    private void calculateItemWidth(int dockSize) {
        int allSize = getCarAttr().getWidth() - dockSize;

        this.gutterSize = baseAttr.getGutterSize();
        // The gutter appears between each pair of columns plus once more beside the column gap; at
        // width 1280, gutter 16, 5 columns and gap 106, this is (1280 - 64 - 122) / 5 = 218.
        this.itemWidth =
                (allSize
                                - this.gutterSize * (getColumnNum() - 1)
                                - (this.columnGap + this.gutterSize))
                        / getColumnNum();
    }

    private void calculateMargins(int dockSize, int bottomHeight, float scale) {
        int displayHeight = getCarAttr().getHeight();
        int barHeight = getStatusBarHeight();
        // Centers the rows in the display height above the bottom dock, then shifts up by the
        // status bar; height 720, two 176px rows, gap 62 and bar 48 give (720 - 352 - 62) / 2 - 48
        // = 105.
        this.topMargin = (displayHeight
                - this.itemHeight * this.rowNum
                - this.rowGap * (this.rowNum - 1)
                - bottomHeight) / 2 - barHeight;

        int allSize = getCarAttr().getWidth() - dockSize;
        // Splits the leftover width evenly, so the end margin equals this; with the numbers above
        // it is (1280 - 1090 - 64) / 2 = 63.
        this.startMargin =
                (allSize - this.itemWidth * this.columnNum - (this.columnNum - 1) * this.gutterSize) / 2;
        this.endMargin = this.startMargin;
    }

    private float getRemainingAfterItems(int availableHeight, int rowNum) {
        // Height left after rowNum items with no gaps, as a float so the callers' gap divisions
        // keep their fractions.
        return availableHeight - (this.itemHeight * rowNum);
    }
}
