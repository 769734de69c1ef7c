/*
 * Tracks devices reported by a DeviceManagerController and mirrors their connection state to a
 * ConnectionManager.Callback. Add and remove events arrive through deviceChangeListener, which is
 * attached only while a callback is set. The first add also registers a broadcast receiver for
 * build and disconnect results. A successful build result schedules a content-provider query that
 * marks the matching device connected, while a disconnect result marks the remembered connected
 * device as disconnected. deviceMap and connectedDeviceId are the shared state these paths read
 * and write, and release() tears all of it down.
 */
package bridavik;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.huawei.android.content.IntentExEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.dm.DeviceManagerController;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/* 管理超级启动器的设备列表及连接状态 */
public class BridaVikController {
    private static final String TAG = "BridaVikController ";
    /**
     * Read once when the class loads, so a later change to the system property is not seen until
     * the process restarts.
     */
    private static final boolean bridaVikSupported = SystemPropertiesEx.getBoolean(
            "hw_sc.source_support_super_launcher", false);
    /**
     * Queries the launcher's current sink device and marks it connected; posted with a delay by
     * stateReceiver.
     */
    private final Runnable refreshTask = () -> refreshDeviceState();
    private Context context;
    /**
     * Hashed id of the device last marked connected, or null; the disconnect broadcast carries no
     * id, so this is the only way to know which device to flip back.
     */
    private String connectedDeviceId;
    private DeviceManagerController deviceManager;
    private ConnectionManager.Callback callback;
    /**
     * Keyed by hashed device id; version 4 on a stored DeviceInfo means connected and 1 means not
     * connected.
     */
    private Map<String, DeviceInfo> deviceMap = new HashMap<>(16);
    /**
     * Guards against registering or unregistering stateReceiver twice.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() { // 注册receiver用于监听devices状态变化
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            // Both a failed build and a failed disconnect are dropped here, so the stored state
            // stays unchanged.
            if (!IntentWrapperUtils.getBooleanExtra(intent, "is_succeed", false)) {
                DraleRiaLog.warn(TAG, "state change failed");
                return;
            }
            // Any other action that passes the filter, which here can only be the disconnect
            // result, counts as a disconnect.
            final boolean isConnected =
                    "source_invoke_build_super_launcher_result".equals(intent.getAction());
            DraleRiaLog.info(TAG, "onReceive state change, isConnected: " + isConnected);
            if (isConnected) {
                // 收到连接成功广播后，先移除可能存在的未执行任务
                TaskExecutor.getInstance().getBackgroundHandler()
                        .removeCallbacks(refreshTask);
                // Removing first means a burst of build results within 100 ms leads to a single
                // query, not one per broadcast.
                TaskExecutor.getInstance().getBackgroundHandler()
                        .postDelayed(refreshTask, 100);  // 延迟100ms后查询状态
            } else {
                // If no device is remembered as connected, connectedDeviceId is null and
                // updateDeviceState returns at its empty-id check.
                updateDeviceState(connectedDeviceId, false);
            }
        }
    };
    private DeviceManagerController.OnDeviceChangeListener deviceChangeListener =
            new DeviceManagerController.OnDeviceChangeListener() {
                @Override
                public void onDeviceAdd(DeviceInfo deviceInfo) {
                    addDevice(deviceInfo);
                    // Registering from here means broadcasts are only listened for once at least
                    // one device has been seen.
                    registerStateReceiver();
                }

                @Override
                public void onDeviceRemove(DeviceInfo deviceInfo) {
                    removeDevice(deviceInfo);
                }
            };

    public BridaVikController(Context context) {
        this.context = context;
        deviceManager = new DeviceManagerController(context);
    }

    private void addDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        // Devices are identified by hashed id, so a second add with the same id is logged and
        // ignored even if other fields differ.
        if (containsDevice(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn(TAG, "device already in list: " + deviceInfo.getAddress());
            return;
        }
        if (callback == null) {
            return;
        }
        // The callback gets the device after its version and timestamp are set from a fresh
        // provider query, so a device that is already the launcher's sink shows up as connected
        // right away.
        callback.onDeviceAdd(updateConnectedStatus(deviceInfo));
        deviceMap.put(deviceInfo.getHashedDeviceId(), deviceInfo);
    }

    /**
     * Returns true only if the "com.huawei.hicar" package holds every permission in the list; the
     * first missing one ends the check with false.
     */
    private static boolean hasRequiredPermissions(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.warn(TAG, "PackageManager is null");
            return false;
        }
        List<String> permissions = new ArrayList<>(10);
        permissions.add("com.huawei.permission.ACCESS_SERVICE_DM");
        permissions.add("com.huawei.hwddmp.servicebus.BIND_SERVICE");
        permissions.add("com.huawei.permission.external_app_settings.USE_COMPONENT");
        // super launcher source related permission
        permissions.add("com.huawei.android.launcher.permission.READ_SUPER_LAUNCHER_SOURCE");
        // 构建基座相关权限
        permissions.add("com.huawei.android.launcher.permission.SOURCE_BUILD_SUPER_LAUNCHER");
        // 断开基座相关权限
        permissions.add("com.huawei.android.launcher.permission.SOURCE_DISCONNECT_SUPER_LAUNCHER");
        for (String permission : permissions) {
            int result =
                    packageManager.checkPermission(permission, "com.huawei.hicar");
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void refreshDeviceState() {
        DeviceInfo deviceInfo = queryDeviceInfo();
        // queryDeviceInfo never returns null, but its hashed id can be null after a failed query,
        // in which case updateDeviceState returns without change.
        updateDeviceState(deviceInfo.getHashedDeviceId(), true);
    }

    /**
     * Returns version 4 when the provider reports the launcher available and 1 otherwise, plus the
     * current sink id; if context is null or the call throws IllegalArgumentException, a fresh
     * DeviceInfo is returned with nothing set.
     */
    private DeviceInfo queryDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (context == null) {
            return deviceInfo;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Bundle bundle;
        try {
            bundle = contentResolver.call("com.huawei.android.launcher.super_launcher_source",
                    "queryBridaVikState", null, null);
        } catch (IllegalArgumentException exception) {
            DraleRiaLog.error(TAG, "queryBridaVikState illegalArgumentException");
            return deviceInfo;
        }
        boolean isAvailable = BundleUtils2.getBoolean(bundle, "is_super_launcher_avaiable", false);
        String deviceId  = BundleUtils2.getString(bundle, "current_sink_device_id", null);
        deviceInfo.setVersion(isAvailable ? 4 : 1);
        deviceInfo.setHashedDeviceId(deviceId);
        return deviceInfo;
    }

    private DeviceInfo updateConnectedStatus(DeviceInfo deviceInfo) {
        DeviceInfo connectedDevice = queryDeviceInfo();
        // Connected only when the provider reports availability and its sink id equals this
        // device's id; e.g. provider id "a1" with version 4 marks device "a1" connected and device
        // "b2" disconnected.
        boolean isConnected = (connectedDevice.getVersion() == 4)
                && connectedDevice.getHashedDeviceId() != null
                && connectedDevice.getHashedDeviceId().equals(deviceInfo.getHashedDeviceId());
        if (isConnected) {
            deviceInfo.setVersion(4);
            deviceInfo.setTimestamp(System.currentTimeMillis());
            // Remembered so a later disconnect broadcast can find this device.
            connectedDeviceId = deviceInfo.getHashedDeviceId();
        } else {
            deviceInfo.setVersion(1);
        }
        return deviceInfo;
    }

    private void registerStateReceiver() {
        // 在addDevice时register即可，只注册一次，在release时unregister
        if (context == null || registered.get()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        // 增加接收构建基座的广播监听事件
        filter.addAction("source_invoke_build_super_launcher_result");
        // 增加接收断开基座的广播监听事件
        filter.addAction("source_invoke_disconnect_super_launcher_result");
        // Passing the permission string means broadcasts are delivered only from senders holding
        // that permission.
        context.registerReceiver(stateReceiver, filter,
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        registered.set(true);
    }

    private void removeDevice(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (!containsDevice(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn(TAG, "device not in list: " + deviceInfo.getAddress());
            return;
        }
        if (callback == null) {
            return;
        }
        // Same order as addDevice: the callback is told before the map changes.
        callback.onDeviceRemove(deviceInfo);
        deviceMap.remove(deviceInfo.getHashedDeviceId());
    }

    private void unregisterStateReceiver() {
        // 在release时unregister
        if (context == null || !registered.get()) {
            return;
        }
        context.unregisterReceiver(stateReceiver);
        registered.set(false);
    }

    /**
     * Only devices already in deviceMap are updated; unknown or empty ids are logged and skipped,
     * so a connect for a device never added is lost.
     */
    private void updateDeviceState(String deviceId, boolean isConnected) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.warn(TAG, "device id is empty");
            return;
        }
        if (!containsDevice(deviceId)) {
            DraleRiaLog.warn(TAG, "device not in list");
            return;
        }
        DraleRiaLog.info(TAG, "updateDevice");
        DeviceInfo existingDevice = deviceMap.get(deviceId);
        if (existingDevice == null) {
            return;
        }
        if (isConnected) {
            existingDevice.setVersion(4);
            existingDevice.setTimestamp(System.currentTimeMillis());
            connectedDeviceId = deviceId;
        } else {
            existingDevice.setVersion(1);
            // Cleared on disconnect so a second disconnect broadcast finds nothing to update.
            connectedDeviceId = null;
        }
        callback.onDeviceStatusChanged(existingDevice);
        deviceMap.put(deviceId, existingDevice);
    }

    public void release() {
        // Must run before context is set to null below, since unregistering needs the context.
        unregisterStateReceiver();
        deviceMap.clear();
        callback = null;
        deviceManager.release();
        deviceManager = null;
        stateReceiver = null;
        deviceMap = null;
        context = null;
    }

    /**
     * Empty or null ids always give false, so callers can pass unchecked ids.
     */
    public boolean containsDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        }
        return deviceMap.containsKey(deviceId);
    }

    public void setCallback(@Nullable ConnectionManager.Callback callback) {
        this.callback = callback;
        if (callback != null) {
            // Device events flow only while a callback exists; passing null detaches the listener,
            // so add and remove events stop reaching addDevice and removeDevice.
            deviceManager.setOnDeviceChangeListener(deviceChangeListener);
        } else {
            deviceManager.setOnDeviceChangeListener(null);
        }
    }

    /**
     * 打开设备配置二级页面
     *
     * @param deviceId 设备id
     */
    public void openDeviceSettings(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.warn(TAG, "device id is empty");
            return;
        }
        if (!containsDevice(deviceId)) {
            DraleRiaLog.warn(TAG, "device not in list");
            return;
        }
        final DeviceInfo info = deviceMap.get(deviceId);
        if (info == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setComponent(
                new ComponentName("com.huawei.android.launcher",
                        "com.huawei.android.launcher.bridavik.setting.DeviceSettingActivity"));
        // The device's address is sent as the display name, and the connected flag is derived from
        // version 4, the same rule the other methods use.
        intent.putExtra("deviceName", info.getAddress());
        intent.putExtra("uniqueDeviceId", deviceId);
        boolean isConnected = info.getVersion() == 4;
        intent.putExtra("isConnected", isConnected);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * 判断是否支持超级启动器.
     *
     * @param context context
     */
    public static boolean isSupported(Context context) {
        // The static flag is checked first, so the permission lookup runs only on devices whose
        // system property enables the feature.
        return bridaVikSupported && hasRequiredPermissions(context);
    }
}
