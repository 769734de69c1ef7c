/*
 * Formats small JSON strings describing car abilities and car events and hands them to
 * BdReporter.reportE with the application context, using event id 205 for abilities and 206 for
 * events. ReportType supplies integer codes for event types.
 */
package com.huawei.draleria.mdmp.integration;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;
import app.util3.DraleRiaLog;

import java.util.Locale;

/**
 * 融合统计工具类
 *
 */
public class IntegrationReportHelper {
    /**
     * 融合统计车机特性
     *
     * @param type 特性类型
     * @param isSupport 是否支持
     */
    public static void reportCarAbility(int type, boolean isSupport) {
        DraleRiaLog.d("IntegrationReportHelper ", "reportCarReportAbility type:" + type + " ,isSupport:" + isSupport);
        // Locale.ENGLISH keeps the digits ASCII; type 3 with isSupport true gives
        // {"type":3,"isSupport":1}.
        String ability = String.format(
            Locale.ENGLISH, "{\"type\":%d,\"isSupport\":%d}", type, isSupport ? 1 : 0);
        BdReporter.reportE(
            AppContext.getAppContext(),
            205,
            ability
        );
    }

    /**
     * 融合统计车机事件
     *
     * @param type 特性类型
     * @param action 特性行为
     */
    public static void reportCarEvent(int type, String action) {
        DraleRiaLog.d("IntegrationReportHelper ", "reportCarReportEvent type:" + type + " ,action:" + action);
        // Type 0 with action "back" gives {"type":0,"action":"back"}.
        String event = String.format(
            Locale.ENGLISH, "{\"type\":%d,\"action\":\"%s\"}", type, action);
        BdReporter.reportE(
            AppContext.getAppContext(),
            206,
            event
        );
    }

    /**
     * 融合统计事件类型
     *
     */
    public enum ReportType {
        /**
         * 后退事件
         */
        BACK_EVENT(0),

        /**
         * 通话中事件
         */
        IN_CALL_EVENT(1);

        ReportType(int value) {
            this.value = value;
        }

        /**
         * Fixed per constant: BACK_EVENT is 0 and IN_CALL_EVENT is 1.
         */
        private int value;

        /**
         * 获取值
         *
         * @return 值
         */
        public int getValue() {
            return value;
        }
    }
}
