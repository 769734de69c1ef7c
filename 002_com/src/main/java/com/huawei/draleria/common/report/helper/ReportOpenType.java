/*
 * Maps the two ways a Home card is opened, voice or click, to the integer codes used when
 * reporting.
 */
package com.huawei.draleria.common.report.helper;

/**
 * 埋点Home卡片打开方式：主动点击或者语音唤醒
 *
 */
public enum ReportOpenType {
    VOICE(9),
    CLICK(1);

    /**
     * 上报的打开方式值
     */
    private int value;

    ReportOpenType(int value) {
        this.value = value;
    }

    /**
     * 获取当前的value值
     */
    public int getValue() {
        return value;
    }
}
