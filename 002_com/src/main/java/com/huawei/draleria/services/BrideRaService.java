/*
 * Starts a connection to a car in one of two ways: as a started service handling the iConnect
 * connect action, or as a bound service handing a Nearby socket listener to a remote caller. On
 * the started path, onStart turns the intent extras into a DeviceInfo through getDiscoveryCarInfo
 * and goes foreground with a connecting notification. It then hands the device to
 * BluetoothLeConnectManager along with a BleConnectCallback, which calls stopSelf on success or
 * failure. onDestroy releases that manager and removes the notification. Car pictures come from
 * the intent extras or, failing that, from a cached brand icon.
 */
package com.huawei.draleria.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import app.park.ParkNotifier;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.mdmp.BluetoothLeConnectManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.deviceaware.BluetoothRecommendManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.nearbysdk.IInternalSocketListener;
import com.huawei.nearbysdk.INearbyProvider;

import app.connect.ConnectNotificationManager;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.ProductFlavorChecker;

import app.report.ConnectTimeReporter;

import proxy.DeviceAiProxy;

import draleria.config.DraleRiaUserConfig;

import app.ui.permission.PermissionHelper;

import java.util.Optional;

/**
 * 车机连接服务
 *
 */
public class BrideRaService extends Service {
    private static final String TAG = "BrideRaService ";

    /**
     * Keys of extras read from the starting intent; SUPPORT_CHANNEL holds an int array that
     * supportChannel turns into a string code.
     */
    private static final String SUPPORT_CHANNEL = "SUPPORT_CHANNEL";

    private static final String CONNECT_TYPE = "CONNECT_CHANNEL";

    private static final String DEVICE_NAME_KEY = "DEVICE_NAME";

    private static final String DEVICE_ID_KEY = "DEVICE_ID";

    private static final String MODULE_ID_KEY = "DEVICE_MODULE_ID";

    private static final String SUB_MODULE_ID_KEY = "DEVICE_SUB_MODULE_ID";

    private static final String DEVICE_MAC_KEY = "DEVICE_ADDRESS";

    private static final String ACTION_NEARBY_CONNECT = "com.huawei.nearby.NearbyProvider";

    private static final String CAR_PICTURE = "DEVICE_PREVIEW";

    private static final String CAR_PICTURE_TYPE = "DEVICE_PREVIEW_TYPE";

    /**
     * Default picture type when the extra is absent; like any value other than PNG_TYPE or
     * JPG_TYPE, it sends sendCarPictureToManager to the cache fallback.
     */
    private static final int READ_PICTURE_TYPE_INVALID = -2;

    private static final int PNG_TYPE = 1;

    private static final int JPG_TYPE = 2;

    /**
     * iConnect发起设备连接的Action
     */
    public static final String ACTION_ICONNECT_CONNECT = "com.huawei.iconnect.ACTION_CONNECT_DEVICE";

    /**
     * Default connect type when the extra is absent; getDiscoveryCarInfo maps it, like any value
     * other than 2, to status 3.
     */
    private static final int DEFAULT_INVALID = -1;


    @Override
    public void onStart(Intent intent, int startId) {
        // The recommend manager is destroyed on every start, before any of the checks below can
        // return.
        BluetoothRecommendManager.destroy();
        if (DraleRiaUserConfig.isPowerSaveRestricted()) {
            DraleRiaLog.warn(TAG, "no owner user");
            return;
        }
        if (intent == null) {
            DraleRiaLog.warn(TAG, "intent is null");
            return;
        }
        if (ProductFlavorChecker.isSuperHwMarketBuild()
                && DeviceAiProxy.getInstance().isSupportAiEngineOnDevice()) {
            DraleRiaLog.info(TAG, "initPluginManager");
            DeviceAiProxy.getInstance().initPluginManager();
        }
        // Timing starts for every intent that passes the checks above, even one with an unknown
        // action; the second argument is "0" here and "1" in onBind.
        ConnectTimeReporter.startTiming();
        ConnectTimeReporter.reportError(0, String.valueOf(0));
        String action = intent.getAction();
        DraleRiaLog.info(TAG, "onStart action " + action);
        if (ACTION_ICONNECT_CONNECT.equals(action)) {
            Optional<DeviceInfo> carInfoOptional = getDiscoveryCarInfo(intent);
            if (!carInfoOptional.isPresent()) {
                DraleRiaLog.info(TAG, "param is invalid");
                // The service still goes foreground before stopping when the extras are invalid.
                setForegroundService();
                stopSelf();
                return;
            }
            DraleRiaLog.info(TAG, "phone discover car");
            ParkNotifier notifier = new ParkNotifier();
            notifier.cancelAllNotifications();
            setForegroundService();

            DeviceInfo deviceInfo = carInfoOptional.get();
            BluetoothLeConnectManager bluetoothLeConnectManager = BluetoothLeConnectManager.getInstance();
            // init must come before startConnect so the manager already holds the callback; the
            // callback keeps this intent so later device info changes can read its picture extras
            // again.
            bluetoothLeConnectManager.init(this, new BleConnectCallback(intent));
            bluetoothLeConnectManager.startConnect(intent, deviceInfo);
        } else {
            DraleRiaLog.warn(TAG, "intent action is invalid");
        }
    }

    private Optional<DeviceInfo> getDiscoveryCarInfo(Intent intent) {
        String macAddress = IntentWrapperUtils.getStringExtra(intent, DEVICE_MAC_KEY);
        String deviceId = IntentWrapperUtils.getStringExtra(intent, DEVICE_ID_KEY);
        BluetoothLeConnectManager.ConnectionVersion connectionVersion =
                BluetoothLeConnectManager.getInstance().getConnectionVersion(intent);
        DraleRiaLog.info(TAG, "connectionVersion:" + connectionVersion);
        // Only OLD and CLASSIC versions require a mac and an id and read the picture here; other
        // versions go on even with missing values and get a picture only through
        // onDeviceInfoChanged.
        switch (connectionVersion) {
            case OLD:
            case CLASSIC:
                if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(deviceId)) {
                    DraleRiaLog.warn(TAG, "id or mac is null.");
                    return Optional.empty();
                }
                sendCarPictureToManager(intent, deviceId);
                break;
            default:
                break;
        }
        String deviceName = IntentWrapperUtils.getStringExtra(intent, DEVICE_NAME_KEY);
        int connectType = IntentWrapperUtils.getIntExtra(intent, CONNECT_TYPE, DEFAULT_INVALID);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setHashedDeviceId(deviceId);
        deviceInfo.setHashedDeviceName(macAddress);
        deviceInfo.setAddress(deviceName);
        deviceInfo.setScreenHeight(connectType);
        // A connectType of 2 gives status 2; every other value, including the -1 default, gives 3.
        int status = (connectType == 2) ? 2 : 3;
        deviceInfo.setStatus(status);
        String moduleId = IntentWrapperUtils.getStringExtra(intent, MODULE_ID_KEY);
        // The module id is stored on the session whether or not it is empty.
        CarSessionManager.getInstance().setDeviceModuleId(moduleId);
        String subModuleId = IntentWrapperUtils.getStringExtra(intent, SUB_MODULE_ID_KEY);
        // The car mode id is a plain concatenation, so moduleId "A1" and subModuleId "B2" give
        // "A1B2"; it is added only when both are non-empty.
        if (!TextUtils.isEmpty(subModuleId) && !TextUtils.isEmpty(moduleId)) {
            deviceInfo.putDetail("CAR_MODE_ID", moduleId + subModuleId);
        }
        DraleRiaLog.infoConcat(TAG, "-connect:", "devicename:" + CommonUtil.maskNumber(deviceName)
                + ",connectType:" + connectType + ",moduleId:" + moduleId + ",subModuleId:" + subModuleId);

        int[] supportConnectTypeArray = IntentWrapperUtils.getIntArrayExtra(intent, SUPPORT_CHANNEL);
        String supportConnectType = supportChannel(supportConnectTypeArray);
        deviceInfo.putDetail("CONNECT_ABILITY_KEY", supportConnectType);
        return Optional.of(deviceInfo);
    }

    private void sendCarPictureToManager(Intent intent, String deviceId) {
        int pictureType = IntentWrapperUtils.getIntExtra(intent, CAR_PICTURE_TYPE, READ_PICTURE_TYPE_INVALID);
        byte[] picture = IntentWrapperUtils.getByteArrayExtra(intent, CAR_PICTURE);
        // A missing or empty picture falls back to the cached brand icon for this device id.
        if (picture == null || picture.length == 0) {
            DraleRiaLog.warn(TAG, "picture is null");
            setBitmapFromCache(deviceId);
            return;
        }
        // Only types 1 and 2 are passed on with the bytes; any other code, including the -2
        // default, also falls back to the cache.
        if (pictureType == PNG_TYPE || pictureType == JPG_TYPE) {
            ConnectionManager.getInstance().setCarPicture(picture, pictureType, deviceId);
        } else {
            DraleRiaLog.warn(TAG, "read picture from iConnect is error, error code: " + pictureType);
            setBitmapFromCache(deviceId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DraleRiaLog.info(TAG, "onBind,car connect phone");
        ConnectTimeReporter.startTiming();
        ConnectTimeReporter.reportError(0, String.valueOf(1));
        // 这里返回为用于NearbySDK连接的binder
        return new NearbySocketProvider();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DraleRiaLog.info(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.info(TAG, "onDestroy");
        BluetoothLeConnectManager.release();
        // Passing true also removes the connecting notification posted by setForegroundService.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * 获取SocketListener的binder实现类
     */
    private static class NearbySocketProvider extends INearbyProvider.Stub {
        /**
         * This runs on a binder thread, so checkCallingPermission checks the remote caller. It
         * returns null, refusing the socket, unless the caller holds the connect permission, DraleRia
         * is allowed, no connection is in progress and permissions are granted.
         */
        @Override
        public IInternalSocketListener getSocketListener() {
            DraleRiaLog.info(TAG, "getSocketListener call pid:" + Binder.getCallingPid() + ",uid:"
                    + Binder.getCallingUid());
            boolean allowDraleRia = CarApplication.getAppContext().checkCallingPermission(
                    "com.huawei.draleria.DRALERIA_PERMISSION_CONNECT") == PackageManager.PERMISSION_GRANTED
                    && !DraleRiaUserConfig.isPowerSaveRestricted() && DraleRiaUserConfig.WIRELESS_DRALERIA_MODE;
            // Unlike the fence listener, an established phone connection does not block this path;
            // only a connection in progress does.
            if (!allowDraleRia || ConnectionManager.getInstance().isDeviceConnecting()
                    || !PermissionHelper.checkPermissions()) {
                return null;
            }
            return ConnectionManager.getInstance().getSocketListener();
        }
    }

    private void setForegroundService() {
        // The notification manager is initialised before the notification is built; if none is
        // built, startForeground is skipped and the service never enters the foreground.
        ConnectNotificationManager.getInstance().init();
        Optional<Notification> notificationOptional =
                ConnectNotificationManager.getInstance().buildConnectingNotification(
                        CarApplication.getAppContext());
        if (notificationOptional.isPresent()) {
            ConnectNotificationManager.getInstance();
            // Id 100 names the connecting notification that stopForeground in onDestroy later
            // removes.
            startForeground(100, notificationOptional.get());
        }
    }


    /**
     * Maps the channel array to a string code: null, empty or unknown input gives "-1", a single 2
     * gives "1", a single 6 gives "2", and 2 with 6 in either order gives "3"; a pair like [2, 2]
     * or any longer array stays "-1".
     */
    private String supportChannel(int[] supportConnectTypeArray) {
        String supportConnectType = "-1";
        if (supportConnectTypeArray == null) {
            DraleRiaLog.infoConcat(TAG, "-connect:", "supportConnectTypeArray is empty.");
            return supportConnectType;
        }
        if (supportConnectTypeArray.length == 1) {
            DraleRiaLog.infoConcat(TAG, "-connect:", "supportChannel: " + supportConnectTypeArray[0]);
            switch (supportConnectTypeArray[0]) {
                case 2:
                    supportConnectType = "1";
                    break;
                case 6:
                    supportConnectType = "2";
                    break;
                default:
                    break;
            }
        } else if (supportConnectTypeArray.length == 2) {
            int firstSupport = supportConnectTypeArray[0];
            int secondSupport = supportConnectTypeArray[1];
            DraleRiaLog.infoConcat(TAG, "-connect:", "supportChannel: " + firstSupport + " + " + secondSupport);
            if (checkSupportBrAndUsb(firstSupport, secondSupport)) {
                supportConnectType = "3";
            }
        }
        return supportConnectType;
    }

    /**
     * Accepts the two values in either order, so [6, 2] passes like [2, 6], while equal values
     * fail.
     */
    private boolean checkSupportBrAndUsb(int firstSupport, int secondSupport) {
        return (firstSupport == 2 && secondSupport == 6) || (firstSupport == 6 && secondSupport == 2);
    }

    private void setBitmapFromCache(String deviceId) {
        // If no icon is cached for the id, nothing is set.
        Optional<Bitmap> bitmap = ConnectionManager.getInstance().getBrandIcon(deviceId);
        if (bitmap.isPresent()) {
            DraleRiaLog.info(TAG, "show picture from cache");
            ConnectionManager.getInstance().setBrandIcon(bitmap.get());
        }
    }

    /**
     * Passes BluetoothLeConnectManager events back to the service; success and failure both call
     * stopSelf, and neither one retries.
     */
    private class BleConnectCallback implements BluetoothLeConnectManager.BleMgrCallback {
        private final Intent intent;

        public BleConnectCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            DraleRiaLog.info(TAG, "onDeviceInfoChanged");
            // The picture is read again from the original intent, now under the hashed id taken
            // from the updated device info.
            sendCarPictureToManager(intent, deviceInfo.getHashedDeviceId());

        }

        @Override
        public void onConnectSucceed(BluetoothLeConnectManager.ConnectionVersion connectionVersion) {
            DraleRiaLog.info(TAG, "onConnectSucceed connectionVersion:" + connectionVersion);
            stopSelf();
        }

        @Override
        public void onConnectFailed(String failedMsg) {
            DraleRiaLog.info(TAG, "onConnectFailed failedMsg:" + failedMsg);
            stopSelf();
        }
    }
}
