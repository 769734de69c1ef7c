/*
 * Sends fixed analytics events through BdReporter with the application context: 145 carries entry
 * as leaveSensingState, 147 carries type as deviceType, and 146 is reported with no payload.
 */
package app.report2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

public class SensingReporter {
    /**
     * Event 145, sent as the JSON fragment "solvoToState" with the entry value.
     */
    public static void reportSolvoToState(int entry) {
        BdReporter.reportE(CarApplication.getAppContext(),
                145, "\"leaveSensingState\":%d", entry);
    }

    public static void reportSensingEvent() {
        BdReporter.reportC(CarApplication.getAppContext(), 146);
    }

    public static void reportDeviceType(int type) {
        BdReporter.reportE(CarApplication.getAppContext(),
                147, "\"deviceType\":%d", type);
    }
}
