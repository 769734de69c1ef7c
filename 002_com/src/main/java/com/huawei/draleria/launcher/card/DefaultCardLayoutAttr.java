/*
 * Computes the default card grid from the car display. init classifies the screen by its
 * height-to-width ratio and picks a column count. It then sets margins, gaps and the size of one
 * card area, and finally limits how tall a card may be relative to its width. Screens up to a
 * ratio of 0.75 take the small-screen path, which subtracts the dock from the width; taller
 * screens take the large-screen path, which subtracts it from the height. The constructor needs
 * display info, and init must run before the getters return sizes.
 */
package com.huawei.draleria.launcher.card;

import app.display.DisplayInfo;
import app.statusbar.StatusBarUtils;

import com.huawei.draleria.common.layout.CarLayoutBaseAttr;

/**
 * 默认卡片界面布局设置
 *
 */
public class DefaultCardLayoutAttr implements CardLayoutAttrBase {
    /**
     * 默认行数为1
     */
    protected int rowNum = 1;

    private int columnNum;

    private int bottomGap;

    private int topGap;

    private int startMargin;

    private int endMargin;

    private int rowGap;

    private int itemsAreaWidth;

    private int itemsAreaHeight;

    private CarLayoutBaseAttr carLayoutBaseAttr;

    private DisplayInfo carAttr;

    /**
     * DefaultCardLayoutAttr
     *
     * @param layoutBaseAttr layoutBaseAttr
     */
    public DefaultCardLayoutAttr(CarLayoutBaseAttr layoutBaseAttr) {
        carLayoutBaseAttr = layoutBaseAttr;
        carAttr = carLayoutBaseAttr.getCarAttr();

        // The row gap is fixed at construction as 16 scaled pixels, rounded, and init does not
        // recompute it.
        rowGap = Math.round(16.0f * carLayoutBaseAttr.getCarAttr().getScale());
    }

    private void calcSmallScreenLayout(int width, int height, float screenScale) {
        // Screens at least 1280 scaled pixels wide get one more column, up to 4. For example,
        // 1280x720 at scale 1 starts at three columns and ends with four.
        if (width >= Math.round(1280.0f * screenScale) && columnNum < 4) {
            columnNum++;
        }
        int sideDimen = Math.round(16.0f * screenScale);
        startMargin = sideDimen;
        endMargin = sideDimen;

        int minTopGap = (int) Math.ceil(8.0f * screenScale);
        // With a framework status bar, the top gap is nominally 0 and is then raised to the
        // 8-scaled minimum; without one it is 48 scaled.
        if (StatusBarUtils.getFwkStatusBarHeight() != 0) {
            topGap = Math.round(0.0f * screenScale);
        } else {
            topGap = Math.round(48.0f * screenScale);
        }
        if (topGap < minTopGap) { // 顶部最小8dp边距
            topGap = minTopGap;
        }

        bottomGap = Math.round(48.0f * screenScale);
        // Card height is whatever remains after the status bar and the top and bottom gaps.
        itemsAreaHeight = height - getStatusBarHeight() - topGap - bottomGap;
        int dockPos = getDockSize();
        // Example: width 1920 at scale 1 with four columns and a dock of 0 gives (1920-32-48)/4 =
        // 460.
        itemsAreaWidth = (width - dockPos - startMargin - endMargin - rowGap * (columnNum - 1)) / columnNum;
    }

    private void calcLargeScreenLayout(int width, int height, float screenScale) {
        columnNum = 2;
        // There are three columns only when the width exceeds 960 scaled pixels; otherwise there
        // are two.
        if (width > Math.round(960.0f * screenScale)) {
            columnNum++;
        }
        int sideDimen = Math.round(64.0f * screenScale);
        startMargin = sideDimen;
        endMargin = sideDimen;

        if (StatusBarUtils.getFwkStatusBarHeight() != 0) {
            topGap = Math.round(32.0f * screenScale);
        } else {
            topGap = Math.round(112.0f * screenScale);
        }
        bottomGap = Math.round(112.0f * screenScale);
        // On this path the dock takes space from the height, not from the width.
        itemsAreaHeight = height - getStatusBarHeight() - topGap - bottomGap - getDockSize();
        itemsAreaWidth = (width - startMargin - endMargin - rowGap * (columnNum - 1)) / columnNum;
    }

    /**
     * getDockPosition
     *
     * @return DockPosition
     */
    @Override
    public CarLayoutBaseAttr.DockPosition getDockPosition() {
        return CarLayoutBaseAttr.getDockPositionByScreenSize(carAttr.getWidth(), carAttr.getHeight());
    }

    /**
     * getDockSize
     *
     * @return getDockSize
     */
    @Override
    public int getDockSize() {
        return CarLayoutBaseAttr.getDockSizeByDensity(carAttr.getWidth(), carAttr.getHeight(), carAttr.getScale());
    }

    private void adjustItemsAreaRatio() {
        // 宽高比小于0.65时缩小卡片高度，差值平均分给上下边距
        if (itemsAreaHeight != 0) {
            float ratio = itemsAreaWidth * 1.0f / itemsAreaHeight;
            if (ratio < 0.65f) {
                int height = (int) (itemsAreaWidth / 0.65f);
                topGap += (itemsAreaHeight - height) / 2;
                bottomGap += (itemsAreaHeight - height) / 2;
                itemsAreaHeight = height;
            }
        } else {
            // With a zero height the ratio cannot be computed, so the height is taken from the
            // width directly and the gaps shift by half the difference.
            int height = (int) (itemsAreaWidth / 0.65f);
            topGap += (itemsAreaHeight - height) / 2;
            bottomGap += (itemsAreaHeight - height) / 2;
            itemsAreaHeight = height;
        }
    }

    /**
     * init
     *
     */
    @Override
    public void init() {
        int height = carAttr.getHeight();
        int width = carAttr.getWidth();
        float screenScale = carAttr.getScale();

        // Examples: 1920x720 gives 0.375 and four columns, 1280x720 gives 0.5625 and three, and
        // 1024x768 gives 0.75 and two. Any taller screen takes the large-screen path.
        float ratio = height / (float) width;
        if (ratio <= 0.375f) {
            columnNum = 4;
            calcSmallScreenLayout(width, height, screenScale);
        } else if (ratio < 0.6f) {
            columnNum = 3;
            calcSmallScreenLayout(width, height, screenScale);
        } else if (ratio <= 0.75f) {
            columnNum = 2;
            calcSmallScreenLayout(width, height, screenScale);
        } else {
            calcLargeScreenLayout(width, height, screenScale);
        }

        // The aspect limit is applied after either layout path.
        adjustItemsAreaRatio();
    }

    /**
     * getBottomGap
     *
     * @return getBottomGap
     */
    @Override
    public int getBottomGap() {
        return bottomGap;
    }

    /**
     * getCarAttr
     *
     * @return carAttr
     */
    @Override
    public DisplayInfo getCarAttr() {
        return carAttr;
    }

    /**
     * getColumnNum
     *
     * @return columnNum
     */
    @Override
    public int getColumnNum() {
        return columnNum;
    }

    /**
     * getEndMargin
     *
     * @return endMargin
     */
    @Override
    public int getEndMargin() {
        return endMargin;
    }

    /**
     * getGutterSize
     *
     * @return getGutterSize
     */
    @Override
    public int getGutterSize() {
        // Adding 0.5 before the int cast rounds the scaled gutter to the nearest pixel.
        return (int) (carLayoutBaseAttr.getGutterSize() * carAttr.getScale() + 0.5f);
    }

    /**
     * getItemsAreaHeight
     *
     * @return itemsAreaHeight
     */
    @Override
    public int getItemsAreaHeight() {
        return itemsAreaHeight;
    }

    /**
     * getItemsAreaWidth
     *
     * @return itemsAreaWidth
     */
    @Override
    public int getItemsAreaWidth() {
        return itemsAreaWidth;
    }

    /**
     * getRowGap
     *
     * @return rowGap
     */
    @Override
    public int getRowGap() {
        return rowGap;
    }

    /**
     * getRowNum
     *
     * @return rowNum
     */
    @Override
    public int getRowNum() {
        return rowNum;
    }

    /**
     * getStartMargin
     *
     * @return startMargin
     */
    @Override
    public int getStartMargin() {
        return startMargin;
    }

    /**
     * getStatusBarHeight
     *
     * @return statusBarHeight
     */
    @Override
    public int getStatusBarHeight() {
        return CarLayoutBaseAttr.getStatusBarHeightByDensity(carAttr.getScale());
    }

    /**
     * getTopGap
     *
     * @return topGap
     */
    @Override
    public int getTopGap() {
        return topGap;
    }
}
