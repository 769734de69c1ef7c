/*
 * Measures how long media cards are used per package and how long media operations take, then
 * reports the results as analytics events through BdReporter. Start methods record wall-clock
 * start times in concurrent maps keyed by package name or operation code. The matching end methods
 * compute the elapsed time, remove the entry and report, so an end without a prior start reports
 * nothing. Search results are reported directly, with no timing.
 */
package app.report2;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaReportHelper {
    private static Map<Integer, Long> operationStartTimes = new ConcurrentHashMap<>(10);
    private static Map<String, Long> pkgStartTimes = new ConcurrentHashMap<>(10);

    /**
     * Integer division truncates to whole seconds, so 2,900 ms becomes 2 and anything under one
     * second is dropped. The start entry is removed either way.
     */
    public static void mediaCardUseTimeEnd(String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && pkgStartTimes.containsKey(pkgName)) {
            long subTime = System.currentTimeMillis() - pkgStartTimes.get(pkgName);
            pkgStartTimes.remove(pkgName);
            subTime = subTime / 1000;
            if (subTime > 0) {
                BdReporter.reportCardUseTime(2, pkgName, subTime);
            }
        }
    }

    public static void mediaCardUseTimeStart(String pkgName) {
        DraleRiaLog.info("MediaReportHelper", "mediaCardUseTimeStart pkgName:" + pkgName);
        // Only the first start is kept, so repeated starts for a package do not reset the timer.
        if (!TextUtils.isEmpty(pkgName) && !pkgStartTimes.containsKey(pkgName)) {
            pkgStartTimes.put(pkgName, System.currentTimeMillis());
        }
    }

    public static void mediaOperationEnd(String pkgName, int operation, int result) {
        if (!operationStartTimes.containsKey(operation) || TextUtils.isEmpty(pkgName)) {
            return;
        }
        long subTime = System.currentTimeMillis() - operationStartTimes.get(operation);
        // Operations 0 and 1 are paired: after startAllOperations, ending either one clears both
        // starts, so the other can no longer be reported.
        if (operation == 0
                || operation == 1) {
            operationStartTimes.remove(0);
            operationStartTimes.remove(1);
        } else {
            operationStartTimes.remove(operation);
        }

        // costTime is in milliseconds here, unlike the card use time, which is in seconds.
        BdReporter.reportE(CarApplication.getAppContext(), 117,
                "\"app\":\"%s\",\"appVer\":\"%s\",\"operation\":%d,\"costTime\":%d,\"success\":%d", pkgName,
                getAppVersion(pkgName), operation, subTime, result);
    }

    public static void mediaOperationStart(int operation) {
        DraleRiaLog.info("MediaReportHelper", "mediaOperationStart operation:" + operation);
        // A second start for the same operation overwrites the earlier start time.
        operationStartTimes.put(operation, System.currentTimeMillis());
    }

    public static void startAllOperations() {
        mediaOperationStart(0);
        mediaOperationStart(1);
    }

    public static void reportMediaSearch(String pkgName, int audioType, int searchSuccess) {
        DraleRiaLog.info("MediaReportHelper", "reportMediaSearch pkgName:" + pkgName + ", type:" + audioType);
        String reportOperationFormat = "{\"app\":\"%s\",\"type\":%d,\"appVer\":\"%s\",\"result\":%d}";
        // Locale.ENGLISH keeps the formatted numbers in ASCII digits whatever the device locale.
        String reportArgs = String.format(Locale.ENGLISH, reportOperationFormat,
                pkgName, audioType, getAppVersion(pkgName), searchSuccess);
        BdReporter.reportE(CarApplication.getAppContext(), 123,
                reportArgs);
    }

    public static String getAppVersion(String pkgName) {
        return CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), pkgName);
    }
}
