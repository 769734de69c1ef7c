/*
 * Drives automatic reconnection between the phone and a car head unit whose car model is on a list
 * read from the app config. A phone-side reconnect request waits twenty seconds through an exact
 * alarm, then connectRunnable starts the connect service, at most three times per reset, with
 * five-second retries scheduled by retryReconnect. Mode-switch callbacks go two ways: a listed car
 * connecting clears the reconnect state and removes the awareness fence, while a disconnect, exit
 * or switch back schedules a Bluetooth-connected fence registration thirty seconds later. When the
 * config arrives, onGetData fills the model list and registers fences for the matching trusted
 * devices. The singleton's atomic flags and counter carry state between these paths.
 */
package app.connect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.android.content.IntentExEx;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessServiceConnection;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.hicar.common.auth.TimeoutConfigInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.services.BrideRaService;

import app.devices.DeviceInfoManager;
import app.hag.HagSignUtil;
import app.thread.TaskExecutor;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import mode.ModeSwitchEventCenter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import com.huawei.hicar.common.CommonUtil;

/**
 * 主动重连管理
 *
 */
public class ActiveReconnectManager implements IModeSwitchListener, DraleRiaAppConfigsManager.NotifyGetConfigsDataCallBack {
    private static final String TAG = "ActiveReconnectManager ";

    /**
     * Broadcast action carried by the exact alarm set in scheduleConnect; PhoneReconnectReceiver
     * listens for it and posts connectRunnable.
     */
    private static final String ACTIVE_RECONNECT_ACTION = "com.huawei.draleria.DELAY_TWENTY_ACTION";

    /**
     * Action passed with each fence registration request to the awareness service.
     */
    private static final String FENCE_ACTION = "com.huawei.draleria.services.ActiveReconnectAwareService";

    /**
     * Delay used by retryReconnect between connect attempts.
     */
    private static final long DELAY_FIVE_SECOND = TimeUnit.SECONDS.toMillis(5);

    /**
     * A scheduleConnect delay exactly equal to this value takes the AlarmManager path instead of
     * the background handler.
     */
    private static final long DELAY_TWENTY_SECOND = TimeUnit.SECONDS.toMillis(20);

    /**
     * Wait before registering the current fence after a car disconnect, an exit from both sides,
     * or a switch back to the phone.
     */
    private static final long DELAY_THIRTY_SECOND = TimeUnit.SECONDS.toMillis(30);

    /**
     * Prefixed to a device address before hashing into the fence identifier, so the identifier
     * depends only on that address.
     */
    private static final String FENCE_PREFIX = "draleria_active_reconnect_fence";

    /**
     * Extra keys written by buildConnectIntent for the connect service.
     */
    private static final String CAR_HEAD_MAC = "DEVICE_ADDRESS";

    private static final String CAR_DEVICE_ID = "DEVICE_ID";

    private static final String CAR_DEVICE_NAME = "DEVICE_NAME";

    private static final String CAR_MODULE_ID = "DEVICE_MODULE_ID";

    private static final String CAR_SUB_MODULE_ID = "DEVICE_SUB_MODULE_ID";

    private static final String CHANNEL_NAME = "CONNECT_CHANNEL";

    /**
     * A CONNECT_ABILITY_KEY detail equal to this value excludes a device from triggering the
     * model-based fence registration in tryReconnectForCarModel.
     */
    private static final String INIT_STATUS = "2";

    /**
     * Created lazily by getInstance and cleared by destroyInstance, both synchronized on the
     * class.
     */
    private static ActiveReconnectManager instance;

    /**
     * 上一次连接或断开蓝牙的设备
     */
    private DeviceInfo peerDevice = null;

    /**
     * 手机重连次数统计
     */
    private AtomicInteger reconnectTimes = new AtomicInteger(0);


    //true，本次断开由用户主动触发，false说明断开由蓝牙断开触发
    private AtomicBoolean userDisconnected = new AtomicBoolean(false);

    //CA是否已经连接
    private AtomicBoolean caConnected = new AtomicBoolean(false);

    /**
     * Created and registered by registerReceiver, then unregistered and cleared by
     * unregisterReceiver; both are synchronized, so at most one receiver is held at a time.
     */
    private PhoneReconnectReceiver phoneReconnectReceiver = null;


    /**
     * Guards onGetData against loading the model list again after a successful load.
     */
    private boolean hasGetHagData = false;

    /**
     * Six-character model IDs from the car_need_reconnect config; filled by loadCarModelConfig and
     * cleared in destroy.
     */
    private volatile List<String> carModelIds = new ArrayList<>(10);

    /**
     * Set to null in destroy, after which every fence dispatch path returns early.
     */
    private AwarenessManager awarenessManager = new AwarenessManager(CarApplication.getAppContext());

    /**
     * Handed to ModeSwitchEventCenter through getModeSwitchCallbacks. Disconnect-like events
     * schedule a delayed fence registration, and car-connected events go through
     * handleSwitchToCar.
     */
    private final IModeSwitchCallbacks modeSwitchCallbacks = new IModeSwitchCallbacks() {

        /**
         * 模式切换完成后，都退出
         */
        @Override
        public void onBothExit() {
            DraleRiaLog.info(TAG, "onBothExit");
            scheduleDelayedConnect();
        }

        /**
         * 模式切换完成后，车机和手机都处在连接的状态
         */
        @Override
        public void onCarConnected() {
            DraleRiaLog.info(TAG, "onCarConnected");
            handleSwitchToCar();
            // Unlike onSwitchToCar, this also unregisters PhoneReconnectReceiver, so a pending
            // ACTIVE_RECONNECT_ACTION alarm no longer reaches connectRunnable.
            unregisterReceiver();
        }

        /**
         * 车机断开连接
         */
        @Override
        public void onCarDisconnected() {
            DraleRiaLog.info(TAG, "onCarDisconnected");
            scheduleDelayedConnect();
        }

        /**
         * 切回手机
         */
        @Override
        public void onSwitchBackToPhone() {
            DraleRiaLog.info(TAG, "onSwitchBackToPhone");
            scheduleDelayedConnect();
        }

        /**
         * 切换至车机
         */
        @Override
        public void onSwitchToCar() {
            DraleRiaLog.info(TAG, "onSwitchToCar");
            handleSwitchToCar();
        }
    };

    /**
     * getAndIncrement checks and counts in one atomic step. After a reset to 0, runs that read 0,
     * 1 and 2 call startConnect and the fourth run returns, so at most three connect attempts
     * happen per reset.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            DraleRiaLog.infoConcat(TAG, "-connect::", "startConnect run");
            if (reconnectTimes.getAndIncrement() >= 3) {
                return;
            }
            startConnect();
        }
    };

    /**
     * Gson target for the car_need_reconnect config: the JSON object's list field holds entries
     * that each carry a Car_ModelId string.
     */
    class CarModelConfigs extends TimeoutConfigInfo {
        @SerializedName("list")
        private List<CarModelConfig> configList;

        public List<CarModelConfig> getConfigList() {
            return configList;
        }

        class CarModelConfig {
            @SerializedName("Car_ModelId")
            private String carModelId;

            public String getCarModelId() {
                return carModelId;
            }
        }
    }

    private ActiveReconnectManager() {}

    /**
     * 解析配置数据
     */
    private void loadCarModelConfig() {
        String configValue = DraleRiaAppConfigsManager.getInstance().getConfig("car_need_reconnect");
        if (TextUtils.isEmpty(configValue)) {
            DraleRiaLog.warn(TAG, "value is empty");
            return;
        }
        // Malformed JSON yields an empty Optional, and the method returns without touching
        // carModelIds.
        Optional<CarModelConfigs> optional = GsonWrapperUtils.fromJsonString(configValue, CarModelConfigs.class);
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "car modelId list is null.");
            return;
        }
        CarModelConfigs configInfo = optional.get();
        if (configInfo.getConfigList() == null || configInfo.getConfigList().size() == 0) {
            DraleRiaLog.warn(TAG, "configInfo is null or config list size is 0.");
            return;
        }
        // Entries are appended without clearing the list first, and null entries or empty IDs are
        // skipped. onGetData prevents repeated loads through hasGetHagData.
        for (CarModelConfigs.CarModelConfig bean: configInfo.getConfigList()) {
            if (bean == null || TextUtils.isEmpty(bean.getCarModelId())) {
                continue;
            }
            DraleRiaLog.info(TAG, "bean.getCarModelId()=" + bean.getCarModelId());
            carModelIds.add(bean.getCarModelId());
        }
    }

    /**
     * Filters the bonded devices down to those the connection manager reports as connected, then
     * compares addresses with an exact, case-sensitive string match.
     */
    private boolean isBluetoothConnected(String bluetoothMac) {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        Set<BluetoothDevice> connectDeviceList =
                ConnectionManager.getInstance().getBluetoothManager().getConnectedDevices(devices);
        for (BluetoothDevice connectDevice : connectDeviceList) {
            if (connectDevice == null || TextUtils.isEmpty(connectDevice.getAddress())) {
                continue;
            }
            if (TextUtils.equals(bluetoothMac, connectDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order: no user-initiated disconnect, a known latest address, that address not
     * connected over Bluetooth, and that address belonging to a listed car model. Any failed check
     * returns false without contacting the awareness service.
     */
    private boolean registerCurrentFence() {
        if (userDisconnected.get()) {
            DraleRiaLog.warn(TAG, "user disconnect from phone, don't register fence");
            return false;
        }
        String mac = DeviceInfoManager.getInstance().getLatestDeviceAddress();
        if (TextUtils.isEmpty(mac)) {
            DraleRiaLog.warn(TAG, "mac is null");
            return false;
        }
        if (isBluetoothConnected(mac)) {
            DraleRiaLog.warn(TAG, "current bluetooth is connected, register next time");
            return false;
        }
        List<String> macs = getCarModeDeviceMacs();
        if (CommonUtil.isCollectionEmpty(macs)) {
            DraleRiaLog.warn(TAG, "registerBluetoothFence mac list is empty");
            return false;
        }
        if (!macs.contains(mac)) {
            DraleRiaLog.warn(TAG, "not need register");
            return false;
        }
        return registerBluetoothFence(mac, "connected");
    }


    /**
     * Refused while the connection manager has a current device. The fence fires when the given
     * address reaches the given Bluetooth state, and its identifier is the SHA-256 hex of
     * FENCE_PREFIX plus the address.
     */
    private boolean registerBluetoothFence(String address, String bluetoothState) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null) {
            DraleRiaLog.warn(TAG, "draleria is connected, so not register bluetooth fence");
            return false;
        }
        AwarenessFence fence = AwarenessFence.create("bluetooth_device_fence")
                .putArg("state", bluetoothState)
                .putArg("address", address);
        String fenceId = HagSignUtil.sha256Hex((FENCE_PREFIX + address).getBytes(StandardCharsets.UTF_8));
        fence.setIdentifier(fenceId);
        fence.putArg("address", address);
        fence.putArg("fence_name", "bluetooth_device_fence");
        if (awarenessManager == null) {
            return false;
        }
        AwarenessRequest request = AwarenessRequest.registerFence(fence, FENCE_ACTION);
        DraleRiaLog.info(TAG, "registerBluetoothFence");
        // Returns the dispatch result: registerCurrentFence returns it and
        // registerAllBluetoothFences logs it.
        return awarenessManager.dispatch(request);
    }

    private synchronized void registerReceiver() {
        DraleRiaLog.info(TAG, "registerReceiver PhoneReconnectReceiver");
        if (phoneReconnectReceiver == null) {
            // 启动时注册广播
            phoneReconnectReceiver = new PhoneReconnectReceiver(CarApplication.getAppContext());
            phoneReconnectReceiver.register();
        }
    }

    /**
     * 销毁实例
     */
    public static synchronized void destroyInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * With isRemove true, scheduleConnect only cancels connectRunnable posts on the background
     * handler. The counter and peer are then cleared, so a later connectRunnable run passes the
     * count check but stops in startConnect on the null peer.
     */
    private void resetData() {
        scheduleConnect(connectRunnable, 0, true);
        ConnectionManager.getInstance().setPhoneConnected(false);
        reconnectTimes.set(0);
        peerDevice = null;
        DraleRiaLog.info(TAG, "resetData");
    }



    /**
     * Needs a current device, because the fence ID is rebuilt from its hashed device name with the
     * same prefix and hash as registerBluetoothFence. With no current device, nothing is sent.
     */
    private void unregisterBluetoothFence() {
        DraleRiaLog.info(TAG, "unregisterBluetoothFence");
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return;
        }
        String address = deviceInfo.getHashedDeviceName();
        String fenceId = HagSignUtil.sha256Hex((FENCE_PREFIX + address).getBytes(StandardCharsets.UTF_8));
        if (TextUtils.isEmpty(fenceId)) {
            return;
        }
        if (awarenessManager == null) {
            return;
        }
        AwarenessRequest request = AwarenessRequest.unregisterFence(fenceId);
        awarenessManager.dispatch(request);
    }

    private synchronized void unregisterReceiver() {
        DraleRiaLog.info(TAG, "unregisterReceiver PhoneReconnectReceiver");
        if (phoneReconnectReceiver != null) {
            // 退出时解注册广播
            phoneReconnectReceiver.unregister();
            phoneReconnectReceiver = null;
        }
    }

    /**
     * Returns empty for a null device or for a CAR_MODE_ID that is not exactly eight characters,
     * so the substrings below cannot throw.
     */
    private Optional<Intent> buildConnectIntent(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return Optional.empty();
        }
        String carModeId = deviceInfo.getDetail("CAR_MODE_ID");
        if (TextUtils.isEmpty(carModeId) || carModeId.length() != 8) {
            return Optional.empty();
        }
        Intent intent = new Intent();
        intent.putExtra(CAR_HEAD_MAC, deviceInfo.getHashedDeviceName());
        intent.putExtra(CAR_DEVICE_ID, deviceInfo.getHashedDeviceId());
        intent.putExtra(CAR_DEVICE_NAME, deviceInfo.getAddress());
        int connectChannel = deviceInfo.getScreenHeight();
        intent.putExtra(CHANNEL_NAME, connectChannel);

        // 车型ID前6位为模块ID，其余为子模块ID
        String headId = carModeId.substring(0, 6);
        // Example: CAR_MODE_ID "12345678" gives module ID "123456" and sub-module ID "78".
        String subId = carModeId.substring(6);

        intent.putExtra(CAR_MODULE_ID, headId);
        intent.putExtra(CAR_SUB_MODULE_ID, subId);
        return Optional.ofNullable(intent);
    }

    /**
     * 手机侧停车时触发的拉起连接逻辑
     */
    private void startConnect() {
        // Does nothing without peerDevice or a buildable intent; otherwise starts BrideRaService
        // in the foreground with the connect action and the peer's extras.
        DraleRiaLog.info(TAG, "startConnect connect");
        if (peerDevice == null) {
            return;
        }
        Optional<Intent> optional = ActiveReconnectManager.getInstance().buildConnectIntent(peerDevice);
        if (!optional.isPresent()) {
            return;
        }
        Intent intent = optional.get();
        intent.setAction("com.huawei.iconnect.ACTION_CONNECT_DEVICE");
        intent.setClass(CarApplication.getAppContext(), BrideRaService.class);
        CarApplication.getAppContext().startForegroundService(intent);
    }

    /**
     * Stops at the first trusted device that has a listed model and a connect-ability detail other
     * than INIT_STATUS. That single dispatch then covers every listed device through
     * registerAllBluetoothFences.
     */
    private void tryReconnectForCarModel() {
        List<DeviceInfo> trustList = DeviceInfoManager.getInstance().getTrustedDevices();
        for (DeviceInfo deviceInfo : trustList) {
            if (deviceInfo == null) {
                continue;
            }
            String carModeId = deviceInfo.getDetail("CAR_MODE_ID");
            if (TextUtils.isEmpty(carModeId)
                || carModeId.length() != 8) {
                continue;
            }
            String modelID = carModeId.substring(0, 6);
            String connectStatus = deviceInfo.getDetail("CONNECT_ABILITY_KEY");
            if (carModelIds.contains(modelID) && !INIT_STATUS.equals(connectStatus)) {
                // 为所有匹配车型的设备注册蓝牙围栏
                dispatchCaAction(true, false);
                break;
            }
        }
    }

    /**
     * Undoes the registrations made in init, releases the awareness connection if it is open, and
     * nulls awarenessManager so later dispatches stop early.
     */
    private void destroy() {
        DraleRiaLog.warn(TAG, "destroy");
        unregisterReceiver();
        ModeSwitchEventCenter.unregister(this);
        DraleRiaAppConfigsManager.getInstance().removeNotifyCallBack(this);
        disconnectAwareService();
        carModelIds.clear();
        awarenessManager = null;
    }

    private void disconnectAwareService() {
        // Disconnects only after onConnected has set caConnected; onDisconnected clears that flag
        // again.
        if (awarenessManager != null && caConnected.get()) {
            awarenessManager.disconnectService();
        }
    }

    private void registerAllBluetoothFences() {
        List<String> macs = getCarModeDeviceMacs();
        if (CommonUtil.isCollectionEmpty(macs)) {
            DraleRiaLog.warn(TAG, "mac list is empty");
            return;
        }
        for (String mac: macs) {
            if (TextUtils.isEmpty(mac) || isBluetoothConnected(mac)) {
                continue;
            }
            boolean result = registerBluetoothFence(mac, "connected");
            DraleRiaLog.info(TAG, "registerBluetoothFence " + CommonUtil.maskNumber(mac) + " result = " + result);
        }
    }

    /**
     * If the service is already connected, the work runs at once and only the unregister flag is
     * consulted. Otherwise it runs in onConnected. In both cases the service is disconnected right
     * after the single action.
     */
    private void dispatchCaAction(boolean registerAll, boolean unregister) {
        DraleRiaLog.info(TAG, "dispatchCaRegisterAndUnregister");
        if (caConnected.get()) {
            if (unregister) {
                unregisterBluetoothFence();
            } else {
                registerCurrentFence();
            }
            disconnectAwareService();
            return;
        }
        if (awarenessManager == null) {
            return;
        }
        awarenessManager.connectService(new AwarenessServiceConnection() {
            @Override
            public void onConnected() {
                DraleRiaLog.info(TAG, "CaManager is connected");
                caConnected.set(true);
                if (registerAll) {
                    registerAllBluetoothFences();
                } else if (unregister) {
                    unregisterBluetoothFence();
                } else {
                    registerCurrentFence();
                }
                disconnectAwareService();
            }

            @Override
            public void onDisconnected() {
                DraleRiaLog.info(TAG, "CaManager is disconnected");
                caConnected.set(false);
            }
        });
    }


    /**
     * Acts only when the current device's hashed name is among the listed-model devices. It clears
     * the user-disconnect flag, removes the fence, and then resetData cancels pending handler
     * retries and clears the peer.
     */
    private void handleSwitchToCar() {
        List<String> macs = getCarModeDeviceMacs();
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (CommonUtil.isCollectionEmpty(macs) || deviceInfo == null) {
            DraleRiaLog.warn(TAG, "mac list is null or device info is null");
            return;
        }
        if (!macs.contains(deviceInfo.getHashedDeviceName())) {
            DraleRiaLog.warn(TAG, "not special car");
            return;
        }
        setUserDisconnected(false);
        // 删除围栏
        dispatchCaAction(false, true);
        resetData();
    }

    private void scheduleDelayedConnect() {
        // Each call posts a new lambda, so removeCallbacks(connectRunnable) in scheduleConnect
        // does not cancel it, and several calls queue several registrations.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> connectCaService(), DELAY_THIRTY_SECOND);
    }

    private void connectCaService() {
        dispatchCaAction(false, false);
    }

    private void scheduleConnect(Runnable connectFunc, long delay, boolean isRemove) {
        if (connectFunc == null) {
            DraleRiaLog.warn(TAG, "runnable is null");
            return;
        }
        // Removes any pending handler post of the same runnable first, so a new schedule replaces
        // the old one instead of adding a second.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(connectFunc);
        if (isRemove) {
            return;
        }
        // Marks the phone as connected before either path is scheduled; resetData sets it back to
        // false.
        ConnectionManager.getInstance().setPhoneConnected(true);
        // Only a delay equal to DELAY_TWENTY_SECOND, the one startPhoneReconnect uses, goes
        // through AlarmManager, which can fire while the device is idle. The five-second retry
        // uses the handler.
        if (delay == DELAY_TWENTY_SECOND) {
            Object alarmObj = CarApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
            if (!(alarmObj instanceof AlarmManager)) {
                return;
            }
            Intent intent = new Intent();
            intent.setPackage(CarApplication.getAppContext().getPackageName());
            intent.setAction(ACTIVE_RECONNECT_ACTION);
            IntentExEx.addHwFlags(intent, 0x00000010);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new alarm
            // replaces the earlier one. The alarm never runs connectFunc directly; it relies on a
            // registered PhoneReconnectReceiver to post connectRunnable.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(CarApplication.getAppContext(),
                    1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) alarmObj;
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        } else {
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(connectFunc, delay);
        }
    }

    /**
     * Collects the hashed device names, used here as addresses, of trusted devices whose
     * eight-character CAR_MODE_ID starts with a listed model ID. Returns an empty list rather than
     * null when nothing matches.
     */
    private List<String> getCarModeDeviceMacs() {
        List<String> deviceMacs = new ArrayList<>(10);
        List<DeviceInfo> trustList = DeviceInfoManager.getInstance().getTrustedDevices();
        for (DeviceInfo deviceInfo : trustList) {
            if (deviceInfo == null) {
                continue;
            }
            String carModeId = deviceInfo.getDetail("CAR_MODE_ID");
            if (TextUtils.isEmpty(carModeId) || carModeId.length() != 8) {
                continue;
            }
            String modelID = carModeId.substring(0, 6);
            if (carModelIds.contains(modelID)) {
                deviceMacs.add(deviceInfo.getHashedDeviceName());
            }
        }
        return deviceMacs;
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static synchronized ActiveReconnectManager getInstance() {
        if (instance == null) {
            instance = new ActiveReconnectManager();
        }
        return instance;
    }

    /**
     * Looks up the trusted device whose hashed name equals mac and requires it to report
     * connected. It then resets the attempt count and arms the twenty-second alarm.
     */
    public void startPhoneReconnect(String mac) {
        DraleRiaLog.info(TAG, "start phone reconnect mac : " + CommonUtil.maskNumber(mac));
        List<DeviceInfo> trustList = DeviceInfoManager.getInstance().getTrustedDevices();

        peerDevice = null;
        for (DeviceInfo deviceInfo : trustList) {
            // Matched against the hashed device name. If nothing matches, peerDevice stays null.
            if (TextUtils.equals(mac, deviceInfo.getHashedDeviceName())) {
                peerDevice = deviceInfo;
                break;
            }
        }

        if (peerDevice == null) {
            DraleRiaLog.warn(TAG, "startConnect trustPeerDev == null");
            return;
        }

        if (!peerDevice.isConnected()) {
            DraleRiaLog.warn(TAG, "isAllowDraleriaReConnect false");
            return;
        }
        reconnectTimes.set(0);
        // The receiver must be registered before scheduling, because the twenty-second path is an
        // alarm broadcast that reaches connectRunnable only through PhoneReconnectReceiver.
        registerReceiver();
        scheduleConnect(connectRunnable, DELAY_TWENTY_SECOND, false);
    }

    /**
     * Subscribes to config notifications and mode-switch events; destroy reverses both.
     */
    public void init() {
        DraleRiaLog.info(TAG, "init");
        DraleRiaAppConfigsManager.getInstance().addNotifyCallBack(this);
        ModeSwitchEventCenter.register(this);
    }

    /**
     * Loads the model list only until one load succeeds. An empty result leaves hasGetHagData
     * false, so the next notification with data available tries again.
     */
    @Override
    public void onGetData(boolean isCanGet) {
        DraleRiaLog.info(TAG, "onGetData isCanGet = " + isCanGet);
        if (!isCanGet || hasGetHagData) {
            DraleRiaLog.warn(TAG, "can not get hag config data or mHasGetHagData is true");
            return;
        }
        loadCarModelConfig();
        if (CommonUtil.isCollectionEmpty(carModelIds)) {
            DraleRiaLog.warn(TAG, "model id list from hag is empty");
            hasGetHagData = false;
            return;
        }
        hasGetHagData = true;
        // Once the models are known, fences for matching trusted devices are registered right
        // away.
        tryReconnectForCarModel();
    }

    /**
     * While the counter is below 3, a retry is scheduled five seconds out; otherwise all reconnect
     * state is reset. Example: after the third connectRunnable run the counter reads 3, so
     * resetData runs.
     */
    public void retryReconnect() {
        DraleRiaLog.info(TAG, "dispatchPhoneRetryReconnect mPhoneReconnectTimes.get() = " + reconnectTimes.get());
        if (reconnectTimes.get() < 3) {
            scheduleConnect(connectRunnable, DELAY_FIVE_SECOND, false);
        } else {
            resetData();
        }
    }


    /**
     * handleSwitchToCar clears this flag; while it is true, registerCurrentFence refuses to
     * register.
     */
    public void setUserDisconnected(boolean flag) {
        userDisconnected.set(flag);
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }

    /**
     * Carries the exact-alarm broadcast back to the background handler; the registered flag makes
     * repeated register and unregister calls harmless.
     */
    private class PhoneReconnectReceiver extends BroadcastReceiver {
        private boolean registered;

        private Context context;

        private PhoneReconnectReceiver(Context context) {
            this.context = context;
        }

        /**
         * 动态注册广播
         */
        public void register() {
            if (registered || context == null) {
                DraleRiaLog.warn(TAG, "register: has registed or context is null.");
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTIVE_RECONNECT_ACTION);
            context.registerReceiver(this, intentFilter);
            registered = true;
        }

        /**
         * 解注册广播
         */
        public void unregister() {
            if (context == null) {
                DraleRiaLog.warn(TAG, "unregister: context is null.");
                return;
            }
            if (registered) {
                // The flag is cleared before the platform call, so a second unregister call skips
                // unregisterReceiver.
                registered = false;
                context.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "onReceive: intent or action is null!");
                return;
            }
            if (TextUtils.equals(ACTIVE_RECONNECT_ACTION, intent.getAction())) {
                DraleRiaLog.info(TAG, "receiver delay twenty seconds");
                // Posting instead of running inline puts the connect attempt and its counter check
                // on the background handler thread.
                TaskExecutor.getInstance().getBackgroundHandler().post(connectRunnable);
            }
        }
    }
}
