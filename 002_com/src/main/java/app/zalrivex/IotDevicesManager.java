/*
 * Keeps one shared manager that connects to the AiLife service, loads the HiLink devices, wraps
 * each in a CarIotDevice, starts it and follows later device add and delete events. evaluateMode
 * reads the current driving mode, registers this object for mode-switch callbacks and starts the
 * service on TaskExecutor. The callbacks then set the carMode and phoneMode flags and call
 * startService, refreshAll or release. startService has to connect first, then runs
 * initDeviceManager and fetchDevices; the fetch callback subscribes to device events and spaces
 * out device start-up on the background handler. release tears everything down and clears the
 * singleton, unless a car or phone mode still needs it.
 */
package app.zalrivex;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.ailife.service.kit.AiLifeServiceHelper;
import com.huawei.ailife.service.kit.callback.DataCallback;
import com.huawei.ailife.service.kit.callback.DeviceAddListener;
import com.huawei.ailife.service.kit.callback.DeviceDeleteListener;
import com.huawei.ailife.service.kit.callback.DeviceListener;
import com.huawei.ailife.service.kit.manager.DeviceManager;
import com.huawei.ailife.service.kit.model.AiLifeServiceParamBuilder;
import com.huawei.ailife.service.kit.model.HiLinkDevice;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import app.cardsettings.CardSettingsManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

/**
 * iot设备管理，包含连接断开设备、管理设备
 */
public class IotDevicesManager implements IModeSwitchListener {
    private static final String IOT_TAG = "IotDevicesManager ";

    /**
     * Created lazily by getInstance and set back to null by destroyInstance, so after a full
     * release the next getInstance builds a fresh manager with every flag false.
     */
    private static IotDevicesManager instance;

    /**
     * Built by subscribeDeviceEvents and kept so that destroyInstance can unsubscribe and clear
     * the same object that was subscribed.
     */
    private volatile DeviceListener deviceListener;

    /**
     * Copy-on-write, so the delete listener can remove entries while it iterates, and delayed
     * tasks and getDevices callers can read the list while it changes; each iterator walks a
     * snapshot.
     */
    private List<CarIotDevice> devices = new CopyOnWriteArrayList<>();

    /**
     * Starts as a plain instance so the null checks pass before the service exists;
     * initDeviceManager replaces it only when the service lookup returns a DeviceManager.
     */
    private DeviceManager deviceManager = new DeviceManager();

    /**
     * True only after connectService got an accepted result; startService reads it right after
     * connecting, and destroyInstance uses it to decide whether to disconnect.
     */
    private boolean connected = false;

    /**
     * service初始化标识位
     */
    private boolean serviceStarted = false;

    /**
     * 设备事件订阅标识
     */
    private volatile boolean subscribed = false;

    /**
     * 车机模式标识
     */
    private boolean carMode = false;

    /**
     * Set by phone-side callbacks and by evaluateMode; while it is true, destroyInstance returns
     * early, and onDeviceReady starts every ready device whatever the IoT card setting is.
     */
    private boolean phoneMode = false;

    /**
     * 模式切换观察者注册标识
     */
    private boolean registered = false;

    /**
     * iot模式回调
     */
    private final IModeSwitchCallbacks modeCallbacks = new IModeSwitchCallbacks() {
        @Override
        public void onCarConnected() {
            carMode = true;
            // startService returns at once if the service is already started, so a repeated
            // connect event does not reconnect.
            getInstance().startService(CarApplication.getAppContext());
        }

        @Override
        public void onCarDisconnected() {
            carMode = false;
            // carMode is already false here, so destroyInstance is kept from tearing down only if
            // phoneMode is still set.
            release();
        }

        @Override
        public void onPhoneReentry() {
            phoneMode = true;
            // If the service already runs, devices that dropped are reconnected and the
            // subscription is checked again instead of restarting; otherwise the service is
            // started from scratch.
            if (serviceStarted) {
                refreshAll();
            } else {
                getInstance().startService(CarApplication.getAppContext());
            }
        }

        @Override
        public void onSwitchToCar() {
            // Only the flag changes; the service keeps running and no device is restarted.
            carMode = true;
        }

        @Override
        public void onSwitchBackToPhone() {
            carMode = false;
        }

        @Override
        public void onPhoneDrivingSceneStart() {
            phoneMode = true;
            // The controller's phone-driving state is switched on before the service starts
            // loading devices.
            ZalriVexController.getInstance().startPhoneDriving();
            IotDevicesManager.getInstance().startService(CarApplication.getAppContext());
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            // phoneMode has to be cleared before release, otherwise destroyInstance would see it
            // and keep everything alive.
            resetPhoneMode();
            release();
        }

        @Override
        public void onPhoneExit() {
            // The car stays connected, so only the phone state is reset and nothing is released.
            resetPhoneMode();
        }

        @Override
        public void onBothExit() {
            // Both flags are cleared first so the keep-alive check in destroyInstance fails and
            // the full teardown runs.
            phoneMode = false;
            carMode = false;
            release();
        }
    };

    private IotDevicesManager() {
    }

    private void removeDevice(CarIotDevice carDevice) {
        if (!devices.contains(carDevice)) {
            return;
        }
        devices.remove(carDevice);
    }

    // 延迟初始化设备，每个设备间隔2000ms
    private void scheduleDevices(List<HiLinkDevice> hiLinkDevices) {
        // The delay grows only for devices that were really posted: with three devices where the
        // second has no product data, the first runs at 0 ms, the second is skipped and the third
        // runs at 2000 ms.
        int delayStep = 2000;
        int delay = 0;
        for (HiLinkDevice hiLinkDevice : hiLinkDevices) {
            boolean scheduled = postDeviceConnect(hiLinkDevice, delay);
            if (scheduled) {
                delay += delayStep;
            }
        }
    }

    private boolean postDeviceConnect(HiLinkDevice hiLinkDevice, int delay) {
        if (hiLinkDevice == null) {
            DraleRiaLog.warn(IOT_TAG, "hiLinkDevice is null");
            return false;
        }
        CarIotDevice carIotDevice = new CarIotDevice(hiLinkDevice);
        // A device whose product data ZalriVexController cannot find is dropped here and never
        // listed; returning false tells scheduleDevices not to advance the delay.
        if (!ZalriVexController.getInstance().getProductData(carIotDevice).isPresent()) {
            DraleRiaLog.warn(IOT_TAG, "productsBean is not existed" + hiLinkDevice.getProductId());
            return false;
        }
        // Listing and starting happen later on the background handler, so a device shows up in
        // getDevices only after its delay has passed.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> onDeviceReady(carIotDevice), delay);
        return true;
    }

    private void refreshAll() {
        // Used when the service already runs: phone driving is restarted, devices that dropped are
        // reconnected, and the subscription is made only if it does not exist yet.
        ZalriVexController.getInstance().startPhoneDriving();
        reconnectDevices();
        subscribeDeviceEvents();
    }

    private void reconnectDevices() {
        int delay = 0;
        int delayStep = 2000;
        for (CarIotDevice carIotDevice : devices) {
            if (!ZalriVexController.getInstance().getProductData(carIotDevice).isPresent()) {
                return;
            }
            // Devices that are already connected are left alone and take no delay slot, so the
            // 2000 ms spacing counts only the devices being reconnected.
            if (!carIotDevice.isConnected()) {
                TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> IotDevicesManager.connectDevice(carIotDevice), delay);
                delay += delayStep;
            }
        }
    }

    private void subscribeDeviceEvents() {
        // Keeps to one subscription; destroyInstance resets the flag after it unsubscribes.
        if (subscribed) {
            return;
        }
        DraleRiaLog.info(IOT_TAG, "subscribe Device Event start");

        // 创建DeviceListener，订阅设备的新增、删除事件
        DeviceListener.Builder listenerBuilder = new DeviceListener.Builder();
        listenerBuilder.addDeviceAddListener(new DeviceAddListener() {
            @Override
            public void onDeviceAdd(HiLinkDevice hiLinkDevice) {
                if (hiLinkDevice == null) {
                    return;
                }
                DraleRiaLog.info(IOT_TAG, "Device Add" + hiLinkDevice.getProductId());
                // A single added device is posted after a fixed 10000 ms, separate from the 2000
                // ms spacing used for the first list.
                postDeviceConnect(hiLinkDevice, 10000);
            }

            @Override
            public void onDeviceAdd(List<HiLinkDevice> list) {
            }
        }).addDeviceDeleteListener(new DeviceDeleteListener() {
            @Override
            public void onDeviceDelete(String deviceId) {
                if (TextUtils.isEmpty(deviceId)) {
                    DraleRiaLog.warn(IOT_TAG, "Device Delete deviceId is null");
                    return;
                }
                // Removing while iterating works because the loop walks a snapshot; every entry
                // with the matching id is removed and destroyed.
                for (CarIotDevice carIotDevice : devices) {
                    if (deviceId.equals(carIotDevice.getDevice().getDeviceId())) {
                        DraleRiaLog.info(IOT_TAG, "Device Delete" + carIotDevice.getDevice().getDeviceType());
                        removeDevice(carIotDevice);
                        carIotDevice.destroy();
                    }
                }
            }

        });
        deviceListener = listenerBuilder.build();
        if (deviceManager != null) {
            // The flag is set before subscribing, and destroyInstance relies on it to unsubscribe.
            subscribed = true;
            deviceManager.subscribeDeviceEvent(deviceListener);
        }
    }

    private void addDevice(CarIotDevice carDevice) {
        // Duplicates are skipped as judged by CarIotDevice.equals, so a device posted twice is
        // listed once.
        if (devices.contains(carDevice)) {
            return;
        }
        devices.add(carDevice);
    }

    /**
     * 连接到SDK所需平台服务
     *
     * @param context context
     */
    private void connectService(Context context) {
        if (context == null) {
            DraleRiaLog.warn(IOT_TAG, "context is null");
            return;
        }
        int result = AiLifeServiceHelper.connect(context);
        // Any of the result codes 0, 1, 2 or 3 counts as connected; any other code is logged and
        // leaves connected false, which makes startService roll back.
        if (!(result == 0 || result == 3 || result == 1 || result == 2)) {
            DraleRiaLog.warn(IOT_TAG, "connect Result:fail,errorCode:" + result);
            return;
        }
        DraleRiaLog.info(IOT_TAG, "connect Result:success");
        connected = true;
    }

    private void destroyInstance() {
        DraleRiaLog.info(IOT_TAG, "destroy");
        // 车机模式且开启Iot卡片，或处于手机模式时，不释放
        if ((carMode && CardSettingsManager.getInstance().isEnabled("com.huawei.draleria.iot")) || phoneMode) {
            DraleRiaLog.info(IOT_TAG, "CarLink||DriveMode has been started");
            return;
        }
        if (registered) {
            // After this no further mode callbacks reach the instance; evaluateMode has to run
            // again to register a new one.
            ModeSwitchEventCenter.unregister(this);
            registered = false;
        }
        serviceStarted = false;
        for (CarIotDevice carIotDevice : devices) {
            carIotDevice.destroy();
        }

        devices.clear();

        if (connected) {
            connected = false;
            AiLifeServiceHelper.disconnect();
        }

        if (subscribed) {
            subscribed = false;
            deviceManager.unsubscribeDeviceEvent(deviceListener);
        }
        if (deviceListener != null) {
            deviceListener.clear();
        }

        ZalriVexController.release();
        // Clearing the singleton last lets the next getInstance start over with an empty list and
        // a new default DeviceManager.
        instance = null;
    }

    /**
     * 获取设备列表并拉起
     */
    private void fetchDevices() {
        DraleRiaLog.info(IOT_TAG, "get HiLinkDevice");
        if (deviceManager == null) {
            DraleRiaLog.warn(IOT_TAG, "mDeviceManager is null");
            return;
        }

        // Both the success and the failure path subscribe to add and delete events, so devices
        // added later are still picked up when the first fetch fails or returns nothing.
        deviceManager.getDevices(1, new DataCallback<List<HiLinkDevice>>() {
            @Override
            public void onSuccess(List<HiLinkDevice> hiLinkDeviceList) {
                subscribeDeviceEvents();
                if (CommonUtil.isCollectionEmpty(hiLinkDeviceList)) {
                    return;
                }
                DraleRiaLog.info(IOT_TAG, "get HiLinkDevice Success" + hiLinkDeviceList.size());
                scheduleDevices(hiLinkDeviceList);
            }

            @Override
            public void onFailure(int code, String msg) {
                DraleRiaLog.warn(IOT_TAG, "get Devices failed:" + code + ",String" + msg);
                subscribeDeviceEvents();
            }
        });
    }

    public static synchronized IotDevicesManager getInstance() {
        if (instance == null) {
            instance = new IotDevicesManager();
        }
        return instance;
    }

    /**
     * Synchronized on the class like getInstance, so a release cannot interleave with creating the
     * instance.
     */
    public static synchronized void release() {
        DraleRiaLog.info(IOT_TAG, "release");
        if (instance != null) {
            instance.destroyInstance();
        }
    }

    /**
     * 初始化服务（SDK中间层）
     *
     * @param context context
     */
    public void startService(Context context) {
        DraleRiaLog.info(IOT_TAG, "start Service");
        if (serviceStarted || context == null) {
            DraleRiaLog.info(IOT_TAG, "Service have been started||context is null");
            return;
        }
        // The flag is set before connecting and cleared when connectService fails, so a failed
        // attempt can be retried by a later mode callback.
        serviceStarted = true;
        connectService(context);
        if (!connected) {
            serviceStarted = false;
            return;
        }
        // 初始化用于获取设备的服务
        initDeviceManager();
        fetchDevices();
    }

    /**
     * 确定车联网模式
     */
    public void evaluateMode() {
        // Only sets flags and never clears them; IDLE or any other mode returns before
        // registering, so nothing starts.
        ModeName modeName = ModeSwitchContext.getInstance().getCurrentModeName();
        if (modeName == ModeName.CAR_ALONE) {
            carMode = true;
        } else if (modeName == ModeName.PHONE_ALONE) {
            phoneMode = true;
        } else if (modeName == ModeName.CAR_WITH_PHONE) {
            carMode = true;
            phoneMode = true;
        } else {
            return;
        }

        // Goes on only when phone mode is on, or car mode is on with the IoT card enabled; for
        // example CAR_ALONE with the card disabled stops here without registering.
        if ((!carMode || !CardSettingsManager.getInstance().isEnabled("com.huawei.draleria.iot")) && !phoneMode) {
            DraleRiaLog.warn(IOT_TAG, "No need init!");
            return;
        }
        if (!registered) {
            // register takes the async path, so every callback above runs on the mode-switch
            // notify thread, not on the thread that changed the mode.
            ModeSwitchEventCenter.register(this);
            registered = true;
        }
        ZalriVexController.getInstance().start();
        // startService is handed to TaskExecutor so the connection and device lookup do not run on
        // the caller's thread.
        TaskExecutor.getInstance().execute(this::startDefaultService);
    }

    private void startDefaultService() {
        startService(CarApplication.getAppContext());
    }

    private static void connectDevice(CarIotDevice carIotDevice) {
        carIotDevice.startIotDevice();
    }

    private void onDeviceReady(CarIotDevice carIotDevice) {
        addDevice(carIotDevice);
        // At most one branch starts the device, since the first needs phoneMode false and the
        // second needs it true; with neither car mode plus the card nor phone mode, the device is
        // listed but not started.
        if (carMode && !phoneMode && CardSettingsManager.getInstance().isEnabled("com.huawei.draleria.iot")) {
            DraleRiaLog.info(IOT_TAG, "id matched, start to connect device");
            carIotDevice.startIotDevice();
        }
        if (phoneMode) {
            carIotDevice.startIotDevice();
        }
    }

    /**
     * 初始化用于获取设备的服务
     */
    private void initDeviceManager() {
        AiLifeServiceParamBuilder paramBuilder = new AiLifeServiceParamBuilder();
        // 配置服务请求的Scope参数
        paramBuilder.addScope("com.huawei.ailife.RequestCloud");
        paramBuilder.addScope("com.huawei.ailife.CloudControl");

        // 获取DeviceManager服务实例
        Object service = AiLifeServiceHelper.getService("device_manager", paramBuilder.createParameters());

        // 返回Object类型对象，使用前判断服务类型
        if (!(service instanceof DeviceManager)) {
            DraleRiaLog.info(IOT_TAG, "AiLifeServiceHelper getService failed");
            return;
        }
        // Reached only when the lookup returned a DeviceManager; otherwise the field keeps its
        // earlier instance and fetchDevices still runs on it.
        deviceManager = (DeviceManager) service;
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeCallbacks;
    }

    private void resetPhoneMode() {
        phoneMode = false;
        ZalriVexController.getInstance().stopPhoneDriving();
    }

    public List<CarIotDevice> getDevices() {
        // Returns the backing list itself, not a copy, so changes made by callers reach the
        // manager.
        return devices;
    }
}
