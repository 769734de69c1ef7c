/*
 * Reports a floating box operation under event id 109, carrying an operation code and a location
 * code, both taken from the two enums.
 */
package com.huawei.draleria.common.report.helper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

public class FloatingBoxOperationReporterHelper {
    /**
     * 悬浮窗操作枚举
     */
    public enum FloatingBoxOperation {
        CLICK(0),
        DRAG(1);

        private int mValue;

        FloatingBoxOperation(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 悬浮窗位置枚举
     */
    public enum FloatingBoxLocation {
        /**
         * The tens digit gives the side (0 right, 1 left) and the units digit the height (0 top, 1
         * centre, 2 bottom), so LEFT_CENTER is 11.
         */
        RIGHT_TOP(0),
        RIGHT_CENTER(1),
        RIGHT_BOTTOM(2),
        LEFT_TOP(10),
        LEFT_CENTER(11),
        LEFT_BOTTOM(12);

        private int mValue;

        FloatingBoxLocation(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 上报悬浮窗操作信息
     *
     * @param operationType 操作类型
     * @param location      位置
     */
    public static void reportFloatingBoxOperation(int operationType, int location) {
        // Takes raw ints, so any value is sent as given, including codes outside the two enums.
        BdReporter.reportE(CarApplication.getAppContext(),
                109,
                "\"operationType\":%d,\"location\":%d", operationType, location);
    }
}
