package com.huawei.draleria.launcher.card;

import com.huawei.draleria.common.layout.CarLayoutBaseAttr;

/**
 * Card 布局参数基类接口
 *
 */
public interface CardLayoutAttrBase extends CarLayoutBaseAttr {
    /**
     * 获取 item gap
     *
     * @return int
     */
    int getRowGap();

    /**
     * 获取row 行数
     *
     * @return int
     */
    int getRowNum();

    /**
     * 获取column 列数
     *
     * @return int
     */
    int getColumnNum();

    /**
     * 获取上间距
     *
     * @return int
     */
    int getTopGap();

    /**
     * 获取下间距
     *
     * @return int
     */
    int getBottomGap();

    /**
     * 起始边距
     *
     * @return int
     */
    int getStartMargin();

    /**
     * 结束边距
     *
     * @return int
     */
    int getEndMargin();
}
