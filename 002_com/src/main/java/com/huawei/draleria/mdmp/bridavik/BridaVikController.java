/*
 * Tracks devices reported by a DeviceManagerController and forwards their add, remove and
 * connection-state changes to a ConnectionManager.Callback. It keeps a map of those devices keyed
 * by device id. Connection state comes from a launcher content provider via ContentResolver.call,
 * at add time and again after each successful connect broadcast. A disconnect broadcast marks the
 * device held in connectedDeviceId as disconnected. Device events only flow after setCallback is
 * given a non-null callback. The broadcast receiver is registered on the first device add and is
 * unregistered in destroy, after which no other method may be called because destroy nulls the
 * fields they use.
 */
package com.huawei.draleria.mdmp.bridavik;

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
import com.huawei.draleria.base.util.ActivityUtil;
import app.util3.DraleRiaLog;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.dm.DeviceManagerController;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import app.util3.BundleUtils2;
import app.util3.IntentWrapperUtils;

/**
 * 大空间设备管理
 *
 */
public class BridaVikController {
    /**
     * Read once at class load from a system property that defaults to false; support also requires
     * every permission checked in hasRequiredPermissions.
     */
    private static final boolean supportBridaVik =
        SystemPropertiesEx.getBoolean("hw_sc.source_support_super_launcher", false);
    private DeviceManagerController deviceManagerController;
    private ConnectionManager.Callback callback;
    private BroadcastReceiver stateReceiver;
    private Context context;
    /**
     * Holds the same DeviceInfo instances that were passed to the callback, so state changes made
     * on them are what the callback already saw.
     */
    private Map<String, DeviceInfo> deviceMap = new HashMap<>(16);
    /**
     * Keeps stateReceiver from being registered or unregistered twice; it is set only after
     * registerReceiver has been called.
     */
    private AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * The disconnect path reads no id from the intent, so this field decides which entry is marked
     * disconnected.
     */
    private String connectedDeviceId;
    /**
     * A single instance lets removeCallbacks cancel a pending refresh before a new one is posted.
     */
    private Runnable refreshRunnable = this::refreshConnectedDevice;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public BridaVikController(Context context) {
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!IntentWrapperUtils.isIntentValid(intent)) {
                    return;
                }
                // Both result actions arrive here, and a result whose "is_succeed" extra is
                // missing or false changes nothing.
                if (!IntentWrapperUtils.getBooleanExtra(intent, "is_succeed", false)) {
                    DraleRiaLog.w("BridaVikController ", "state change failed");
                    return;
                }
                // The filter holds only two actions, so anything other than the build result is
                // treated as a disconnect.
                boolean isConnected = "source_invoke_build_super_launcher_result".equals(intent.getAction());
                DraleRiaLog.d("BridaVikController ", "onReceive state change, isConnected: " + isConnected);
                if (!isConnected) {
                    updateDeviceStatus(connectedDeviceId, isConnected);
                } else {
                    // A connect result triggers a fresh provider query 100 ms later instead of
                    // reading the intent; for two results 50 ms apart, only one refresh runs, 100
                    // ms after the second.
                    BackgroundExecutor.getInstance().getHandler().removeCallbacks(refreshRunnable);
                    BackgroundExecutor.getInstance().getHandler().postDelayed(refreshRunnable, 100);
                }
            }
        };
        this.context = context;
        this.deviceManagerController = new DeviceManagerController(context);
    }

    /**
     * 是否支持大空间
     *
     * @param context 上下文
     * @return 是否支持大空间
     */
    public static boolean isBridaVikSupported(Context context) {
        return supportBridaVik && hasRequiredPermissions(context);
    }

    /**
     * Returns false for a null context or PackageManager, and otherwise only when all six
     * permissions are granted to the fixed package name.
     */
    private static boolean hasRequiredPermissions(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.w("BridaVikController ", "PackageManager is null");
            return false;
        }
        List<String> permissionList = new ArrayList<>(10);
        permissionList.add("com.huawei.permission.ACCESS_SERVICE_DM");
        permissionList.add("com.huawei.hwddmp.servicebus.BIND_SERVICE");
        permissionList.add("com.huawei.permission.external_app_settings.USE_COMPONENT");
        permissionList.add("com.huawei.android.launcher.permission.READ_SUPER_LAUNCHER_SOURCE");
        permissionList.add("com.huawei.android.launcher.permission.SOURCE_BUILD_SUPER_LAUNCHER");
        permissionList.add("com.huawei.android.launcher.permission.SOURCE_DISCONNECT_SUPER_LAUNCHER");
        // Stops at the first permission not granted to com.huawei.draleria.
        for (String permission : permissionList) {
            if (packageManager.checkPermission(permission, "com.huawei.draleria")
                != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Must run while context is still set, because unregisterReceiver returns early on a null
        // context and would leave the receiver registered.
        unregisterReceiver();
        deviceMap.clear();
        callback = null;
        deviceManagerController.destroy();
        deviceManagerController = null;
        stateReceiver = null;
        deviceMap = null;
        context = null;
    }

    /**
     * 是否包含设备
     *
     * @param sn 设备id
     * @return 是否包含设备
     */
    public boolean containsDevice(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        return deviceMap.containsKey(sn);
    }

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    public void setCallback(@Nullable ConnectionManager.Callback callback) {
        // The device listener is attached only while a callback exists; passing null stops further
        // add and remove events but leaves mapped devices in place.
        this.callback = callback;
        if (callback != null) {
            deviceManagerController.setOnDeviceChangeListener(deviceChangeListener);
        } else {
            deviceManagerController.setOnDeviceChangeListener(null);
        }
    }

    /**
     * 打开设备设置页面
     *
     * @param sn 设备id
     */
    public void openDeviceSettings(String sn) {
        if (TextUtils.isEmpty(sn)) {
            DraleRiaLog.w("BridaVikController ", "device id is empty");
            return;
        }
        if (!containsDevice(sn)) {
            DraleRiaLog.w("BridaVikController ", "device not in list");
            return;
        }
        // The map can hold a null value only if a device was stored with a null id, so this null
        // check is a guard against that case.
        DeviceInfo device = deviceMap.get(sn);
        if (device == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
            "com.huawei.android.launcher",
            "com.huawei.android.launcher.bridavik.setting.DeviceSettingActivity"));
        intent.putExtra("deviceName", device.getDeviceName());
        intent.putExtra("uniqueDeviceId", sn);
        // True only when the stored state is 4, as set by resolveDeviceStatus or
        // updateDeviceStatus.
        intent.putExtra("isConnected", device.getConnectState() == 4);
        IntentExEx.addHwFlags(intent, 16);
        ActivityUtil.startActivity(context, intent);
    }

    /**
     * Runs on the background handler; if the query yields no id, updateDeviceStatus drops the
     * update as having an empty id.
     */
    private void refreshConnectedDevice() {
        DeviceInfo deviceInfo = queryDeviceState();
        updateDeviceStatus(deviceInfo.getDeviceId(), true);
    }

    private DeviceInfo queryDeviceState() {
        DeviceInfo deviceInfo = new DeviceInfo();
        // On a null context or an IllegalArgumentException from the provider call, the returned
        // DeviceInfo has no state or id set.
        if (context == null) {
            return deviceInfo;
        }
        ContentResolver resolver = context.getContentResolver();
        Bundle bundle;
        try {
            bundle = resolver.call("com.huawei.android.launcher.super_launcher_source", "queryBridaVikState",
                null, null);
        } catch (IllegalArgumentException e) {
            DraleRiaLog.e("BridaVikController ", "queryBridaVikState illegalArgumentException");
            return deviceInfo;
        }
        boolean isConnected = BundleUtils2.getBoolean(
            bundle, "is_super_launcher_avaiable", false);
        String deviceId = BundleUtils2.getString(
            bundle, "current_sink_device_id", null);
        // The provider flag maps to 4 when true and 1 otherwise; the sink id may be null and is
        // copied as is.
        deviceInfo.setConnectState(
            isConnected ? 4 : 1);
        deviceInfo.setDeviceId(deviceId);
        return deviceInfo;
    }

    /**
     * Example: the provider reports state 4 with id "A"; device "A" gets 4 and becomes
     * connectedDeviceId, and device "B" gets 1 with connectedDeviceId left unchanged.
     */
    private DeviceInfo resolveDeviceStatus(DeviceInfo device) {
        DeviceInfo connectedDeviceInfo = queryDeviceState();
        if (connectedDeviceInfo.getConnectState() == 4
            && connectedDeviceInfo.getDeviceId() != null
            && connectedDeviceInfo.getDeviceId().equals(device.getDeviceId())) {
            device.setConnectState(4);
            device.setLastUpdateTime(System.currentTimeMillis());
            connectedDeviceId = device.getDeviceId();
        } else {
            device.setConnectState(1);
        }
        return device;
    }

    private void registerReceiver() {
        if (context == null || registered.get()) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("source_invoke_build_super_launcher_result");
        intentFilter.addAction("source_invoke_disconnect_super_launcher_result");
        // Only broadcasters holding this permission can deliver the result actions.
        context.registerReceiver(stateReceiver, intentFilter,
            "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        registered.set(true);
    }

    private void unregisterReceiver() {
        if (context == null || !registered.get()) {
            return;
        }
        context.unregisterReceiver(stateReceiver);
        registered.set(false);
    }

    private void addDevice(DeviceInfo device) {
        if (device == null) {
            return;
        }
        // Duplicate ids are ignored; an empty or null id is never treated as present, so such a
        // device passes this check.
        if (containsDevice(device.getDeviceId())) {
            DraleRiaLog.w("BridaVikController ", "device already in list: " + device.getDeviceName());
            return;
        }
        // With no callback the device is neither reported nor stored, so a later add of the same
        // id can still succeed.
        if (callback == null) {
            return;
        }
        // resolveDeviceStatus changes the device in place, so the stored entry carries the
        // resolved state.
        callback.onDeviceAdd(resolveDeviceStatus(device));
        deviceMap.put(device.getDeviceId(), device);
    }

    private void removeDevice(DeviceInfo device) {
        if (device == null) {
            return;
        }
        if (!containsDevice(device.getDeviceId())) {
            DraleRiaLog.w("BridaVikController ", "device not in list: " + device.getDeviceName());
            return;
        }
        // With no callback the entry stays in the map.
        if (callback == null) {
            return;
        }
        callback.onDeviceRemove(device);
        deviceMap.remove(device.getDeviceId());
    }

    private void updateDeviceStatus(String deviceId, boolean isConnected) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.w("BridaVikController ", "device id is empty");
            return;
        }
        if (!containsDevice(deviceId)) {
            DraleRiaLog.w("BridaVikController ", "device not in list");
            return;
        }
        DraleRiaLog.d("BridaVikController ", "updateDevice");
        DeviceInfo device = deviceMap.get(deviceId);
        if (device == null) {
            return;
        }
        // A connect stamps the time and records the id, while a disconnect clears
        // connectedDeviceId.
        if (isConnected) {
            device.setConnectState(4);
            device.setLastUpdateTime(System.currentTimeMillis());
            connectedDeviceId = deviceId;
        } else {
            device.setConnectState(1);
            connectedDeviceId = null;
        }
        callback.onDeviceStatusChanged(device);
        // Stores the same object again, so the map is unchanged apart from the fields set above.
        deviceMap.put(deviceId, device);
    }

    private DeviceManagerController.OnDeviceChangeListener deviceChangeListener
        = new DeviceManagerController.OnDeviceChangeListener() {
        @Override
        public void onDeviceAdd(DeviceInfo device) {
            addDevice(device);
            // Runs after every add, even one that addDevice skipped; the registered flag makes the
            // registration happen only once.
            registerReceiver();
        }

        @Override
        public void onDeviceRemove(DeviceInfo device) {
            removeDevice(device);
        }
    };
}
