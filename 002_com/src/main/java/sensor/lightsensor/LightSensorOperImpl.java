/*
 * Keeps the car's day or night state as reported on channel type 501 and passes each update to
 * registered callbacks. onDataReceive decodes the bytes, and parseEngineData reads dayNightMode,
 * sets nightMode and alreadyUpdatedNightMode, then notifies the callbacks with the new value.
 * Until the car reports, isNightMode answers true and isAlreadyUpdatedNightMode false.
 * initDataChannel and releaseDataChannel both restore that default and also drop every registered
 * callback.
 */
package sensor.lightsensor;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.lightsensor.interfaces.ILightSensorOper;
import com.huawei.hicar.mdmp.cardata.lightsensor.interfaces.LightSensorCallback;

import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 光感传感器获取的状态
 *
 */
public class LightSensorOperImpl implements ILightSensorOper, ICarDataChannel {
    private static final String TAG = "LightSensorOperImpl" + " ";

    /**
     * Defaults to true so that night mode is assumed until the car sends a value.
     */
    private AtomicBoolean nightMode = new AtomicBoolean(true);

    private AtomicBoolean alreadyUpdatedNightMode = new AtomicBoolean(false);

    private CopyOnWriteArrayList<LightSensorCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * 解析命令
     *
     * @param jsonString 数据
     */
    private void parseEngineData(String jsonString) {
        DraleRiaLog.info(TAG, "parseEngineData");
        if (TextUtils.isEmpty(jsonString)) {
            DraleRiaLog.warn(TAG, "parseEngineData command null");
            return;
        }
        Optional<JSONObject> jsonObject = CommonUtil.toJsonObject(jsonString);
        if (!jsonObject.isPresent()) {
            DraleRiaLog.warn(TAG, "parseEngineData json error");
            return;
        }
        // A missing key reads as day, so a payload without dayNightMode switches to day and
        // notifies; any other value, such as "dusk", changes nothing. Example:
        // {"dayNightMode":"night"} sets night to true, marks the state as updated and calls each
        // callback with true.
        String mode = jsonObject.get().optString("dayNightMode", "day");
        DraleRiaLog.info(TAG, "light sensor mode:" + mode);
        if ("day".equals(mode) || "night".equals(mode)) {
            nightMode.set("night".equals(mode));
            alreadyUpdatedNightMode.set(true);
            notifyCallbacks(nightMode.get());
        }
    }

    @Override
    public void initDataChannel() {
        // 重置为夜间模式，等待车机上报
        nightMode.set(true);
        alreadyUpdatedNightMode.set(false);
        // Callbacks registered before this runs are dropped, so registration has to come after
        // init; release clears them the same way.
        callbacks.clear();
    }

    @Override
    public void registerCallback(LightSensorCallback callback) {
        // The contains check keeps a callback from being added twice and so from firing twice per
        // update.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unRegisterCallback(LightSensorCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    @Override
    public int getDataChannelType() {
        return 501;
    }

    @Override
    public boolean isAlreadyUpdatedNightMode() {
        return alreadyUpdatedNightMode.get();
    }

    @Override
    public boolean isNightMode() {
        return nightMode.get();
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int dataType, byte[] data) {
        if (dorvotixDevice == null || dataType != 501) {
            return;
        }
        Optional<String> command = CommonUtil.bytesToString(data);
        // Bytes that cannot be decoded become null, which parseEngineData logs and ignores.
        parseEngineData(command.orElse(null));
    }

    @Override
    public void releaseDataChannel() {
        initDataChannel();
    }

    @Override
    public void setIsAlreadyUpdatedNightMode(boolean flag) {
        alreadyUpdatedNightMode.set(flag);
    }

    private void notifyCallbacks(boolean isNight) {
        // The copy-on-write list iterates a snapshot, so a callback that unregisters inside shoot
        // does not disturb this loop.
        for (LightSensorCallback callback : callbacks) {
            callback.shoot(isNight);
        }
    }
}
