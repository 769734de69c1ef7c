/*
 * Sends fault events to the HiView API when the device provides it. Availability is checked once
 * through reflection and cached in a static tri-state, so later calls skip the lookup. Each public
 * method pairs a fixed event id with an error type and passes both through reportEvent, which logs
 * a warning before reporting.
 */
package app.faultreport;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiViewEx;

import app.util3.DraleRiaLog;

public class FaultReporter {
    private static final String TAG = "FaultReporter";

    private static int sIsSupportedHiView = -1; // 0: not supported, 1: supported, -1: init


    /**
     * Both classes must load. ClassNotFoundException caches 0 for good and logs once; other
     * loading errors are not caught and leave the state at -1.
     */
    private static boolean isHiViewAvailable() {
        if (sIsSupportedHiView == 1) return true;
        if (sIsSupportedHiView == 0) return false;
        try {
            Class.forName("com.huawei.android.app.HiViewEx");
            Class.forName("com.huawei.android.app.HiEventEx");
            sIsSupportedHiView = 1;
            return true;
        } catch (ClassNotFoundException e) {
            sIsSupportedHiView = 0;
            DraleRiaLog.error(TAG, "not support hiview api");
            return false;
        }
    }

    private static void reportEvent(int eventId, int errorType) {
        // When the API is absent, events are dropped without logging.
        if (!isHiViewAvailable()) {
            return;
        }
        String msg = "event id = " + eventId + ", error type = " + errorType;
        DraleRiaLog.warn(TAG, msg);
        HiViewEx.report(new HiEventEx(eventId).putInt("ERRORTYPE", errorType));
    }

    public static void reportErrorType2() {
        reportEvent(950007000, 2);
    }

    public static void reportAltErrorType1() {
        reportEvent(950007001, 1);
    }

    public static void reportErrorType1() {
        reportEvent(950007000, 1);
    }

    public static void reportErrorType4() {
        reportEvent(950007000, 4);
    }

    public static void reportErrorType3() {
        reportEvent(950007000, 3);
    }

    public static void reportAltErrorType2() {
        reportEvent(950007001, 2);
    }

    public static void reportThirdEventType1() {
        reportEvent(950007003, 1);
    }
}
