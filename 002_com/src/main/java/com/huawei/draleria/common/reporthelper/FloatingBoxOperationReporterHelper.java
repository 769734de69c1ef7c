/*
 * Reports a floating box click or drag, together with the box position, as event 109 through
 * BdReporter.
 */
package com.huawei.draleria.common.reporthelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

public class FloatingBoxOperationReporterHelper {

    public enum FloatingBoxOperation {
        CLICK(0),
        DRAG(1);
        
        private int mValue;

        private FloatingBoxOperation(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * The tens digit gives the side and the units digit the height: right is 0 to 2 and left is 10
     * to 12, with top, center and bottom as 0, 1 and 2.
     */
    public enum FloatingBoxLocation {
        RIGHT_TOP(0),
        RIGHT_CENTER(1),
        RIGHT_BOTTOM(2),
        LEFT_TOP(10),
        LEFT_CENTER(11),
        LEFT_BOTTOM(12);
        
        private int mValue;

        private FloatingBoxLocation(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportFloatingBoxOperation(int operation, int location) {
        BdReporter.reportE(CarApplication.getAppContext(), 109, "\"operationType\":%d,\"location\":%d", Integer.valueOf(operation), Integer.valueOf(location));
    }
}
