package app.landeren;

import android.os.Handler;
import android.text.TextUtils;

import app.devices.DeviceInfoManager;
import app.faultreport.FaultReporter;
import app.fenreza.FenreZaWrapper;
import app.report.ConnectTimeReporter;
import app.thread.TaskExecutor;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import car.config.CarConfig;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.bluetooth.BluetoothManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.nearbysdk.ChannelCreateRequest;
import com.huawei.nearbysdk.CreateSocketListener;
import com.huawei.nearbysdk.IInternalSocketListener;
import com.huawei.nearbysdk.NearbyAdapter;
import com.huawei.nearbysdk.NearbyAdapterCallback;
import com.huawei.nearbysdk.NearbyConfig;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.NearbySocket;
import com.huawei.nearbysdk.SocketListener;
import com.huawei.nearbysdk.SocketListenerTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import wifi.CarWifiAdapter;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class NearbyConnectControl {
    private static final String TAG = "NearbyConnectControl ";

    private static final int MAX_RETRY_COUNT = 3;

    private static final int RETRY_DELAY_MS = 6000;

    private static final int MAX_PINCODE_WAIT_TIME = 120000;

    private static final int MAX_CONNECT_TIME = 10000;

    private static final int MAX_SOCKET_BUFFER = 1024;

    private static final int MAX_RECEIVE_DATA_SIZE = 10240;

    private static final int MAX_ACCEPT_WAIT_TIME = 5000;

    private static final int SCREEN_HEIGHT_BAR_ON_TOP = 6;

    private static final int SCREEN_HEIGHT_BAR_OUT_SIDE = 2;

    private ReceiveThread receiveThread;

    private NearbyAdapter nearbyAdapter;

    private ChannelCreateRequest channelCreateRequest;

    private NearbyDevice waitLinkDevice;

    private AtomicBoolean connecting = new AtomicBoolean(false);

    private NearbySocket nearbySocket = null;

    private OutputStream outputStream = null;

    private byte[] pendingData = null;

    private Handler handler = null;

    private static final Object SYNC_LOCK = new Object();

    private int channelType = 2;

    private AtomicInteger retryCount = new AtomicInteger(0);

    private boolean authReady = false;

    private AtomicBoolean manualReconnect = new AtomicBoolean(false);

    private CreateSocketListener createSocketListener;

    private SocketListener socketListener;

    private NearbyAdapterCallback adapterCallback;

    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitLinkDevice == null) {
                DraleRiaLog.d(TAG, "mWaitLinkDevice is null");
                return;
            }
            if (nearbyAdapter == null) {
                DraleRiaLog.d(TAG, "mNearbyAdapter is null");
                return;
            }
            FenreZaWrapper.getInstance().beginTrace("car_connect");
            NearbyConfig.BusinessTypeEnum businessTypeEnum;
            if (channelType == 2) {
                businessTypeEnum = NearbyConfig.BusinessTypeEnum.InstantMessage;
            } else {
                businessTypeEnum = NearbyConfig.BusinessTypeEnum.Data;
            }
            boolean result = nearbyAdapter.openNearbySocket(businessTypeEnum, channelType, waitLinkDevice.getBusinessId(),
                    waitLinkDevice.getHuaweiIdName(), waitLinkDevice, MAX_CONNECT_TIME, createSocketListener);
            DraleRiaLog.infoConcat(TAG, "-connect::", "openNearbySocket channelType:" + channelType + ",result:" + result);
            if (!result) {
                FaultReporter.reportErrorType3();
                ConnectTimeReporter.reportConnect(1);
            }
            waitLinkDevice = null;
        }
    };

    private Runnable sendPendingRunnable = this::sendPendingData;

    private class ReceiveThread extends Thread {
        private NearbySocket socket;

        private byte[] readBuffer;

        private byte[] pendingBuffer;

        ReceiveThread(NearbySocket powerSocket) {
            setName("ReceiveThread");
            readBuffer = new byte[MAX_SOCKET_BUFFER];
            socket = powerSocket;
        }

        private static String continueReceiveMessage() {
            return "NearbyConnectControl continue receive data";
        }

        private Optional<JSONObject> parseJson(byte[] socketData) {
            // 尝试解析 json，失败时继续接收数据
            String jsonText = new String(socketData, CommonUtil.UTF8);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonText);
            } catch (JSONException e) {
                DraleRiaLog.warnLazy(ReceiveThread::continueReceiveMessage);
                return Optional.empty();
            }
            return Optional.ofNullable(jsonObject);
        }

        private static String emptyJsonMessage() {
            return "NearbyConnectControl  receive data form fail, is empty json!";
        }

        private void handleJsonMessage(JSONObject jsonObject) {
            if (jsonObject == null) {
                DraleRiaLog.warnLazy(ReceiveThread::emptyJsonMessage);
                return;
            }
            String version = jsonObject.optString("version");
            int operType = jsonObject.optInt("oper_type");
            DraleRiaLog.infoConcat(TAG, "-connect:", " remote version:" + version + ",operType:" + operType);
            switch (operType) {
                case 1:
                    FenreZaWrapper.getInstance().setTraceId("car_auth");
                    handleAuthMessage(jsonObject);
                    break;
                case 3:
                    FenreZaWrapper.getInstance().setTraceId("car_auth");
                    String data = jsonObject.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        break;
                    }
                    long stamp = jsonObject.optLong("oper_stamp");
                    DraleRiaLog.infoConcat(TAG, "-connect:", "receive auth stamp:" + stamp);
                    DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
                    if (deviceInfo != null) {
                        // 非手动重连且自动重连开关为关闭状态时不进行认证
                        if (!deviceInfo.isConnected() && !isManualReconnect() && deviceInfo.getStatus() == 1) {
                            DraleRiaLog.warn(TAG, "not manual reconnect and auto connect switch is off");
                            ConnectionManager.getInstance().notifyAuthChannelException();
                            return;
                        }
                    }
                    ConnectionManager.getInstance().notifyAuthDataReceived(data.getBytes(CommonUtil.UTF8));
                    break;
                default:
                    // do nothing
            }
        }

        @Override
        public void run() {
            DraleRiaLog.infoConcat(TAG, "-connect::",
                    "auth socket success, is discovery:" + ConnectionManager.getInstance().isDeviceConnecting());
            try (InputStream inputStream = socket.getInputStream()) {
                if (inputStream == null) {
                    DraleRiaLog.warn(TAG, "socket inputStream is null");
                    return;
                }
                int size;
                while ((size = inputStream.read(readBuffer)) >= 0) {
                    DraleRiaLog.d(TAG, "read data size:" + size);
                    if (pendingBuffer != null && pendingBuffer.length >= MAX_RECEIVE_DATA_SIZE) {
                        pendingBuffer = null;
                        continue;
                    }
                    if (pendingBuffer == null) {
                        pendingBuffer = new byte[0];
                    }
                    // 拼接接收的数据
                    pendingBuffer = CommonUtil.concatBytes(pendingBuffer, readBuffer, size);
                    Optional<JSONObject> json = parseJson(pendingBuffer);
                    if (json.isPresent()) {
                        DraleRiaLog.infoConcat(TAG, "-connect:", "receive data size:" + pendingBuffer.length);
                        handleJsonMessage(json.get());
                        pendingBuffer = null;
                    }
                }
            } catch (IOException e) {
                // socket 关闭
                DraleRiaLog.warnConcat(TAG, "-connect::", "socket disconnect");
                ConnectionManager.getInstance().notifyAuthChannelException();
            }
        }
    }

    public NearbyConnectControl() {
        super();
        adapterCallback = new NearbyAdapterCallback() {
            @Override
            public void onAdapterGet(NearbyAdapter adapter) {
                if (adapter != null) {
                    handler.post(() -> onAdapterConnected(adapter));
                }
            }

            @Override
            public void onBinderDied() {
                DraleRiaLog.infoConcat(TAG, "-connect::", "nearby server is died");
                if (nearbyAdapter != null) {
                    nearbyAdapter = null;
                    NearbyAdapter.releaseInstance();
                }
                // 通知异常
                ConnectionManager.getInstance().notifyConnectException();
            }

            private void onAdapterConnected(NearbyAdapter adapter) {
                DraleRiaLog.infoConcat(TAG, "-connect::", "nearby server is connect");
                nearbyAdapter = adapter;
                if (waitLinkDevice == null) {
                    DraleRiaLog.d(TAG, "mWaitLinkDevice is null");
                    return;
                }
                if (waitCancelBond(waitLinkDevice.getBluetoothMac())) {
                    DraleRiaLog.d(TAG, "need wait cancel bond, pending create connect");
                    return;
                }
                connectRunnable.run();
            }
        };
        socketListener = new SocketListener() {
            @Override
            public void onConnectRequest(ChannelCreateRequest channelRequest) {
                if (channelRequest == null) {
                    DraleRiaLog.warn(TAG, "channelCreateRequest is null");
                    return;
                }
                channelCreateRequest = channelRequest;
                handler.post(this::postConnectRequest);
            }

            private void postConnectRequest() {
                handleConnectRequest(channelCreateRequest);
            }

            @Override
            public void onStatusChange(int status) {
                DraleRiaLog.d(TAG, "onStatusChange:" + status);
            }
        };

        createSocketListener = new CreateSocketListener() {
            @Override
            public void onCreateSuccess(NearbySocket socket) {
                if (socket == null) {
                    connecting.set(false);
                    DraleRiaLog.warn(TAG, " create connect fail, nearbySocket is null");
                    return;
                }
                FenreZaWrapper.getInstance().endTrace("car_connect");
                handler.post(() -> handleSocketCreated(socket));
            }

            private void handleSocketCreated(NearbySocket socket) {
                DraleRiaLog.infoConcat(TAG, "-connect:", "on Create Success.");
                onSocketCreated(socket);
                retryCount.set(0);
            }

            @Override
            public void onCreateFail(int reason) {
                DraleRiaLog.infoConcat(TAG, "-connect:", " create connect fail, code:" + reason);
                DraleRiaLog.d(TAG, "retry times: " + retryCount.get());
                retryIfNeeded();
                if (retryCount.get() >= MAX_RETRY_COUNT) {
                    ConnectionManager.getInstance().notifyConnectException();
                    ConnectTimeReporter.reportError(1, String.valueOf(reason));
                    FaultReporter.reportErrorType1();
                    connecting.set(false);
                    retryCount.set(0);
                }
            }
        };
        handler = TaskExecutor.getInstance().getBackgroundHandler();
    }

    public void destroy() {
        if (connecting.getAndSet(false)) {
            DraleRiaLog.d(TAG, "destroy Connect");
            if (nearbySocket != null) {
                nearbySocket.close();
                nearbySocket = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException outputException) {
                    DraleRiaLog.e(TAG, "close mNearbyOutputStream IOException");
                }
                outputStream = null;
            }
            if (nearbyAdapter != null) {
                nearbyAdapter = null;
                NearbyAdapter.releaseInstance();
            }
            stopReceiveThread();
            authReady = false;
            waitLinkDevice = null;
            pendingData = null;
        }
        manualReconnect.set(false);
    }

    private boolean shouldRejectDevice(DeviceInfo deviceInfo) {
        String carmodelCode = deviceInfo.getDetail("CAR_MODE_ID");
        if (TextUtils.isEmpty(carmodelCode) || carmodelCode.length() != 8) {
            return true;
        }
        final int modelCodeLen = 6;
        if ("0003EC".equals(carmodelCode.substring(0, modelCodeLen)) && CommonWrapperUtil.isLegacyRom()) {
            DraleRiaLog.d(TAG, "dongle_b can not re connect 10.0.0");
            return true;
        }
        return false;
    }

    public boolean isManualReconnect() {
        return manualReconnect.get();
    }

    public boolean hasSocket() {
        return nearbySocket != null;
    }

    private boolean waitCancelBond(String address) {
        BluetoothManager bluetoothManager = ConnectionManager.getInstance().getBluetoothManager();
        if (bluetoothManager == null || TextUtils.isEmpty(address)) {
            return false;
        }
        boolean isWaitCancelBond = bluetoothManager.cancelBonding(address, this::onCancelBondResult);
        if (isWaitCancelBond) {
            BdReporter.reportCancelBondStatus(BdReporter.ConnectCancelBondStatus.STATUS_WAIT_CANCEL_BOND);
        }
        return isWaitCancelBond;
    }

    private void onCancelBondResult(int result) {
        DraleRiaLog.d(TAG, "cancelBondingStatus result: " + result);
        // run connect runnable
        handler.post(connectRunnable);
        switch (result) {
            case 101:
                BdReporter.reportCancelBondStatus(BdReporter.ConnectCancelBondStatus.STATUS_CANCEL_BOND_SUCCESS);
                break;
            case 102:
                BdReporter.reportCancelBondStatus(BdReporter.ConnectCancelBondStatus.STATUS_CANCEL_BOND_FAILURE);
                break;
            case 103:
                BdReporter.reportCancelBondStatus(BdReporter.ConnectCancelBondStatus.STATUS_CANCEL_BOND_TIMEOUT);
                break;
            default:
                DraleRiaLog.warn(TAG, "invalid cancelBondingStatus result");
        }
    }

    private void retryConnect(DeviceInfo deviceInfo) {
        connecting.set(false);
        startNearbyConnect(deviceInfo);
        retryCount.getAndIncrement();
    }
    /**
     * 检测是否有待发送的数据，如果有则发送
     */
    private void sendPendingData() {
        synchronized (SYNC_LOCK) {
            if (pendingData == null) {
                DraleRiaLog.warnLazy(NearbyConnectControl::noWaitSendMessage);
                return;
            }
            sendData(pendingData);
            pendingData = null;
        }
    }

    private static String noWaitSendMessage() {
        return "NearbyConnectControl no wait send data";
    }

    private void retryIfNeeded() {
        DraleRiaLog.d(TAG, "nearbyRetryIfNeeded");
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return;
        }
        Optional<CarConfig> configOptional = ConnectionManager.getInstance().getCarModeInfo();
        if (configOptional.isPresent() && configOptional.get().isSpecialModel()) {
            if (retryCount.get() < MAX_RETRY_COUNT && handler != null) {
                handler.postDelayed(() -> retryConnect(deviceInfo), RETRY_DELAY_MS);
            }
            return;
        }
        DraleRiaLog.d(TAG, "not target model, no need to retry");
        retryCount.set(MAX_RETRY_COUNT);
    }

    private void handleConnectRequest(ChannelCreateRequest channelCreateRequest) {
        DraleRiaLog.d(TAG, "onAsyncConnectRequest:" + channelCreateRequest.getBusinessId());
        if (ConnectionManager.getInstance().getCurrentDevice() != null || !connecting.compareAndSet(false, true)) {
            // 已连接或正在连接，拒绝设备再连接
            channelCreateRequest.reject();
            DraleRiaLog.warnConcat(TAG, "-connect:", "onConnectRequest now is connected, reject");
            return;
        }

        NearbyDevice nearbyDevice = channelCreateRequest.getRemoteNearbyDevice();
        if (nearbyDevice == null) {
            // 状态复位，reject request.
            rejectRequest(channelCreateRequest, "onConnectRequest nearbyDevice is null");
            return;
        }
        // 只接受已信任的设备
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().findDeviceByAddress(nearbyDevice.getBluetoothMac());
        if (deviceInfo == null) {
            // 状态复位，reject request.
            rejectRequest(channelCreateRequest, "onConnectRequest device is not trust peer, reject");
            return;
        }
        DraleRiaLog.d(TAG, "auto connect switch = " + deviceInfo.isConnected());

        boolean isExistRejectDeviceList = CarWifiAdapter.getInstance().isWifiApRejected(deviceInfo.getHashedDeviceId());
        boolean isOpenHotspot = CarWifiAdapter.getInstance().isWifiApBusy();
        boolean isWaitChange = isOpenHotspot && isExistRejectDeviceList;
        DraleRiaLog.d(TAG, "isWifiApOpen=" + isOpenHotspot + " isExistRejectHistory=" + isExistRejectDeviceList);
        if (shouldRejectDevice(deviceInfo) || isWaitChange) {
            // 状态复位，reject request.
            rejectRequest(channelCreateRequest, "onConnectRequest device is reject");
            return;
        }
        connectToDevice(deviceInfo);
        if (!deviceInfo.isConnected()) {
            ConnectionManager.getInstance().initAuthentication();
        }
        if (!acceptSocket(channelCreateRequest)) {
            return;
        }
        startReceiveThread(nearbySocket);
        if (isOpenHotspot) {
            startWaitConnect();
        }
    }

    private void connectToDevice(DeviceInfo deviceInfo) {
        DraleRiaLog.infoConcat(TAG, "-connect::",
                "connect request:" + CommonUtil.maskNumber(deviceInfo.getAddress()));
        deviceInfo.setScreenHeight(SCREEN_HEIGHT_BAR_OUT_SIDE);
        deviceInfo.setStatus(1);
        channelType = 2;
        ConnectionManager.getInstance().startConnect(deviceInfo);
    }

    private boolean acceptSocket(ChannelCreateRequest channelCreateRequest) {
        if (channelCreateRequest == null) {
            return false;
        }
        if (nearbySocket != null) {
            nearbySocket.close();
            nearbySocket = null;
            outputStream = null;
        }
        try {
            nearbySocket = channelCreateRequest.acceptTimer(MAX_ACCEPT_WAIT_TIME);
        } catch (IOException socketException) {
            DraleRiaLog.e(TAG, " onConnectRequest get socket error!");
            ConnectionManager.getInstance().notifyConnectException();
            return false;
        }
        return true;
    }

    private void startWaitConnect() {
        CommonUtil.setScreenOn(MAX_PINCODE_WAIT_TIME);
        ConnectionManager.getInstance().updateConnectStep(14);
    }

    private void onSocketCreated(NearbySocket socket) {
        if (socket == null) {
            connecting.set(false);
            DraleRiaLog.warn(TAG, " create connect fail, nearbySocket is null");
            return;
        }
        DraleRiaLog.d(TAG, "create connect sucess");
        if (!connecting.get()) {
            // 状态已复位即连接失败,需要关闭socket
            socket.close();
            DraleRiaLog.warn(TAG, "current connect device is null");
            return;
        }
        if (nearbySocket != null) {
            nearbySocket.close();
            nearbySocket = null;
            outputStream = null;
        }
        ConnectionManager.getInstance().cancelConnectTimeout("car authentication connect");
        nearbySocket = socket;
        startReceiveThread(socket);
    }

    private void rejectRequest(ChannelCreateRequest channelCreateRequest, String errorMessage) {
        channelCreateRequest.reject();
        connecting.set(false);
        DraleRiaLog.warnConcat(TAG, "-connect:", errorMessage);
    }

    private void stopReceiveThread() {
        if (receiveThread != null && receiveThread.isAlive()) {
            receiveThread.interrupt();
            try {
                receiveThread.join();
            } catch (InterruptedException threadException) {
                DraleRiaLog.e(TAG, " Interrupt nearby socket error!");
            }
        }
        receiveThread = null;
    }

    private void startReceiveThread(NearbySocket socket) {
        if (socket == null) {
            DraleRiaLog.e(TAG, "handleSocketReadThread socket is null");
            return;
        }
        receiveThread = new ReceiveThread(socket);
        receiveThread.start();
        outputStream = socket.getOutputStream();
        sendAuth(!ConnectionManager.getInstance().isCurrentDeviceTrusted());
    }

    private void sendData(byte[] data) {
        if (data == null || data.length == 0) {
            DraleRiaLog.warnLazy(NearbyConnectControl::invalidSendParamLogMessage);
            return;
        }
        if (outputStream == null) {
            DraleRiaLog.warnLazy(NearbyConnectControl::nullOutputStreamMessage);
            return;
        }
        DraleRiaLog.infoConcat(TAG, "-connect:", "send data size:" + data.length);
        try {
            outputStream.write(data);
            outputStream.flush();
            FenreZaWrapper.getInstance().setTraceId("car_auth");
        } catch (IOException ioException) {
            DraleRiaLog.e(TAG, " send data error!");
            ConnectionManager.getInstance().notifyAuthChannelException();
            ConnectTimeReporter.reportError(2, "send data error");
            FaultReporter.reportErrorType2();
        }
    }

    private void handleAuthMessage(JSONObject syncData) {
        authReady = true;
        String runtimeData = syncData.optString("data");
        boolean isManualReconnect = syncData.optBoolean("is_manual_reconnect");
        DraleRiaLog.d(TAG, "isManualReconnect: " + isManualReconnect);
        manualReconnect.set(isManualReconnect);
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        boolean isUsbConnect = syncData.optBoolean("usb_connection");
        DraleRiaLog.d(TAG, "is usb: " + isUsbConnect);
        if (deviceInfo != null) {
            applyDeviceAbility(runtimeData, deviceInfo);
            deviceInfo.setScreenHeight(isUsbConnect ? SCREEN_HEIGHT_BAR_ON_TOP : SCREEN_HEIGHT_BAR_OUT_SIDE);
            Optional<String> currentDeviceId = AuthenUtils.getLandeRenKey(runtimeData, deviceInfo.getHashedDeviceName());
            if (currentDeviceId.isPresent() && !TextUtils.equals(deviceInfo.getHashedDeviceId(), currentDeviceId.get())) {
                DeviceInfo device = DeviceInfoManager.getInstance().findDeviceById(currentDeviceId.get());
                if (device != null) {
                    device.setStatus(deviceInfo.getStatus());
                    device.setScreenHeight(deviceInfo.getScreenHeight());
                    device.setVersion(deviceInfo.getVersion());
                    device.setScreenWidth(deviceInfo.getScreenWidth());
                    deviceInfo = device;
                }
                ConnectionManager.getInstance().setCurrentDevice(deviceInfo);
            }
        }

        String pinCode = syncData.optString("pin_code");
        if (isUsbConnect && !TextUtils.isEmpty(pinCode)) {
            ConnectionManager.getInstance().updateConnectStep(1);
            ConnectionManager.getInstance().notifyConnectDevice(pinCode);
        } else {
            if (ConnectionManager.getInstance().isCurrentDeviceTrusted() && deviceInfo != null
                    && deviceInfo.getStatus() == 1
                    && !CarWifiAdapter.getInstance().isWifiApBusy()) {
                ConnectionManager.getInstance().notifyConnectDevice(null);
            }
            sendPendingRunnable.run();
        }
    }

    private String sanitizeName(String oldName) {
        if (TextUtils.isEmpty(oldName)) {
            return " ";
        }
        return oldName.replaceAll("[^\\u0000-\\uFFFF]", " ");
    }

    private byte[] buildAuthBytes(boolean isNeedPinCode, boolean isUsbConnect) {
        Optional<JSONObject> authSendDataOptional = AuthenUtils.buildAuthSendData(
                1, buildAuthJson(isNeedPinCode, isUsbConnect).toString());
        byte[] authSendData = null;
        if (authSendDataOptional.isPresent()) {
            JSONObject jsonObject = authSendDataOptional.get();
            try {
                jsonObject.put("synctime", CommonUtil.getCurrentTimeSeconds());
            } catch (JSONException jsonException) {
                DraleRiaLog.e(TAG, "put sync time error");
            }
            authSendData = jsonObject.toString().getBytes(CommonUtil.UTF8);
        }
        return authSendData == null ? new byte[0] : authSendData;
    }

    private JSONObject buildAuthJson(boolean isNeedPinCode, boolean isUsbConnect) {
        JSONObject jsonObject = new JSONObject();
        try {
            Optional<String> deviceNameOptional = CommonUtil.getDeviceName(CarApplication.getAppContext());
            String nickName = "Huawei Device";
            if (deviceNameOptional.isPresent()) {
                nickName = deviceNameOptional.get();
            }

            jsonObject.put("deviceId", CarApplication.getPhoneUdid());
            jsonObject.put("devicename", nickName);
            jsonObject.put("has_pin", isNeedPinCode);
            jsonObject.put("usb_connection", isUsbConnect);
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
            jsonObject.put("auto_connect_state", deviceInfo != null ? deviceInfo.isConnected() : false);
            jsonObject.put("_launcher", true);
            return jsonObject;
        } catch (JSONException jsonException) {
            DraleRiaLog.warnLazy(NearbyConnectControl::phoneDataExceptionMessage);
            return new JSONObject();
        }
    }

    private static String phoneDataExceptionMessage() {
        return TAG + " get phone data exception";
    }

    private static String invalidSendParamMessage() {
        return TAG + "send data param is invalid";
    }

    public synchronized void initConnectControl() {
        DraleRiaLog.d(TAG, "initConnectControl");
        if (nearbyAdapter == null) {
            NearbyAdapter.createInstance(CarApplication.getAppContext(), adapterCallback);
        }
    }

    public boolean startNearbyConnect(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "startNearbyConnect param deviceInfo is null");
            return false;
        }
        if (!connecting.compareAndSet(false, true)) {
            DraleRiaLog.warn(TAG, "now is connect");
            return false;
        }
        ConnectionManager.getInstance().startConnectTimeout(MAX_CONNECT_TIME, "car authentication connect");
        channelType = deviceInfo.getScreenHeight();
        DraleRiaLog.d(TAG, "Channel type is:" + channelType);

        waitLinkDevice = new NearbyDevice.Builder().withSummary(deviceInfo.getHashedDeviceId())
                .withBrMac(deviceInfo.getHashedDeviceName()).withHuaWeiIdName(CommonUtil.maskNumber(sanitizeName(deviceInfo.getAddress())))
                .withBusinessId(19).withBusinessType(NearbyConfig.BusinessTypeEnum.InstantMessage)
                .withIsAvailability(false).withIsSameHwAccount(false).build();
        if (nearbyAdapter != null && !waitCancelBond(deviceInfo.getHashedDeviceName())) {
            connectRunnable.run();
        } else {
            DraleRiaLog.d(TAG, "mNearbyAdapter unfinished or need wait cancel bond, pending create connect");
        }
        return true;
    }

    private static String invalidSendParamLogMessage() {
        return TAG + "send data param is invalid";
    }

    private static String nullOutputStreamMessage() {
        return TAG + "socket outputStream is null";
    }

    public IInternalSocketListener createInternalListener() {
        return new SocketListenerTransport(socketListener, TaskExecutor.getInstance().getBackgroundHandler().getLooper());
    }

    public void sendAuth(boolean isNeedPinCode) {
        FenreZaWrapper.getInstance().beginTrace("car_auth");
        sendData(buildAuthBytes(isNeedPinCode, channelType == 6));
    }

    public void setPendingData(byte[] data) {
        if (data == null) {
            DraleRiaLog.warnLazy(NearbyConnectControl::invalidSendParamMessage);
            return;
        }
        pendingData = new byte[0];
        pendingData = CommonUtil.concatBytes(pendingData, data, data.length);
        // 如果连接已经创建，且数据交互接口完成，可以直接发送数据
        if (nearbySocket != null && authReady) {
            sendPendingRunnable.run();
        } else {
            DraleRiaLog.d(TAG, "open socket unfinished, pending open socket");
            ConnectionManager.getInstance().updateConnectStep(1);
        }
    }

    /**
     * 把远端设备的能力字段写入设备信息
     *
     * @param deviceAbility 设备能力
     * @param deviceInfo 设备信息
     */
    private void applyDeviceAbility(String deviceAbility, DeviceInfo deviceInfo) {
        Optional<Map<String, String>> remoteSwitchAbilityMap = CommonUtil.jsonToMap(deviceAbility);
        if (!remoteSwitchAbilityMap.isPresent()) {
            return;
        }

        String connectAbility = getConnectAbilityKey(remoteSwitchAbilityMap.get());
        String currentDeviceAbility = deviceInfo.getDetail("CONNECT_ABILITY_KEY");
        DraleRiaLog.d(TAG, "connectAbility " + connectAbility);
        if (TextUtils.isEmpty(currentDeviceAbility) || "-1".equals(currentDeviceAbility)) {
            deviceInfo.putDetail("CONNECT_ABILITY_KEY", connectAbility);
        }
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "ROM_VERSION", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "DAY_NIGHT_MODE", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "CAR_BRAND", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "DEVICE_TYPE", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "isSupportRoundCorner", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "isOnlyParkAllow", deviceInfo);
        String matchedModes = remoteSwitchAbilityMap.get().get("INPUT_FEATURES");
        deviceInfo.putDetail("INPUT_FEATURES", DeviceInfoManager.getInstance().normalizeScreenMode(matchedModes));
        String mainInputFeature = remoteSwitchAbilityMap.get().get("PRIMARY_INPUT");
        deviceInfo.putDetail("PRIMARY_INPUT", DeviceInfoManager.getInstance().normalizePrimaryMode(mainInputFeature));
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "MIC_AVAILABLE", deviceInfo);

        String matchAbility = remoteSwitchAbilityMap.get().get("FPS");
        if (TextUtils.isEmpty(matchAbility)) {
            return;
        }
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "FPS", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "WIDTH", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "HEIGHT", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "CODECS", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "BITRATE", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "MIN_BITRATE", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "MAX_BITRATE", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "DPI", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "SCREEN_WIDTH", deviceInfo);
        copyDeviceExtra(remoteSwitchAbilityMap.get(), "SCREEN_HEIGHT", deviceInfo);
    }

    private String getConnectAbilityKey(Map<String, String> connectAbilityMap) {
        if (connectAbilityMap == null || TextUtils.isEmpty(connectAbilityMap.get("CONNECT_ABILITY_KEY"))) {
            return "-1";
        }
        return connectAbilityMap.get("CONNECT_ABILITY_KEY");
    }

    private void copyDeviceExtra(Map<String, String> sourceDeviceAbility, String abilityKey, DeviceInfo deviceInfo) {
        if (sourceDeviceAbility == null || TextUtils.isEmpty(abilityKey)) {
            return;
        }
        String ability = sourceDeviceAbility.get(abilityKey);
        if (!TextUtils.isEmpty(ability)) {
            deviceInfo.putDetail(abilityKey, ability);
        }
        if ("CAR_BRAND".equals(abilityKey)) {
            BdReporter.reportCarBrandName(ability);
        }
    }
}
