/*
 * Reports user control actions on external apps as analytics events. Each event is a ControlType
 * and a package name, formatted into a small JSON value and sent under one fixed event key.
 */
package com.huawei.draleria.bdreport;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

import java.util.Locale;

/**
 * 功能：第三方App相关打点类
 *
 */
public class ExternalAppsReportHelper {
    public enum ControlType {
        /**
         * 全部下载
         */
        DOWNLOAD_ALL(0),

        /**
         * 打开
         */
        OPEN(1),

        /**
         * 下载
         */
        DOWNLAOD(2),

        /**
         * 暂停
         */
        PAUSE(3),

        /**
         * 继续
         */
        RESUME(4),

        /**
         * 取消
         */
        CANCEL(5),
        ;

        /**
         * Code written as the type field of the report. It is set explicitly for each constant,
         * from 0 for DOWNLOAD_ALL to 5 for CANCEL.
         */
        private int mValue;

        ControlType(int value) {
            mValue = value;
        }

        /**
         * 获取枚举值
         *
         * @return 枚举值
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 控制事件打点
     *
     * @param type 控制类型
     * @param packageName 包名
     */
    public static void reportControlEvent(ControlType type, String packageName) {
        if (type == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        int bdKey = 148;
        // For OPEN and package pkg.name the value is {"type":1,"app":"pkg.name"}; Locale.ENGLISH
        // keeps the digits ASCII.
        String bdValue = String.format(Locale.ENGLISH, "{\"type\":%d,\"app\":\"%s\"}", type.getValue(),
                packageName);
        BdReporter.reportE(CarApplication.getAppContext(), bdKey, bdValue);
    }
}
