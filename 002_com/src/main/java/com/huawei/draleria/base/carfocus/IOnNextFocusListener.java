package com.huawei.draleria.base.carfocus;

/**
 * 用于处理焦点
 *
 */
public interface IOnNextFocusListener {
    /**
     * 用于处理焦点
     *
     * @param moveNext 焦点移动参数
     * @return 是否处理了焦点
     *
     */
    boolean onNextFocus(int moveNext);
}
