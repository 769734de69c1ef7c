/*
 * Tracks the car's oil, battery and tyre-pressure alarms that arrive on data channel 507, and
 * tells registered callbacks when one of them changes. onDataReceive turns the bytes into a
 * string, and dispatchAlarmData then runs each handler whose field name occurs in that string.
 * Each handler parses its boolean, maps it to OFF (1) or ON (2), and notifies only when the result
 * differs from the stored state. States start at UNKNOWN (0) after initDataChannel, and
 * releaseDataChannel puts them back there and drops every callback.
 */
package app.car.alarm;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.cardata.alarmdata.interfaces.CarAlarmDataCallBack;
import com.huawei.hicar.mdmp.cardata.alarmdata.interfaces.ICarAlarmDataMgr;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import app.util3.DraleRiaLog;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class CarAlarmDataMgrImpl implements ICarDataChannel, ICarAlarmDataMgr {
    private static final String TAG = "CarAlarmDataMgrImpl ";
    private static final String OIL_WARNING_FIELD = "isOilEmpty";
    private static final String BATTERY_WARNING_FILED = "isBatteryLow";
    private static final String TP_WARNING_FILED = "isTpLow";
    private static final int ALARM_STATE_UNKNOWN = 0;
    private static final int ALARM_STATE_OFF = 1;
    private static final int ALARM_STATE_ON = 2;
    private static final int CAR_TYPE_UNKNOWN = 0;
    private static final int CAR_TYPE_OIL = 1;
    private static final int CAR_TYPE_EV = 2;
    private static final int CHANNEL_TYPE_CAR_ALARM = 507;

    /**
     * Copy-on-write, so each notify loop walks a snapshot. A callback may register or unregister
     * from inside its own notification without disturbing the loop.
     */
    private CopyOnWriteArrayList<CarAlarmDataCallBack> mCallBackList;

    // 油量告警状态
    private int mOilWarningState;

    // 电池告警状态
    private int mBatteryWarningState;

    // 轮胎告警状态
    private int mTPWarningState;

    // 数据类型 -- 告警有哪些车型
    private int mCarType;

    public CarAlarmDataMgrImpl() {
        mCallBackList = new CopyOnWriteArrayList<>();
    }

    @Override
    public void initDataChannel() {
        mOilWarningState = ALARM_STATE_UNKNOWN;
        mBatteryWarningState = ALARM_STATE_UNKNOWN;
        mTPWarningState = ALARM_STATE_UNKNOWN;
        mCarType = CAR_TYPE_UNKNOWN;
    }

    /**
     * optBoolean turns a missing or non-boolean field into false. Unparsable content is logged and
     * also gives false, which the handlers then store as OFF.
     */
    private boolean parseBoolean(final String content, String field) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            return jsonObject.optBoolean(field);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "parse");
            return false;
        }
    }

    @Override
    public void registerCallback(CarAlarmDataCallBack carAlarmDataCallBack) {
        // Null callbacks and callbacks already in the list are ignored, so each callback is
        // notified at most once per change.
        if (carAlarmDataCallBack != null && !mCallBackList.contains(carAlarmDataCallBack)) {
            mCallBackList.add(carAlarmDataCallBack);
        }
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.info(TAG, "reset state");
        initDataChannel();
        mCallBackList.clear();
    }

    private void dispatchAlarmData(String data) {
        // Null or empty text is dropped with no state change. This includes bytes that could not
        // be decoded, which arrive here as null.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // This is a plain substring test on the raw text, not a JSON key lookup. One message can
        // hold several fields, and each matching handler parses the whole text again, in the order
        // oil, battery, tyre.
        if (data.contains(OIL_WARNING_FIELD)) {
            handleOilAlarm(data);
        }

        if (data.contains(BATTERY_WARNING_FILED)) {
            handleBatteryAlarm(data);
        }

        if (data.contains(TP_WARNING_FILED)) {
            handleTpAlarm(data);
        }
    }

    @Override
    public int getBatteryState() {
        return mBatteryWarningState;
    }

    @Override
    public int getCarType() {
        return mCarType;
    }

    @Override
    public int getDataChannelType() {
        return CHANNEL_TYPE_CAR_ALARM;
    }

    @Override
    public int getOilState() {
        return mOilWarningState;
    }

    @Override
    public int getTpState() {
        return mTPWarningState;
    }

    private void handleBatteryAlarm(String content) {
        boolean isBatteryWaring = parseBoolean(content, BATTERY_WARNING_FILED);
        DraleRiaLog.info(TAG, "new battery state=" + isBatteryWaring);
        // ORs in the EV bit, so mCarType becomes a mask of the alarm kinds seen so far. From
        // UNKNOWN (0) both branches give 2; after an oil report, 1 | 2 gives 3, a value with no
        // named constant. Only initDataChannel clears it.
        mCarType =
                (mCarType == CAR_TYPE_UNKNOWN ? CAR_TYPE_EV : mCarType | CAR_TYPE_EV);
        int newState = isBatteryWaring ? ALARM_STATE_ON : ALARM_STATE_OFF;
        // The first report after init always notifies, because ON (2) and OFF (1) both differ from
        // UNKNOWN (0). Repeated identical reports stay silent.
        if (newState != mBatteryWarningState) {
            mBatteryWarningState = newState;
            notifyBatteryState(mBatteryWarningState);
        }
    }

    private void handleOilAlarm(String content) {
        boolean isOilWaring = parseBoolean(content, OIL_WARNING_FIELD);
        DraleRiaLog.info(TAG, "new oil state=" + isOilWaring);
        mCarType =
                (mCarType == CAR_TYPE_UNKNOWN ? CAR_TYPE_OIL : mCarType | CAR_TYPE_OIL);
        int newState = isOilWaring ? ALARM_STATE_ON : ALARM_STATE_OFF;
        if (newState != mOilWarningState) {
            mOilWarningState = newState;
            notifyOilState(mOilWarningState);
        }
    }

    private void handleTpAlarm(String content) {
        boolean isTpWaring = parseBoolean(content, TP_WARNING_FILED);
        DraleRiaLog.info(TAG, "new tp state=" + isTpWaring);
        // Unlike the oil and battery handlers, tyre reports leave mCarType unchanged.
        int newState = isTpWaring ? ALARM_STATE_ON : ALARM_STATE_OFF;
        if (newState != mTPWarningState) {
            mTPWarningState = newState;
            notifyTpState(mTPWarningState);
        }
    }

    private void notifyBatteryState(int state) {
        for (CarAlarmDataCallBack callBack : mCallBackList) {
            callBack.onBatteryStateChanged(state);
        }
    }

    private void notifyOilState(int state) {
        for (CarAlarmDataCallBack callBack : mCallBackList) {
            callBack.onOilStateChanged(state);
        }
    }

    private void notifyTpState(int state) {
        for (CarAlarmDataCallBack callBack : mCallBackList) {
            callBack.onTpStateChanged(state);
        }
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int dataType, byte[] data) {
        // Data from a null device is ignored, and so is data for any other channel type. An empty
        // decode result reaches dispatchAlarmData as null.
        if (dorvotixDevice == null) {
            return;
        }
        if (dataType == CHANNEL_TYPE_CAR_ALARM) {
            dispatchAlarmData(CommonUtil.bytesToString(data).orElse(null));
        }
    }

    @Override
    public void unRegisterCallback(CarAlarmDataCallBack carAlarmDataCallBack) {
        if (carAlarmDataCallBack != null) {
            mCallBackList.remove(carAlarmDataCallBack);
        }
    }
}
