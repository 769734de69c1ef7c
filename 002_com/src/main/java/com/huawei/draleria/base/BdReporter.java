/*
 * Turns app usage events into JSON payloads and sends them to event reporting back ends. Many
 * helpers format a fragment of key/value pairs, which the varargs reportE wraps in an envelope
 * carrying the connected car's module id as carid and the session timestamp as connectSessionId.
 * Other helpers pass a complete JSON string or a JSONObject instead. Every send path first checks
 * IS_CHINA, then reports to HiViewEx under the id offset by BASE_EVENT_ID, or to Reporter under
 * the raw id when ReportConstant.IS_HIVIEW_ENABLED is false, and afterwards records the same
 * payload with HiAnalyticsReporterManager under the offset id. The only mutable state is the
 * once-only flag for the missing-navigation event.
 */
package com.huawei.draleria.base;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.bd.Reporter;
import com.huawei.draleria.base.entity.ConnectionVersionDataBean;

import com.huawei.draleria.base.constant.ReportConstant;
import app.thread.TaskExecutor;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * Static helpers that turn usage events into JSON and send them through HiView or the legacy
 * Reporter, chosen by ReportConstant.IS_HIVIEW_ENABLED. Each sent event is also recorded in
 * StorageConfigStore under the offset id.
 */
public class BdReporter {
    public static final int CONNECT_COAST_CANCEL = 5;
    public static final int CONNECT_COAST_CONNECT_TYPE = 0;
    public static final int CONNECT_COAST_DORVOTIX_CHANNEL = 3;
    public static final int CONNECT_COAST_HICHAIN = 2;
    public static final int CONNECT_COAST_HISIGHT = 4;
    public static final int CONNECT_COAST_NEARBY = 1;
    public static final int CONNECT_COAST_OLD_TYPE = -1;
    public static final int CONNECT_TYPE_MANU_CONNECT = 0;
    public static final int CONNECT_TYPE_RECONNECT = 1;
    /**
     * Public event ids: the legacy Reporter receives them unchanged, while HiView and HiAnalytics
     * receive them after checkAndUpdateId, so ID_APP_CLICK 13 is sent there as 991110013.
     */
    public static final int ID_ACTIVE_VOICE_SERVICE = 90;
    public static final int ID_ANTI_FAKE_UI_TYPE = 188;
    public static final int ID_APP_CARD_OPERATION = 107;
    public static final int ID_APP_CLICK = 13;
    public static final int ID_APP_COUNTS = 101;
    public static final int ID_APP_MUSIC_OR_MAP = 134;
    public static final int ID_BLUETOOTH_RECOMMEND = 135;
    public static final int ID_CARD_BUTTON_CLICK = 161;
    public static final int ID_CARD_MANAGER_SETTING = 158;
    public static final int ID_CLICK_CHIPS_TEXT = 122;
    public static final int ID_CLICK_DOCK_HOME = 92;
    public static final int ID_CLICK_GREEN_BAR = 93;
    public static final int ID_CLICK_MEDIA_CARD_BUTTON = 100;
    public static final int ID_CLICK_MEDIA_TEMPLATE_TAB = 97;
    public static final int ID_CONNECTION_VERSION = 183;
    public static final int ID_CONNECT_CANCEL = 35;
    public static final int ID_CONNECT_COAST_TIME = 115;
    public static final int ID_CONNECT_DISCONNECT_REASON = 116;
    public static final int ID_CONNECT_FAILED = 37;
    public static final int ID_CONNECT_FAILED_KNOWN = 38;
    public static final int ID_CONNECT_PIN_CANCEL = 34;
    public static final int ID_CONNECT_PIN_CONFIRM = 33;
    public static final int ID_CONNECT_PIN_INCORRECT = 36;
    public static final int ID_CONNECT_STATUS = 31;
    public static final int ID_CONNECT_TOTAL_NUM = 30;
    public static final int ID_CONNECT_TYPE = 32;
    public static final int ID_DOCK_CHANGE_APP = 119;
    public static final int ID_DRIVING_MODE_EXIT = 102;
    public static final int ID_DRIVING_MODE_LAUNCHER = 104;
    public static final int ID_DRIVING_MODE_START = 103;
    public static final int ID_EXTERNALLY_INVOKE_CAR_HOP_SERVICE = 179;
    public static final int ID_FILTER_CONDITION_FOR_HOTEL = 141;
    public static final int ID_FLOAT_MENU = 187;
    public static final int ID_FUSION = 184;
    public static final int ID_GUIDE_TO_DOWNLOAD_THIRD_APP = 120;
    public static final int ID_HOME_TOUCH_MOTION = 10;
    public static final int ID_INTEGRATION_INFO = 182;
    public static final int ID_LAUNCHER_CARD_SHOW_TIME = 163;
    public static final int ID_LOCATION_SERVICE_CARD_CLICK = 127;
    public static final int ID_MATCH_RULE_ENGINE = 128;
    public static final int ID_MEDIA_OPERATION = 117;
    public static final int ID_MEDIA_SEARCH = 123;
    public static final int ID_MORE_APP_CHANGE_DPI_PACKAGE = 178;
    public static final int ID_MORE_APP_PACKAGE_DPI = 177;
    public static final int ID_NORMAL_SETTINGS = 168;
    public static final int ID_NO_NAVIGATION_APP = 14;
    public static final int ID_NSS_POP_NOTIFICATION_POSITION = 162;
    public static final int ID_OPERATION_FLOATING_BOX = 109;
    public static final int ID_PAGE_DWELL_TIME = 105;
    public static final int ID_POWER_KIT_RESOURCE_USING = 156;
    public static final int ID_RECOMMEND_SERVICE_CARD = 129;
    public static final int ID_REMOTE_CARD_EDIT = 12;
    public static final int ID_REMOTE_CARD_EXIST = 11;
    public static final int ID_SEE_AS_TALK = 95;
    public static final int ID_SETTING_CLICK = 157;
    public static final int ID_START_MAP_CARD_WINDOW = 150;
    public static final int ID_SWITCH_APP = 108;
    public static final int ID_THERMAL_MANAGER_CHANGE = 159;
    public static final int ID_TRIGGER_VOICE_TTS = 94;
    public static final int ID_USER_LAUNCHER_STYLE = 151;
    public static final int ID_USER_VIEW_RECOMMEND_HOTEL = 140;
    public static final int ID_USE_CAR_KIT = 60000;
    public static final int ID_VEHICLE_HASH = 180;
    public static final int ID_VOICE_ACTIVE = 28;
    public static final int ID_VOICE_SERVICE = 29;
    public static final int ID_VOICE_SETTING_HOME_COMPANY = 96;
    public static final int ID_VOICE_START_APP = 87;
    public static final int ID_VOICE_TONE = 160;
    public static final int ID_VOICE_VEHICLE_CONTROL = 39;
    public static final int INVALID = -1;
    public static final int MAP = 0;
    public static final int MEDIA = 1;
    public static final int NUM_ONE = 1;
    public static final int NUM_TWO = 2;
    public static final int NUM_ZERO = 0;
    /**
     * Offset added to an event id for HiView and HiAnalytics; ID_USE_CAR_KIT (60000) maps to this
     * value itself rather than to 991170000.
     */
    protected static final int BASE_EVENT_ID = 991110000;
    // Event ids (raw and with the base offset) that may be reported
    protected static final Set<Integer> REPORT_SET = new HashSet<>();
    /**
     * Read once at class load from a system property, with true when the property is unset; when
     * false, every send path in this class returns without reporting, though some helpers still
     * build their strings first.
     */
    protected static final boolean IS_CHINA = SystemPropertiesEx.getBoolean("draleria.config.app.bdreport", true);
    private static final String TAG = "BdReporter ";
    private static final String CONNECT_SESSIONID = "connectSessionId";
    private static final String CAR_ID = "carid";
    /**
     * Envelope for events with no fields of their own, used by reportC; module id "M1" and
     * timestamp 42 give {"carid":"M1","connectSessionId":42}.
     */
    private static final String FORMAT_DEVICE_ID = "{\"carid\":\"%s\",\"connectSessionId\":%d}";
    /**
     * Envelope used by the varargs reportE: the last %s receives an already formatted fragment, so
     * fragment formats must hold bare key/value pairs without braces, such as FORMAT_TYPE.
     */
    private static final String FORMAT_APPEND_DEVICE_ID = "{\"carid\":\"%s\",\"connectSessionId\":%d,%s}";
    /**
     * Formats without outer braces are fragments for the varargs reportE; formats that start with
     * { are complete objects that the caller formats and sends through the String overload, which
     * adds no carid or session fields.
     */
    public static final String FORMAT_APP_CLICK = "\"type\":%d,\"call\":%d,\"app\":\"%s\",\"drivingMode\":%d";
    private static final String FORMAT_ASR_LANGUAGE_RECOGNITION = "{\"LANGUAGE\":%d}";
    public static final String FORMAT_CARD_EXIST_STATE = "\"state\":%d,\"app\":\"%s\"";
    public static final String FORMAT_ALMEDEX_ACTIVE_DISACTIVE = "\"type\":%d,\"method\":%d";
    private static final String FORMAT_BLUETOOTH_RECOMMEND = "{\"recommendType\":%d,\"result\":%d,\"deviceName\":\"%s\"}";
    public static final String FORMAT_CLICK_DOCK_HOME = "\"type\":%d";
    public static final String FORMAT_CLICK_MEDIA_CARD_BUTTON = "\"app\":\"%s\",\"click\":%d";
    public static final String FORMAT_CONNECTION = "\"type\":%d,\"moduleid\":\"%s\",\"discovery\":%d,\"inputfeatures\":\"%s\",\"name\":\"%s\"";
    public static final String FORMAT_CONNECT_COAST = "\"modelId\":\"%s\",\"sdkVer\":\"%s\",\"costTime\":%d,\"errCode\":%d,\"type\":%d,\"wired\":%d,\"errDetail\":\"%s\",\"operationType\":%d";
    public static final String FORMAT_DISCONNECT_TYPE = "\"modelId\":\"%s\",\"sdkVer\":\"%s\",\"costTime\":%d,\"disconnect\":%d,\"wired\":%d";
    public static final String FORMAT_DOCK_CHANGE_APP = "\"oldApp\":\"%s\",\"newApp\":\"%s\",\"type\":%d,\"success\":%d";
    public static final String FORMAT_EDIT_CARD_STATE = "\"state\":%d";
    public static final String FORMAT_FILTER_CONDITION_FOR_HOTEL_CLICK = "\"isUseDistance\":%d,\"isUsePrice\":%d,\"isUseStar\":%d";
    public static final String FORMAT_DRALERIA_CHIPS_CLICK = "{\"func\":%d,\"type\":%d}";
    public static final String FORMAT_DRALERIA_CONNECT = "\"connect\":%d";
    public static final String FORMAT_DRALERIA_CONNECT_CAR_NUM = "\"num\":%d";
    public static final String FORMAT_HOME_TOUCH_MOTION = "\"type\":%d,\"motion\":%d";
    public static final String FORMAT_INSTALL_UNINSTALL_APP = "{\"app\":\"%s\",\"type\":%d}";
    public static final String FORMAT_INTEGRATION_INFO = "\"moduleId\":\"%s\", \"integrationMode\":%d, \"metadataAbility\":\"%s\"";
    public static final String FORMAT_MEDIA_PERFORMANCE = "\"app\":\"%s\",\"appVer\":\"%s\",\"operation\":%d,\"costTime\":%d,\"success\":%d";
    public static final String FORMAT_MEDIA_SEARCH = "{\"app\":\"%s\",\"type\":%d,\"appVer\":\"%s\",\"result\":%d}";
    public static final String FORMAT_NSS_POP_NOTIFICATION_POSITION = "{\"operationType\":%d,\"curDays\":%d,\"batch\":%d,\"modelId\":\"%s\"}";
    private static final String FORMAT_PAGE_OPERATIONS = "\"page\":%d,\"method\":%d";
    public static final String FORMAT_RECOMMEND_SERVICE_CARD_CLICK = "{\"rule\":\"%s\",\"action\":%d,\"time\":%d}";
    public static final String FORMAT_SETTING_STATE_FORMAT = "{\"SETTINGTYPE\":\"%s\",\"CARMODEID\":\"%s\",\"CONTENT\":\"%s\"}";
    private static final String FORMAT_START_VOICE_APP = "\"app\":\"%s\",\"result\":%d";
    public static final String FORMAT_TYPE = "\"type\":%d";
    public static final String FORMAT_USER_VIEW_RECOMMEND_HOTEL_CLICK = "\"action\":%d";
    private static final String FORMAT_BRAND_NAME = "\"name\":\"%s\"";
    private static final String FORMAT_SETTING_ITEM_SWITCHING = "\"setting\":%d,\"value\":%d";
    private static final String FORMAT_RECORD_PARKING_POSITION = "\"operationType\":%d";
    private static final String FORMAT_CAR_PARKING = "\"type\":%d";
    private static final String FORMAT_CAR_BLUETOOTH = "\"type\":%d";
    private static final String FORMAT_CURUSE_MODE_CALL_INFO = "\"appVer\":\"%s\",\"app\":\"%s\",\"type\":%d,\"costTime\":%d,\"result\":%d";
    private static final String FORMAT_HAG_FILE_DOWNLOAD = "{\"path\":%d,\"cost\":%d,\"result\":%d}";
    private static final String FORMAT_THEME_CLICK = "{\"imageName\":\"%s\",\"action\":%d}";
    private static final String FORMAT_HAG_THEME_DOWNLOAD = "{\"imageName\":\"%s\",\"costTime\":%d,\"result\":%d}";
    /**
     * Complete object that carries the session id itself, because it goes through the String
     * overload of reportE, which adds no envelope.
     */
    private static final String FORMAT_THERMAL_CHANGE = "{\"connectSessionId\":%d,\"temperature\":\"%s\",\"topAppList\":\"%s\"}";
    public static final String FORMAT_EXTERNALLY_INVOKE_CAR_HOP_SERVICE = "{\"packageName\":\"%s\",\"operate\":%d}";
    public static final String FORMAT_CLICK_LOCATION_SERVICE_CARD = "{\"click\":\"%s\",\"time\":%d}";
    private static final String FORMAT_JOIN_VOICE_IMPROVE_ID = "\"join\":%d";
    private static final String FORMAT_MEDIA_TEMPLATE_VIEW_CLICK = "\"app\":\"%s\",\"click\":%d";
    private static final String FORMAT_SETTINS_RENAME = "\"rename\":%d";
    private static final String FORMAT_SETTINGS_AUTO_CONNECT = "\"autoConnect\":%d";
    private static final String FORMAT_SETTINGS_RELEASE = "\"release\":%d";
    private static final String FORMAT_SETTINGS_DRAG_IMG = "\"drag\":%d";
    public static final String FORMAT_APP_NAME = "\"app\":\"%s\",\"name\":\"%s\"";
    private static final String FORMAT_APP_TYPE = "\"app\":\"%s\",\"type\":%d";
    public static final String FORMAT_CARD_USE_TIME = "\"appType\":%d,\"app\":\"%s\",\"costTime\":%d";
    private static final String FORMAT_BLUETOOTH_OPEN = "\"type\":%d,\"num\":%d";
    /**
     * Settings key that keeps, across restarts, the fact that the missing-navigation event was
     * already sent.
     */
    private static final String DRALERIA_NO_NAV_REPORT = "draleria_no_nav_report";
    private static final int NO_NAV_HAS_REPORT = 1;
    /**
     * Private ids, reached only through the helpers in this class.
     */
    private static final int ID_CONNECT_CAR_BRAND = 91;
    private static final int ID_SETTING_ITEM_SWITCHING = 110;
    private static final int ID_RECORD_PARKING_POSITION = 111;
    private static final int ID_CAR_PARKING = 219;
    private static final int ID_TRIGGER_CONNECTION = 86;
    private static final int ID_AUTO_CONNECT = 19;
    private static final int ID_ASR_LANGUAGE_RECOGNITION = 185;
    private static final int ID_CAR_BLUETOOTH = 124;
    private static final int ID_CLICK_I_VIEW_CONNECT_METHOD = 17;
    private static final int ID_CLICK_PRIVACY_LINK = 24;
    private static final int ID_CRUISE_MODE_INTERFACE_CALL = 125;
    private static final int ID_CLICK_PHONE_PRIVACY_LINK = 44;
    private static final int ID_DISCONNECT = 16;
    private static final int ID_ENTER_CAR_SETTING = 15;
    private static final int ID_OPEN_APP_MANAGEMENT = 20;
    private static final int ID_OPERATE_AUTO_OPEN_BLUETOOTH = 113;
    private static final int ID_RELEASE_DEVICE = 18;
    private static final int ID_CLICK_ABOUT = 23;
    private static final int ID_CLICK_APP_DOWNLOAD = 22;
    private static final int ID_PRIVACY_REVOKE = 25;
    private static final int ID_CLICK_CHECK_UPDATE = 26;
    private static final int ID_RENAME_CAR = 27;
    private static final int ID_DRAG_APP = 21;
    private static final int ID_CLICK_MEDIA_TEMPLATE_VIEW = 98;
    private static final int ID_SETTING_JOIN_IMPROVE_PLAN = 46;
    private static final int ID_SCROLL_MEDIA_TEMPLATE = 99;
    private static final int ID_CARD_USE_TIME = 114;
    private static final int ID_HAG_THEME_DOWNLOAD = 143;
    private static final int ID_THEME_CLICK = 144;
    private static final int ID_DIALOG_JOIN_IMPROVE_PLAN = 45;
    private static final int ID_MODIFY_DAY_NIGHT_MODE = 88;
    private static final int ID_TRIGGER_DAY_NIGHT_SWITCH = 89;
    private static final int ID_HAG_FILE_DOWNLOAD = 126;
    private static final int ID_INSTALL_UNINSTALL_APP = 121;
    private static final int ID_PAGE_OPERATIONS = 106;
    /**
     * Stays 0 until the missing-navigation event is sent, or found already sent in settings,
     * during this process; then it holds NO_NAV_HAS_REPORT.
     */
    private static int sNoNavReportFlag = 0;

    static {
        // Each id is added both raw and offset by BASE_EVENT_ID, the two forms checkAndUpdateId
        // can produce; 60000 is paired with 991110000 because the car kit event maps to the base
        // id.
        REPORT_SET.add(991110000);
        REPORT_SET.add(60000);
        REPORT_SET.add(140);
        REPORT_SET.add(991110140);
        REPORT_SET.add(129);
        REPORT_SET.add(991110129);
        REPORT_SET.add(126);
        REPORT_SET.add(991110126);
        REPORT_SET.add(127);
        REPORT_SET.add(991110127);
        REPORT_SET.add(13);
        REPORT_SET.add(991110013);
        REPORT_SET.add(16);
        REPORT_SET.add(991110016);
        REPORT_SET.add(18);
        REPORT_SET.add(991110018);
        REPORT_SET.add(19);
        REPORT_SET.add(991110019);
        REPORT_SET.add(27);
        REPORT_SET.add(991110027);
        REPORT_SET.add(28);
        REPORT_SET.add(991110028);
        REPORT_SET.add(29);
        REPORT_SET.add(991110029);
        REPORT_SET.add(31);
        REPORT_SET.add(991110031);
        REPORT_SET.add(32);
        REPORT_SET.add(991110032);
        REPORT_SET.add(33);
        REPORT_SET.add(991110033);
        REPORT_SET.add(86);
        REPORT_SET.add(991110086);
        REPORT_SET.add(87);
        REPORT_SET.add(991110087);
        REPORT_SET.add(91);
        REPORT_SET.add(991110091);
        REPORT_SET.add(94);
        REPORT_SET.add(991110094);
        REPORT_SET.add(115);
        REPORT_SET.add(991110115);
        REPORT_SET.add(116);
        REPORT_SET.add(991110116);
        REPORT_SET.add(108);
        REPORT_SET.add(991110108);
        REPORT_SET.add(103);
        REPORT_SET.add(991110103);
        REPORT_SET.add(102);
        REPORT_SET.add(991110102);
        REPORT_SET.add(121);
        REPORT_SET.add(991110121);
        REPORT_SET.add(143);
        REPORT_SET.add(991110143);
        REPORT_SET.add(144);
        REPORT_SET.add(991110144);
        REPORT_SET.add(157);
        REPORT_SET.add(991110157);
        REPORT_SET.add(158);
        REPORT_SET.add(991110158);
        REPORT_SET.add(159);
        REPORT_SET.add(991110159);
        REPORT_SET.add(177);
        REPORT_SET.add(991110177);
        REPORT_SET.add(178);
        REPORT_SET.add(991110178);
        REPORT_SET.add(135);
        REPORT_SET.add(991110135);
        REPORT_SET.add(179);
        REPORT_SET.add(991110179);
        REPORT_SET.add(180);
        REPORT_SET.add(991110180);
        REPORT_SET.add(183);
        REPORT_SET.add(991110183);
    }

    /**
     * Codes for the state field of ID_REMOTE_CARD_EDIT, sent by reportDrasaFenEdit.
     */
    public enum CardEditState {
        IN_EDIT(1),
        FINISH_EDIT(2),
        INTERRUPT_EDIT(3);
        
        private int mValue;

        CardEditState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes for the motion field of ID_HOME_TOUCH_MOTION; the velocity overload of
     * reportHomeTouchMotion picks LEFT or RIGHT from the x velocity and UP or DOWN from the y
     * velocity.
     */
    public enum Motion {
        ACTION_MOVE_UP(0),
        ACTION_MOVE_DOWN(1),
        ACTION_MOVE_LEFT(2),
        ACTION_MOVE_RIGHT(3),
        ACTION_LONG_PRESS(4);
        
        private int mValue;

        Motion(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Code sent in the type field of ID_HOME_TOUCH_MOTION events, next to the motion code.
     */
    public enum HomeType {
        HOME_CARD_TYPE(0),
        HOME_APP_IMG_TYPE(1);
        
        private int mValue;

        HomeType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes for the type field of ID_DISCONNECT, sent by reportDisconnectCurrentConnectDevice.
     */
    public enum DisconnectType {
        DISCONNECT_TYPE_FROM_NOTIFICATION(0),
        DISCONNECT_TYPE_FROM_SETTING(1),
        DISCONNECT_TYPE_FROM_OTHER(2);
        
        private int mValue;

        DisconnectType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes for the type field of ID_TRIGGER_CONNECTION.
     */
    public enum TriggerConnectType {
        AUTOMATIC_CONNECTION(0),
        DISCOVERY_CONNECTION(1);
        
        private int mValue;

        TriggerConnectType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes for the join field shared by the dialog and the settings improvement-plan events.
     */
    public enum CheckboxState {
        UNCHECKED(0),
        CHECKED(1);
        
        private int mValue;

        CheckboxState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes for the type field of ID_MODIFY_DAY_NIGHT_MODE.
     */
    public enum DayNightMode {
        AUTOMATIC_MODE(0),
        DARK_MODE(1),
        LIGHT_MODE(2);
        
        private int mValue;

        DayNightMode(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes for the type field of ID_TRIGGER_DAY_NIGHT_SWITCH.
     */
    public enum TriggerDayNightEvent {
        SENSOR_TRIGGER(0),
        WEATHER_TRIGGER(1);
        
        private int mValue;

        TriggerDayNightEvent(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes 100 to 103, sent in the connect field of ID_CONNECT_STATUS by reportCancelBondStatus.
     */
    public enum ConnectCancelBondStatus {
        STATUS_WAIT_CANCEL_BOND(100),
        STATUS_CANCEL_BOND_SUCCESS(101),
        STATUS_CANCEL_BOND_FAILURE(102),
        STATUS_CANCEL_BOND_TIMEOUT(103);
        
        private int mValue;

        ConnectCancelBondStatus(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * Codes for the state field of ID_REMOTE_CARD_EXIST, sent with the card id by
     * reportDrasaFenExistState.
     */
    public enum CardExistState {
        CARD_GENERATE(1),
        CARD_DISAPPEAR(2),
        CARD_REMOVE(3);
        
        private int mValue;

        CardExistState(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    /**
     * The type field is fixed at 0 here, and the fragment is wrapped in the carid and session
     * envelope.
     */
    public static void reportAwareCarBluetooth() {
        reportE(AppContext.getAppContext(), ID_CAR_BLUETOOTH, FORMAT_CAR_BLUETOOTH, 0);
    }

    /**
     * Click events with no fields of their own go through reportC, which sends only the carid and
     * session envelope.
     */
    public static void reportClickAbout() {
        reportC(AppContext.getAppContext(), ID_CLICK_ABOUT);
    }

    public static void reportClickAppDownload() {
        reportC(AppContext.getAppContext(), ID_CLICK_APP_DOWNLOAD);
    }

    public static void reportClickInfoBtnToViewConnectMethod() {
        reportC(AppContext.getAppContext(), ID_CLICK_I_VIEW_CONNECT_METHOD);
    }

    public static void reportClickPrivacyLink() {
        reportC(AppContext.getAppContext(), ID_CLICK_PRIVACY_LINK);
    }

    public static void reportClickPhonePrivacyLink() {
        if (!checkEventId(ID_CLICK_PHONE_PRIVACY_LINK)) {
            return;
        }
        // Calls reportWithEvent directly with an empty payload, because the String overload of
        // reportE drops empty strings; the event is therefore sent with no carid or session
        // fields.
        reportWithEvent(AppContext.getAppContext(), ID_CLICK_PHONE_PRIVACY_LINK, "");
    }

    /**
     * A null state only logs a warning and sends nothing; otherwise the checkbox code becomes the
     * join field.
     */
    public static void reportDialogJoinImPlanClick(CheckboxState isJoinImprove) {
        if (isJoinImprove == null) {
            DraleRiaLog.warn(TAG, "reportDialogJoinImPlanClick fail");
        } else {
            reportE(AppContext.getAppContext(), ID_DIALOG_JOIN_IMPROVE_PLAN, FORMAT_JOIN_VOICE_IMPROVE_ID, Integer.valueOf(isJoinImprove.getValue()));
        }
    }

    /**
     * Same payload as the dialog variant but under ID_SETTING_JOIN_IMPROVE_PLAN, so the two entry
     * points keep separate ids.
     */
    public static void reportSettingJoinImPlanClick(CheckboxState isJoinImprove) {
        if (isJoinImprove == null) {
            DraleRiaLog.warn(TAG, "reportSettingJoinImPlanClick fail");
        } else {
            reportE(AppContext.getAppContext(), ID_SETTING_JOIN_IMPROVE_PLAN, FORMAT_JOIN_VOICE_IMPROVE_ID, Integer.valueOf(isJoinImprove.getValue()));
        }
    }

    public static void reportOpenAppManagement() {
        reportC(AppContext.getAppContext(), ID_OPEN_APP_MANAGEMENT);
    }

    /**
     * Sends appType, app and costTime; a null appName is printed by String.format as the text
     * null.
     */
    public static void reportCardUseTime(int type, String appName, long costTime) {
        reportE(AppContext.getAppContext(), ID_CARD_USE_TIME, FORMAT_CARD_USE_TIME, Integer.valueOf(type), appName, Long.valueOf(costTime));
    }

    /**
     * Revoking and cancelling share ID_PRIVACY_REVOKE and differ only in the release field: 0 here
     * and 1 in reportCancelPrivacyRevoke.
     */
    public static void reportPrivacyRevoke() {
        reportE(AppContext.getAppContext(), ID_PRIVACY_REVOKE, FORMAT_SETTINGS_RELEASE, 0);
    }

    public static void reportCancelPrivacyRevoke() {
        reportE(AppContext.getAppContext(), ID_PRIVACY_REVOKE, FORMAT_SETTINGS_RELEASE, 1);
    }

    /**
     * Confirm and cancel share ID_RENAME_CAR: rename is 0 here and 1 in reportCancelRanameCar.
     */
    public static void reportConfirmRenameCar() {
        reportE(AppContext.getAppContext(), ID_RENAME_CAR, FORMAT_SETTINS_RENAME, 0);
    }

    public static void reportCancelRanameCar() {
        reportE(AppContext.getAppContext(), ID_RENAME_CAR, FORMAT_SETTINS_RENAME, 1);
    }

    /**
     * Reuses the release fragment under ID_RELEASE_DEVICE: 0 for unbinding, 1 for cancelling.
     */
    public static void reportUnbindingDeivce() {
        reportE(AppContext.getAppContext(), ID_RELEASE_DEVICE, FORMAT_SETTINGS_RELEASE, 0);
    }

    public static void reportCancelUnbindingDeivce() {
        reportE(AppContext.getAppContext(), ID_RELEASE_DEVICE, FORMAT_SETTINGS_RELEASE, 1);
    }

    /**
     * autoConnect is 0 for turning on and 1 for turning off.
     */
    public static void reportTurnOnAutoConnect() {
        reportE(AppContext.getAppContext(), ID_AUTO_CONNECT, FORMAT_SETTINGS_AUTO_CONNECT, 0);
    }

    public static void reportTurnOffAutoConnect() {
        reportE(AppContext.getAppContext(), ID_AUTO_CONNECT, FORMAT_SETTINGS_AUTO_CONNECT, 1);
    }

    public static void reportClickCheckUpdate() {
        reportC(AppContext.getAppContext(), ID_CLICK_CHECK_UPDATE);
    }

    /**
     * drag is 0 at the start of a drag and 1 at its end, both under ID_DRAG_APP.
     */
    public static void reportOnDragAppStart() {
        reportE(AppContext.getAppContext(), ID_DRAG_APP, FORMAT_SETTINGS_DRAG_IMG, 0);
    }

    public static void reportOnDragAppEnd() {
        reportE(AppContext.getAppContext(), ID_DRAG_APP, FORMAT_SETTINGS_DRAG_IMG, 1);
    }

    /**
     * clickView is passed through unchecked as the type field.
     */
    public static void reportCarSettingActivityEnter(int clickView) {
        reportE(AppContext.getAppContext(), ID_ENTER_CAR_SETTING, "\"type\":%d", Integer.valueOf(clickView));
    }

    /**
     * Reports up to two events per gesture, one horizontal and one vertical, and a zero velocity
     * on an axis only logs. For example, velocityX 120 and velocityY -40 send ACTION_MOVE_LEFT (2)
     * and then ACTION_MOVE_DOWN (1); both zero sends nothing.
     */
    public static void reportHomeTouchMotion(@NonNull HomeType type, int velocityX, int velocityY) {
        if (velocityX > 0) {
            reportHomeTouchMotion(type, Motion.ACTION_MOVE_LEFT);
        } else if (velocityX < 0) {
            reportHomeTouchMotion(type, Motion.ACTION_MOVE_RIGHT);
        } else {
            DraleRiaLog.info(TAG, "velocityX = 0");
        }
        if (velocityY < 0) {
            reportHomeTouchMotion(type, Motion.ACTION_MOVE_DOWN);
        } else if (velocityY > 0) {
            reportHomeTouchMotion(type, Motion.ACTION_MOVE_UP);
        } else {
            DraleRiaLog.info(TAG, "velocityY = 0");
        }
    }

    public static void reportHomeTouchMotion(@NonNull HomeType type, @NonNull Motion motion) {
        // Guards against null despite the annotations, so a null argument gives a silent no-op
        // instead of an exception.
        if (type == null || motion == null) {
            return;
        }
        reportE(AppContext.getAppContext(), ID_HOME_TOUCH_MOTION, FORMAT_HOME_TOUCH_MOTION, Integer.valueOf(type.getValue()), Integer.valueOf(motion.getValue()));
    }

    /**
     * Records only with HiAnalyticsReporterManager under the offset id, skipping HiView and
     * Reporter; the caller's JSON is sent as is, and empty input or IS_CHINA false sends nothing.
     */
    public static void reportHa(int eventId, String jsonParam) {
        if (checkEventId(eventId) && !TextUtils.isEmpty(jsonParam) && IS_CHINA) {
            HiAnalyticsReporterManager.getInstance().recordEvent(String.valueOf(checkAndUpdateId(eventId)), jsonParam);
        }
    }

    /**
     * Sends a caller-built JSON string with no carid or session envelope; a null or empty jsonInfo
     * is dropped silently.
     */
    public static void reportE(Context context, int eventId, String jsonInfo) {
        if (checkEventId(eventId) && !TextUtils.isEmpty(jsonInfo)) {
            reportWithEvent(context, eventId, jsonInfo);
        }
    }

    /**
     * Main path for fragment formats: it formats the args into the fragment, wraps the result with
     * carid and connectSessionId, then sends. FORMAT_TYPE with 3, module "M1" and session 42 gives
     * {"carid":"M1","connectSessionId":42,"type":3}. A null format sends nothing.
     */
    public static void reportE(Context context, int eventId, String format, Object... args) {
        if (!checkEventId(eventId)) {
            return;
        }
        if (IS_CHINA && format != null) {
            // Locale.ENGLISH keeps the %d output in ASCII digits whatever the device locale, so
            // the payload stays valid JSON.
            Locale locale = Locale.ENGLISH;
            String content = String.format(locale, format, args);
            // Module id and session are read now, at send time; a null module id prints as null
            // inside the quotes.
            String cData = String.format(locale, FORMAT_APPEND_DEVICE_ID, getConnectDeviceId(), Long.valueOf(getSessionId()), content);
            // HiView gets the offset id with app info attached from the context; the legacy
            // Reporter gets the raw id.
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(checkAndUpdateId(eventId), cData).putAppInfo(context));
            } else {
                Reporter.e(context, eventId, cData);
            }
            // Recorded after either back end under the offset id, so HiAnalytics sees the same id
            // as HiView.
            HiAnalyticsReporterManager.getInstance().recordEvent(String.valueOf(checkAndUpdateId(eventId)), cData);
        }
    }

    /**
     * JSONObject path: checkEvent adds carid and connectSessionId to the caller's object when they
     * are absent, so the object passed in is changed, and keys the caller already set are kept.
     */
    private static void reportJ(Context context, int eventId, JSONObject obj) {
        if (!checkEventId(eventId)) {
            return;
        }
        // checkEvent runs only when reporting, so the object is left untouched when IS_CHINA is
        // false.
        if (IS_CHINA) {
            checkEvent(obj);
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(checkAndUpdateId(eventId), obj).putAppInfo(context));
            } else {
                // Reporter.j receives the raw id and the object with the added fields.
                Reporter.j(context, eventId, obj);
            }
            HiAnalyticsReporterManager.getInstance().recordEvent(String.valueOf(checkAndUpdateId(eventId)), obj);
        }
    }

    /**
     * Sends only the envelope, such as {"carid":"M1","connectSessionId":42}, for events whose id
     * alone carries the meaning.
     */
    public static void reportC(Context context, int eventTag) {
        if (!checkEventId(eventTag)) {
            return;
        }
        if (IS_CHINA) {
            String cData = String.format(Locale.ENGLISH, FORMAT_DEVICE_ID, getConnectDeviceId(), Long.valueOf(getSessionId()));
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(checkAndUpdateId(eventTag), cData).putAppInfo(context));
            } else {
                Reporter.e(context, eventTag, cData);
            }
            HiAnalyticsReporterManager.getInstance().recordEvent(String.valueOf(checkAndUpdateId(eventTag)), cData);
        }
    }

    /**
     * Null objects are dropped here, because reportJ passes the object to checkEvent, which calls
     * methods on it.
     */
    public static void reportVehicleControl(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        reportJ(AppContext.getAppContext(), ID_VOICE_VEHICLE_CONTROL, jsonObject);
    }

    /**
     * Sent under ID_USE_CAR_KIT, which checkAndUpdateId maps to BASE_EVENT_ID itself; a null
     * object only logs.
     */
    public static void reportUseCarKit(JSONObject callInfo) {
        if (callInfo == null) {
            DraleRiaLog.warn(TAG, "reportUseCarKit fail");
        } else {
            reportJ(AppContext.getAppContext(), ID_USE_CAR_KIT, callInfo);
        }
    }

    /**
     * Field order differs from parameter order: appVer fills appVer, calls fills app and min fills
     * type, followed by costTime and result.
     */
    public static void reportCruiseModeInterfaceCall(int min, String calls, String appVer, long costTime, int result) {
        reportE(AppContext.getAppContext(), ID_CRUISE_MODE_INTERFACE_CALL, FORMAT_CURUSE_MODE_CALL_INFO, appVer, calls, Integer.valueOf(min), Long.valueOf(costTime), Integer.valueOf(result));
    }

    // The car kit event uses the base id itself, all other events are offset by it
    protected static int checkAndUpdateId(int eventId) {
        if (eventId == ID_USE_CAR_KIT) {
            return BASE_EVENT_ID;
        }
        // ID_CONNECT_TYPE 32, for example, becomes 991110032.
        return eventId + BASE_EVENT_ID;
    }

    /**
     * An empty or null package name only logs and sends nothing.
     */
    public static void reportMediaPageScroll(String packageName, int type) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "reportMediaPageScroll, params is valid!");
        } else {
            reportE(AppContext.getAppContext(), ID_SCROLL_MEDIA_TEMPLATE, FORMAT_APP_TYPE, packageName, Integer.valueOf(type));
        }
    }

    /**
     * Same guard as reportMediaPageScroll; the click code goes in the click field under
     * ID_CLICK_MEDIA_TEMPLATE_VIEW.
     */
    public static void reportMediaViewClick(String packageName, int click) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "reportMediaViewClick, params is valid!");
        } else {
            reportE(AppContext.getAppContext(), ID_CLICK_MEDIA_TEMPLATE_VIEW, FORMAT_MEDIA_TEMPLATE_VIEW_CLICK, packageName, Integer.valueOf(click));
        }
    }

    /**
     * An empty or null name is logged and skipped; otherwise it fills the name field inside the
     * envelope.
     */
    public static void reportCarBrandName(String name) {
        if (TextUtils.isEmpty(name)) {
            DraleRiaLog.warn(TAG, "car brand name is empty");
        } else {
            reportE(AppContext.getAppContext(), ID_CONNECT_CAR_BRAND, FORMAT_BRAND_NAME, name);
        }
    }

    /**
     * Both state and mode must be non-null, and their codes fill the type and method fields;
     * otherwise only a warning is logged.
     */
    public static void reportAlmeDexActive(BdVoiceConstant$VoiceState state, BdVoiceConstant$VoiceWakeUpMode mode) {
        if (state != null && mode != null) {
            reportE(AppContext.getAppContext(), ID_VOICE_ACTIVE, FORMAT_ALMEDEX_ACTIVE_DISACTIVE, Integer.valueOf(state.getValue()), Integer.valueOf(mode.getValue()));
            return;
        }
        DraleRiaLog.warn(TAG, "reportAlmeDexActive fail");
    }

    /**
     * The trigger code fills the type field; a null type only logs.
     */
    public static void reportTriggerConnectType(TriggerConnectType type) {
        if (type == null) {
            DraleRiaLog.warn(TAG, "reportTriggerConnectType fail");
        } else {
            reportE(AppContext.getAppContext(), ID_TRIGGER_CONNECTION, "\"type\":%d", Integer.valueOf(type.getValue()));
        }
    }

    /**
     * Both ints pass through unchecked as the type and num fields.
     */
    public static void reportAutoOpenByBluetooth(int type, int state) {
        reportE(AppContext.getAppContext(), ID_OPERATE_AUTO_OPEN_BLUETOOTH, FORMAT_BLUETOOTH_OPEN, Integer.valueOf(type), Integer.valueOf(state));
    }

    /**
     * Formats a complete object, so it goes through the String overload of reportE without carid
     * or session fields.
     */
    public static void reportBluetoothRecommend(int recommendType, int result, String deviceName) {
        String cData = String.format(Locale.ENGLISH, FORMAT_BLUETOOTH_RECOMMEND, Integer.valueOf(recommendType), Integer.valueOf(result), deviceName);
        reportE(AppContext.getAppContext(), ID_BLUETOOTH_RECOMMEND, cData);
    }

    /**
     * carName fills the app field of a complete object; no envelope is added.
     */
    public static void reportInstallUninstallApp(String carName, int type) {
        String cData = String.format(Locale.ENGLISH, FORMAT_INSTALL_UNINSTALL_APP, carName, Integer.valueOf(type));
        reportE(AppContext.getAppContext(), ID_INSTALL_UNINSTALL_APP, cData);
    }

    /**
     * page and method fill a fragment that is wrapped in the envelope.
     */
    public static void reportPageOperations(int page, int method) {
        reportE(AppContext.getAppContext(), ID_PAGE_OPERATIONS, FORMAT_PAGE_OPERATIONS, Integer.valueOf(page), Integer.valueOf(method));
    }

    /**
     * Connection timestamp from CarSessionManager, used as the connectSessionId value of every
     * envelope.
     */
    static long getSessionId() {
        return CarSessionManager.getInstance().getTimestamp();
    }

    /**
     * Module id from CarSessionManager, used as the carid value of every envelope.
     */
    static String getConnectDeviceId() {
        return CarSessionManager.getInstance().getModuleId();
    }

    /**
     * Uses the caller's context rather than the application context, and a complete object, so the
     * payload has path, cost and result but no envelope.
     */
    public static void reportDownload(Context context, int path, long cost, int result) {
        reportE(context, ID_HAG_FILE_DOWNLOAD, String.format(Locale.ENGLISH, FORMAT_HAG_FILE_DOWNLOAD, Integer.valueOf(path), Long.valueOf(cost), Integer.valueOf(result)));
    }

    /**
     * A null or empty name becomes an empty string, so the imageName field reads "" rather than
     * the text null.
     */
    public static void reportGalleryDownload(Context context, String name, long cost, int result) {
        Object imageName = TextUtils.isEmpty(name) ? "" : name;
        reportE(context, ID_HAG_THEME_DOWNLOAD, String.format(Locale.ENGLISH, FORMAT_HAG_THEME_DOWNLOAD, imageName, Long.valueOf(cost), Integer.valueOf(result)));
    }

    /**
     * Same name handling as reportGalleryDownload, under ID_THEME_CLICK.
     */
    public static void reportGalleryClick(Context context, String name, int action) {
        Object imageName = TextUtils.isEmpty(name) ? "" : name;
        reportE(context, ID_THEME_CLICK, String.format(Locale.ENGLISH, FORMAT_THEME_CLICK, imageName, Integer.valueOf(action)));
    }

    /**
     * The current session timestamp fills connectSessionId, sessionIds fills the temperature field
     * and topApps fills topAppList; as a complete object, the payload gets no carid.
     */
    public static void reportThermalEvent(@NonNull String sessionIds, @NonNull String topApps) {
        reportE(AppContext.getAppContext(), ID_THERMAL_MANAGER_CHANGE, String.format(Locale.ENGLISH, FORMAT_THERMAL_CHANGE, Long.valueOf(getSessionId()), sessionIds, topApps));
    }

    /**
     * chipsCard fills func and chipsClick fills type in a complete object with no envelope.
     */
    public static void reportChipsTextClick(int chipsCard, int chipsClick) {
        String cData = String.format(Locale.ENGLISH, FORMAT_DRALERIA_CHIPS_CLICK, Integer.valueOf(chipsCard), Integer.valueOf(chipsClick));
        reportE(AppContext.getAppContext(), ID_CLICK_CHIPS_TEXT, cData);
    }

    /**
     * integrationMode is 1 when isUpgrade is false and 0 when it is true; an upgrade sends
     * integrationMode 0 with upgradeVer as metadataAbility.
     */
    public static void reportIntegrationInfo(String packageName, boolean isUpgrade, String upgradeVer) {
        reportE(AppContext.getAppContext(), ID_INTEGRATION_INFO, FORMAT_INTEGRATION_INFO, packageName, Integer.valueOf(!isUpgrade ? 1 : 0), upgradeVer);
    }

    /**
     * 上报停车信息被其他应用读取的事件
     *
     * @param type 事件类型，2为读取停车信息
     */
    public static void reportCarParkingEvent(int type) {
        // Wrapped in the envelope, so type 2 with module "M1" and session 42 gives
        // {"carid":"M1","connectSessionId":42,"type":2}.
        reportE(AppContext.getAppContext(), ID_CAR_PARKING, FORMAT_CAR_PARKING, Integer.valueOf(type));
    }

    /**
     * operationType passes through unchecked into the envelope.
     */
    public static void reportRecordParkingPosition(int operationType) {
        reportE(AppContext.getAppContext(), ID_RECORD_PARKING_POSITION, FORMAT_RECORD_PARKING_POSITION, Integer.valueOf(operationType));
    }

    /**
     * settingType fills the setting field and switchStatus fills the value field.
     */
    public static void reportSettingItemSwitching(int settingType, int switchStatus) {
        reportE(AppContext.getAppContext(), ID_SETTING_ITEM_SWITCHING, FORMAT_SETTING_ITEM_SWITCHING, Integer.valueOf(settingType), Integer.valueOf(switchStatus));
    }

    /**
     * idProvider fills the LANGUAGE field of a complete object, sent without carid or session
     * fields.
     */
    public static void reportAsrLanguageRecognition(int idProvider) {
        String cData = String.format(Locale.ENGLISH, FORMAT_ASR_LANGUAGE_RECOGNITION, Integer.valueOf(idProvider));
        reportE(AppContext.getAppContext(), ID_ASR_LANGUAGE_RECOGNITION, cData);
    }

    /**
     * An empty app name only logs; otherwise app and result are wrapped in the envelope.
     */
    public static void reportVoiceStartAppResult(String appName, int result) {
        if (TextUtils.isEmpty(appName)) {
            DraleRiaLog.warn(TAG, "reportVoiceStartAppResult fail");
        } else {
            reportE(AppContext.getAppContext(), ID_VOICE_START_APP, FORMAT_START_VOICE_APP, appName, Integer.valueOf(result));
        }
    }

    /**
     * Shared back end for the String overload of reportE and for the phone privacy link; it checks
     * neither the id nor the payload, so callers decide. HiView gets the offset id, Reporter gets
     * the raw id, and HiAnalytics then records under the offset id.
     */
    protected static void reportWithEvent(Context context, int eventId, String jsonInfo) {
        if (IS_CHINA) {
            if (ReportConstant.IS_HIVIEW_ENABLED) {
                HiViewEx.report(HiViewEx.byJson(checkAndUpdateId(eventId), jsonInfo).putAppInfo(context));
            } else {
                Reporter.e(context, eventId, jsonInfo);
            }
            HiAnalyticsReporterManager.getInstance().recordEvent(String.valueOf(checkAndUpdateId(eventId)), jsonInfo);
        }
    }

    protected static boolean checkEventId(int eventId) {
        // Returns true for every id, so no event is filtered at this step.
        return true;
    }

    /**
     * Adds carid and connectSessionId only when the object lacks them; a JSONException is logged,
     * and reportJ still sends the object with whatever was added.
     */
    private static void checkEvent(JSONObject obj) {
        try {
            if (!obj.has(CAR_ID)) {
                obj.put(CAR_ID, getConnectDeviceId());
            }
            if (!obj.has(CONNECT_SESSIONID)) {
                obj.put(CONNECT_SESSIONID, getSessionId());
            }
        } catch (JSONException unused) {
            DraleRiaLog.error(TAG, "checkEvent failed!");
        }
    }

    /**
     * A null state is ignored without logging.
     */
    public static void reportDrasaFenEdit(CardEditState cardEditState) {
        if (cardEditState == null) {
            return;
        }
        reportE(AppContext.getAppContext(), ID_REMOTE_CARD_EDIT, FORMAT_EDIT_CARD_STATE, Integer.valueOf(cardEditState.getValue()));
    }

    /**
     * A null state is ignored; cardID fills the app field and is not checked.
     */
    public static void reportDrasaFenExistState(CardExistState cardExistState, String cardID) {
        if (cardExistState == null) {
            return;
        }
        reportE(AppContext.getAppContext(), ID_REMOTE_CARD_EXIST, FORMAT_CARD_EXIST_STATE, Integer.valueOf(cardExistState.getValue()), cardID);
    }

    /**
     * The mode code fills the type field; a null mode only logs.
     */
    public static void reportModifyDayNightMode(DayNightMode dayNightMode) {
        if (dayNightMode == null) {
            DraleRiaLog.warn(TAG, "reportModifyDayNightMode fail");
        } else {
            reportE(AppContext.getAppContext(), ID_MODIFY_DAY_NIGHT_MODE, "\"type\":%d", Integer.valueOf(dayNightMode.getValue()));
        }
    }

    public static void reportDayNightSwitch(TriggerDayNightEvent dayNightEvent) {
        if (dayNightEvent == null) {
            DraleRiaLog.warn(TAG, "reportDayNightSwitch fail");
        } else {
            reportE(AppContext.getAppContext(), ID_TRIGGER_DAY_NIGHT_SWITCH, "\"type\":%d", Integer.valueOf(dayNightEvent.getValue()));
        }
    }

    /**
     * A null status throws NullPointerException at getValue, so callers must pass a value.
     */
    public static void reportCancelBondStatus(ConnectCancelBondStatus connectBondStatus) {
        reportE(AppContext.getAppContext(), ID_CONNECT_STATUS, FORMAT_DRALERIA_CONNECT, Integer.valueOf(connectBondStatus.getValue()));
    }

    /**
     * The disconnect source code fills the type field; a null type only logs.
     */
    public static void reportDisconnectCurrentConnectDevice(DisconnectType disconnectType) {
        if (disconnectType == null) {
            DraleRiaLog.warn(TAG, "reportDisconnectCurrentConnectDevice fail");
        } else {
            reportE(AppContext.getAppContext(), ID_DISCONNECT, "\"type\":%d", Integer.valueOf(disconnectType.getValue()));
        }
    }

    // The missing navigation app is reported only once
    public static void reportNoNavApp() {
        // Once set in this process, the flag skips the settings read entirely.
        if (sNoNavReportFlag > 0) {
            return;
        }
        // If the event was sent in an earlier run, only the flag is cached and nothing is
        // reported.
        if (DraleRiaSettings.getInstance().getBoolean(DRALERIA_NO_NAV_REPORT, false)) {
            sNoNavReportFlag = NO_NAV_HAS_REPORT;
            return;
        }
        // Reported before the setting is written; the flag is set last, so later calls in this
        // process return at the first check.
        reportC(AppContext.getAppContext(), ID_NO_NAVIGATION_APP);
        DraleRiaSettings.getInstance().putBoolean(DRALERIA_NO_NAV_REPORT, true);
        sNoNavReportFlag = NO_NAV_HAS_REPORT;
    }

    /**
     * Serializes the bean with Gson and sends the JSON as is, without the envelope; a null bean or
     * an empty result from the conversion only logs.
     */
    public static void reportConnectionVersion(ConnectionVersionDataBean connectionVersionData) {
        if (connectionVersionData == null) {
            DraleRiaLog.warn(TAG, "connectionVersionData is null!");
            return;
        }
        Optional<String> jsonDataOpt = GsonWrapperUtils.toJsonString(connectionVersionData);
        if (!jsonDataOpt.isPresent()) {
            DraleRiaLog.warn(TAG, "connectionVersionData toJson failed!");
            return;
        }
        String jsonData = jsonDataOpt.get();
        reportE(AppContext.getAppContext(), ID_CONNECTION_VERSION, jsonData);
    }

    /**
     * Posted to the background handler, so the caller does not wait for the report. The format
     * receives settingType, modelId and setStatus in that order, filling SETTINGTYPE, CARMODEID
     * and CONTENT.
     */
    public static void reportSettingStateByModelId(String settingType, String setStatus, String modelId) {
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> reportE(AppContext.getAppContext(), ID_NORMAL_SETTINGS,
                String.format(FORMAT_SETTING_STATE_FORMAT, settingType, modelId, setStatus)));
    }
}
