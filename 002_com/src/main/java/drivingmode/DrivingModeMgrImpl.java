/*
 * Keeps the driving mode the car sends on data channel 506, plus a flag read from the current
 * device's details, and tells registered callbacks when the mode changes. initDataChannel clears
 * the mode and the callbacks and then reads the flag. onDataReceive passes each 506 payload to
 * updateDrivingMode and answers the car on the same channel with the result code.
 * releaseDataChannel clears everything. The receive path and the getters share the mode and the
 * callback list, and -1 marks a mode that is unknown or not supported.
 */
package drivingmode;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.DrivingModeCallBack;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 接收车机下发的驾驶模式并通知已注册的回调
 *
 */
public class DrivingModeMgrImpl implements ICarDataChannel, IDrivingModeMgr {
    private static final String TAG = "DrivingModeMgrImpl ";
    /**
     * A copy-on-write list lets the notify loop iterate over a snapshot while other threads
     * register or unregister callbacks.
     */
    private CopyOnWriteArrayList<DrivingModeCallBack> callbacks = new CopyOnWriteArrayList<>();
    private int drivingMode = -1;
    private boolean onlyParkAllow = false;

    /**
     * If there is no current device, this returns early and the flag keeps whatever value it
     * already held.
     */
    private void refreshOnlyParkAllow() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return;
        }

        String onlyParkAllowStr = deviceInfo.getDetail("isOnlyParkAllow");
        // Only the exact string "1" sets the flag, so a missing value, an empty value or "true"
        // all give false.
        onlyParkAllow = !TextUtils.isEmpty(onlyParkAllowStr) && "1".equals(onlyParkAllowStr);
        DraleRiaLog.debug(TAG, "is only park allow:" + onlyParkAllow);
    }

    @Override
    public void registerCallback(DrivingModeCallBack callBack) {
        // The contains check keeps out duplicates, so each callback is notified once per change.
        if (callBack != null && !callbacks.contains(callBack)) {
            callbacks.add(callBack);
        }
    }

    @Override
    public void unRegisterCallback(DrivingModeCallBack callBack) {
        if (callBack != null) {
            callbacks.remove(callBack);
        }
    }

    /**
     * 获取驾驶模式
     *
     * @return 驾驶模式
     */
    @Override
    public int getDrivingMode() {
        return drivingMode;
    }


    /**
     * 是否为仅泊车功能可用
     *
     * @return 仅泊车功能可用为true 反之为false
     */
    @Override
    public boolean isOnlyParkAllow() {
        return onlyParkAllow;
    }

    private void notifyDrivingModeChanged(int drivingMode) {
        // Callbacks run on the caller's thread in registration order.
        for (DrivingModeCallBack callback : callbacks) {
            callback.onDrivingModeChanged(drivingMode);
        }
    }

    private void resetState() {
        drivingMode = -1;
        // Clearing the callbacks here means listeners must register again after each init or
        // release.
        callbacks.clear();
    }

    /**
     * 更新状态
     *
     * @param jsonStr json字符串
     * @return 结果码
     */
    public int updateDrivingMode(String jsonStr) {
        // 100001 is returned for empty input or malformed JSON, and 100000 once parsing succeeds.
        int resultCode = 100001;
        if (TextUtils.isEmpty(jsonStr)) {
            return resultCode;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optInt gives 0 when the key is missing or not numeric, so "{}" with a current mode
            // of -1 sets the mode to 0 and notifies 0.
            int cacheDrivingMode = jsonObject.optInt("drivingMode");
            DraleRiaLog.debug(TAG, "new driving mode=" + cacheDrivingMode);
            // A switch to the unsupported mode notifies callbacks here, before drivingMode is set
            // to -1 and the comparison below becomes equal.
            if (cacheDrivingMode == -1) {
                DraleRiaLog.debug(TAG, "not support driving mode");
                if (drivingMode != -1) {
                    notifyDrivingModeChanged(-1);
                }
                drivingMode = -1;
            }
            // Nothing is notified for a repeated mode: a current mode of 2 and a payload of 2
            // leave everything unchanged.
            if (cacheDrivingMode != drivingMode) {
                drivingMode = cacheDrivingMode;
                notifyDrivingModeChanged(drivingMode);
            }
            resultCode = 100000;
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "get driving mode fail");
        }

        return resultCode;
    }

    /**
     * 初始化
     */
    @Override
    public void initDataChannel() {
        resetState();
        refreshOnlyParkAllow();
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int dataType, byte[] bytes) {
        if (dorvotixDevice == null) {
            return;
        }

        // Data types other than 506 are ignored, and nothing is sent back for them.
        if (dataType == 506) {
            // Bytes that cannot be converted become null, so updateDrivingMode returns 100001, and
            // the car still gets {"errorCode":100001}.
            String params = CommonUtil.bytesToString(bytes).orElse(null);
            int resultCode = updateDrivingMode(params);
            DraleRiaLog.debug(TAG, "result code is:" + resultCode);
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("errorCode", resultCode);
                ConnectionManager.getInstance().notifyCommandToCar(506,
                        resultJson.toString().getBytes(CommonUtil.UTF8));
            } catch (JSONException e) {
                DraleRiaLog.error(TAG, "response json convert fail");
            }
        }
    }

    /**
     * 释放
     */
    @Override
    public void releaseDataChannel() {
        resetState();
        // The park flag is reset only on release, because resetState leaves it untouched.
        onlyParkAllow = false;
    }

    @Override
    public int getDataChannelType() {
        return 506;
    }
}
