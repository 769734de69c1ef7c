/*
 * Sends seek-car analytics events through the inherited reporting calls. Each static method logs
 * its arguments, formats them into a small JSON object with English-locale number formatting, and
 * reports it under a fixed event id using the application context. The enums hold integer codes
 * that callers pass as those arguments. String fields go through escapeJson so quotes and
 * backslashes stay inside the JSON string.
 */
package com.huawei.draleria.seekcar;

import com.huawei.draleria.base.BdReporter;

import java.util.Locale;

import app.util3.DraleRiaLog;
import com.huawei.draleria.CarApplication;

/**
 * 寻车埋点帮助类
 *
 */
public class SeekCarReportHelper extends BdReporter {
    /**
     * Log tag shared by every report method in this class.
     */
    private static final String TAG = "SeekCar: SeekCarReportHelper ";

    /**
     * 并车连接类型
     */
    public enum ReportConnectType {
        /**
         * hicar连接，断开
         */
        DRALERIA_CONNECT(0),
        /**
         * 蓝牙连接，断开
         */
        BLUETOOTH_CONNECT(1),
        /**
         * 智慧车机连接，断开
         */
        SMART_CAR_CONNECT(2);

        /**
         * The code comes from the constructor argument, not the ordinal, so reordering the
         * constants does not change the reported number. The same holds for every enum in this
         * class.
         */
        private int value;

        ReportConnectType(int value) {
            this.value = value;
        }

        /**
         * Callers pass this number to the report methods; for example, BLUETOOTH_CONNECT yields 1.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * 并车断开类型
     */
    public enum ReportDisconnectType {
        /**
         * hicar连接，断开
         */
        DRALERIA_DISCONNECT(0),
        /**
         * 蓝牙连接，断开
         */
        BLUETOOTH_DISCONNECT(1),
        /**
         * 智慧车机连接，断开
         */
        SMART_CAR_DISCONNECT(2);

        /**
         * Mirrors ReportConnectType with the same codes, 0 to 2, for the disconnect side.
         */
        private int value;

        ReportDisconnectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 寻车类型
     */
    public enum ReportSeekCarType {
        /**
         * 室内寻车
         */
        PDR_SEEK_CAR(0),
        /**
         * 地图寻车
         */
        MAP_SEEK_CAR(1),
        /**
         * 寻电梯
         */
        SEEK_ELEVATOR(2);

        private int value;

        ReportSeekCarType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 寻车错误类型
     */
    public enum ReportSeekCarErrorType {
        /**
         * 定车位错误
         */
        CAR_LOCATION_ERROR(0),
        /**
         * 录制轨迹错误
         */
        RECORDING_ERROR(1),
        /**
         * 寻电梯错误
         */
        ELEVATOR_ERROR(2),
        /**
         * 回溯轨迹错误
         */
        TRACK_ERROR(3);

        /**
         * Four codes, 0 to 3, one more than most enums here.
         */
        private int value;

        ReportSeekCarErrorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 录制轨迹动作
     */
    public enum ReportRecordTrackAction {
        /**
         * 点击录制轨迹消息卡片
         */
        NOTIFICATION_ACTION(0),
        /**
         * 点击录制轨迹结束消息卡片
         */
        NOTIFICATION_STOP_ACTION(1);

        private int value;

        ReportRecordTrackAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 录制轨迹动作
     */
    public enum ReportRecordTrackBtn {
        /**
         * 点击录制轨迹消息卡片上结束录制
         */
        STOP_ACTION(0),
        /**
         * 点击录制轨迹消息卡片上结束并删除录制
         */
        DELETE_ACTION(1),
        /**
         * 点击录制轨迹消息卡片上提前结束并导航
         */
        NAVI_ACTION(2);

        private int value;

        ReportRecordTrackBtn(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 选择寻车模式动作
     */
    public enum ReportSelectMode {
        /**
         * 选择室内寻车模式
         */
        SEEK_CAR_MODE(0),
        /**
         * 选择地图寻车模式
         */
        MAP_MODE(1),
        /**
         * 点击寻车模式弹窗取消
         */
        CANCEL(2);

        private int value;

        ReportSelectMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 寻车通知动作
     */
    public enum ReportSeekElevatorNotify {
        /**
         * 从通知点击进入寻车
         */
        FROM_NOTIFY(0),
        /**
         * 从上车卡片点击进入寻车
         */
        FROM_CARD(1),
        /**
         * 通过负一屏点击进入寻车
         */
        MINUS_SCREEN(2),
        /**
         * 通过快捷方式点击进入寻车
         */
        FROM_SHORTCUT(3);

        /**
         * SeekCarService reports FROM_NOTIFY, value 0, when backtracking starts from a
         * notification.
         */
        private int value;

        ReportSeekElevatorNotify(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * 寻车导航操作按钮点击动作
     *
     */
    public enum ReportClickBtn {
        /**
         * 点击刷新按钮
         */
        REFRESH(0),
        /**
         * 点击退出并存储记录按钮
         */
        QUIT(1),
        /**
         * 点击到达并导航按钮
         */
        NAVI(2),
        /**
         * 点击自动回溯按钮
         */
        AUTO_BACK_TRACK(3),
        /**
         * 点击到达按钮
         */
        ARRIVED(4),
        /**
         * 取消操作
         */
        CANCEL(5);

        /**
         * Six codes, 0 to 5. CANCEL is 5 here but 2 in ReportSelectMode, so a code only has
         * meaning within its own enum.
         */
        private int value;

        ReportClickBtn(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 数据上报蓝牙连接hicar设备事件
     */
    public static void reportInBrideRaType(int type) {
        DraleRiaLog.debug(TAG, "reportInBrideRaType type:" + type);
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device language; for example, type
        // 1 gives {"connecttype":1}.
        String jsonData = String.format(Locale.ENGLISH, "{\"connecttype\":%d}", type);
        reportE(CarApplication.getAppContext(), 208, jsonData);
    }

    /**
     * 数据上报蓝牙断开hicar设备类型以及定位类型事件
     */
    public static void reportLeaveCarDisconnectType(int type, int locationType) {
        DraleRiaLog.debug(TAG, "reportLeaveCarDisconnectType type:" + type + " ,locationType:" + locationType);
        // Example: type 1 with locationType 0 gives {"disconnecttype":1,"locationtype":0}.
        String jsonData = String.format(Locale.ENGLISH, "{\"disconnecttype\":%d,\"locationtype\":%d}", type, locationType);
        reportE(CarApplication.getAppContext(), 209, jsonData);
    }

    /**
     * 数据上报PDR录制轨迹成功事件
     */
    public static void reportPdrRecordTrackSuccess() {
        DraleRiaLog.debug(TAG, "reportPdrRecordTrackSuccess");
        // Takes no parameters, so an empty JSON object is sent as the payload.
        reportE(CarApplication.getAppContext(), 210, "{}");
    }

    /**
     * 数据上报寻车算法寻电梯事件
     */
    public static void reportAlgorithmElevator(int action) {
        DraleRiaLog.debug(TAG, "reportAlgorithmElevatorEvent action:" + action);
        // The argument goes out under the key type, not action, despite the parameter name; for
        // example, 2 gives {"type":2}.
        String jsonData = String.format(Locale.ENGLISH, "{\"type\":%d}", action);
        reportE(CarApplication.getAppContext(), 211, jsonData);
    }

    /**
     * 数据上报点击寻车和寻电梯事件
     */
    public static void reportClickFirstUse(int action) {
        DraleRiaLog.debug(TAG, "reportClickFirstUseSeekCar action = " + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        // Same one-field action shape as most methods below; only the event id tells these events
        // apart.
        reportE(CarApplication.getAppContext(), 212, jsonData);
    }

    /**
     * 数据上报寻车相关设置事件
     *
     * @param type 设置类型
     * @param isTurnOn 是否打开
     */
    public static void reportSeekCarSettings(int type, boolean isTurnOn) {
        DraleRiaLog.debug(TAG, "reportSeekCarSettings type:" + type + " ,isTurnOn:" + isTurnOn);
        // The boolean is sent as a number, true as 1 and false as 0; for example, type 3 turned on
        // gives {"type":3,"status":1}.
        int status = isTurnOn ? 1 : 0;
        String jsonData = String.format(Locale.ENGLISH, "{\"type\":%d,\"status\":%d}", type, status);
        reportE(CarApplication.getAppContext(), 207, jsonData);
    }

    /**
     * 数据上报寻车错误事件
     */
    public static void reportSeekCarError(int type, String reason) {
        // The log line carries the raw, unescaped reason.
        DraleRiaLog.debug(TAG, "reportSeekCarErrorEvent type:" + type + " ,reason:" + reason);
        // The reason is escaped before it is placed between quotes. A null reason prints as the
        // text null inside those quotes.
        String jsonData = String.format(Locale.ENGLISH, "{\"errortype\":%d,\"errorreason\":\"%s\"}", type,
                escapeJson(reason));
        reportE(CarApplication.getAppContext(), 213, jsonData);
    }

    /**
     * 数据上报寻电梯设备设置事件
     */
    public static void reportDeviceSettings(int type) {
        DraleRiaLog.debug(TAG, "reportDeviceSettings type:" + type);
        String jsonData = String.format(Locale.ENGLISH, "{\"type\":%d}", type);
        // Same {"type":n} shape as reportAlgorithmElevator but under event id 214.
        reportE(CarApplication.getAppContext(), 214, jsonData);
    }

    /**
     * 数据上报点击录制轨迹通知事件
     */
    public static void reportClickRecordTrackNotify(int action) {
        DraleRiaLog.debug(TAG, "reportClickRecordTrackNotify action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 215, jsonData);
    }

    /**
     * 数据上报点击弹窗上录制轨迹事件
     */
    public static void reportClickRecordTrack(int action) {
        DraleRiaLog.debug(TAG, "reportClickRecordTrackEvent action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 216, jsonData);
    }

    /**
     * 数据上报进入选择寻车模式事件
     */
    public static void reportSelectSeekCarMode(int action) {
        DraleRiaLog.debug(TAG, "reportSelectSeekCarMode action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 217, jsonData);
    }

    /**
     * 数据上报点击通知里面寻电梯事件
     */
    public static void reportClickSeekElevatorNotify(int action) {
        DraleRiaLog.debug(TAG, "reportClickSeekElevatorNotify action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 218, jsonData);
    }

    /**
     * 数据上报点击回溯轨迹事件
     */
    public static void reportClickBackTrack(int action) {
        DraleRiaLog.debug(TAG, "reportClickBackTrack action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        // Event ids do not follow method order; this one uses 221, while reportSelectMapApp below
        // uses 220.
        reportE(CarApplication.getAppContext(), 221, jsonData);
    }

    /**
     * 数据上报选择地图APP事件
     */
    public static void reportSelectMapApp(String appName) {
        DraleRiaLog.debug(TAG, "reportSelectMapApp appName:" + appName);
        // The app name is escaped first; for example, My "Map" becomes {"app":"My \"Map\""}.
        String jsonData = String.format(Locale.ENGLISH, "{\"app\":\"%s\"}", escapeJson(appName));
        reportE(CarApplication.getAppContext(), 220, jsonData);
    }

    /**
     * 数据上报点击寻电梯事件
     */
    public static void reportClickSeekElevator(int action) {
        DraleRiaLog.debug(TAG, "reportClickSeekElevatorEvent action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 219, jsonData);
    }

    /**
     * 数据上报回溯轨迹到达事件
     */
    public static void reportBackTrackArrived(int type) {
        DraleRiaLog.debug(TAG, "reportBackTrackArrived type:" + type);
        // Example: type 1 gives {"arrivedtype":1}.
        String jsonData = String.format(Locale.ENGLISH, "{\"arrivedtype\":%d}", type);
        reportE(CarApplication.getAppContext(), 224, jsonData);
    }

    /**
     * 数据上报点击当前寻车导航页面操作按钮事件
     */
    public static void reportClickFindCar(int action) {
        DraleRiaLog.debug(TAG, "reportClickFindCar action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 225, jsonData);
    }

    /**
     * 数据上报寻车评分
     */
    public static void reportSeekCarRating(int rating) {
        DraleRiaLog.debug(TAG, "reportSeekCarRating rating:" + rating);
        // The rating is formatted as given; no range is enforced here.
        String jsonData = String.format(Locale.ENGLISH, "{\"rating\":%d}", rating);
        reportE(CarApplication.getAppContext(), 226, jsonData);
    }

    /**
     * 数据上报暗屏拍照结果
     */
    public static void reportPdrTakePictureAction(int action) {
        DraleRiaLog.debug(TAG, "reportPdrTakePictureAction action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 227, jsonData);
    }

    /**
     * 数据上报添加并包相关信息
     */
    public static void reportAddBluetooth() {
        DraleRiaLog.debug(TAG, "reportAddSeekCarBluetooth");
        // These three Bluetooth methods call reportWithEvent with an empty payload instead of
        // reportE with JSON.
        reportWithEvent(CarApplication.getAppContext(), 229, "");
    }

    /**
     * 数据上报删除并包相关信息
     */
    public static void reportDelBluetooth() {
        DraleRiaLog.debug(TAG, "reportDelSeekCarBluetooth");
        reportWithEvent(CarApplication.getAppContext(), 231, "");
    }

    /**
     * 数据上报进入并包相关信息
     */
    public static void reportEnterBluetooth() {
        DraleRiaLog.debug(TAG, "reportEnterSeekCarBluetooth");
        reportWithEvent(CarApplication.getAppContext(), 228, "");
    }

    /**
     * 数据上报添加并包动作
     */
    public static void reportAddBluetoothAction(int action) {
        DraleRiaLog.debug(TAG, "reportAddSeekCarBluetooth action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        // The action variants of add and delete use reportE with an action field, under ids 230
        // and 232, next to the payload-free 229 and 231.
        reportE(CarApplication.getAppContext(), 230, jsonData);
    }

    /**
     * 数据上报删除并包动作
     */
    public static void reportDelBluetoothAction(int action) {
        DraleRiaLog.debug(TAG, "reportDelSeekCarBluetooth action:" + action);
        String jsonData = String.format(Locale.ENGLISH, "{\"action\":%d}", action);
        reportE(CarApplication.getAppContext(), 232, jsonData);
    }

    // 转义JSON字符串中的反斜杠和双引号
    private static String escapeJson(String value) {
        // Null passes through, and String.format then prints null in place of %s.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; the reverse order would also double
        // the backslash added for each quote. Example: a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
