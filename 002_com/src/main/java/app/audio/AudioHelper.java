/*
 * Wraps the audio and Bluetooth queries used by the car connection. It reads the call and audio
 * mode from a lazily cached AudioManager and reaches AudioManager and BluetoothA2dp methods by
 * reflection. It also maps the A2DP audio output reported by AudioChangeController to a
 * BluetoothDevice so that device can be made active. Besides these, it builds the JSON
 * connection-state record passed to the connect-state notifier and toggles a global settings flag
 * gated by the media controller version check. All members are static, so the only shared state is
 * the cached AudioManager, filled on the first successful lookup.
 */
package app.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.devices.DeviceInfoManager;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioHelper {
    /**
     * Filled by getAudioManager and reused afterwards; it stays null while the system service is
     * unavailable, so each call retries the lookup until one succeeds.
     */
    private static AudioManager sAudioManager = null;

    private static Optional<AudioManager> getAudioManager() {
        if (sAudioManager != null) {
            return Optional.of(sAudioManager);
        }

        // The instanceof test both rejects a null service and guards the cast, so an absent
        // service yields an empty Optional rather than an exception.
        Context ctx = AppContext.getAppContext();
        Object audioMgr = ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr instanceof AudioManager) {
            sAudioManager = (AudioManager) audioMgr;
            return Optional.of(sAudioManager);
        }
        return Optional.empty();
    }

    private static Optional<BluetoothDevice> getBluetoothDevice(AudioDeviceInfo audioDeviceInfo) {
        if (audioDeviceInfo == null) {
            return Optional.empty();
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return Optional.empty();
        }

        // The device is looked up first by the audio device id turned into a string. Only when
        // that yields nothing is the address reported by AudioDeviceInfo tried. findRemoteDevice
        // catches the IllegalArgumentException a badly formed string causes, so a failed first try
        // falls through to the second.
        Optional<BluetoothDevice> deviceOptional = findRemoteDevice(adapter, String.valueOf(audioDeviceInfo.getId()));
        if (deviceOptional.isPresent()) {
            return deviceOptional;
        }
        return findRemoteDevice(adapter, audioDeviceInfo.getAddress());
    }

    /**
     * 获取流输出设备
     *
     * @param streamType 流类型
     * @return 输出设备
     */
    public static int getDevicesForStream(int streamType) {
        // Stays 0 when the service is missing or the reflective call fails, so callers cannot tell
        // a failure apart from a real result of 0.
        int outputDevice = 0;

        Object audioMgr = CarApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr instanceof AudioManager) {
            AudioManager audioManager = (AudioManager) audioMgr;
            try {

                // The method is looked up by reflection; if the runtime lacks it, the failure is
                // logged and the default 0 is returned.
                Method declaredMethod = AudioManager.class.getMethod("getDevicesForStream", int.class);

                try {
                    outputDevice = (int) declaredMethod.invoke(audioManager, streamType);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    DraleRiaLog.error("-AudioCommon ", "getDevicesForStream:IllegalAccessException or InvocationTargetException");
                }
            } catch (NoSuchMethodException e) {
                DraleRiaLog.error("-AudioCommon ", "getDevicesForStream:NoSuchMethodException");
            }
        }
        return outputDevice;
    }

    /**
     * 获取音频模式
     */
    public static int getAudioMode() {
        // Without an AudioManager the mode is reported as MODE_NORMAL; the second getAudioManager
        // call on the next line is served from the cache.
        if (!getAudioManager().isPresent()) {
            DraleRiaLog.warn("-AudioCommon ", "audio manager is null");
            return AudioManager.MODE_NORMAL;
        }
        return getAudioManager().get().getMode();
    }

    /**
     * 设置A2DP活动设备
     */
    public static boolean activateA2dpDevice() {

        // The prerequisites are checked in turn: the connected A2DP output, its matching
        // BluetoothDevice, the BluetoothManager and its A2DP profile. Any missing one ends the
        // call with false before reflection is attempted.
        AudioDeviceInfo mConnectA2dpDevice = AudioChangeController.getInstance().getA2dpDevice();
        if (mConnectA2dpDevice == null) {
            DraleRiaLog.warn("-AudioCommon ", "setA2dpActiveDevice mConnectA2dpDevice is null");
            return false;
        }
        Optional<BluetoothDevice> bluetoothDevice = getBluetoothDevice(mConnectA2dpDevice);
        if (!bluetoothDevice.isPresent()) {
            DraleRiaLog.warn("-AudioCommon ", "setA2dpActiveDevice bluetoothDevice is null");
            return false;
        }

        BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
        if (bluetoothManager == null) {
            DraleRiaLog.warn("-AudioCommon ", "setA2dpActiveDevice bluetoothManager is null");
            return false;
        }
        BluetoothProfile a2dpProfile = bluetoothManager.getA2dpProfile();
        if (a2dpProfile == null) {
            return false;
        }

        try {
            // setActiveDevice is invoked reflectively on the profile; a result that is not a
            // Boolean, or any caught reflection failure, is reported as false.
            Method setActiveDevice = BluetoothA2dp.class.getMethod(
                    "setActiveDevice", BluetoothDevice.class);

            Object setResult = setActiveDevice.invoke(a2dpProfile, bluetoothDevice.get());
            if (setResult instanceof Boolean) {
                return (Boolean)setResult;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error("-AudioCommon ", "set A2DP active device failed");
        }
        return false;
    }

    /**
     * 检测媒控版本是否满足要求
     */
    public static boolean isMediaControllerInstalled() {
        // An empty or null version name is taken to mean the package is absent, so the check fails
        // without comparing versions.
        String version = CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), "com.huawei.mediacontroller");
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        DraleRiaLog.info("-AudioCommon ", "media controller version=" + version);
        int i = CommonWrapperUtil.compareVersions("13.0.0.15", version);
        return i >= 0;
    }

    /**
     * 读取通话状态
     */
    public static boolean isInCall() {
        if (!getAudioManager().isPresent()) {
            return false;
        }
        // Only MODE_IN_CALL counts; any other mode returns false, as does a missing AudioManager.
        return getAudioManager().get().getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * 查找蓝牙设备
     *
     * @param adapter  adapter
     * @param deviceId 设备ID
     * @return 查找的设备
     */
    private static Optional<BluetoothDevice> findRemoteDevice(BluetoothAdapter adapter, String deviceId) {
        Optional<BluetoothDevice> bluetoothDevice = Optional.empty();
        try {
            // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
            // Bluetooth address; that case is logged and an empty Optional is returned.
            bluetoothDevice = Optional.ofNullable(adapter.getRemoteDevice(deviceId));
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error("-AudioCommon ", "invalid bluetooth deviceId");
        }
        return bluetoothDevice;
    }

    /**
     * 获取json格式对象
     *
     * @param stateCode state code
     * @return json格式字符串
     */
    public static String getConnectStateJson(int stateCode) {
        DraleRiaLog.info("-AudioCommon ", "allconnect processState = " + stateCode);
        JSONObject stateObject = new JSONObject();
        try {
            // errorCode is always 0 and the type and source fields are fixed, so only deviceId,
            // processState, eventTime and devName vary between calls.
            stateObject.put("deviceId", CarApplication.getPhoneUdid());
            stateObject.put("processState", stateCode);
            stateObject.put("errorCode", 0);
            stateObject.put("deviceType", "DraleRia");
            stateObject.put("connectSource", "DraleRia");
            stateObject.put("isAppTransfer", false);
            stateObject.put("eventTime", System.currentTimeMillis());

            String deviceName;
            // The name comes from the current connection first. When there is none, it comes from
            // the device registry by the current device id. If both miss, devName is an empty
            // string.
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();

            if (deviceInfo == null) {
                String deviceId = DeviceInfoManager.getInstance().getCurrentDeviceId();
                deviceInfo = DeviceInfoManager.getInstance().findDeviceById(deviceId);
            }

            deviceName = deviceInfo != null ? deviceInfo.getDeviceName() : "";
            stateObject.put("devName", deviceName);
        } catch (JSONException exception) {
            DraleRiaLog.error("-AudioCommon ", "jsonException");
        }
        return stateObject.toString();
    }

    /**
     * 通知设备连接状态
     */
    public static void notifyConnectState(boolean connected) {
        // Connected maps to processState 2 and disconnected to 0; for example,
        // notifyConnectState(true) sends a record containing "processState":2.
        EmcomManagerEx.getInstance()
                .notifyDeviceConnectState(CarApplication.getPhoneUdid(), "DraleRia",
                        getConnectStateJson(connected ? 2 : 0));
    }


    /**
     * Writes the global flag as 1 or 0, but only when the media controller version check passes;
     * otherwise the setting is left unchanged.
     */
    public static void setMediaControllerSupport(boolean enable) {
        if (!isMediaControllerInstalled()) {
            return;
        }
        ContentResolver contentResolver
                = CarApplication.getAppContext().getContentResolver();
        Settings.Global.putInt(
                contentResolver,
                "DRALERIA_SUPPORT_MEDIACONTROLLER",
                enable ? 1 : 0);

    }
}
