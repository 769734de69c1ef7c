/*
 * Builds analytics events as JSON and sends each one in one of two ways, chosen by
 * ReportConstant.IS_HIVIEW_ENABLED: through HiViewEx with the id shifted by mapEventId, or through
 * Reporter with the local id. Most public report methods check their arguments, turn enum
 * constants into their explicit int values, and pass a format fragment to sendFormattedEvent.
 * sendFormattedEvent adds the car id and connect session id, both read from CarSessionManager.
 * sendSimpleEvent sends only those two fields, sendJsonEvent adds them to a caller's JSONObject,
 * and a few methods send bare JSON without them. The static enabled flag, read once at class
 * initialization, gates every one of these send paths.
 */
package com.huawei.draleria.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.bd.Reporter;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.common.report.VehicleReportContent;
import com.huawei.draleria.base.constant.ReportConstant;
import app.util3.DraleRiaLog;
import app.report.ApiReportContent;
import app.util3.DraleRiaSettings;

import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;
import com.huawei.draleria.base.constant.BdMediaConstant$ScrollPageType;
import com.huawei.draleria.base.constant.BdMediaConstant$ViewType;

public class BdReporter {
    private static final Set<Integer> eventIdSet = new HashSet<>();

    /**
     * 0 until reportNavigationOnce has run in this process, then 1; it lets later calls return
     * without reading settings again.
     */
    private static int navReportState = 0;
    private static final boolean enabled;

    static {
        // Read once when the class loads, defaulting to true. Changing the system property
        // afterwards has no effect until the process restarts.
        enabled = SystemPropertiesEx.getBoolean("draleria.config.app.bdreport", true);
    }

    static {
        eventIdSet.add(991110000);
        eventIdSet.add(60000);
        eventIdSet.add(140);
        eventIdSet.add(991110140);
        eventIdSet.add(129);
        eventIdSet.add(991110129);
        eventIdSet.add(126);
        eventIdSet.add(991110126);
        eventIdSet.add(127);
        eventIdSet.add(991110127);
        eventIdSet.add(13);
        eventIdSet.add(991110013);
        eventIdSet.add(16);
        eventIdSet.add(991110016);
        eventIdSet.add(18);
        eventIdSet.add(991110018);
        eventIdSet.add(19);
        eventIdSet.add(991110019);
        eventIdSet.add(27);
        eventIdSet.add(991110027);
        eventIdSet.add(28);
        eventIdSet.add(991110028);
        eventIdSet.add(29);
        eventIdSet.add(991110029);
        eventIdSet.add(31);
        eventIdSet.add(991110031);
        eventIdSet.add(32);
        eventIdSet.add(991110032);
        eventIdSet.add(33);
        eventIdSet.add(991110033);
        eventIdSet.add(86);
        eventIdSet.add(991110086);
        eventIdSet.add(87);
        eventIdSet.add(991110087);
        eventIdSet.add(91);
        eventIdSet.add(991110091);
        eventIdSet.add(94);
        eventIdSet.add(991110094);
        eventIdSet.add(115);
        eventIdSet.add(991110115);
        eventIdSet.add(116);
        eventIdSet.add(991110116);
        eventIdSet.add(108);
        eventIdSet.add(991110108);
        eventIdSet.add(103);
        eventIdSet.add(991110103);
        eventIdSet.add(102);
        eventIdSet.add(991110102);
        eventIdSet.add(121);
        eventIdSet.add(991110121);
        eventIdSet.add(143);
        eventIdSet.add(991110143);
        eventIdSet.add(144);
        eventIdSet.add(991110144);
    }

    public static void sendFormattedEvent(Context context, int eventId, String format, Object... args) {
        // A null format sends nothing. Formatting with Locale.ENGLISH keeps numbers in plain ASCII
        // digits whatever the device locale is.
        if (isReportEnabled(eventId) && enabled && format != null) {
            String sfx = String.format(Locale.ENGLISH, format, args);
            // The fragment is appended after the common fields. With format "type":%d and argument
            // 2, the payload is {"carid":"<car id>","connectSessionId":<timestamp>,"type":2}.
            // String arguments are inserted as given, inside whatever quotes the format supplies.
            String jstr = String.format(Locale.ENGLISH, "{\"carid\":\"%s\",\"connectSessionId\":%d,%s}", getCarId(), Long.valueOf(getConnectSessionId()), sfx);
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                // HiView receives the shifted id from mapEventId, while Reporter receives the
                // local id unchanged.
                HiViewEx.report(HiViewEx.byJson(mapEventId(eventId), jstr).putAppInfo(context));
            } else {
                // Reporter.e takes the JSON as a string; sendJsonEvent uses Reporter.j for a
                // JSONObject.
                Reporter.e(context, eventId, jstr);
            }
        }
    }

    // HiView event ids are the local ids offset by 991110000; 60000 maps to the base id itself.
    private static int mapEventId(int eventId) {
        if (eventId == 60000) {
            return 991110000;
        }
        return eventId + 991110000;
    }

    // Every event is currently reported.
    private static boolean isReportEnabled(int dstEventId) {
        return true;
    }

    /**
     * This enum and the others in this class carry explicit values, and those values are what get
     * reported, so reordering the constants does not change the numbers sent.
     */
    public enum HomeType {
        HOME_CARD_TYPE(0),
        HOME_APP_IMG_TYPE(1);

        private int mValue;

        private HomeType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public enum Motion {
        ACTION_MOVE_UP(0),
        ACTION_MOVE_DOWN(1),
        ACTION_MOVE_LEFT(2),
        ACTION_MOVE_RIGHT(3),
        ACTION_LONG_PRESS(4);

        private int mValue;

        private Motion(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportHomeMotion(@NonNull HomeType type, @NonNull Motion motion) {
        // @NonNull is not enforced at runtime, so nulls are still dropped here without sending
        // anything.
        if (type == null || motion == null) {
            return;
        }
        // Sent as event 10 with both values as numbers: HOME_APP_IMG_TYPE with ACTION_LONG_PRESS
        // gives "type":1,"motion":4.
        sendFormattedEvent(CarApplication.getAppContext(), 10, "\"type\":%d,\"motion\":%d", Integer.valueOf(type.getValue()), Integer.valueOf(motion.getValue()));
    }

    public static void reportHomeVelocity(@NonNull HomeType type, int velocityX, int velocityY) {
        // One call can send two events, one per axis. Positive X maps to left and positive Y to
        // up, so velocityX 120 and velocityY -30 send ACTION_MOVE_LEFT and then ACTION_MOVE_DOWN.
        // A zero component only logs.
        if (velocityX > 0) {
            reportHomeMotion(type, Motion.ACTION_MOVE_LEFT);
        } else if (velocityX < 0) {
            reportHomeMotion(type, Motion.ACTION_MOVE_RIGHT);
        } else {
            DraleRiaLog.info("BdReporter ", "velocityX = 0");
        }
        if (velocityY < 0) {
            reportHomeMotion(type, Motion.ACTION_MOVE_DOWN);
        } else if (velocityY > 0) {
            reportHomeMotion(type, Motion.ACTION_MOVE_UP);
        } else {
            DraleRiaLog.info("BdReporter ", "velocityY = 0");
        }
    }

    public enum CardExistState {
        CARD_GENERATE(1),
        CARD_DISAPPEAR(2),
        CARD_REMOVE(3);

        private int mValue;

        private CardExistState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportCardExist(CardExistState state, String pkg) {
        if (state == null) {
            return;
        }
        // pkg is not checked, so a null package is formatted as the text null inside the quotes.
        sendFormattedEvent(CarApplication.getAppContext(), 11, "\"state\":%d,\"app\":\"%s\"", Integer.valueOf(state.getValue()), pkg);
    }

    public static void reportType15(int num) {
        sendFormattedEvent(CarApplication.getAppContext(), 15, "\"type\":%d", Integer.valueOf(num));
    }

    public enum DisconnectType {
        DISCONNECT_TYPE_FROM_NOTIFICATION(0),
        DISCONNECT_TYPE_FROM_SETTING(1),
        DISCONNECT_TYPE_FROM_OTHER(2);

        private int mValue;

        private DisconnectType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportDisconnect(DisconnectType type) {
        if (type == null) {
            DraleRiaLog.warn("BdReporter ", "reportDisconnectCurrentConnectDevice fail");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 16, "\"type\":%d", Integer.valueOf(type.getValue()));
    }

    public enum CardEditState {
        IN_EDIT(1),
        FINISH_EDIT(2),
        INTERRUPT_EDIT(3);

        private int mValue;

        private CardEditState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public enum TriggerConnectType {
        AUTOMATIC_CONNECTION(0),
        DISCOVERY_CONNECTION(1);

        private int mValue;

        private TriggerConnectType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportTriggerConnect(TriggerConnectType type) {
        if (type == null) {
            DraleRiaLog.warn("BdReporter ", "reportTriggerConnectType fail");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 86, "\"type\":%d", Integer.valueOf(type.getValue()));
    }

    public enum DayNightMode {
        AUTOMATIC_MODE(0),
        DARK_MODE(1);

        private int mValue;

        private DayNightMode(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportDayNightMode(DayNightMode type) {
        if (type == null) {
            DraleRiaLog.warn("BdReporter ", "reportModifyDayNightMode fail");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 88, "\"type\":%d", Integer.valueOf(type.getValue()));
    }

    public enum TriggerDayNightEvent {
        SENSOR_TRIGGER(0),
        WEATHER_TRIGGER(1);

        private int mValue;

        private TriggerDayNightEvent(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportDayNightSwitch(TriggerDayNightEvent type) {
        if (type == null) {
            DraleRiaLog.warn("BdReporter ", "reportDayNightSwitch fail");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 89, "\"type\":%d", Integer.valueOf(type.getValue()));
    }

    public static void reportCarBrand(String brandName) {
        // Null or empty names are logged and skipped; any other string goes into the name field as
        // given.
        if (TextUtils.isEmpty(brandName)) {
            DraleRiaLog.warn("BdReporter ", "car brand name is empty");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 91, "\"name\":\"%s\"", brandName);
    }

    public static void reportAlmeDexActive(BdVoiceConstant$VoiceState type, BdVoiceConstant$VoiceWakeUpMode mode) {
        if (type == null || mode == null) {
            DraleRiaLog.warn("BdReporter ", "reportAlmeDexActive fail");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 28, "\"type\":%d,\"method\":%d", Integer.valueOf(type.getValue()), Integer.valueOf(mode.getValue()));
    }

    public static void reportTypeNum(int type, int num) {
        sendFormattedEvent(CarApplication.getAppContext(), 113, "\"type\":%d,\"num\":%d", Integer.valueOf(type), Integer.valueOf(num));
    }

    public static void reportNavigationOnce() {
        // Event 14 is sent at most once while the persisted setting stays true: the setting blocks
        // it across restarts, and navReportState skips the settings read within a process.
        if (navReportState > 0) {
            return;
        }
        if (DraleRiaSettings.getInstance().getBoolean("draleria_no_nav_report", false)) {
            navReportState = 1;
            return;
        }
        sendSimpleEvent(CarApplication.getAppContext(), 14);
        // The setting is written even when enabled is false, because only sendSimpleEvent checks
        // that flag; a first call made while disabled therefore stops every later call from
        // sending the event.
        DraleRiaSettings.getInstance().putBoolean("draleria_no_nav_report", true);
        navReportState = 1;
    }

    public static void reportRename() {
        // Rename and rename-cancel share event 27 and differ only by 1 or 0. The drag, release,
        // release-connect and auto-connect pairs below follow the same pattern with their own ids.
        sendFormattedEvent(CarApplication.getAppContext(), 27, "\"rename\":%d", 1);
    }

    public static void reportRenameCancel() {
        sendFormattedEvent(CarApplication.getAppContext(), 27, "\"rename\":%d", 0);
    }

    public static void reportDragStart() {
        sendFormattedEvent(CarApplication.getAppContext(), 21, "\"drag\":%d", 1);
    }

    public static void reportDragEnd() {
        sendFormattedEvent(CarApplication.getAppContext(), 21, "\"drag\":%d", 0);
    }

    public static void reportStartup() {
        sendSimpleEvent(CarApplication.getAppContext(), 20);
    }

    public static void reportRelease() {
        sendFormattedEvent(CarApplication.getAppContext(), 25, "\"release\":%d", 1);
    }

    public static void reportReleaseCancel() {
        sendFormattedEvent(CarApplication.getAppContext(), 25, "\"release\":%d", 0);
    }

    public static void reportReleaseConnect() {
        sendFormattedEvent(CarApplication.getAppContext(), 18, "\"release\":%d", 1);
    }

    public static void reportReleaseEnd() {
        sendFormattedEvent(CarApplication.getAppContext(), 18, "\"release\":%d", 0);
    }

    public static void reportLoadPoint() {
        sendSimpleEvent(CarApplication.getAppContext(), 24);
    }

    public static void reportExitPoint() {
        sendSimpleEvent(CarApplication.getAppContext(), 22);
    }

    public static void reportPreviewPoint() {
        sendSimpleEvent(CarApplication.getAppContext(), 17);
    }

    public static void reportSwitchPoint() {
        sendSimpleEvent(CarApplication.getAppContext(), 26);
    }

    public static void reportEntryPoint() {
        sendSimpleEvent(CarApplication.getAppContext(), 23);
    }

    public static void reportAutoConnectOn() {
        sendFormattedEvent(CarApplication.getAppContext(), 19, "\"autoConnect\":%d", 1);
    }

    public static void reportAutoConnectOff() {
        sendFormattedEvent(CarApplication.getAppContext(), 19, "\"autoConnect\":%d", 0);
    }

    static long getConnectSessionId() {
        // The session timestamp serves as the connect session id and is written as a bare number,
        // not a quoted string.
        return CarSessionManager.getInstance().getTimestamp();
    }

    public static void reportPageMethod(int pageName, int method) {
        sendFormattedEvent(CarApplication.getAppContext(), 106, "\"page\":%d,\"method\":%d", Integer.valueOf(pageName), Integer.valueOf(method));
    }

    public static void reportFuncType(int func, int type) {
        sendFormattedEvent(CarApplication.getAppContext(), 122, "\"func\":%d,\"type\":%d", Integer.valueOf(func), Integer.valueOf(type));
    }

    public static void reportOperation(int type) {
        sendFormattedEvent(CarApplication.getAppContext(), 110, "\"operationType\":%d", Integer.valueOf(type));
    }

    public static void reportSettingValue(int setting, int value) {
        sendFormattedEvent(CarApplication.getAppContext(), 111, "\"setting\":%d,\"value\":%d", Integer.valueOf(setting), Integer.valueOf(value));
    }

    public static void reportAppCost(int type, String pkgName, long costTime) {
        sendFormattedEvent(CarApplication.getAppContext(), 114, "\"appType\":%d,\"app\":\"%s\",\"costTime\":%d", Integer.valueOf(type), pkgName, Long.valueOf(costTime));
    }

    public static void reportAppType(String pkgName, int type) {
        if (!isReportEnabled(121)) {
            return;
        }
        if (enabled) {
            // Unlike sendFormattedEvent, this payload holds only app and type, with no carid or
            // session id.
            String jstr = String.format(Locale.ENGLISH, "{\"app\":\"%s\",\"type\":%d}", pkgName, Integer.valueOf(type));
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(mapEventId(121), jstr).putAppInfo(CarApplication.getAppContext()));
            } else {
                Reporter.e(CarApplication.getAppContext(), 121, jstr);
            }
        }
    }

    public static void reportAppVersionCost(int type, String pkgName, String version, long costTime, int result) {
        // Every number here is placed inside quotes, so type, costTime and result arrive as JSON
        // strings, e.g. "type":"3".
        sendFormattedEvent(CarApplication.getAppContext(), 125, "\"appVer\":\"%s\",\"app\":\"%s\",\"type\":\"%d\",\"costTime\":\"%d\",\"result\":\"%d\"", version, pkgName, Integer.valueOf(type), Long.valueOf(costTime), Integer.valueOf(result));
    }

    public static void reportPathCost(Context context, int path, long cost, int result) {
        // Uses the caller's Context rather than the application context; it is handed to
        // putAppInfo or Reporter.
        sendFormattedEvent(context, 126, "\"path\":%d,\"cost\":%d,\"result\":%d", Integer.valueOf(path), Long.valueOf(cost), Integer.valueOf(result));
    }

    public static void reportImageLoad(Context context, String name, long costTime, int result) {
        if (enabled) {
            // Unlike sendFormattedEvent, no carid or session id is added.
            String jstr = String.format(Locale.ENGLISH, "{\"imageName\":\"%s\",\"costTime\":%d,\"result\":%d}", name, Long.valueOf(costTime), Integer.valueOf(result));
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(mapEventId(143), jstr).putAppInfo(context));
            } else {
                Reporter.e(context, 143, jstr);
            }
        }
    }

    public static void reportImageAction(Context context, String name, int action) {
        if (enabled) {
            // Same shape as reportImageLoad: no common fields, and the enabled check is done
            // inline.
            String jstr = String.format(Locale.ENGLISH, "{\"imageName\":\"%s\",\"action\":%d}", name, Integer.valueOf(action));
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(mapEventId(144), jstr).putAppInfo(context));
            } else {
                Reporter.e(context, 144, jstr);
            }
        }
    }

    public static void reportSettingJoinPlanClick(JoinImprovePlanValue type) {
        if (type == null) {
            DraleRiaLog.warn("BdReporter ", "reportSettingJoinImPlanClick fail");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 46, "\"join\":%d", Integer.valueOf(type.getValue()));
    }

    public static void reportDialogJoinPlanClick(JoinImprovePlanValue type) {
        if (type == null) {
            DraleRiaLog.warn("BdReporter ", "reportDialogJoinImPlanClick fail");
            return;
        }
        sendFormattedEvent(CarApplication.getAppContext(), 45, "\"join\":%d", Integer.valueOf(type.getValue()));
    }

    public enum JoinImprovePlanValue {
        CLICK_NOT_JOIN(0),
        CLICK_JOIN(1);

        private int mValue;

        private JoinImprovePlanValue(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportMediaScroll(String pkgName, BdMediaConstant$ScrollPageType type) {
        // A null type is dropped without the warning other methods log, and pkgName is not
        // checked.
        if (type != null) {
            sendFormattedEvent(CarApplication.getAppContext(), 99, "\"app\":\"%s\",\"type\":%d", pkgName, Integer.valueOf(type.getValue()));
        }
    }

    public static void reportMediaViewClick(String pkgName, BdMediaConstant$ViewType type) {
        if (TextUtils.isEmpty(pkgName) || type == null) {
            DraleRiaLog.warn("BdReporter ", "reportMediaViewClick, params is valid!");
        } else {
            sendFormattedEvent(CarApplication.getAppContext(), 98, "\"app\":\"%s\",\"click\":%d", pkgName, Integer.valueOf(type.getValue()));
        }
    }

    public static void reportUseCarKit(ApiReportContent info) {
        if (info == null) {
            DraleRiaLog.warn("BdReporter ", "reportUseCarKit fail");
        } else {
            // The content's JSON object goes straight to sendJsonEvent, which adds carid and
            // session id to that same object.
            sendJsonEvent(CarApplication.getAppContext(), 60000, info.toJsonObject());
        }
    }

    private static void sendJsonEvent(Context context, int eventId, JSONObject param) {
        if (isReportEnabled(eventId) && enabled) {
            // The caller's JSONObject is changed in place, so the object passed in keeps the added
            // fields afterwards.
            fillCommonFields(param);
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(mapEventId(eventId), param).putAppInfo(context));
            } else {
                Reporter.j(context, eventId, param);
            }
        }
    }

    private static void fillCommonFields(JSONObject jsobj) {
        try {
            // Fields that are already present are kept, so a carid or connectSessionId supplied by
            // the caller takes precedence over the session values.
            if (!jsobj.has("carid")) {
                jsobj.put("carid", getCarId());
            }
            if (!jsobj.has("connectSessionId")) {
                jsobj.put("connectSessionId", getConnectSessionId());
            }
        } catch (JSONException e) {
            // A JSONException is only logged. The event is still sent, possibly without some
            // common fields.
            DraleRiaLog.error("BdReporter ", "checkEvent failed!");
        }
    }

    static String getCarId() {
        return CarSessionManager.getInstance().getModuleId();
    }

    public static void reportVehicleControl(String lastCommand, String lastCommandDomain, JSONObject param) {
        // All three inputs are required. When the builder returns an empty Optional, nothing is
        // sent.
        if (TextUtils.isEmpty(lastCommand) || param == null || TextUtils.isEmpty(lastCommandDomain)) {
            DraleRiaLog.warn("BdReporter ", "reportVehicleControl fail");
            return;
        }
        DraleRiaLog.info("BdReporter ", "lastCommand-" + lastCommand + " lastCommandDomain-" + lastCommandDomain);
        Optional<JSONObject> reportEvent = VehicleReportContent.buildControlReport(lastCommand, lastCommandDomain, param);
        if (reportEvent.isPresent()) {
            sendJsonEvent(CarApplication.getAppContext(), 39, reportEvent.get());
        }
    }

    public static void sendSimpleEvent(Context context, int eventId) {
        if (isReportEnabled(eventId) && enabled) {
            // The payload holds only the common fields, e.g. {"carid":"<car
            // id>","connectSessionId":<timestamp>}.
            String jstr = String.format(Locale.ENGLISH, "{\"carid\":\"%s\",\"connectSessionId\":%d}", getCarId(), Long.valueOf(getConnectSessionId()));
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(mapEventId(eventId), jstr).putAppInfo(context));
            } else {
                Reporter.e(context, eventId, jstr);
            }
        }
    }
}
