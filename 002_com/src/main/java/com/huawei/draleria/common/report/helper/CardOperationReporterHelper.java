/*
 * Sends card usage events through BdReporter.reportE with the application context, each under its
 * own fixed event id: 107, 108, 120, 172 and 173. The two enums supply the operation codes and
 * area strings that callers pass in as plain values. The 107, 108 and 120 reports hand a format
 * string without outer braces, plus its arguments, to reportE. The 172 and 173 reports instead
 * format a complete braced JSON string locally, with modeName fixed at 1.
 */
package com.huawei.draleria.common.report.helper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

import java.util.Locale;

public class CardOperationReporterHelper {
    /**
     * 卡片操作枚举
     */
    public enum CardOperationType {
        /**
         * Codes start at 1, not 0: CLICK is 1 and HOLD_DOWN is 2.
         */
        CLICK(1),
        HOLD_DOWN(2);

        private int mValue;

        CardOperationType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 卡片操作区域枚举
     */
    public enum CardOperationArea {
        /**
         * 卡片标题栏
         */
        TITLE("cardTitle"),

        /**
         * 卡片内容区域
         */
        CONTENT("cardContent");

        private String mValue;

        CardOperationArea(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * 上报卡片操作情况
     *
     * @param cardType      卡片类型
     * @param currentApp    卡片当前显示应用
     * @param operationType 操作类型
     * @param operationArea 操作区域
     */
    public static void reportCardOperation(int cardType, String currentApp, int operationType,
                                           String operationArea) {
        // The format fields and their arguments are passed to reportE separately, and reportE
        // fills them in; the strings are inserted as given.
        BdReporter.reportE(CarApplication.getAppContext(),
                107,
                "\"cardType\":%d,\"app\":\"%s\",\"operationType\":%d,\"operationArea\":\"%s\"",
                cardType, currentApp, operationType, operationArea);
    }

    /**
     * 上报卡片切换情况
     *
     * @param newApp   新应用
     * @param oldApp   旧应用
     * @param cardType 卡片类型
     */
    public static void reportCardAppChange(String newApp, String oldApp, int cardType) {
        BdReporter.reportE(CarApplication.getAppContext(),
                108, "\"newApp\":\"%s\",\"oldApp\":\"%s\""
                        + ",\"cardType\":%d", newApp, oldApp, cardType);
    }

    /**
     * 上报更改卡片类型
     *
     * @param cardType 卡片类型
     */
    public static void reportCardType(int cardType) {
        BdReporter.reportE(CarApplication.getAppContext(),
                120,
                "\"cardType\":%d", cardType);
    }

    /**
     * 上报驾驶模式-卡片使用-卡片在前台的时间及卡片类型
     *
     * @param cardType   卡片类型
     * @param timeString 卡片在前台的时间
     */
    public static void reportCardDuration(int cardType, String timeString) {
        // Locale.ENGLISH keeps the digits ASCII on any device locale. Example: cardType 2 with
        // "00:05" gives {"cardType":2,"duration":"00:05","modeName":1}.
        String contentString = String.format(Locale.ENGLISH,
                "{\"cardType\":%d,\"duration\":\"%s\",\"modeName\":%d}",
                cardType, timeString, 1);
        BdReporter.reportE(CarApplication.getAppContext(),
                173, contentString);
    }

    /**
     * 上报卡片使用信息
     *
     * @param cardType 卡片类型
     * @param appName  应用名称
     * @param action   操作
     */
    public static void reportCardAction(int cardType, String appName, int action) {
        // Same layout as reportCardDuration, with modeName fixed at 1; action is the caller's
        // integer code.
        String contentString = String.format(Locale.ENGLISH,
                "{\"cardType\":%d,\"appName\":\"%s\",\"action\":%d,\"modeName\":%d}",
                cardType, appName, action, 1);
        BdReporter.reportE(CarApplication.getAppContext(),
                172, contentString);
    }
}
