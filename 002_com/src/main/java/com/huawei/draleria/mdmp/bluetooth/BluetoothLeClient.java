/*
 * Scans for BLE devices that advertise one service UUID, opens a GATT connection to each, reads
 * one characteristic, decrypts it and parses it as JSON, then reports the Bluetooth MAC it holds
 * through BleClientCallback. startScan and stopScan only post messages, and MessageHandler does
 * the real start and stop work on one looper. A delayed stop message serves as a ten-second
 * timeout. The scanning flag gates every GATT step, and gattMap keeps one connection per device
 * until the stop message closes them all. A successful read ends the scan; a scan error or a
 * timeout is reported through onDeviceInfoGetFailed.
 */
package com.huawei.draleria.mdmp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import app.ble.BleDeviceInfo;
import app.ble.BleUtils;

public class BluetoothLeClient {

    private static final String TAG = "BluetoothLeClient ";

    /**
     * The scan filter uses this UUID, and the service lookup after discovery uses it too, so
     * devices that do not advertise it are never connected.
     */
    private static final String SETTINGS_SERVICE_UUID = "d01ef33b-d575-df62-470f-96673d05bd9b";

    private static final int MSG_WHAT_START_SCAN = 1;

    private static final int MSG_WHAT_STOP_SCAN = 2;

    /**
     * Each START message re-arms the STOP message with this delay, so the timeout counts from the
     * most recent startScan.
     */
    private static final long SCAN_TIMEOUT_MILLIS = 10 * 1000L;

    private static final String DEVICE_CHARACTERISTIC_UUID = "cfea78cd-3a32-dcf6-a11c-12602f48510b";

    private final Context context;

    private final android.bluetooth.BluetoothManager bluetoothManager;

    private final BluetoothAdapter bluetoothAdapter;

    private final BluetoothLeScanner bluetoothLeScanner;

    private final String deviceId;

    private final BleClientCallback callback;

    /**
     * The map is already synchronized, but steps that must not be split (check scanning then put;
     * close all then clear) also lock on it, so a stop cannot miss a connection that is being
     * added.
     */
    private final Map<BluetoothDevice, BluetoothGatt> gattMap = Collections.synchronizedMap(new HashMap<>());

    private Handler handler;

    private ScanCallback scanCallback;

    /**
     * Only MessageHandler sets or clears this flag; the scan and GATT callbacks read it to drop
     * work that arrives after a stop.
     */
    private boolean scanning;

    public interface BleClientCallback {

        void onCarBluetoothMacGet(String mac);

        void onDeviceInfoGetFailed(String msg);
    }

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Returns before logging whenever the two codes are equal; for example, status 0
            // (GATT_SUCCESS) with newState 0 (disconnected) ends here.
            if (status == newState) {
                return;
            }
            DraleRiaLog.info(TAG, "GATT connection state has changed, status:" + status + ", newState:" + newState);
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                return;
            }
            if (!scanning) {
                DraleRiaLog.warn(TAG, "GATT connect succeed, but scanning has been stop!");
                return;
            }
            boolean isStarted = gatt.discoverServices();
            DraleRiaLog.info(TAG, "GATT remote service discovery, isStarted:" + isStarted);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            DraleRiaLog.info(TAG, "GATT services is discovered, status:" + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if (!scanning) {
                DraleRiaLog.warn(TAG, "GATT services discovered succeed, but scanning has been stop!");
                return;
            }
            // The lookup finds the service and characteristic by UUID and queues an asynchronous
            // read; the value arrives later in onCharacteristicRead.
            boolean isSucceed = readCharacteristicByUuid(gatt, SETTINGS_SERVICE_UUID, DEVICE_CHARACTERISTIC_UUID);
            DraleRiaLog.info(TAG, "onServicesDiscovered readDeviceInfo isSucceed:" + isSucceed);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            boolean isSucceed = readDeviceInfo(characteristic, status, DEVICE_CHARACTERISTIC_UUID);
            DraleRiaLog.info(TAG, "onCharacteristicRead readCharacteristic isSucceed:" + isSucceed);
            if (!isSucceed) {
                return;
            }
            if (!scanning) {
                DraleRiaLog.warn(TAG, "ReadCharacteristic succeed, but scanning has been stop!");
                return;
            }
            // The scan stops after the first device that yields a matching MAC. This stop message
            // carries a null obj and replaces the pending timeout, so no failure is reported.
            stopScan();
        }

        private boolean readCharacteristicByUuid(BluetoothGatt gatt, String serviceUuid, String characteristicUuid) {
            BluetoothGattService service = null;
            // Both lookups are linear searches. The method returns false when either finds
            // nothing, and otherwise returns readCharacteristic's result, which tells whether the
            // read was queued.
            for (BluetoothGattService s : gatt.getServices()) {
                if (s.getUuid().equals(UUID.fromString(serviceUuid))) {
                    service = s;
                    break;
                }
            }
            if (service == null) {
                DraleRiaLog.warn(TAG, "GATT service is null!");
                return false;
            }
            BluetoothGattCharacteristic characteristic = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if (c.getUuid().equals(UUID.fromString(characteristicUuid))) {
                    characteristic = c;
                    break;
                }
            }
            if (characteristic == null) {
                DraleRiaLog.warn(TAG, "GATT characteristic is null!");
                return false;
            }
            return gatt.readCharacteristic(characteristic);
        }

        private boolean readDeviceInfo(BluetoothGattCharacteristic characteristic, int status, String msg) {
            DraleRiaLog.info(TAG, "GATT characteristic is read, status:" + status);
            // The msg parameter is the expected characteristic UUID; reads of any other
            // characteristic return false. The read status is logged but not checked.
            if (!characteristic.getUuid().equals(UUID.fromString(msg))) {
                return false;
            }
            byte[] encrypted = characteristic.getValue();
            if (encrypted == null) {
                return false;
            }
            // BleUtils decrypts the raw value together with the UTF-8 bytes of deviceId, and only
            // the result is decoded as UTF-8 JSON.
            byte[] decrypted = BleUtils.decryptWithDefaultKey(encrypted, deviceId.getBytes(StandardCharsets.UTF_8));
            String deviceInfoJson = new String(decrypted, StandardCharsets.UTF_8);

            Optional<BleDeviceInfo> fromJson =
                    GsonWrapperUtils.fromJsonString(deviceInfoJson, BleDeviceInfo.class);
            if (!fromJson.isPresent()) {
                DraleRiaLog.warn(TAG, "readCharacteristic deviceInfoJson parse failed!");
                return false;
            }
            BleDeviceInfo deviceInfo = fromJson.get();

            String carBtMac = BleUtils.bytesToMac(deviceInfo.getMacBytes());
            String modelId = deviceInfo.getModelId();
            // A device is accepted only when its MAC is non-empty and its JSON modelId equals
            // deviceId exactly; the callback fires before true is returned.
            if (!TextUtils.isEmpty(carBtMac) && TextUtils.equals(modelId, deviceId)) {
                callback.onCarBluetoothMacGet(carBtMac);
                return true;
            }
            return false;
        }
    }

    private class ScanResultCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            DraleRiaLog.info(TAG, "onScanResult callbackType:" + callbackType + ", result:" + result);
            BluetoothDevice remoteDevice = result.getDevice();
            if (remoteDevice == null) {
                DraleRiaLog.warn(TAG, "onScanResult device is null!");
                return;
            }
            // Only one connection attempt is made per device, so repeated advertisements are
            // ignored while the map holds that device.
            if (gattMap.containsKey(remoteDevice)) {
                DraleRiaLog.info(TAG, "Bluetooth device is exist.");
                return;
            }
            GattCallback gattCallback = new GattCallback();
            BluetoothGatt gatt = remoteDevice.connectGatt(context, false, gattCallback);
            if (gatt == null) {
                DraleRiaLog.warn(TAG, "onScanResult gatt is null!");
                return;
            }
            // Checking scanning and inserting under the lock the stop handler uses means a gatt
            // opened after a stop is closed here instead of being kept open in the map.
            synchronized (gattMap) {
                if (!scanning) {
                    DraleRiaLog.warn(TAG, "onScanResult, scanning has been stop!");
                    gatt.close();
                    return;
                }
                gattMap.put(remoteDevice, gatt);
            }
            // The cached services are dropped before discovery starts; the result is only logged
            // and does not block the flow.
            boolean isRefreshSucceed = refreshGattCache(gatt);
            DraleRiaLog.info(TAG, "GATT cache refreshed, isRefreshSucceed:" + isRefreshSucceed);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            DraleRiaLog.info(TAG, "onBatchScanResults");
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            DraleRiaLog.info(TAG, "onScanFailed errorCode:" + errorCode);
            stopScan();
            callback.onDeviceInfoGetFailed("scan failed");
        }
    }

    private class MessageHandler extends Handler {

        MessageHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DraleRiaLog.info(TAG, "handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_WHAT_START_SCAN:
                    // Calling start again while a scan is running skips setup but still re-arms
                    // the timeout below.
                    if (!scanning) {
                        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                        // When there is no scanner (for example, Bluetooth is off), failure is
                        // reported at once and no timeout is armed.
                        if (scanner == null) {
                            DraleRiaLog.warn(TAG, "handleMessage, bluetooth scanner is null!");
                            callback.onDeviceInfoGetFailed("scan failed");
                            break;
                        }
                        scanning = true;
                        // The callback is built once per scan session and cleared on stop, so a
                        // new scan always starts with a fresh callback.
                        if (scanCallback == null) {
                            ScanResultCallback scanResultCallback = new ScanResultCallback();
                            scanCallback = scanResultCallback;
                            ParcelUuid parcelUuid = ParcelUuid.fromString(SETTINGS_SERVICE_UUID);
                            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(parcelUuid).build();
                            List<ScanFilter> filters = Collections.singletonList(filter);
                            ScanSettings settings = new ScanSettings.Builder().build();
                            scanner.startScan(filters, settings, scanResultCallback);
                        }
                    }
                    // The true obj marks this as a timeout stop, and scheduleMessage first removes
                    // any older pending STOP message.
                    scheduleMessage(MSG_WHAT_STOP_SCAN, SCAN_TIMEOUT_MILLIS, true);
                    break;
                case MSG_WHAT_STOP_SCAN:
                    // Only the delayed timeout message carries true; stopScan replaces it with a
                    // null obj, so a normal stop reports nothing.
                    if (Objects.equals(msg.obj, true)) {
                        DraleRiaLog.warn(TAG, "handleMessage, scan timeout!");
                        callback.onDeviceInfoGetFailed("scan timeout");
                    }
                    if (scanning) {
                        scanning = false;
                        if (scanCallback != null) {
                            ScanCallback callback = scanCallback;
                            scanCallback = null;
                            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                            if (scanner != null) {
                                scanner.stopScan(callback);
                            }
                        }
                        // Closes every connection opened during this session. Late scan results
                        // then see scanning as false under this same lock and close their own
                        // gatt.
                        synchronized (gattMap) {
                            for (BluetoothGatt gatt : gattMap.values()) {
                                gatt.close();
                            }
                            gattMap.clear();
                        }
                    }
                    break;
            }
        }
    }

    public BluetoothLeClient(@NonNull Context context, String deviceId, BleClientCallback callback) {
        this.context = context;
        this.deviceId = deviceId;
        this.callback = callback;
        bluetoothManager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    // Clears the cached GATT services through the hidden BluetoothGatt.refresh() method.
    private boolean refreshGattCache(BluetoothGatt gatt) {
        // Returns false for a null gatt or any reflection failure; otherwise it returns the
        // boolean that the reflected call gives back.
        if (gatt == null) {
            return false;
        }
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            Object result = refresh.invoke(gatt);
            return result != null && ((boolean) result);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            DraleRiaLog.error(TAG, "refreshGattCache exception!");
            return false;
        }
    }

    private void scheduleMessage(int what, long delay, @Nullable Object obj) {
        // The handler is created on the looper of the thread that schedules the first message, so
        // that thread runs all later scan work, including stops posted from Bluetooth callbacks.
        if (handler == null) {
            handler = new MessageHandler(Looper.myLooper());
        }
        // Keeps at most one pending message per what: startScan at 0 s and again at 4 s leaves a
        // single timeout at 14 s.
        handler.removeMessages(what);
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delay);
    }

    private void scheduleMessageNow(int what) {
        scheduleMessageDelayed(what, 0L);
    }

    private void scheduleMessageDelayed(int what, long delay) {
        scheduleMessage(what, delay, null);
    }

    public void startScan() {
        scheduleMessageNow(MSG_WHAT_START_SCAN);
    }

    public void stopScan() {
        scheduleMessageNow(MSG_WHAT_STOP_SCAN);
    }
}
