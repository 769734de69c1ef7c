/*
 * Decides, for a Bluetooth device that has just connected, whether to suggest DraleRia and by
 * which route, keeping per-device reminder state in RemindInfoStore. startDeviceAware seeds
 * deviceInfoBuilder from the stored record and uses getRecommendType to choose a route. One route
 * is a name-match dialog through startBluetoothMatchRecommend. The other is a socket handshake
 * through BtSocketService, whose callbacks return here as BtDataListener: the app version is sent
 * on connect, the peer's reply is checked in processRemoteVersionData, and failures are retried
 * before falling back to the name-match route. setCurrentConnectDevice must run before
 * startDeviceAware, and the agree, refuse and start-page paths save the builder and end with
 * release.
 */
package com.huawei.draleria.mdmp.deviceaware;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.common.CarCommonUtils;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.deviceaware.ui.DeviceAwareActivity;
import com.huawei.draleria.mobile.ManagerActivity;
import com.huawei.draleria.mobile.bluetooth.BluetoothRemindManager;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import db.SocketData;

import mode.DriveModeManager;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import notification.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import recommend.NameMatcher;
import recommend.SupportStateRecorder;

import remind.RemindInfoStore;
import remind.RemindPreferences;

import report.RecommendClickReporter;

import settings.PreferenceUtils;

import thread.HandlerManager;

import tips.TipsJumpUtils;

import util.ActivityUtils;
import app.util3.DraleRiaLog;

public class DeviceAwareManager implements BtDataListener {
    private static final String TAG = "DeviceAwareManager ";

    /**
     * Created lazily by the synchronized getInstance and cleared by destroy.
     */
    private static DeviceAwareManager instance;

    /**
     * Holds the app version name, sent to the peer as the content of the dataType 2 message in
     * onConnectSuccess.
     */
    private final String deviceClassName;

    /**
     * When true, a valid version reply sends the start-page message instead of showing the dialog;
     * release resets it to false.
     */
    private boolean mIsFirstStartRecommend = false;

    /**
     * Per-session record of the current device, seeded by initCurrentDeviceInfo; it is null before
     * that and after release, and the methods that read it check for null first.
     */
    private RemindInfoEntity.Builder deviceInfoBuilder;

    private BluetoothDevice current_device;

    private boolean isRecommendEnabled = true;

    /**
     * Counts socket failures for retryConnect. It starts at 1, but release and onConnectSuccess
     * reset it to 0, so a fresh instance allows two retries before giving up and a reset one
     * allows three.
     */
    private AtomicInteger fail_times = new AtomicInteger(1);

    /**
     * Lazily created by getHelper; release detaches it from DraleRiaAppConfigsManager and drops
     * it, so the next call builds a new one.
     */
    private NameMatcher helper;

    /**
     * Posted with a 1000 ms delay by retryConnect and removed by both retryConnect and release, so
     * at most one retry is pending at a time.
     */
    private final Runnable retryConnectTask = () -> connectSocket();

    /**
     * Set to null by release; connectSocket, onConnectSuccess and sendShowStartPage recreate it
     * through createSocketService before use.
     */
    private BtSocketService btSocket;

    /**
     * One receiver for the whole manager, handed out by getClickReceiver so that register and
     * unregister act on the same object.
     */
    private final NotifRecommendClickRecevier clickReceiver = new NotifRecommendClickRecevier();

    // 安全连接使用的UUID
    private final UUID secureUuid =
            UUID.fromString(CarApplication.getAppContext().getString(R.string.device_aware_socket_uuid_value_one)
                    + CarApplication.getAppContext().getString(R.string.device_aware_socket_uuid_value_two)
                    + "0800200C9A66");

    /**
     * Wires the socket service's callbacks to this instance and opens the reminder store; because
     * the constructor is private, getInstance is the only way to create a manager.
     */
    private DeviceAwareManager() {
        btSocket = new BtSocketService(secureUuid);
        btSocket.setDataListener(this);
        deviceClassName = CarApplication.getVersionName();
        initDatabase();
    }

    /**
     * 释放资源
     */
    public static void destroy() {
        // Releases the current instance's session state and drops the singleton, so the next
        // getInstance builds a new manager with a new socket service.
        DraleRiaLog.info(TAG, "destroy");
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    /**
     * 获取类实例
     *
     * @return 返回类实例
     */
    public static synchronized DeviceAwareManager getInstance() {
        if (instance == null) {
            instance = new DeviceAwareManager();
        }
        return instance;
    }

    /**
     * Builds an entity from the current builder and posts its save to the shared handler, so the
     * store write runs later on that handler's thread.
     */
    private synchronized void updateDeviceInfo() {
        DraleRiaLog.info(TAG, "updateDeviceInfo");
        if (deviceInfoBuilder == null) {
            DraleRiaLog.warn(TAG, "current deviceInfo builder is null");
            return;
        }
        RemindInfoEntity entity = deviceInfoBuilder.build();
        HandlerManager.getInstance().getHandler().post(() -> saveInfoEntity(entity));
    }

    /**
     * Target of retryConnectTask and route 1 of startDeviceAware. It recreates the service if
     * release cleared it, then connects to current_device; results come back through
     * onConnectSuccess, onConnectFail or onSocketCreateFailed.
     */
    private void connectSocket() {
        if (btSocket == null) {
            createSocketService();
        }
        btSocket.setDevice(current_device);
        btSocket.connect();
    }

    /**
     * Maps the stored state to a route: -1 releases, 0 runs the name-match dialog and 1 starts the
     * socket handshake. Both never flags give -1, and the car flag alone gives 0. Otherwise the
     * car refusal count decides: 0 refusals give 1, counts outside 0..2 give 0, and 1 or 2
     * refusals give 1 only after more than a week since the last remind time. For example, two
     * refusals with the last remind 8 days ago give 1, but 3 days ago give 0.
     */
    private synchronized int getRecommendType() {
        if (deviceInfoBuilder == null) {
            return -1;
        }
        RemindInfoEntity entity = deviceInfoBuilder.build();
        final boolean isNeverRecommend = entity.getMIsNeverRemind();
        final boolean isCarNeverRecommend = entity.getMIsNeverRecommendCar();
        final int refuseTime = entity.getMCarRefusedTimes();
        // 1.本机和车机都是never recommend，什么都不做
        if (isCarNeverRecommend && isNeverRecommend) {
            return -1;
        } else if (isCarNeverRecommend) {
            // 2.车机never recommend，走匹配流程
            return 0;
        }
        // 3.车机拒绝次数超过阈值并且距离拒绝时间不超过1周，走正常匹配流程
        if (refuseTime < 0 || refuseTime > 2) {
            return 0;
        } else if (refuseTime == 0) {
            return 1;
        } else {
            final long refuseTimeInMills = entity.getMLastRemindTime();
            // 604800000 ms is 7 × 24 × 3600 × 1000, one week; the comparison is strict, so exactly
            // one week still gives 0.
            return System.currentTimeMillis() - refuseTimeInMills
                    > 604800000L
                    ? 1
                    : 0;
        }
    }

    /**
     * Turns the name match into the dialog type passed on by startBluetoothMatchRecommend: 4 for a
     * high-priority match, 3 for low and -1 for none. High priority is checked first, so a name
     * matching both lists gives 4.
     */
    private int getMatchType(String deviceName) {
        return getInstance().getHelper().isHighPriorityMatch(deviceName) ? 4
                : getInstance().getHelper().isLowPriorityMatch(deviceName) ? 3 : -1;
    }

    /**
     * 初始化当前设备的蓝牙信息
     *
     * @param device 当前连接的蓝牙
     */
    private synchronized void initCurrentDeviceInfo(@NonNull BluetoothDevice device) {
        // Takes name, address and class from the live device, and every other field from the
        // stored record for this MAC or from defaults when there is none. A null Bluetooth class
        // returns early and leaves deviceInfoBuilder unchanged; if it is null, getRecommendType
        // returns -1 and startDeviceAware releases.
        DraleRiaLog.info(TAG, "initCurrentDeviceInfo");
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        if (bluetoothClass == null) {
            DraleRiaLog.warn(TAG, "bluetooth class is null");
            return;
        }
        String device_class = String.valueOf(bluetoothClass.getDeviceClass());
        RemindInfoEntity.Builder builder = new RemindInfoEntity.Builder();
        Optional<RemindInfoEntity> optional = RemindInfoStore.getInstance().queryByMac(device.getAddress());
        if (optional.isPresent()) {
            RemindInfoEntity exist_entity = optional.get();
            builder.deviceName(device.getName())
                    .macAddress(device.getAddress())
                    .lastRemindTime(exist_entity.getMLastRemindTime())
                    .refusedTimes(exist_entity.getMRefusedTimes())
                    .isNeverRemind(exist_entity.getMIsNeverRemind())
                    .isInWhiteNameList(exist_entity.getMIsInWhiteList())
                    .isInBlackNameList(exist_entity.getMIsInBlackList())
                    .deviceClass(device_class)
                    .macIv(exist_entity.getMMacIv())
                    .isNeverRecommendCar(exist_entity.getMIsNeverRecommendCar())
                    .carRefusedTimes(exist_entity.getMCarRefusedTimes());
            deviceInfoBuilder = builder;
            DraleRiaLog.info(TAG, "database has this record, phone refuse times: "
                    + exist_entity.getMRefusedTimes()
                    + " ,is never remind: " + exist_entity.getMIsNeverRemind()
                    + " ,is car never remind: " + exist_entity.getMIsNeverRecommendCar()
                    + " ,car refuse time: " + exist_entity.getMCarRefusedTimes());
        } else {
            // A new device starts with zero refusals, no never flags and the current time as its
            // last remind time; nothing is saved here, only by a later updateDeviceInfo.
            builder.deviceName(device.getName())
                    .macAddress(device.getAddress())
                    .lastRemindTime(System.currentTimeMillis())
                    .refusedTimes(0)
                    .isNeverRemind(false)
                    .isInWhiteNameList(false)
                    .isInBlackNameList(false)
                    .deviceClass(device_class)
                    .macIv("")
                    .isNeverRecommendCar(false)
                    .carRefusedTimes(0);
            deviceInfoBuilder = builder;
            DraleRiaLog.info(TAG, "database not has this record");
        }
    }

    /**
     * Requires the drive mode to be IDLE, a device and a real match; the mode check comes first,
     * so a non-idle mode blocks even a matching device.
     */
    private boolean canStartRecommend(BluetoothDevice device, int matchType) {
        ModeName currentMode = DriveModeManager.getInstance().getCurrentModeName();
        if (currentMode != ModeName.IDLE) {
            DraleRiaLog.info(TAG, "recommend not IDLE");
            return false;
        }
        if (device == null) {
            DraleRiaLog.warn(TAG, "device null");
            return false;
        }
        return matchType != -1;
    }

    /**
     * Applies only to a whitelisted device with the auto-launch preference on. Both inner branches
     * return true, so while pairing input is in progress the launch is skipped, yet the caller
     * still treats it as handled and shows no dialog.
     */
    private boolean tryLaunchManager(RemindInfoEntity entity) {
        boolean launchSuccess = false;
        if (entity.getMIsInWhiteList()
                && (PreferenceUtils.getBoolean(RemindPreferences.getAutoLaunchKey(), false))) {
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
            // 状态5表示正在输入配对码
            if (deviceInfo == null
                    || ConnectionManager.getInstance().getCurrentDevice().getConnectState() != 5) {
                DraleRiaLog.info(TAG, "start LauncherActivity");
                Intent launchIntent = new Intent(CarApplication.getAppContext(),
                        ManagerActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivity(CarApplication.getAppContext(), launchIntent);
                launchSuccess = true;
            } else {
                DraleRiaLog.info(TAG, "current states is input pin code");
                launchSuccess = true;
            }
        }
        return launchSuccess;
    }

    /**
     * Fallback when the socket route gives up or the version reply is invalid. It runs the
     * name-match flow and marks the car as never recommended and as not supporting DraleRia, so
     * getRecommendType can no longer return 1 for this device. It then saves and records that and
     * releases.
     */
    private void processNotSupportDraleRia() {
        DraleRiaLog.info(TAG, "processNotSupportDraleRia");
        if (deviceInfoBuilder == null || current_device == null) {
            DraleRiaLog.warn(TAG, "current device info invalid");
            release();
            return;
        }
        // Must run before release, which nulls current_device and deviceInfoBuilder.
        startBluetoothMatchRecommend(current_device, current_device.getName());
        deviceInfoBuilder.isNeverRecommendCar(true);
        deviceInfoBuilder.isSupportDraleRia(false);
        updateDeviceInfo();
        SupportStateRecorder.getInstance().record(deviceInfoBuilder.build());
        release();
    }

    private void processRemoteVersionData(String data) {
        if (TextUtils.isEmpty(data)
                || !data.matches("^[1-9]\\d*\\.\\d{1,}\\.\\d{1,}\\.(\\d*_patch\\d*|\\d*|\\d*\\.\\d*),[0-9A-Fa-f]{8}")) {
            DraleRiaLog.warn(TAG, "processRemoteVersionData, version data is invalid");
            processNotSupportDraleRia();
            return;
        }
        if (deviceInfoBuilder == null) {
            DraleRiaLog.warn(TAG, "current deviceInfo builder is null");
            return;
        }
        String[] datas = data.split(",");
        if (datas.length != 2) {
            DraleRiaLog.warn(TAG, "split version data failed");
            return;
        }
        String carModelId = datas[1];
        // A valid reply marks the device as supporting DraleRia in the recorder; this path does
        // not call updateDeviceInfo, so nothing is written to the store here.
        deviceInfoBuilder.isSupportDraleRia(true);
        SupportStateRecorder.getInstance().record(deviceInfoBuilder.build());
        if (mIsFirstStartRecommend) {
            DraleRiaLog.warn(TAG, "mIsFirstStartRecommend first");
            sendShowStartPage();
        } else {
            showAwareDialog(2, carModelId);
        }
    }

    private void createSocketService() {
        // When secureUuid is null this returns without creating a service, leaving btSocket as it
        // was.
        if (secureUuid == null) {
            DraleRiaLog.warn(TAG, "secure uuid is null");
            return;
        }
        btSocket = new BtSocketService(secureUuid);
        btSocket.setDataListener(this);
        DraleRiaLog.warn(TAG, "create new btSocket service");
    }

    /**
     * If the socket is already null, only the pending retry is dropped and the failure count is
     * reset; helper, device, builder and the first-start flag keep their values.
     */
    private void release() {
        HandlerManager.getInstance().getHandler().removeCallbacks(retryConnectTask);
        fail_times.set(0);
        if (btSocket == null) {
            return;
        }
        // With a live socket, release also detaches and drops the name matcher, closes the socket
        // and clears the device, builder and first-start flag, ending the session.
        DraleRiaAppConfigsManager.getInstance().removeConfigListener(helper);
        helper = null;
        btSocket.close();
        btSocket = null;
        fail_times.set(0);
        current_device = null;
        deviceInfoBuilder = null;
        mIsFirstStartRecommend = false;
    }

    /**
     * Removes any pending retry before deciding, so repeated failure callbacks never stack
     * retries. If the count before the increment is below 3, connectSocket is scheduled after 1000
     * ms; otherwise control falls back to processNotSupportDraleRia.
     */
    private void retryConnect() {
        HandlerManager.getInstance().getHandler().removeCallbacks(retryConnectTask);
        if (fail_times.getAndIncrement() < 3) {
            HandlerManager.getInstance().getHandler().postDelayed(retryConnectTask, 1000);
        } else {
            processNotSupportDraleRia();
        }
    }

    /**
     * 保存当前连接的蓝牙
     *
     * @param device 具体的蓝牙
     */
    public void setCurrentConnectDevice(BluetoothDevice device) {
        DraleRiaLog.info(TAG, "setCurrentConnectDevice");
        // A null device is ignored, and any device set earlier stays current.
        if (device == null) {
            DraleRiaLog.warn(TAG, "setCurrentConnectDevice, device is null");
            return;
        }
        current_device = device;
    }

    /**
     * 设置蓝牙提醒开关的状态
     *
     * @param enabled 开关状态
     */
    public synchronized void setRecommendEnabled(boolean enabled) {
        isRecommendEnabled = enabled;
    }

    /**
     * 根据不同类型显示弹框
     *
     * @param type       弹框类型对应
     * @param carModelId 车型id
     */
    public void showAwareDialog(int type, String carModelId) {
        // Starts DeviceAwareActivity in a new task from the application context, passing the
        // dialog type and model id; processRemoteVersionData uses type 2.
        DraleRiaLog.info(TAG, "showAwareDialog, type: " + type);
        Intent launchIntent = new Intent(CarApplication.getAppContext(),
                DeviceAwareActivity.class);
        launchIntent.putExtra("dialog_type", type);
        launchIntent.putExtra("carModelId", carModelId);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(launchIntent, 16);
        ActivityUtils.startActivity(CarApplication.getAppContext(), launchIntent);
    }

    /**
     * 根据不同类型显示弹框
     *
     * @param type       弹框类型对应
     * @param carModelId 车型id
     * @param device     具体的蓝牙设备
     */
    public void showAwareDialogForDevice(int type, @NonNull String carModelId, @NonNull BluetoothDevice device) {
        // Same launch as showAwareDialog, plus the device's address, name and Bluetooth class;
        // startBluetoothMatchRecommend passes its match type 3 or 4 and an empty model id.
        if (device == null) {
            DraleRiaLog.warn(TAG, "showAwareDialog, device is null");
            return;
        }
        DraleRiaLog.info(TAG, "showAwareDialog, type: " + type);
        Intent launchIntent = new Intent(CarApplication.getAppContext(),
                DeviceAwareActivity.class);
        launchIntent.putExtra("dialog_type", type);
        launchIntent.putExtra("carModelId", carModelId);
        launchIntent.putExtra("address", device.getAddress());
        launchIntent.putExtra("bluetooth_name", device.getName());
        launchIntent.putExtra("bluetooth_class", device.getBluetoothClass());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(launchIntent, 16);
        ActivityUtils.startActivity(CarApplication.getAppContext(), launchIntent);
    }

    /**
     * 对黑白名单的名称进行匹配并推荐
     *
     * @param device     蓝牙设备
     * @param deviceName 蓝牙设备的具体名称
     */
    public synchronized void startBluetoothMatchRecommend(
            BluetoothDevice device, String deviceName) {
        DraleRiaLog.info(TAG, "startBluetoothMatchRecommend deviceName" + deviceName);
        // Shows the name-match dialog at most once a week per device, and not after three
        // refusals. A stored, whitelisted device with auto-launch on opens the manager instead. A
        // stored device refused fewer than 3 times and last reminded more than a week ago gets its
        // remind time reset, then the dialog. A device with no record is saved with the current
        // time and gets the dialog, which also blocks another dialog for a week.
        final int matchType = getMatchType(deviceName);
        if (!canStartRecommend(device, matchType)) {
            return;
        }
        String bluetoothName = device.getName();
        final String macAddress = device.getAddress();
        DraleRiaLog.info(TAG, "bluetoothName:" + CarCommonUtils.anonymize(bluetoothName));
        Optional<RemindInfoEntity> optional = RemindInfoStore.getInstance().queryByMac(macAddress);
        RemindInfoEntity remindInfo;
        RemindInfoEntity remindInfoEntity;
        // 将当前设备设置为当前连接的设备
        setCurrentConnectDevice(device);
        if (optional.isPresent()) {
            DraleRiaLog.info(TAG, "remindInfoEntity present, getMIsNeverRemind:"
                    + optional.get().getMIsNeverRemind());
            remindInfoEntity = optional.get();
            // 补上MacAddress
            remindInfoEntity.setMMacAddress(macAddress);
            boolean launchRet = tryLaunchManager(remindInfoEntity);
            if (launchRet) {
                DraleRiaLog.info(TAG, "launch succeed");
                RemindInfoStore.getInstance().save(remindInfoEntity);
                BluetoothRemindManager.getInstance().onLaunchSucceed(remindInfoEntity.getMMacAddress());
                return;
            }
            // For example, one refusal with the last remind 3 days ago gives an interval of about
            // 259200000 ms, not over a week, so the method returns without a dialog; at 8 days ago
            // the check passes and the time is reset before the dialog.
            long i = System.currentTimeMillis() - remindInfoEntity.getMLastRemindTime();
            DraleRiaLog.info(TAG, "curTimeInterval:" + i + "  " + remindInfoEntity.getMRefusedTimes());
            if (remindInfoEntity.getMRefusedTimes()
                    >= 3
                    || i <= 604800000L) {
                return;
            } else {
                DraleRiaLog.info(TAG, "times and time is OK");
                remindInfoEntity.setMLastRemindTime(System.currentTimeMillis());
                RemindInfoStore.getInstance().save(remindInfoEntity);
            }
        } else {
            DraleRiaLog.info(TAG, "remindInfoEntity is not present");
            remindInfo = new RemindInfoEntity();
            remindInfo.setMDeviceName(bluetoothName);
            remindInfo.setMMacAddress(macAddress);
            remindInfo.setMLastRemindTime(System.currentTimeMillis());
            remindInfo.setMRefusedTimes(0);
            RemindInfoStore.getInstance().save(remindInfo);
        }
        showAwareDialogForDevice(matchType, "", device);
    }

    /**
     * 默认走蓝牙匹配流程，发现车机，起服务连接，车机回连失败，再走蓝牙匹配流程
     */
    public synchronized void startDeviceAware() {
        // current_device must first be set by setCurrentConnectDevice. The builder is rebuilt from
        // the store on every call before the route is chosen, so the route follows what is stored
        // for this MAC when the call runs.
        if (current_device == null) {
            DraleRiaLog.warn(TAG, "startDeviceAware, current device is null");
            return;
        }
        initCurrentDeviceInfo(current_device);
        final int type = getRecommendType();
        DraleRiaLog.info(TAG, "recommend type: " + type);
        switch (type) {
            case 0:
                DraleRiaLog.info(TAG, "default");
                startBluetoothMatchRecommend(current_device, current_device.getName());
                break;
            case 1:
                // Socket route: the connection and data callbacks carry the flow on from here.
                connectSocket();
                break;
            case -1:
            default:
                // Nothing to recommend; this only clears the session state.
                release();
                break;
        }
    }

    /**
     * 同意推荐自由连，更新数据库五个参数
     * 1、车机推荐拒绝次数清0 2、车机是否不再推荐设置true 3、本机是否不再提醒设置true
     * 4、本机推荐拒绝次数清0 5、本机绝对时间更新
     */
    public void agreeRecommendCar() {
        // Setting both never flags makes getRecommendType return -1 for this device from then on.
        // Without a builder, the car is still asked to show its start page.
        DraleRiaLog.info(TAG, "agreeRecommendCar");
        if (deviceInfoBuilder == null) {
            DraleRiaLog.warn(TAG, "current deviceInfo builder is null");
            sendShowStartPage();
            release();
            return;
        }
        deviceInfoBuilder.carRefusedTimes(0)
                .isNeverRecommendCar(true)
                .isNeverRemind(true)
                .refusedTimes(0)
                .lastRemindTime(System.currentTimeMillis());
        updateDeviceInfo();
        sendShowStartPage();
        release();
    }

    /**
     * Lazily creates the matcher, so after release a fresh NameMatcher is built on first use.
     */
    public NameMatcher getHelper() {
        if (helper == null) {
            helper = new NameMatcher();
        }
        return helper;
    }

    @Override
    public void onConnectFail() {
        // Connection failures and socket-creation failures share one counter and one retry
        // schedule.
        DraleRiaLog.info(TAG, "onConnectFail, fail times: " + fail_times.get());
        retryConnect();
    }

    @Override
    public void onConnectSuccess() {
        // 设置通信失败次数为0
        fail_times.set(0);
        // 连接成功发送更新版本号，dataType：2；
        SocketData ser_data = new SocketData(2, deviceClassName);
        // A dataType 2 reply from the peer reaches processRemoteVersionData through onDataReceive.
        DraleRiaLog.info(TAG, "connect success, send data: " + ser_data.toJsonString());
        byte[] data = ser_data.toJsonString().getBytes(StandardCharsets.UTF_8);
        if (btSocket == null) {
            createSocketService();
        }
        btSocket.sendData(data);
    }

    @Override
    public void onDataReceive(byte[] buffer) {
        // Expects UTF-8 JSON with an int dataType and a string dataContent. Unparsable data or
        // missing fields are logged and dropped, and types other than 2 are ignored.
        if (buffer == null || buffer.length == 0) {
            DraleRiaLog.warn(TAG, "onDataReceive, data is null");
            return;
        }
        String data = new String(buffer, StandardCharsets.UTF_8);
        Optional<JSONObject> parse_data = CarCommonUtils.parseJson(data);
        if (!parse_data.isPresent()) {
            DraleRiaLog.warn(TAG, "onDataReceive, parse data error");
            return;
        }
        int dataType;
        String dataContent;
        try {
            JSONObject json = parse_data.get();
            dataType = json.getInt("dataType");
            dataContent = json.getString("dataContent");
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "onDataReceive, parse json data error");
            return;
        }
        DraleRiaLog.info(TAG, "receive dataType: " + dataType);
        if (dataType == 2) {
            processRemoteVersionData(dataContent);
        }
    }

    @Override
    public void onDataSendFailed() {
        // Only closes the socket; the reference and session state stay, so a later connectSocket
        // reuses the same service object.
        DraleRiaLog.info(TAG, "onDataSendFailed");
        if (btSocket != null) {
            btSocket.close();
        }
    }

    @Override
    public void onSocketCreateFailed() {
        DraleRiaLog.info(TAG, "onSocketCreateFailed, fail times: " + fail_times.get());
        retryConnect();
    }

    /**
     * 拒绝推荐在自由连/双待切换是否不再推荐
     */
    public void refuseRecommendCar() {
        // For example, stored car refusals of 2 become 3, which sets the car never flag, so
        // getRecommendType later gives 0, or -1 if the phone never flag is also set. Refusals of 0
        // become 1 with the time set to now, so the socket route comes back only after a week.
        DraleRiaLog.info(TAG, "refuseRecommendCar");
        if (deviceInfoBuilder == null) {
            DraleRiaLog.warn(TAG, "current deviceInfo builder is null");
            release();
            return;
        }
        RemindInfoEntity entity = deviceInfoBuilder.build();
        int refuse = entity.getMCarRefusedTimes() + 1;
        deviceInfoBuilder.carRefusedTimes(refuse)
                .isNeverRecommendCar(refuse >= 3)
                .lastRemindTime(System.currentTimeMillis());
        updateDeviceInfo();
        release();
    }

    /**
     * 发送给车机要显示车机弹窗
     */
    public void sendShowStartPage() {
        // Sends dataType 1 with the content showStartPage and then releases, so a caller such as
        // agreeRecommendCar finds the session already cleared when its own release runs.
        DraleRiaLog.info(TAG, "send show start page");
        if (btSocket == null) {
            createSocketService();
        }
        SocketData ser_data = new SocketData(1, "showStartPage");
        byte[] data = ser_data.toJsonString().getBytes(StandardCharsets.UTF_8);
        btSocket.sendData(data);
        release();
    }

    /**
     * 取消蓝牙提醒
     */
    static void cancelRecommendNotification() {
        // Entry point the click receiver uses to clear the recommendation notification.
        cancelNotification();
    }

    private static void cancelNotification() {
        NotificationUtils.cancel(10099);
    }

    private static void saveInfoEntity(RemindInfoEntity entity) {
        RemindInfoStore.getInstance().save(entity);
    }

    private void initDatabase() {
        // Called from the constructor, so the store is initialised before any query through this
        // manager.
        RemindInfoStore.getInstance().init();
    }

    public void setFirstStartRecommend(boolean mIsFirstStartRecommend) {
        // Read by processRemoteVersionData to choose between the start page and the dialog;
        // release resets it.
        this.mIsFirstStartRecommend = mIsFirstStartRecommend;
    }

    public boolean isRecommendEnabled() {
        return isRecommendEnabled;
    }

    public NotifRecommendClickRecevier getClickReceiver() {
        return clickReceiver;
    }

    public void recreateHelper() {
        helper = new NameMatcher();
    }

    /**
     * 蓝牙提醒自由连点击类
     */
    public static class NotifRecommendClickRecevier extends BroadcastReceiver {
        /**
         * 蓝牙是否已经注册
         */
        private volatile boolean registered = false;

        /**
         * 注册广播监听
         */
        public void register() {
            // The flag makes a second register do nothing. Registration requires broadcasters to
            // hold the DraleRia notification permission.
            if (registered) {
                DraleRiaLog.info(TAG, "NotifCtxClickRecevier receiver is already registered");
                return;
            }
            DraleRiaLog.info(TAG, "NotifCtxClickRecevier receiver registered");
            IntentFilter recommendFilter = new IntentFilter();
            recommendFilter.addAction("com.huawei.draleria.RECOMMEND_LAUNCHER_MANAGER_ACTIVITY");
            recommendFilter.addAction("com.huawei.tips.JUMP_TO_TIPS");
            recommendFilter.addAction("com.huawei.draleria.RECOMMEND_TIPS_ACTIVITY");
            CarApplication.getAppContext().registerReceiver(this, recommendFilter,
                    "com.huawei.draleria.DRALERIA_NOTIFICATION_PERMISSION", null);
            registered = true;
        }

        /**
         * 取消注册广播监听
         */
        public void unregister() {
            // Does nothing when not registered and clears the flag before unregistering, so each
            // click branch can call it.
            if (registered) {
                registered = false;
                DraleRiaLog.info(TAG, "NotifCtxClickRecevier receiver unregistered");
                CarApplication.getAppContext().unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent recIntent) {
            // Each recognised action reports its own click code 1, 2 or 3, cancels the
            // notification and unregisters the receiver, then opens either ManagerActivity or the
            // tips app. Any other action does nothing.
            if (recIntent == null || recIntent.getAction() == null) {
                DraleRiaLog.warn(TAG, "NotifCtxClickRecevier onReceive: intent or action is null!");
                return;
            }
            String action = recIntent.getAction();
            DraleRiaLog.warn(TAG, "NotifRecommendClickRecevier:" + action);
            // 点击立即体验
            if ("com.huawei.draleria.RECOMMEND_LAUNCHER_MANAGER_ACTIVITY".equals(action)) {
                DraleRiaLog.warn(TAG, "click experience");
                DeviceAwareManager.cancelRecommendNotification();
                unregister();
                DrivingModeReportHelper.reportStartUser(DrivingModeReportHelper.StartUser.CAR_BLUETOOTH);
                RecommendClickReporter.report(1, 0);
                Intent launchIntent = new Intent(CarApplication.getAppContext(), ManagerActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivity(CarApplication.getAppContext(), launchIntent);
            }
            // 点击了解更多（有智慧提示入口）
            if ("com.huawei.draleria.RECOMMEND_TIPS_ACTIVITY".equals(action)) {
                DraleRiaLog.warn(TAG, "click learn more");
                RecommendClickReporter.report(2, 0);
                DeviceAwareManager.cancelRecommendNotification();
                TipsJumpUtils.openTipsApp(CarApplication.getAppContext(),
                        "SF-10044619_f008", 1);
                unregister();
            }
            // 点击了解更多（无智慧提示入口）
            if ("com.huawei.tips.JUMP_TO_TIPS".equals(action)) {
                DraleRiaLog.warn(TAG, "click learn more and no tips");
                RecommendClickReporter.report(3, 0);
                TipsJumpUtils.openTipsFallback(CarApplication.getAppContext(),
                        "SF-10044619_f008", 1);
                DeviceAwareManager.cancelRecommendNotification();
                unregister();
            }
        }
    }
}
