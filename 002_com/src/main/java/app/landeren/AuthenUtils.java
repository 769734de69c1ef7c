/*
 * Static helpers used around car authentication. They read fields from a stored or passed
 * DeviceInfo, derive a hashed key from the car's model id and the phone's Wi-Fi MAC, and build the
 * JSON message sent to the car: a head of app version and operation type, plus the data and an
 * optional trace id. Other helpers change phone state (location mode, Wi-Fi P2P group), report
 * statistics for a failed auth step and persist the auto-connect choice. The methods keep no state
 * of their own and need no call order; each works through the application context or shared
 * singletons.
 */
package app.landeren;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cardata.CarDataChannelManager;
import app.devices.DeviceInfoManager;
import app.exception.CarChannelNotFoundException;
import app.faultreport.FaultReporter;
import app.hash.HashCalculator;
import app.fenreza.FenreZaWrapper;
import app.report.ConnectTimeReporter;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 认证工具类
 *
 */
public class AuthenUtils {
    /**
     * 删除本地applist文件
     *
     * @param devId 设备ID
     */
    public static void deleteAppListFiles(@NonNull String devId) {
        // 从数据库获取设备信息
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().findDeviceById(devId);
        // The device is looked up by id in the stored device list; an unknown id leaves any app
        // list files in place, since their names live only in that record.
        if (deviceInfo == null) {
            DraleRiaLog.warn(":AuthenUtils: ", "get deviceInfo from database is null");
            return;
        }
        // 删除本地car app list配置文件
        String navFileName = deviceInfo.getDetail("applistNavName");
        // Each file name is checked on its own, so a record holding only the music name still gets
        // that file removed; deleteFile works in the app's private files directory.
        if (!TextUtils.isEmpty(navFileName)) {
            DraleRiaLog.debug(":AuthenUtils: ", "delete Local App List nav File.");
            CarApplication.getAppContext().deleteFile(navFileName);
        }
        String musicFileName = deviceInfo.getDetail("applistMusicName");
        if (!TextUtils.isEmpty(musicFileName)) {
            DraleRiaLog.debug(":AuthenUtils: ", "delete Local App List music File.");
            CarApplication.getAppContext().deleteFile(musicFileName);
        }
    }

    /**
     * 获取车机车型
     *
     * @param deviceInfo 当前连接车机
     * @return 车型信息
     */
    public static Optional<String> getCarType(DeviceInfo deviceInfo) {
        // A null device and a device without a DEVICE_TYPE detail both yield an empty Optional,
        // the second through ofNullable.
        if (deviceInfo != null) {
            String carType = deviceInfo.getDetail("DEVICE_TYPE");
            DraleRiaLog.debug(":AuthenUtils: ", "CurrentDeviceCarType Car type is " + carType);
            return Optional.ofNullable(carType);
        } else {
            DraleRiaLog.debug(":AuthenUtils: ", "CurrentDeviceCarType Car type is empty");
            return Optional.empty();
        }
    }

    /**
     * 获取车机鉴权key
     *
     * @param carDetails 车机信息
     * @param wifiMac    wifi mac地址
     * @return 车机鉴权key
     */
    static Optional<String> getLandeRenKey(String carDetails, String wifiMac) {
        // Both inputs are required; after that, carDetails must parse into a map with a non-empty
        // CAR_MODE_ID, and each failure yields empty.
        if (TextUtils.isEmpty(carDetails) || TextUtils.isEmpty(wifiMac)) {
            DraleRiaLog.warn(":AuthenUtils: ", "car details or mac is null");
            return Optional.empty();
        }
        Optional<Map<String, String>> carDetailsOptional = CommonUtil.jsonToMap(carDetails);
        if (!carDetailsOptional.isPresent()) {
            DraleRiaLog.warn(":AuthenUtils: ", "car details parse fail");
            return Optional.empty();
        }
        String carModeId = carDetailsOptional.get().get("CAR_MODE_ID");
        if (TextUtils.isEmpty(carModeId)) {
            DraleRiaLog.warn(":AuthenUtils: ", "parse car model id fail");
            return Optional.empty();
        }
        // Colons are stripped before joining, so model id "M1" and MAC "aa:bb:cc:dd:ee:ff" hash
        // the text "M1aabbccddeeff"; the same MAC written without colons gives the same key.
        final String wifiMacNoSeparator = wifiMac.replace(":", "");
        String content = carModeId + wifiMacNoSeparator;
        String hashAuthKey = HashCalculator.getInstance().hashText(content);
        // An empty hash is treated as a failure, so callers never get an empty key.
        if (TextUtils.isEmpty(hashAuthKey)) {
            return Optional.empty();
        } else {
            return Optional.of(hashAuthKey);
        }
    }

    /**
     * 构建下发数据
     *
     * @param operType 操作类型
     * @param data 下发数据
     * @return 下发数据
     */
    public static Optional<JSONObject> buildAuthSendData(int operType, String data) {
        // The result is the head from buildAuthHead with "data" added, and "trace_id" too when a
        // trace for "car_auth" exists; any JSON error drops the whole message rather than
        // returning a partial one.
        Optional<JSONObject> optionalHead = buildAuthHead(operType);
        if (!optionalHead.isPresent()) {
            return Optional.empty();
        }
        JSONObject object = optionalHead.get();
        try {
            object.put("data", data);
            Optional<String> traceId = FenreZaWrapper.getInstance().getTraceId("car_auth");
            if (traceId.isPresent()) {
                DraleRiaLog.debug(":AuthenUtils: ", "trace id length = " + traceId.get().length());
                object.put("trace_id", traceId.get());
            }
        } catch (JSONException jsonException) {
            DraleRiaLog.warn(":AuthenUtils: ", " get send data exception");
            return Optional.empty();
        }
        return Optional.ofNullable(object);
    }

    /**
     * Builds a new object holding only "version" and "oper_type"; buildAuthSendData fills in the
     * rest.
     */
    private static Optional<JSONObject> buildAuthHead(int operType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", CarApplication.getAppVersion());
            jsonObject.put("oper_type", operType);
        } catch (JSONException jsonException) {
            DraleRiaLog.warn(":AuthenUtils: ", " get send data Head exception");
            return Optional.empty();
        }
        return Optional.ofNullable(jsonObject);
    }

    /**
     * 获取车辆品牌
     *
     * @param deviceInfo 当前连接车机
     * @return 车辆品牌
     */
    public static String getBrandName(DeviceInfo deviceInfo) {
        String userPrefName = "";
        String carBrand = "";
        if (deviceInfo != null) {
            userPrefName = deviceInfo.getDetail("USER_PREF_NAME");
            carBrand = deviceInfo.getDetail("CAR_BRAND");
        }

        // The user's preferred name wins over the car brand: {USER_PREF_NAME "My car", CAR_BRAND
        // "X"} gives "My car", an empty preferred name gives "X", and a null device or both empty
        // gives "".
        if (TextUtils.isEmpty(carBrand) && TextUtils.isEmpty(userPrefName)) {
            DraleRiaLog.warn(":AuthenUtils: ", "brand name is null");
            return "";
        }

        if (!TextUtils.isEmpty(userPrefName)) {
            return userPrefName;
        }

        if (!TextUtils.isEmpty(carBrand)) {
            return carBrand;
        }

        return "";
    }

    /**
     * 判断是否支持虚拟化modem
     *
     * @return 是否支持虚拟化modem
     */
    public static boolean isVirtualModemSupported() {
        try {
            return CarDataChannelManager.getInstance().getEvleBex().isSupportVirtualModem();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(":AuthenUtils: ", "evleBex not find");
        }
        return true;
    }

    /**
     * 开启定位
     */
    public static void enableLocationMode() {
        // 只有关闭定位的时候，才需要设置
        int locationMode = Settings.Secure.getInt(CarApplication.getAppContext().getContentResolver(), "location_mode",
            Settings.Secure.LOCATION_MODE_OFF);
        // Only the off state is changed, to sensors-only; a mode that is already on is left as the
        // user set it, and a missing setting reads as off.
        if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
            return;
        }
        Settings.Secure.putInt(CarApplication.getAppContext().getContentResolver(), "location_mode",
            Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
    }

    /**
     * 关闭手机wifi p2p功能
     */
    public static void removeWifiP2pGroup() {
        Context context = CarApplication.getAppContext();
        Object object = context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Covers a null service as well as an object of another type.
        if (!(object instanceof WifiP2pManager)) {
            DraleRiaLog.warn(":AuthenUtils: ", "get Wifi manager fail.");
            return;
        }
        WifiP2pManager p2pManager = (WifiP2pManager) object;
        // The removal is asynchronous; its outcome is only logged, and the method returns before
        // it completes.
        WifiP2pManager.Channel channel = p2pManager.initialize(context, context.getMainLooper(), null);
        p2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                DraleRiaLog.debug(":AuthenUtils: ", "removeGroup success.");
            }

            @Override
            public void onFailure(int reason) {
                DraleRiaLog.warn(":AuthenUtils: ", "removeGroup fail:" + reason);
            }
        });
    }

    /**
     * 处理鉴权行为，记录统计
     *
     * @param operType 操作类型
     */
    public static void handleAuthAction(String operType) {
        // Each known operation string maps to its own report codes: "car authentication connect"
        // sends connect 5 and error 1, "car authentication data" sends connect 2 and error 2, and
        // "car virtualization" sends connect 4 and error 3 with the alternate fault report; any
        // other string reports nothing.
        if ("car authentication connect".equals(operType)) {
            FaultReporter.reportErrorType1();
            ConnectTimeReporter.reportConnect(5);
            ConnectTimeReporter.reportError(1, operType);
        } else if ("car authentication data".equals(operType)) {
            FaultReporter.reportErrorType1();
            ConnectTimeReporter.reportConnect(2);
            ConnectTimeReporter.reportError(2, operType);
        } else if ("car virtualization".equals(operType)) {
            FaultReporter.reportAltErrorType2();
            ConnectTimeReporter.reportConnect(4);
            ConnectTimeReporter.reportError(3, operType);
        }
    }

    /**
     * 设置自动连接
     *
     * @param currentDeviceInfo 当前连接车机
     * @param deviceId 下次连接车机设备id
     * @param isAutoConnect 是否自动连接
     */
    public static void setAutoConnect(DeviceInfo currentDeviceInfo, String deviceId, boolean isAutoConnect) {
        // An empty id returns before anything is reported or stored.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // 自动连接变化显式发埋点
        if (isAutoConnect) {
            // The report is sent on each call, even when the stored value does not change.
            BdReporter.reportTurnOnAutoConnect();
        } else {
            BdReporter.reportTurnOffAutoConnect();
        }
        // 如果操作的是当前设备，同步更新当前设备的标记
        if (currentDeviceInfo != null && TextUtils.equals(currentDeviceInfo.getHashedDeviceId(), deviceId)) {
            currentDeviceInfo.setConnected(isAutoConnect);
        }

        DeviceInfoManager.getInstance().setAutoConnect(deviceId, isAutoConnect);
    }
}
