package com.huawei.draleria.common.layout;

/**
 * HiCar应用列表布局属性
 */
public interface CarAppLayoutAttr extends CarLayoutBaseAttr {
    /**
     * 获取列表Icon宽高尺寸
     *
     * @return 列表Icon宽高尺寸
     */
    int getIconSize();

    /**
     * 获取列数
     *
     * @return 列数
     */
    int getColumnNum();

    /**
     * 获取行数
     *
     * @return 行数
     */
    int getRowNum();

    /**
     * 获取Item高度
     *
     * @return Item高度
     */
    int getItemHeight();

    /**
     * 获取Item宽度
     *
     * @return Item宽度
     */
    int getItemWidth();

    /**
     * 获取顶部Margin
     *
     * @return 顶部Margin
     */
    int getTopMargin();

    /**
     * 获取底部Margin
     *
     * @return 底部Margin
     */
    default int getBottomGap() {
        // Mirrors the top gap, not the top margin, so vertical spacing stays even unless an
        // implementation overrides it.
        return getTopGap();
    }

    /**
     * 获取起始布局Margin
     *
     * @return 起始布局Margin
     */
    int getStartMargin();

    /**
     * 获取结束布局Margin
     *
     * @return 结束布局Margin
     */
    default int getEndMargin() {
        // Mirrors the start margin so horizontal margins stay even unless an implementation
        // overrides it.
        return getStartMargin();
    }

    /**
     * 获取列表行间隙
     *
     * @return 列表行间隙
     */
    int getRowGap();

    /**
     * 获取顶部间隙
     *
     * @return 垂直方向间隙
     */
    int getTopGap();

    /**
     * 获取字体大小
     *
     * @return 字体大小
     */
    int getAppNameTextSize();

    /**
     * 获取Item Title顶部Margin
     *
     * @return Margin大小
     */
    int getAppNameTextMarginTop();
}
