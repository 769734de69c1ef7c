/*
 * Builds JSON text for two report events and sends it through the inherited reportE. The static
 * block adds both event ids to the inherited REPORT_SET when the class loads.
 */
package brameria;

import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.perception.sdk.PerceptionResult;

import java.util.Locale;
import java.util.Set;

/**
 * NavigationHoppingReporter
 */
public class NavigationHoppingReporter extends BdReporter {
    static {
        // Adds the ids of the status event and the perception event reported below.
        Set<Integer> set = REPORT_SET;
        set.add(154);
        set.add(155);
    }

    /**
     * reportPerceptionResult
     *
     * @param eventCode  eventCode
     * @param perception perception
     */
    public static void reportPerceptionResult(int eventCode, PerceptionResult perception) {
        // Optional text fields are written quoted, or as a bare null when empty. For example,
        // version "2.1" becomes "\"2.1\"" and an empty version becomes null. A null perception
        // still records the session timestamp and the event code, with zeros for the numbers.
        String extraInfo;
        if (perception == null) {
            extraInfo = "{\"connectSessionId\":%d,\"deviceVersion\":%s,\"cloudVersion\":%d,"
                    + "\"errorCode\":%d,\"packageName\":%s,\"packageVersion\":%s,\"costTime\":%d}";
            extraInfo = String.format(Locale.ENGLISH, extraInfo, CarSessionManager.getInstance().getTimestamp(),
                    "null", 0, eventCode, "null", "null", 0);
        } else {
            extraInfo = "{\"connectSessionId\":%d,\"deviceVersion\":%s,\"cloudVersion\":%d,"
                    + "\"errorCode\":%d,\"packageName\":%s,\"packageVersion\":%s,\"costTime\":%d}";
            // Locale.ENGLISH keeps the digits in %d as ASCII whatever the device locale is.
            extraInfo = String.format(Locale.ENGLISH, extraInfo, CarSessionManager.getInstance().getTimestamp(),
                    TextUtils.isEmpty(perception.getVersion()) ? "null" : "\"" + perception.getVersion() + "\"",
                    perception.getCloudVersion(), eventCode,
                    TextUtils.isEmpty(perception.getPackageName()) ? "null" :
                            "\"" + perception.getPackageName() + "\"",
                    TextUtils.isEmpty(perception.getPackageVersion()) ?
                            "null" : "\"" + perception.getPackageVersion() + "\"", perception.getCostTime());
        }
        reportE(AppContext.getAppContext(), 155, extraInfo);
    }

    /**
     * reportNavigationStatus
     *
     * @param enable 1 if enabled, 0 otherwise
     * @param type   type, 0 for init, 1 for setting change
     */
    public static void reportNavigationStatus(int enable, int type) {
        // Example: enable 1 with type 0 gives {"connectSessionId":<session
        // timestamp>,"status":1,"type":0}, sent as event 154.
        String extraInfo = "{\"connectSessionId\":%d,\"status\":%d,\"type\":%d}";
        extraInfo = String.format(Locale.ENGLISH, extraInfo, CarSessionManager.getInstance().getTimestamp(), enable,
                type);
        reportE(AppContext.getAppContext(), 154, extraInfo);
    }
}
