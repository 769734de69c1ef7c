/*
 * Sends phone-side analytics events through BdReporter. Each static method formats its arguments
 * into a small JSON string and passes it, with a fixed event id, to BdReporter.reportE. The one
 * exception is reportCheckedEvent, which uses reportWithEvent. The application context comes from
 * AppContext or CarApplication, depending on the method. A static block adds the event ids used
 * here to the inherited REPORT_SET when the class first loads. Methods that take package names,
 * versions or checkbox states log a warning and send nothing when those are empty or null.
 */
package report;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;

import app.util3.DraleRiaLog;

import java.util.Locale;

public class PhoneEventReporter extends BdReporter {
    static {
        REPORT_SET.add(152);
        REPORT_SET.add(991110152);
        REPORT_SET.add(153);
        REPORT_SET.add(991110153);
        REPORT_SET.add(136);
        REPORT_SET.add(991110136);
        REPORT_SET.add(137);
        REPORT_SET.add(991110137);
        REPORT_SET.add(138);
        REPORT_SET.add(991110138);
        REPORT_SET.add(139);
        REPORT_SET.add(991110139);
        REPORT_SET.add(142);
        REPORT_SET.add(991110142);
        REPORT_SET.add(149);
        REPORT_SET.add(991110149);
        REPORT_SET.add(176);
        REPORT_SET.add(991110176);
        REPORT_SET.add(175);
        REPORT_SET.add(991110175);
        REPORT_SET.add(174);
        REPORT_SET.add(991110174);
    }

    /**
     * appType 0 selects event 174, and any other value selects 175. For example, appType 2,
     * package "a.b" and action 3 send {"appName":"a.b","action":3} as event 175.
     */
    public static void reportAppAction(int appType, String packageName, int actionValue) {
        String eventFormat = "{\"appName\":\"%s\",\"action\":%d}";
        // Locale.ENGLISH keeps %d output in ASCII digits whatever the device locale is, so the
        // payload stays parseable JSON.
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, packageName, Integer.valueOf(actionValue));
        BdReporter.reportE(AppContext.getAppContext(), appType == 0 ? 174 : 175, eventInfo);
    }

    public static void reportCheckedEvent() {
        // Event 186 is sent, with an empty payload, only when BdReporter.checkEventId(186) returns
        // true.
        if (!BdReporter.checkEventId(186)) {
            return;
        }
        BdReporter.reportWithEvent(AppContext.getAppContext(), 186, "");
    }

    public static void reportReadCheck(int type, int value) {
        String eventFormat = "{\"result\":%d,\"readcheck\":%d}";
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, Integer.valueOf(type), Integer.valueOf(value));
        // Uses the CarApplication context, while reportAppAction and reportCardType use
        // AppContext.
        BdReporter.reportE(CarApplication.getAppContext(), 137, eventInfo);
    }

    /**
     * The card type goes into the payload as given, for example {"type":2} for cardType 2.
     */
    public static void reportCardType(int cardType) {
        String eventFormat = "{\"type\":%d}";
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, Integer.valueOf(cardType));
        BdReporter.reportE(AppContext.getAppContext(), 176, eventInfo);
    }

    public static void reportMapShortcut(String appVer, String packageName, int type, int costTime, int result) {
        // TextUtils.isEmpty treats null as empty, so a missing version or package name is only
        // logged.
        if (TextUtils.isEmpty(appVer) || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("PhoneBdReporter ", "reportMapShortcut fail");
            return;
        }
        String eventFormat = "{\"appVer\":\"%s\",\"app\":\"%s\",\"type\":%d,\"costTime\":%d,\"result\":%d}";
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, appVer, packageName, Integer.valueOf(type),
                Integer.valueOf(costTime), Integer.valueOf(result));
        BdReporter.reportE(CarApplication.getAppContext(), 152, eventInfo);
    }

    public static void reportMapShortcutOnclick(String appVer, String packageName, int shortCut) {
        // Same guard as reportMapShortcut, with the clicked shortcut value as the only number in
        // the payload.
        if (TextUtils.isEmpty(appVer) || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("PhoneBdReporter ", "reportMapShortcutOnclick fail");
            return;
        }
        String eventFormat = "{\"appVer\":\"%s\",\"app\":\"%s\",\"shortCut\":%d}";
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, appVer, packageName, Integer.valueOf(shortCut));
        BdReporter.reportE(CarApplication.getAppContext(), 153, eventInfo);
    }

    public static void reportNavCardBindApp(String packageName) {
        // A null or empty package name is logged and nothing is sent.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("PhoneBdReporter ", "reportNavCardBindApp : packageName is empty!");
            return;
        }
        String eventFormat = "{\"app\":\"%s\"}";
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, packageName);
        BdReporter.reportE(CarApplication.getAppContext(), 139, eventInfo);
    }

    public static void reportRecommendCard(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("PhoneBdReporter ", "reportRecommendCard : packageName is empty!");
            return;
        }
        String eventFormat = "{\"app\":\"%s\"}";
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, packageName);
        BdReporter.reportE(CarApplication.getAppContext(), 138, eventInfo);
    }

    public static void reportWelcomeDialog(int result, BdReporter.CheckboxState voiceState,
            BdReporter.CheckboxState recommendState) {
        // Both checkbox states must be present because their getValue results fill the payload.
        if (voiceState == null || recommendState == null) {
            DraleRiaLog.warn("PhoneBdReporter ", "reportWelcomeDialog fail");
            return;
        }
        String eventFormat = "{\"result\":%d,\"voicecheck\":%d,\"recommendcheck\":%d}";
        String eventInfo = String.format(Locale.ENGLISH, eventFormat, Integer.valueOf(result),
                Integer.valueOf(voiceState.getValue()), Integer.valueOf(recommendState.getValue()));
        BdReporter.reportE(CarApplication.getAppContext(), 136, eventInfo);
    }
}
