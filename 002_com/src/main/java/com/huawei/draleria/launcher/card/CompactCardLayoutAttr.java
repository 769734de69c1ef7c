/*
 * Computes card sizes and margins for a compact layout from the car display's width, height and
 * density scale. In landscape, init uses one column with two or three rows; otherwise it uses two
 * columns with one row. It picks rowNum and a width variant, then fills the fields that the
 * getters return. init must run before the size getters, which otherwise return zero for most
 * values, and init does nothing when there is no display info.
 */
package com.huawei.draleria.launcher.card;

import app.display.DisplayInfo;

import app.display6.CarDisplayUtils;

import com.huawei.draleria.common.layout.CarLayoutBaseAttr;

/**
 * 精简卡片界面布局设置.负责设置卡片的尺寸和位置
 */
public class CompactCardLayoutAttr extends DefaultCardLayoutAttr {
    private int columns;

    private int gap;

    private int startMargin;

    // 卡片尺寸类型，决定卡片最小宽度
    private int variant;

    private int itemsWidth;

    private int itemsHeight;

    private int topMargin;

    private CarLayoutBaseAttr carLayoutBaseAttr;

    private DisplayInfo carAttr;

    /**
     * 默认构造函数
     *
     * @param layoutBaseAttr layoutBaseAttr
     */
    public CompactCardLayoutAttr(CarLayoutBaseAttr layoutBaseAttr) {
        super(layoutBaseAttr);
        carLayoutBaseAttr = layoutBaseAttr;
        carAttr = carLayoutBaseAttr.getCarAttr();
    }

    private void calcSmallScreenLayout(int width, int height, float scale) {
        // 1. 计算卡片高度
        itemsHeight = (height - (rowNum + 1) * gap) / rowNum;
        // 2. 剩余空间均分为边距,余数加到顶部边距
        int leftHeight = height - itemsHeight * rowNum;
        // The space left over by integer division goes back into the gaps. In the example,
        // leftHeight = 720-654 = 66, gap = 66/4 = 16, and the remainder of 2 goes to topMargin,
        // which becomes 18.
        gap = leftHeight / (rowNum + 1);
        int remainSpace = leftHeight % (rowNum + 1);
        startMargin = gap;
        topMargin = gap + remainSpace;
        // 3. 计算卡片宽度
        itemsWidth = (width - getDockSize() - gap * (3 - 1)) / 3 - gap;

        if (variant == 1) {
            itemsWidth = Math.max(Math.round(340.0f * scale), itemsWidth);
        } else {
            itemsWidth = Math.max(Math.round(380.0f * scale), itemsWidth);
        }
    }

    private void calcLargeScreenLayout(int width, int height, float scale) {
        // 按列数计算卡片宽度
        itemsWidth = (width - (columns + 1) * gap) / columns;
        int leftWidth = width - itemsWidth * columns;
        gap = leftWidth / (columns + 1);
        int remainSpace = leftWidth % (columns + 1);
        // 余数加到起始边距
        startMargin = gap + remainSpace;
        topMargin = gap;
        // Height is a third of the width, kept between 136 and 200 scaled pixels. A width of 516
        // at scale 1 gives 172.
        itemsHeight = Math.max(Math.round(136.0f * scale), itemsWidth / 3);
        itemsHeight = Math.min(Math.round(200.0f * scale), itemsHeight);
    }

    /**
     * 返回Dock的位置
     *
     * @return Dock的位置
     */
    @Override
    public CarLayoutBaseAttr.DockPosition getDockPosition() {
        // Without display info, the dock defaults to the left and the size methods below return 0.
        if (carAttr == null) {
            return CarLayoutBaseAttr.DockPosition.LEFT;
        }
        return CarLayoutBaseAttr.getDockPositionByScreenSize(carAttr.getWidth(), carAttr.getHeight());
    }

    /**
     * 返回Dock的尺寸
     *
     * @return Dock的尺寸
     */
    @Override
    public int getDockSize() {
        if (carAttr == null) {
            return 0;
        }
        return CarLayoutBaseAttr.getDockSizeByDensity(carAttr.getWidth(), carAttr.getHeight(), carAttr.getScale());
    }

    /**
     * 获取卡片之间的间距
     *
     * @return gap ;
     */
    @Override
    public int getGutterSize() {
        if (carLayoutBaseAttr == null || carAttr == null) {
            return 0;
        }
        // Adding 0.5 before the int cast rounds the scaled gutter to the nearest pixel.
        return (int) (carLayoutBaseAttr.getGutterSize() * carAttr.getScale() + 0.5f);
    }

    /**
     * 获得车机状态栏的高度
     *
     * @return 车机屏幕状态栏大小
     */
    @Override
    public int getStatusBarHeight() {
        if (carAttr == null) {
            return 0;
        }
        return CarLayoutBaseAttr.getStatusBarHeightByDensity(carAttr.getScale());
    }

    /**
     * init
     */
    @Override
    public void init() {
        if (carAttr == null) {
            return;
        }
        int height = carAttr.getHeight();
        int width = carAttr.getWidth();
        float densityScale = carAttr.getScale();
        int maxItemsHeight = Math.round(136.0f * densityScale);
        int minItemsHeight = Math.round(256.0f * densityScale);
        // Rounded up so the gap is never below 16 scaled pixels. The layout step then recomputes
        // it from the space left over.
        gap = (int) Math.ceil(16.0f * densityScale);
        if (CarDisplayUtils.isLandscape()) {
            columns = 1;
            // At scale 1, three rows with variant 2 need a height of 3*256+4*16 = 832, and three
            // rows with variant 1 need 3*136+64 = 472. Anything shorter gets two rows.
            if (height >= minItemsHeight * 3 + gap * 4) {
                rowNum = 3;
                variant = 2;
            } else if (height >= maxItemsHeight * 3 + gap * 4) {
                rowNum = 3;
                variant = 1;
            } else {
                rowNum = 2;
                variant = 1;
            }
            calcSmallScreenLayout(width, height, densityScale);
        } else {
            columns = 2;
            rowNum = 1;
            variant = 1;
            calcLargeScreenLayout(width, height, densityScale);
        }
    }

    @Override
    public int getBottomGap() {
        // The same gap is used as the bottom, end and row gap.
        return gap;
    }

    @Override
    public DisplayInfo getCarAttr() {
        return carAttr;
    }

    @Override
    public int getColumnNum() {
        return columns;
    }

    @Override
    public int getEndMargin() {
        return gap;
    }

    @Override
    public int getItemsAreaHeight() {
        return itemsHeight;
    }

    @Override
    public int getItemsAreaWidth() {
        return itemsWidth;
    }

    @Override
    public int getRowGap() {
        return gap;
    }

    @Override
    public int getRowNum() {
        return rowNum;
    }

    @Override
    public int getStartMargin() {
        return startMargin;
    }

    @Override
    public int getTopGap() {
        return topMargin;
    }
}
