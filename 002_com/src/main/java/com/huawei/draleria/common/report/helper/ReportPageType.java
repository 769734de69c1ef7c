/*
 * Gives the string value reported for each page type, where a card reports "Card" and an in-app
 * page reports "Page".
 */
package com.huawei.draleria.common.report.helper;

/**
 * 上报页面类型：卡片或应用内页面
 *
 */
public enum ReportPageType {
    CARD("Card"),
    PAGE("Page");

    /**
     * 埋点页面的值
     */
    private String value;

    ReportPageType(String value) {
        this.value = value;
    }

    /**
     * 获取当前的value值
     */
    public String getValue() {
        return value;
    }
}
