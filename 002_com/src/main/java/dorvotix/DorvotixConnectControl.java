/*
 * Manages one virtual car-device connection over a CarAdapter. createAdapter asks for an adapter,
 * and adapterCallback stores it and registers DeviceListener2. connect keeps a DeviceInfo as
 * pending until connectPendingDevice can build a DMSDPDevice from it and call connectDevice.
 * Device events set or clear currentDevice, while service events record each type's latest state
 * in serviceStates, keep services that reached 201 in serviceMap and route them to car, GPS,
 * display or audio handling. Display pause and resume schedule pauseTask and resumeTask on the
 * main handler. destroyConnect, also run when the adapter binder dies, stops recorded services and
 * resets all of this shared state.
 */
package dorvotix;

import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.dmsdpsdk2.DMSDPDeviceService;
import com.huawei.dmsdpsdk2.DMSDPListener;
import com.huawei.dmsdpsdk2.hicar.CarAdapter;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.connect.interfaces.DisplayStatusChangeCallback;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.audio.AudioController;
import app.audio.AudioHelper;
import audio.AudioServiceController;
import app.broadcast.BroadcastUtil;
import app.vallavia.PhoneStateController;
import app.cardata.CarDataChannelManager;
import app.camera.CameraServiceController;
import app.faultreport.FaultReporter;
import app.report.ConnectTimeReporter;
import app.router.ExternalUtils;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import camera.status.FpsControlManager;
import proxy.VoiceCapabilityProxy;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

public class DorvotixConnectControl {

    private static final String TAG = "DorvotixConnectControl ";

    /**
     * Prefix placed after TAG in connection-flow log lines written through infoConcat.
     */
    private static final String CONNECT_TAG = "-connect::";

    /**
     * 屏幕状态回调列表
     */
    private CopyOnWriteArrayList<DisplayStatusChangeCallback> displayCallbacks = new CopyOnWriteArrayList<>();;

    /**
     * 单个service状态 key:type value:状态 初始容量10
     */
    private Map<Integer, Integer> serviceStates = new ConcurrentHashMap<>(10);
    /**
     * 单个service映射 key:type value:service 初始容量10
     */
    private Map<Integer, DMSDPDeviceService> serviceMap = new ConcurrentHashMap<>(10);
    /**
     * 已连上的设备
     */
    private CopyOnWriteArrayList<DMSDPDevice> devices = new CopyOnWriteArrayList<>();
    /**
     * 当前连接设备
     */
    private DMSDPDevice currentDevice;
    /**
     * 待连接的设备
     */
    private DeviceInfo pendingDeviceInfo;
    /**
     * gps控制类
     */
    private CarGpsServiceControl gpsController = new CarGpsServiceControl();

    /**
     * msdp设备监听器
     */
    private DMSDPListener listener = new DeviceListener2();

    /**
     * 虚拟设备暂停超时任务
     */
    private Runnable pauseTask = this::onPauseTimeout;
    /**
     * 虚拟设备Resume超时 通知应用打开
     */
    private Runnable resumeTask = this::onResumeTimeout;

    /**
     * 车机服务代理类
     */
    private CarAdapter carAdapter;

    /**
     * 音频处理策略控制
     */
    private AudioServiceController channelHelper;

    /**
     * Listener handed to the adapter by registerMsdpAdapterListener; it reads and writes the outer
     * class's currentDevice, serviceStates and serviceMap.
     */
    private class DeviceListener2 implements DMSDPListener {

        @Override
        public void onDeviceChange(DMSDPDevice dorvotixDevice, int type, Map<String, Object> map) {
            // Events with no device, or with a null or empty device id, are dropped before any
            // state changes, so the switch below can rely on a usable id.
            DraleRiaLog.debug(TAG, "msdp device change, type:" + type);
            if (dorvotixDevice == null) {
                DraleRiaLog.warn(TAG, "msdp device change param is null!");
                return;
            }

            String id = dorvotixDevice.getDeviceId();
            if (id == null || id.isEmpty()) {
                DraleRiaLog.warn(TAG, "msdp device change param invalid!");
                return;
            }

            switch (type) {
                // Event 101 makes the reported device current before calling registerDataChannels,
                // which returns early while currentDevice is null. It then requests device
                // services with 831 and sets the virtual device policy.
                case 101:
                    DraleRiaLog.infoConcat(TAG, CONNECT_TAG, "create device high speed channel success");
                    currentDevice = dorvotixDevice;
                    registerDataChannels(CarDataChannelManager.getInstance().getChannels());
                    carAdapter.requestDeviceService(dorvotixDevice, 831);
                    carAdapter.setVirtualDevicePolicy(0, 0);
                    ConnectTimeReporter.reportError(3, String.valueOf(101));
                    break;
                case 102:
                    // Event 102 is ignored unless it names the current device, so a disconnect for
                    // another device leaves the live connection and serviceMap untouched.
                    if (currentDevice == null || !id.equals(currentDevice.getDeviceId())) {
                        DraleRiaLog.debug(TAG, "disconnect device is no connect");
                        return;
                    }
                    currentDevice = null;
                    DraleRiaLog.infoConcat(TAG, "-connect:", "msdp unlink device");
                    // Started services are forgotten here, but serviceStates is kept; only
                    // destroyConnect clears it.
                    serviceMap.clear();
                    ConnectionManager.getInstance().notifyDeviceUnlinked();
                    break;
                case 103:
                    // Event 103 only reports the failure to ConnectionManager; currentDevice,
                    // already set by connectPendingDevice, is left as it is.
                    DraleRiaLog.infoConcat(TAG, "-connect:", "msdp connect device failed!");
                    ConnectionManager.getInstance().notifyConnectException();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onDeviceServiceChange(DMSDPDeviceService deviceService, int type, Map<String, Object> map) {
            // Service events count only for the current device: a null service, no current device
            // or a device id mismatch drops the event before serviceStates is touched.
            if (deviceService == null) {
                DraleRiaLog.warn(TAG, "onDeviceServiceUpdate deviceService is null");
                return;
            }
            if (currentDevice == null) {
                DraleRiaLog.warn(TAG, "msdp update device service is null");
                return;
            }
            String id = currentDevice.getDeviceId();
            if (id == null || !id.equals(deviceService.getDeviceId())) {
                DraleRiaLog.warn(TAG, "msdp update device service is invalid");
                return;
            }
            // The latest state is stored for every accepted type, including types the switch below
            // only logs; startService reads this map to refuse a service whose state is 204.
            serviceStates.put(deviceService.getServiceType(), type);
            DraleRiaLog.infoConcat(TAG, "-connect:",
                "car service change:" + deviceService.getServiceType() + ",type:" + type);
            // Only state 201 records the service object, which getDisplayService and
            // destroyConnect later read; a type 8 service reaching 201 becomes the value
            // getDisplayService returns.
            if (type == 201) {
                serviceMap.put(deviceService.getServiceType(), deviceService);
            }
            // Types 1 and 32 go to car handling, 16 to GPS, 8 to display, and 2, 4, 256 and 512 to
            // the audio channel policy.
            switch (deviceService.getServiceType()) {
                case 1:
                case 32:
                    handleCarService(deviceService, type);
                    break;
                case 16:
                    handleGpsService(deviceService, type);
                    break;
                case 8:
                    handleDisplayService(deviceService, type);
                    break;
                case 2:
                case 4:
                case 256:
                case 512:
                    notifyChannelService(deviceService, type);
                    break;
                default:
                    DraleRiaLog.debug(TAG, "invalid car service:" + deviceService.getServiceType());
                    break;
            }
        }

        /**
         * 处理投影service
         *
         * @param deviceService service信息
         * @param type service状态
         */
        private void handleDisplayService(DMSDPDeviceService deviceService, int type) {
            // The type is checked again, so a call with a non-display service does nothing.
            if (deviceService == null || deviceService.getServiceType() != 8) {
                return;
            }
            switch (type) {
                case 201:
                    DraleRiaLog.debug(TAG, "start display service");
                    ConnectionManager.getInstance().notifyStartDeviceService(deviceService);
                    break;
                case 202:
                    // Both timeout tasks are removed first, so at most one is queued. If an
                    // entertainment app is on top, the pause handling runs at once; otherwise it
                    // waits 180000 ms, and a resume in that window cancels it.
                    TaskExecutor.getInstance().getMainHandler().removeCallbacks(resumeTask);
                    TaskExecutor.getInstance().getMainHandler().removeCallbacks(pauseTask);
                    ThirdPartyAppStatusManager.getInstance().updateCurrentAppInfo();
                    if (ThirdPartyAppStatusManager.getInstance().isEntertainmentTop()) {
                        TaskExecutor.getInstance().getMainHandler().post(pauseTask);
                    } else {
                        // 延迟三分钟触发暂停超时处理
                        TaskExecutor.getInstance().getMainHandler()
                            .postDelayed(pauseTask, 180000L);
                    }
                    DraleRiaLog.debug(TAG, "display service pause");
                    break;
                case 203:
                    // Resume removes any queued pause, so a pause followed by a resume within
                    // three minutes never hides the apps; resumeTask is removed before it is
                    // posted, so only one copy is queued.
                    TaskExecutor.getInstance().getMainHandler().removeCallbacks(pauseTask);
                    TaskExecutor.getInstance().getMainHandler().removeCallbacks(resumeTask);
                    TaskExecutor.getInstance().getMainHandler().post(resumeTask);
                    DraleRiaLog.debug(TAG, "display service resume");
                    ConnectTimeReporter.reportError(3, String.valueOf(203));
                    break;
                case 205:
                    DraleRiaLog.debug(TAG, "display service stop");
                    break;
                case 206:
                    DraleRiaLog.debug(TAG, "display service abnormal");
                    break;
                case 235:
                    DraleRiaLog.debug(TAG, "display service begin to stop.");
                    // Media controllers are released only when the global setting
                    // draleria_running_status reads 1; a missing setting defaults to 0 and skips
                    // the release.
                    if (Settings.Global.getInt(CarApplication.getAppContext().getContentResolver(),
                        "draleria_running_status", 0) == 1) {
                        ExternalUtils.releaseMediaControllers();
                    }
                    break;
                default:
                    DraleRiaLog.debug(TAG, "invalid display service type:" + type);
                    break;
            }
        }

        /**
         * 通知音乐服务service state 发生变化
         *
         * @param deviceService service信息
         * @param type sevice状态
         */
        private void notifyChannelService(DMSDPDeviceService deviceService, int type) {
            // Policies are applied only at state 201, and nothing happens before
            // connectPendingDevice creates channelHelper or after destroyConnect clears it.
            if (type != 201 || channelHelper == null) {
                return;
            }
            channelHelper.executePolicy(deviceService);
        }

        /**
         * 处理gps service状态
         *
         * @param deviceService service信息
         * @param type service状态
         */
        private void handleGpsService(DMSDPDeviceService deviceService, int type) {
            if (deviceService == null || deviceService.getServiceType() != 16) {
                return;
            }
            // Only state 201 passes the service to gpsController; 205 and 206 are logged only.
            switch (type) {
                case 201:
                    DraleRiaLog.debug(TAG, "update gps service");
                    gpsController.setGpsService(deviceService);
                    break;
                case 205:
                case 206:
                    DraleRiaLog.debug(TAG, "display service abnormal");
                    break;
                default:
                    DraleRiaLog.debug(TAG, "invalid gps service type:" + type);
                    break;
            }
        }

        /**
         * 处理Carservice状态
         *
         * @param deviceService service信息
         * @param type service状态
         */
        private void handleCarService(DMSDPDeviceService deviceService, int type) {
            // Non-201 states are ignored. On 201, type 1 also marks the camera as opened, which
            // destroyConnect sets back to false, and types 1 and 32 are both announced to
            // ConnectionManager.
            if (type != 201) {
                return;
            }
            DraleRiaLog.debug(TAG, "start car service:" + deviceService.getServiceType());
            if (deviceService.getServiceType() == 1) {
                CameraServiceController.getInstance().setCameraOpened(true);
            }
            ConnectionManager.getInstance().notifyStartDeviceService(deviceService);
        }
    }

    private boolean registerMsdpAdapterListener() {
        // Success means the adapter returned 0; with no adapter it returns false without trying.
        // onAdapterGet ignores this result.
        DraleRiaLog.debug(TAG, "registerMsdpAdapterListener");
        if (carAdapter == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return false;
        }
        return carAdapter.registerDORVOTIXListener(listener) == 0;
    }

    /**
     * 车机模块状态切换单独接口
     *
     * @param isEnableCodec true切换为0 false切换为1
     */
    private void switchModem(boolean isEnableCodec) {
        // The mode switch is addressed by the current device id, so both the adapter and the
        // device must exist; true maps to mode 0 and false to mode 1.
        if (carAdapter == null || currentDevice == null) {
            DraleRiaLog.warn(TAG, "mCarAdapter or mCurrentLinkDevice is null");
            return;
        }
        try {
            int switchModemResult = carAdapter.switchModem(currentDevice.getDeviceId(),
                isEnableCodec ? 0 : 1, null, 0);
            DraleRiaLog.debug(TAG, "switchModemResult =" + switchModemResult);
        } catch (NoSuchMethodError error) {
            DraleRiaLog.error(TAG, "switchModem NoSuchMethodError");
        }
    }

    private boolean unregisterMsdpAdapterListener() {
        // destroyConnect calls this before it clears carAdapter; after that the method would
        // return false without unregistering.
        DraleRiaLog.debug(TAG, "unregisterMsdpAdapterListener");
        if (carAdapter == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return false;
        }
        return carAdapter.unRegisterDORVOTIXListener(listener) == 0;
    }

    /**
     * 根据用户数据createDorvotixDevice
     *
     * @param deviceInfo 设备信息
     * @return 创建的设备, deviceInfo为空时为空
     */
    private Optional<DMSDPDevice> createDorvotixDevice(DeviceInfo deviceInfo) {
        // Only null info yields an empty Optional. The device is built from the hashed id with 4
        // as the second constructor argument, and the session key is copied.
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "createDorvotixDeviceByDeviceInfo device is null");
            return Optional.empty();
        }
        DMSDPDevice device = new DMSDPDevice(deviceInfo.getHashedDeviceId(), 4);
        device.setBluetoothMac(deviceInfo.getHashedDeviceName());
        device.setDeviceName(deviceInfo.getAddress());
        device.setSessionKey(deviceInfo.getSessionKey());
        return Optional.of(device);
    }

    private String buildServiceDesc(DMSDPDeviceService deviceService, String oper) {
        // A null service or a service with no id gives an empty string. startService and
        // stopService only test whether the result is empty and never use the text.
        if (deviceService == null || deviceService.getServiceId() == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(1);
        builder.append(deviceService.getServiceId()).append(",type:").append(deviceService.getServiceType())
            .append(",oper:").append(oper);
        return builder.toString();
    }

    /**
     * 屏幕不显示超时 触发后台控制
     */
    private void onPauseTimeout() {
        // Run from pauseTask on the main handler: all third-party apps are hidden first, then
        // every display callback is told the display paused.
        DraleRiaLog.debug(TAG, "display pause max time");
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
        for (DisplayStatusChangeCallback callback : displayCallbacks) {
            callback.onDisplayPause();
        }
    }

    /**
     * 屏幕不显示后再次显示超时 自动打开娱乐
     */
    private void onResumeTimeout() {
        // Callbacks are notified first; the pending entertainment app is reopened only when the
        // assistant state is 0.
        DraleRiaLog.debug(TAG, "display resume max time");
        for (DisplayStatusChangeCallback callback : displayCallbacks) {
            callback.onDisplayResume();
        }
        if (VoiceCapabilityProxy.getInstance().getAssistantState() == 0) {
            ThirdPartyAppStatusManager.getInstance().openPendingEntertainmentApp();
        }
    }

    /**
     * sendData 发送数据
     *
     * @param dataType 数据通道类型
     * @param data 发送数据
     * @return true：成功 false：失败
     */
    public boolean sendData(int dataType, byte[] data) {
        // Sends to the current device on the given channel type. True only when the adapter
        // returns 0; false, with nothing sent, when there is no adapter or no current device.
        if (carAdapter == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return false;
        }
        if (currentDevice == null) {
            DraleRiaLog.debug(TAG, "now connect device is null");
            return false;
        }
        return carAdapter.sendData(currentDevice, dataType, data) == 0;
    }

    /**
     * startService 服务启动
     *
     * @param deviceService sevice信息
     * @return true：成功 false：失败
     */
    public boolean startService(DMSDPDeviceService deviceService) {
        // Checks run in this order: adapter and service present, a current device, a service id,
        // then the last recorded state.
        if (carAdapter == null || deviceService == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return false;
        }
        if (currentDevice == null) {
            DraleRiaLog.debug(TAG, "link device null");
            return false;
        }
        if (TextUtils.isEmpty(buildServiceDesc(deviceService, "start"))) {
            return false;
        }
        Integer status = serviceStates.get(deviceService.getServiceType());
        // A service whose latest recorded state is 204 is refused before the adapter is called.
        if (status != null && status == 204) {
            DraleRiaLog.debug(TAG, "service is already start: " + deviceService.getServiceType());
            return false;
        }
        int rc = carAdapter.startDeviceService(deviceService);
        // The side effects below happen only after the adapter accepts the start with 0.
        if (rc != 0) {
            return false;
        }
        // For type 4, a broadcast carries the device id and the service property 2102.
        if (deviceService.getServiceType() == 4) {
            BroadcastUtil.sendDorvotixService(4, true,
                deviceService.getDeviceId(), deviceService.getProperties(2102));
        }
        // Type 512 switches the modem to mode 0 only while a call is active and the media
        // controller is installed; stopService switches it back with false.
        if (AudioHelper.isMediaControllerInstalled()
            && deviceService.getServiceType() == 512
            && PhoneStateController.getInstance().isCallActive()) {
            DraleRiaLog.debug(TAG, "switchModem startDeviceService");
            switchModem(true);
        }
        // Type 4 also reports the audio connection as up and forces audio control on, but only
        // while channelHelper exists.
        if (deviceService.getServiceType() == 4 && channelHelper != null
            && AudioHelper.isMediaControllerInstalled()) {
            AudioHelper.notifyConnectState(true);
            channelHelper.forceEnableAudioControl();
        }
        return true;
    }

    /**
     * stopService 服务停止
     *
     * @param deviceService sevice信息
     * @return true：成功 false：失败
     */
    public boolean stopService(DMSDPDeviceService deviceService) {
        // Unlike startService, this needs no current device: the adapter stop is attempted for any
        // service with an id. currentDevice only decides whether the modem is switched back for
        // type 512, and the return value reflects only the adapter result.
        if (carAdapter == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return false;
        }
        if (TextUtils.isEmpty(buildServiceDesc(deviceService, "stop"))) {
            return false;
        }
        boolean stopDeviceServiceResult = carAdapter.stopDeviceService(deviceService) == 0;
        if (currentDevice == null) {
            return stopDeviceServiceResult;
        }
        if (AudioHelper.isMediaControllerInstalled()
            && deviceService.getServiceType() == 512) {
            DraleRiaLog.debug(TAG, "switchModem stopDeviceService");
            switchModem(false);
        }
        return stopDeviceServiceResult;
    }

    /**
     * 资源释放
     *
     * @param carDataChannels 需要处理的数据通道
     */
    public void releaseDataChannels(List<ICarDataChannel> carDataChannels) {
        // Each channel is released locally even when no adapter or device exists; adapter
        // listeners are unregistered only when both are present.
        if (CommonUtil.isCollectionEmpty(carDataChannels)) {
            return;
        }
        for (ICarDataChannel dataChannel : carDataChannels) {
            dataChannel.releaseDataChannel();
            if (carAdapter == null || currentDevice == null) {
                continue;
            }
            carAdapter.unRegisterDataListener(currentDevice, dataChannel.getDataChannelType());
        }
    }

    /**
     * updateService 更新service类型
     *
     * @param deviceService service信息
     * @param type 更新类型
     */
    public boolean updateService(DMSDPDeviceService deviceService, int type) {
        // Forwards the service and update type directly, without checking currentDevice. True only
        // when the adapter returns 0.
        if (carAdapter == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return false;
        }
        return carAdapter.updateDeviceService(deviceService, type) == 0;
    }

    /**
     * 注册屏幕状态回调
     *
     * @param callback 回调接口
     */
    public void addDisplayCallback(DisplayStatusChangeCallback callback) {
        // Null or already added callbacks are ignored, so each callback is notified once per
        // event. The copy-on-write list lets onPauseTimeout iterate over a snapshot while
        // callbacks are added or removed.
        if (callback == null || displayCallbacks.contains(callback)) {
            return;
        }
        displayCallbacks.add(callback);
    }

    /**
     * 连接要连接的设备
     */
    public synchronized void connectPendingDevice() {
        // Synchronized with createAdapter and destroyConnect. connect calls it when an adapter
        // already exists, and it does nothing until both the pending info and the adapter are
        // present.
        if (pendingDeviceInfo == null || carAdapter == null) {
            DraleRiaLog.debug(TAG, "wait link device or adapter is null");
            return;
        }
        // Any previous audio controller is released, and a fresh one is started on each attempt,
        // before the device is built.
        if (channelHelper != null) {
            channelHelper.release();
        }
        channelHelper = new AudioServiceController();
        channelHelper.start();
        // Screen height value 2 selects device type 4 and any other value selects 5, the same
        // pairing disconnectDevice uses.
        int deviceType = 5;
        if (pendingDeviceInfo.getScreenHeight() == 2) {
            deviceType = 4;
        }

        Optional<DMSDPDevice> device = createDorvotixDevice(pendingDeviceInfo);
        if (!device.isPresent()) {
            DraleRiaLog.warn(TAG, "DMSDPDevice is null");
            return;
        }
        // currentDevice is set and the pending info cleared before connectDevice, so a second call
        // without a new connect returns early whatever the result.
        currentDevice = device.get();
        pendingDeviceInfo = null;
        int result = carAdapter.connectDevice(deviceType, currentDevice);
        boolean isSuccess = result == 0;
        DraleRiaLog.infoConcat(TAG, CONNECT_TAG, "connect dorvotix device:" + isSuccess);
        // A non-zero result goes to the fault and connect-time reporters together with the raw
        // result code.
        if (!isSuccess) {
            FaultReporter.reportAltErrorType1();
            ConnectTimeReporter.reportConnect(3);
            ConnectTimeReporter.reportError(3, String.valueOf(result));
        }
    }

    /**
     * connect 连接设备
     *
     * @param device 设备
     * @return true：connect请求发送成功 false：失败
     */
    public boolean connect(DeviceInfo device) {
        // The 30000 ms connect timeout starts on every call, including one with a null device that
        // then returns false.
        ConnectionManager.getInstance()
                .startConnectTimeout(30000L, "car virtualization");
        if (device == null) {
            DraleRiaLog.warn(TAG, "connect device is null");
            return false;
        }
        // The info is stored as pending first; true is returned whether or not an adapter is bound
        // yet.
        pendingDeviceInfo = device;
        // 判断sdp是否初始化完成 链接初始化接口也会触发
        if (carAdapter == null) {
            DraleRiaLog.warn(TAG, "wait get dorvotix caradapter");
        } else {
            connectPendingDevice();
        }
        return true;
    }

    /**
     * 资源释放
     *
     */
    public synchronized void destroyConnect() {
        // Recorded services are stopped through stopService while carAdapter is still set, because
        // stopService returns false without an adapter; the adapter is released and nulled only
        // afterwards.
        DraleRiaLog.debug(TAG, "destroyConnect msdp adapter");
        // 关闭所有在跑的服务
        if (serviceMap != null && !serviceMap.isEmpty()) {
            for (Map.Entry<Integer, DMSDPDeviceService> entry : serviceMap.entrySet()) {
                Object serviceObject = entry.getValue();
                if (serviceObject instanceof DMSDPDeviceService) {
                    stopService((DMSDPDeviceService) serviceObject);
                }
            }
            serviceMap.clear();
        }
        serviceStates.clear();
        // Data channels are released before carAdapter and currentDevice are cleared, so their
        // adapter listeners can still be unregistered.
        releaseDataChannels(CarDataChannelManager.getInstance().getChannels());
        FpsControlManager.stopCarConnectionStatic();
        // Listener removal must also come before CarAdapter.releaseInstance and the null
        // assignment below.
        unregisterMsdpAdapterListener();
        CameraServiceController.getInstance().setCameraOpened(false);
        CarAdapter.releaseInstance();
        carAdapter = null;
        currentDevice = null;
        pendingDeviceInfo = null;
        devices.clear();
        gpsController.unregisterCallbacks();
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(resumeTask);
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(pauseTask);
        displayCallbacks.clear();
        AudioController.release();
        // A later connectPendingDevice creates a new channelHelper.
        if (channelHelper != null) {
            channelHelper.release();
            channelHelper = null;
        }
    }

    public boolean disconnectDevice(int deviceType) {
        // Input 2 disconnects with adapter type 4 and any other value with 5. currentDevice is not
        // cleared here; the 102 event for this device clears it.
        if (carAdapter == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return false;
        }
        if (currentDevice == null) {
            DraleRiaLog.debug(TAG, "now connect device is null");
            return false;
        }
        if (deviceType == 2) {
            return carAdapter.disconnectDevice(4, currentDevice) == 0;
        }
        return carAdapter.disconnectDevice(5, currentDevice) == 0;
    }

    /**
     * 获取投屏service
     *
     */
    public DMSDPDeviceService getDisplayService() {
        // Returns the type 8 service only once it has reached state 201. It returns null with no
        // adapter or device, or after an unlink or destroyConnect has cleared serviceMap.
        if (carAdapter == null) {
            DraleRiaLog.debug(TAG, "msdp server is died");
            return null;
        }
        if (currentDevice == null) {
            DraleRiaLog.debug(TAG, "now connect device is null");
            return null;
        }
        return serviceMap.get(8);
    }

    /**
     * 连接msdp server
     */
    public synchronized void createAdapter() {
        // Asks for an adapter only while none is bound; the adapter comes back through
        // adapterCallback, so carAdapter stays null until onAdapterGet runs.
        if (carAdapter == null) {
            DraleRiaLog.warn(TAG, "start connect msdp server");
            CarAdapter.createInstance(CarApplication.getAppContext(), adapterCallback);
        }
    }

    /**
     * Callback given to CarAdapter.createInstance; it sets and clears the adapter state of this
     * class.
     */
    private CarAdapter.CarAdapterCallback adapterCallback = new CarAdapter.CarAdapterCallback() {
        @Override
        public void onAdapterGet(CarAdapter adapter) {
            // The adapter is stored before the listener is registered, because
            // registerMsdpAdapterListener returns false while carAdapter is null; a pending device
            // is not connected here.
            DraleRiaLog.infoConcat(TAG, CONNECT_TAG, "msdp server is connect");
            carAdapter = adapter;
            AudioController.getInstance().init();
            registerMsdpAdapterListener();
            ConnectionManager.getInstance().notifyDorvotixSessionEnd();
        }

        @Override
        public void onBinderDied() {
            // A dead binder tears down the whole connection, leaving carAdapter null so
            // createAdapter can request a new one.
            DraleRiaLog.infoConcat(TAG, CONNECT_TAG, "msdp server is died");
            destroyConnect();
        }
    };

    /**
     * registerDataChannels
     *
     * @param carDataChannels 需要处理的数据通道
     */
    public void registerDataChannels(List<ICarDataChannel> carDataChannels) {
        // Needs an adapter and a current device, which is why event 101 sets currentDevice first.
        // Each channel is initialised and registered as its own listener; a non-zero result is
        // only logged, and later channels are still registered.
        if (carAdapter == null || currentDevice == null) {
            return;
        }
        if (CommonUtil.isCollectionEmpty(carDataChannels)) {
            return;
        }
        for (ICarDataChannel dataChannel : carDataChannels) {
            dataChannel.initDataChannel();
            int result = carAdapter.registerDataListener(currentDevice, dataChannel.getDataChannelType(), dataChannel);
            if (result == 0) {
                continue;
            }
            DraleRiaLog.debug(TAG, "type:" + dataChannel.getDataChannelType() + ",result:" + result);
        }
    }

    /**
     * 注销回调方法
     *
     * @param callback 回调接口
     */
    public void removeDisplayCallback(DisplayStatusChangeCallback callback) {
        // Null is ignored; destroyConnect clears every callback at once.
        if (callback != null) {
            displayCallbacks.remove(callback);
        }
    }

    /**
     * 交由gps控制类处理
     *
     */
    public void stopGpsService() {
        // Delegates to gpsController.registerCallbacks; destroyConnect calls the matching
        // unregisterCallbacks.
        gpsController.registerCallbacks();
    }
}
