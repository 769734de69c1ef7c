/*
 * Connects the phone to a car in one of three modes, chosen from a byte-array extra on the
 * launching intent. init must run first to set the application context and the result callback;
 * startConnect then either hands the device straight to ConnectionManager or starts a BLE scan.
 * For BLE, a BleClientCallbackImpl built for that call gets the scan result: it derives a hashed
 * device id from the car's Bluetooth address, then connects or reports failure. Each outcome shows
 * a dialog step and sends a version report through fillVersionInfo.
 */
package com.huawei.draleria.mdmp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.ConnectionVersionDataBean;
import com.huawei.draleria.mdmp.bluetooth.BluetoothLeClient;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.DialogActivity;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.devices.DeviceInfoManager;
import app.hag.HagSignUtil;
import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class BluetoothLeConnectManager {
    private static final String TAG = "BluetoothLeConnectManager ";

    /**
     * Single shared instance. It is volatile so the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    @SuppressLint({"StaticFieldLeak"})
    private static volatile BluetoothLeConnectManager instance;

    /**
     * One-byte marker; a DATA_HILINK_PARSE extra equal to exactly {1} selects the BLE path.
     */
    private static final byte[] bleFlag = new byte[]{1};

    private BleMgrCallback callback;
    private Context appContext;
    private BluetoothLeClient bleClient;
    /**
     * Start of the latest BLE startConnect, in milliseconds; onCarBluetoothMacGet subtracts it to
     * get the BLE cost time.
     */
    private long connectStartTime;

    private BluetoothLeConnectManager() {
    }

    public static BluetoothLeConnectManager getInstance() {
        // Fast path without locking; the second null check inside the lock stops two threads from
        // each building an instance.
        if (instance != null) {
            return instance;
        }

        synchronized (BluetoothLeConnectManager.class) {
            if (instance == null) {
                instance = new BluetoothLeConnectManager();
            }
        }

        return instance;
    }

    /**
     * 释放藍牙LE連接管理器
     */
    public static boolean release() {
        DraleRiaLog.info(TAG, "release");
        if (instance == null) {
            DraleRiaLog.warn(TAG, "release failed, instance is null!");
            return false;
        }
        // Stop any running scan before dropping the instance; callbacks still pending then find
        // isReady false and return early.
        if (instance.bleClient != null) {
            instance.bleClient.stopScan();
        }
        instance = null;
        return true;
    }

    public boolean isReady() {
        // Checks the static instance, not this object, so it turns false after release, and also
        // before init has stored a context.
        return instance != null && appContext != null;
    }

    private void fillVersionInfo(ConnectionVersionDataBean bean) {
        // Called once per connect outcome: adds the app versions to the bean, then sends the
        // report.
        bean.setIConnectVersion(CommonWrapperUtil.getAppVersionName(appContext, "com.huawei.iconnect"));
        bean.setDraleRiaVersion(CarApplication.getAppVersion());
        BdReporter.reportConnectionVersion(bean);
    }

    private void showConnectDialog(DeviceInfo devInfo, int step) {
        DraleRiaLog.info(TAG, "startConnectDialog step:" + step);
        // The step travels inside the device info, via setScreenWidth, under the "dev_info" extra;
        // with a null device no step is stored and the extra is null.
        if (devInfo != null) {
            devInfo.setScreenWidth(step);
        }
        Intent intent = new Intent(CarApplication.getAppContext(), DialogActivity.class);
        intent.putExtra("dev_info", devInfo);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * 使用车机的藍牙地址并追加车机型号信息，通过哈希运算生成设备id
     *
     * @param devInfo 当前设备信息
     * @param carMac  车机的藍牙地址
     * @return 设备id
     */
    private String generateDeviceId(DeviceInfo devInfo, String carMac) {
        // An empty string is the failure result for every early exit; the caller passes it on to
        // the pairing check unchanged.
        if (devInfo == null || TextUtils.isEmpty(carMac)) {
            return "";
        }

        String carMacFormatted = carMac.toUpperCase(Locale.ROOT);
        // The uppercased address, colons included, is stored before the colons are stripped. For
        // example "aa:bb:cc:dd:ee:ff" is stored as "AA:BB:CC:DD:EE:FF" and becomes "AABBCCDDEEFF"
        // for hashing.
        devInfo.setHashedDeviceName(carMacFormatted);
        carMacFormatted = carMacFormatted.replace(":", "");

        Map<String, String> deviceDetailMap = devInfo.getDetails();
        if (deviceDetailMap == null || deviceDetailMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "deviceDetailMap is null or empty!");
            return "";
        }

        String modelId = deviceDetailMap.get("CAR_MODE_ID");
        if (TextUtils.isEmpty(modelId)) {
            DraleRiaLog.warn(TAG, "modelId is null or empty!");
            return "";
        }

        // Hashes the model id followed by the bare address as UTF-8, for example "M1AABBCCDDEEFF",
        // then uppercases the hex digest.
        String devIdHashed = HagSignUtil.sha256Hex((modelId + carMacFormatted).getBytes(StandardCharsets.UTF_8));
        devIdHashed = devIdHashed.toUpperCase(Locale.ROOT);
        if (TextUtils.isEmpty(devIdHashed)) {
            DraleRiaLog.warn(TAG, "deviceId is null or empty!");
            return "";
        }

        devInfo.setHashedDeviceId(devIdHashed);

        return devIdHashed;
    }

    /**
     * 根据传进来的意图获取连接版本
     *
     * @param intent intent data
     * @return 连接版本
     */
    public ConnectionVersion getConnectionVersion(Intent intent) {
        byte[] hilinkParse = IntentWrapperUtils.getByteArrayExtra(intent, "DATA_HILINK_PARSE");
        DraleRiaLog.info(TAG, "getConnectionVersion hilinkParse:" + Arrays.toString(hilinkParse));
        // A missing extra means OLD. Exactly {1} means BLE. Any other array, including an empty
        // one or {2}, falls to CLASSIC.
        if (hilinkParse == null) {
            return ConnectionVersion.OLD;
        } else if (Arrays.equals(hilinkParse, bleFlag)) {
            return ConnectionVersion.BLE;
        } else {
            return ConnectionVersion.CLASSIC;
        }
    }

    /**
     * 初始化藍牙LE连接管理器
     *
     * @param context  上下文
     * @param mgrCallback 回调
     * @return true-初始化成功，false-初始化失败
     */
    public boolean init(Context context, BleMgrCallback mgrCallback) {
        DraleRiaLog.info(TAG, "init");
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null!");
            return false;
        }
        // Only the first context is kept; later calls replace the callback but keep the original
        // application context.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        callback = mgrCallback;

        return true;
    }

    /**
     * 根据连接版本和设备信息开始连接
     *
     * @param intent  意图
     * @param devInfo 设备信息
     */
    public void startConnect(Intent intent, DeviceInfo devInfo) {
        // devInfo must be non-null, and init must have set the callback, because both are
        // dereferenced below.
        ConnectionVersion connectionVersion = getConnectionVersion(intent);
        DraleRiaLog.info(TAG, "startConnect connectionVersion:" + connectionVersion);
        final String modelId = devInfo.getDetail("CAR_MODE_ID");
        ConnectionVersionDataBean connectionVersionBean = new ConnectionVersionDataBean();
        connectionVersionBean.setConnectionVersion(connectionVersion.toString());
        connectionVersionBean.setModelId(modelId);

        switch (connectionVersion) {
            case OLD:
            case CLASSIC:
                // Non-BLE modes connect synchronously and are reported as succeeded (0) right
                // away.
                ConnectionManager.getInstance().checkConnectConditionAndExec(devInfo);
                callback.onConnectSucceed(connectionVersion);
                connectionVersionBean.setSucceed(0);
                fillVersionInfo(connectionVersionBean);
                break;
            case BLE:
                // Restarting BLE resets this shared timestamp, so the cost time is measured from
                // the most recent BLE start.
                connectStartTime = System.currentTimeMillis();
                // The client and its callback are built for each BLE connect, so scan results apply
                // to this call's device info and report bean.
                if (bleClient != null) {
                    bleClient.stopScan();
                }
                bleClient = new BluetoothLeClient(appContext, modelId, new BleClientCallbackImpl(devInfo, connectionVersionBean));
                bleClient.startScan();
                // Step 1 is shown while the scan runs; the callback later shows step 0 or step 4.
                showConnectDialog(devInfo, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Each mode carries a numeric value; startConnect writes the name from toString, not this
     * number, into the report bean.
     */
    public enum ConnectionVersion {
        OLD(0),
        CLASSIC(1),
        BLE(2);

        private int mValue;

        ConnectionVersion(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface BleMgrCallback {
        /**
         * 设备信息改变
         *
         * @param devInfo 设备信息
         */
        void onDeviceInfoChanged(DeviceInfo devInfo);

        /**
         * 连接成功
         *
         * @param connectionVersion 连接版本
         */
        void onConnectSucceed(ConnectionVersion connectionVersion);

        /**
         * 连接失败
         *
         * @param errMsg 错误信息
         */
        void onConnectFailed(String errMsg);
    }

    /**
     * Binds one connect attempt's device info and report bean, so results from a scan fill in the
     * bean of the call that started it.
     */
    private class BleClientCallbackImpl implements BluetoothLeClient.BleClientCallback {
        private final DeviceInfo deviceInfo;
        private final ConnectionVersionDataBean connectionVersionBean;

        BleClientCallbackImpl(DeviceInfo devInfo, ConnectionVersionDataBean connectionVersionDataBean) {
            deviceInfo = devInfo;
            connectionVersionBean = connectionVersionDataBean;
        }

        @Override
        public void onCarBluetoothMacGet(String carMac) {
            DraleRiaLog.info(TAG, "onCarBluetoothMacGet");

            if (!isReady()) {
                DraleRiaLog.warn(TAG, "BluetoothLeConnectManager is released!");
                return;
            }
            // When the id cannot be built, the empty string is still checked for pairing.
            final String devId = generateDeviceId(deviceInfo, carMac);
            if (!DeviceInfoManager.getInstance().isPaired(devId)) {
                // For an unpaired car the dialog gets no device info, so step 0 is written to the
                // device info here instead.
                showConnectDialog(null, 0);
                deviceInfo.setScreenWidth(0);
            }
            callback.onDeviceInfoChanged(deviceInfo);
            ConnectionManager.getInstance().checkConnectConditionAndExec(deviceInfo);
            callback.onConnectSucceed(ConnectionVersion.BLE);
            final String modelId = deviceInfo.getDetail("CAR_MODE_ID");
            // For example, a start at 1000 ms and a callback at 3500 ms report 2500 ms.
            final long costTime = System.currentTimeMillis() - connectStartTime;
            connectionVersionBean.setModelId(modelId);
            connectionVersionBean.setSucceed(0);
            connectionVersionBean.setBleCostTime(costTime);
            fillVersionInfo(connectionVersionBean);
        }

        @Override
        public void onDeviceInfoGetFailed(String failedMsg) {
            DraleRiaLog.info(TAG, "onGetDeviceInfoFailed failedMsg:" + failedMsg);

            if (!isReady()) {
                DraleRiaLog.warn(TAG, "BluetoothLeConnectManager is released!");
                return;
            }
            // Step 4 is shown with the device info; on this path the bean records only the failure
            // message, not a succeed code.
            showConnectDialog(deviceInfo, 4);
            callback.onConnectFailed(failedMsg);
            connectionVersionBean.setFailedMsg(failedMsg);
            fillVersionInfo(connectionVersionBean);
        }
    }
}
