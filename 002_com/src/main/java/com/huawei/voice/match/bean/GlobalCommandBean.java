/*
 * Mutable holder for the result of matching a global command template: a success flag and a
 * numeric order type taken from OrderTypeConstant.
 */
package com.huawei.voice.match.bean;

import com.huawei.voice.match.constant.OrderTypeConstant;

/**
 * 全局指令模板匹配结果对象
 *
 */
public class GlobalCommandBean {
    /**
     * 是否匹配成功
     */
    private boolean isMatchSuccess;
    /**
     * 将匹配到的模板转换数字标识，从1开始
     */
    private int orderType;

    /**
     * The one-argument form sets orderType to OrderTypeConstant.TYPE_CLICK (1), so a caller that
     * only reports success or failure gets a click command.
     */
    public GlobalCommandBean(boolean isMatchSuccess) {
        this(isMatchSuccess, OrderTypeConstant.TYPE_CLICK);
    }

    public GlobalCommandBean(boolean isMatchSuccess, int orderType) {
        this.isMatchSuccess = isMatchSuccess;
        this.orderType = orderType;
    }

    public int getOrderType() {
        return orderType;
    }

    public boolean isMatchSuccess() {
        return isMatchSuccess;
    }

    public void setMatchSuccess(boolean matchSuccess) {
        isMatchSuccess = matchSuccess;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
