/*
 * Drives device authentication and binding with a car through HwDeviceAuthManager.
 * initAuthentication creates the manager with the connection callback, and connectAuthService
 * binds to the service; once connected, the local user is registered and ConnectionManager is told
 * that setup is done. startAuthentication or startBinding marks a request pending and prepares the
 * session parameters, running it at once when the service is connected and otherwise leaving it
 * for a later runAuthentication call. Data from the car enters through processReceivedData, while
 * AuthCallback sends outgoing data, stores the session key and reports the final result. A service
 * disconnect clears all state and, unless disconnectAuthService caused it, re-initializes and
 * reconnects after one second.
 */
package app.landeren;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.devices.DeviceInfoManager;
import app.faultreport.FaultReporter;
import app.fenreza.FenreZaWrapper;
import app.report.ConnectTimeReporter;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.security.deviceauth.ConfirmParams;
import com.huawei.security.deviceauth.HwDevAuthCallback;
import com.huawei.security.deviceauth.HwDevAuthConnectionCallback;
import com.huawei.security.deviceauth.HwDeviceAuthManager;
import com.huawei.security.deviceauth.OperationCode;
import com.huawei.security.deviceauth.OperationParameter;
import com.huawei.security.deviceauth.SessionInfo;
import com.huawei.security.deviceauth.UserInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车机认证管理类
 *
 */
public class CarAuthenManager {
    /**
     * Set by the service-connected callback and cleared by clearAuthState; runAuthentication
     * refuses to run while it is false.
     */
    private final AtomicBoolean serviceConnected = new AtomicBoolean(false);

    /**
     * Set by startAuthentication or startBinding and consumed by runAuthentication, so a second
     * start while one is pending is rejected and each start runs at most once.
     */
    private final AtomicBoolean authInProgress = new AtomicBoolean(false);

    private HwDeviceAuthManager authManager;

    private UserInfo userInfo;

    private String selfDeviceId;

    private String sessionId;

    /**
     * Filled by onSessionKeyReturned and passed on with the result in onOperationFinished.
     */
    private byte[] sessionKey;

    /**
     * A non-empty value makes runAuthentication bind with this id instead of authenticating; it is
     * cleared after a run fails or an authenticate or bind operation finishes.
     */
    private String pendingBindId;

    private OperationParameter operationParameter;

    /**
     * True after each service connect and false after disconnectAuthService, so only a disconnect
     * that was not requested triggers the delayed reconnect.
     */
    private AtomicBoolean needReconnect = new AtomicBoolean(false);

    private HwDevAuthConnectionCallback connectionCallback = new HwDevAuthConnectionCallback() {
        @Override
        public void onServiceConnected() {
            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect::", "hiChain service connected");
            // The flag is set before registerNewUser because that method returns early while the
            // service counts as disconnected.
            serviceConnected.set(true);
            needReconnect.set(true);
            registerNewUser();
            ConnectionManager.getInstance().notifyAuthSetup();
        }

        @Override
        public void onServiceDisconnected() {
            // State is cleared first, including the manager, so that reinitAuthentication can
            // build a new manager through initAuthentication.
            clearAuthState();
            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect::", "hiChain service disconnected mIsNeedReconnectHichain="
                    + needReconnect.get());
            if (needReconnect.get()) {
                TaskExecutor.getInstance().getBackgroundHandler().postDelayed(this::reinitAuthentication, 1000L);
            }
        }

        private void reinitAuthentication() {
            DraleRiaLog.debug("CarAuthenManager ", "reinit Authentication");
            initAuthentication();
            connectAuthService();
        }
    };

    private HwDevAuthCallback authCallback = new AuthCallback();

    private void registerNewUser() {
        if (!serviceConnected.get() || authManager == null) {
            DraleRiaLog.warnLazy(CarAuthenManager::getServiceNotConnectedMessage);
            return;
        }
        if (userInfo == null) {
            DraleRiaLog.warnLazy(CarAuthenManager::getSelfUserNullMessage);
            return;
        }
        // Registers the user built in updateSelfUserInfo; this needs both the connected service
        // and that user, and a failure is only logged.
        int result = authManager.registerNewUser(userInfo, 0, null, null);
        if (result == 1) {
            DraleRiaLog.warn("CarAuthenManager ", "registerNewUser has failed");
        }
    }

    private static String getServiceNotConnectedMessage() {
        return "CarAuthenManager registerNewUser hichain service isn't connected";
    }

    private static String getSelfUserNullMessage() {
        return "CarAuthenManager registerNewUser hichain service mSelfUserInfo is null";
    }

    private void updateSelfUserInfo(String deviceId) {
        // A new UserInfo is made only for a non-empty id that differs from the current one, yet
        // the id field is overwritten every time, even with an empty value.
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(selfDeviceId)) {
            userInfo = new UserInfo("CarDevice", deviceId.getBytes(CommonUtil.UTF8), 1);
        }
        selfDeviceId = deviceId;
    }

    private void removeInvalidPeers() {
        // Peers known to the auth service but absent from the locally stored trusted devices get
        // deleted: peers [A, B, C] and stored hashed ids A and C leave only B to delete.
        List<String> trustPeerIds = getTrustedPeers();
        if (trustPeerIds == null || trustPeerIds.isEmpty()) {
            return;
        }

        List<DeviceInfo> currentDevices = DeviceInfoManager.getInstance().getTrustedDevices();
        List<String> invalidDeviceList = new ArrayList<>(10);
        invalidDeviceList.addAll(trustPeerIds);
        for (DeviceInfo currentDevice : currentDevices) {
            // Stored devices without a hashed id cannot match a peer and are skipped.
            if (TextUtils.isEmpty(currentDevice.getHashedDeviceId())) {
                continue;
            }
            if (trustPeerIds.contains(currentDevice.getHashedDeviceId())) {
                invalidDeviceList.remove(currentDevice.getHashedDeviceId());
            }
        }
        DraleRiaLog.debug("CarAuthenManager ", "invalid device size = " + invalidDeviceList.size());
        if (invalidDeviceList.isEmpty()) {
            return;
        }
        DraleRiaLog.debug("CarAuthenManager ", "del invalid trust peer device");
        for (String invalidDevice : invalidDeviceList) {
            deleteAuthInfo(invalidDevice);
        }
    }

    /**
     * 向车机发送认证消息
     *
     * @param peerDeviceId 设备ID
     */
    public void startAuthentication(String peerDeviceId) {
        // The timeout is started before any check, so it is running even when the method returns
        // early.
        ConnectionManager.getInstance().startConnectTimeout(10000L, "car authentication data");
        if (authManager == null) {
            DraleRiaLog.warn("CarAuthenManager ", "HiChain manager is null");
            return;
        }
        if (TextUtils.isEmpty(peerDeviceId)) {
            DraleRiaLog.warn("CarAuthenManager ", "peerDeviceId is null");
            return;
        }
        // Only one request can be pending at a time; this also blocks startBinding until
        // runAuthentication consumes the flag.
        if (!authInProgress.compareAndSet(false, true)) {
            DraleRiaLog.warn("CarAuthenManager ", "now is wait authing...");
            return;
        }

        registerNewUser();

        prepareOperation(peerDeviceId);
        // When the service is not yet connected, the prepared parameter stays stored for a later
        // runAuthentication.
        if (serviceConnected.get()) {
            runAuthentication();
        } else {
            DraleRiaLog.debug("CarAuthenManager ", "connect auth service unfinished, auth bind");
        }
    }

    /**
     * 准备认证操作
     *
     * @param peerDeviceId 设备ID
     */
    private void prepareOperation(String peerDeviceId) {
        if (authManager == null) {
            DraleRiaLog.warn("CarAuthenManager ", "HiChain manager is null");
            return;
        }
        // One session id is reused for all operations until clearAuthState resets it; the
        // callbacks compare incoming ids against it.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = generateSessionId();
        }
        SessionInfo sessionInfo = new SessionInfo(sessionId, "CarDevice",
                selfDeviceId.getBytes(CommonUtil.UTF8), 1, peerDeviceId.getBytes(CommonUtil.UTF8), 0, null);
        operationParameter = new OperationParameter(sessionInfo);
        operationParameter.setCallbackHandler(authCallback);
    }

    /**
     * 生成随机sessionId
     *
     * @return sessionId
     */
    private String generateSessionId() {
        byte[] sessionIdBytes = new byte[36];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(sessionIdBytes);
        // The id is the text form of 36 random bytes, such as "[12, -5, ...]"; the field is also
        // set here, so callers that assign the result store the same value.
        sessionId = Arrays.toString(sessionIdBytes);
        return sessionId;
    }

    private Optional<UserInfo> buildPeerUserInfo(String peerDeviceId) {
        if (peerDeviceId == null) {
            return Optional.empty();
        }
        UserInfo equipUserInfo = userInfo;
        // Deleting the phone's own entry reuses the self UserInfo; any other id gets a new
        // UserInfo built with 0 where the self entry uses 1.
        if (!peerDeviceId.equals(selfDeviceId)) {
            equipUserInfo = new UserInfo("CarDevice", peerDeviceId.getBytes(CommonUtil.UTF8),
                0);
        }
        return Optional.of(equipUserInfo);
    }

    /**
     * 获取已有信任设备
     *
     * @return 信任设备列表
     */
    public List<String> getTrustedPeers() {
        List<String> trustedIdList;
        // Listing needs both the manager and the self id, since peers are looked up for this
        // phone's id; without them an empty list is returned.
        if (authManager == null || TextUtils.isEmpty(selfDeviceId)) {
            DraleRiaLog.warn("CarAuthenManager ", "HiChain manager is null or self deviceId is null");
            return Collections.emptyList();
        }
        List<String> devices = authManager.listTrustPeers(null, "CarDevice", 0,
            selfDeviceId.getBytes(CommonUtil.UTF8), true);
        if (devices == null) {
            return Collections.emptyList();
        }
        DraleRiaLog.debug("CarAuthenManager ", "trust list size = " + devices.size());
        trustedIdList = new ArrayList<String>(10);
        for (String deviceId : devices) {
            // Each peer id comes back as hex and is turned into bytes and then into text; ids that
            // fail to convert are dropped.
            Optional<String> str = CommonUtil.bytesToString(CommonUtil.hexToBytes(deviceId));
            str.ifPresent(trustedIdList::add);
        }
        return trustedIdList;
    }

    /**
     * 处理接收到的数据
     *
     * @param peerDeviceId 设备ID
     * @param receiveData 接收数据
     */
    public void processReceivedData(String peerDeviceId, byte[] receiveData) {
        if (authManager == null) {
            DraleRiaLog.warn("CarAuthenManager ", "HiChain manager is null");
            return;
        }
        if (receiveData == null || TextUtils.isEmpty(peerDeviceId)) {
            DraleRiaLog.warn("CarAuthenManager ", "processReceivedData data or peerId is null");
            return;
        }
        // Data may arrive before any start call, so the session id is created here when missing,
        // and the parameter is rebuilt for this peer, replacing any set by prepareOperation.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = generateSessionId();
        }
        SessionInfo sessionInfo = new SessionInfo(sessionId, "CarDevice",
                selfDeviceId.getBytes(CommonUtil.UTF8), 1, peerDeviceId.getBytes(CommonUtil.UTF8), 0, null);
        operationParameter = new OperationParameter(sessionInfo);
        operationParameter.setCallbackHandler(authCallback);
        authManager.processReceivedData(operationParameter, receiveData);
    }

    /**
     * 发起绑定
     *
     * @param peerDeviceId 设备ID
     * @param channelId 绑定设备ID
     */
    public void startBinding(String peerDeviceId, String channelId) {
        ConnectionManager.getInstance().startConnectTimeout(10000L, "car authentication data");
        if (authManager == null) {
            DraleRiaLog.warn("CarAuthenManager ", "HiChain manager is null");
            return;
        }
        if (TextUtils.isEmpty(peerDeviceId) || TextUtils.isEmpty(channelId)) {
            return;
        }
        if (!authInProgress.compareAndSet(false, true)) {
            DraleRiaLog.warn("CarAuthenManager ", "now is wait authing...");
            return;
        }

        registerNewUser();

        // Stored before prepareOperation so that runAuthentication chooses bindPeer.
        pendingBindId = channelId;
        prepareOperation(peerDeviceId);
        if (serviceConnected.get()) {
            runAuthentication();
        } else {
            DraleRiaLog.debug("CarAuthenManager ", "connect auth service unfinished, pending bind");
        }
    }

    /**
     * 执行认证操作
     */
    public void runAuthentication() {
        if (!serviceConnected.get() || authManager == null) {
            DraleRiaLog.warn("CarAuthenManager ", "now no connect hichain service");
            return;
        }

        // Clears the pending flag; a call with nothing pending, or a second call for the same
        // start, returns here.
        if (!authInProgress.compareAndSet(true, false)) {
            DraleRiaLog.debug("CarAuthenManager ", "no wait auth.");
            return;
        }

        // Stale trusted peers are removed before each run.
        removeInvalidPeers();

        int resultCode;
        if (TextUtils.isEmpty(pendingBindId)) {
            resultCode = authManager.authenticatePeer(operationParameter, null, 16);

            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "authenticatePeer is ret: " + Integer.toHexString(resultCode));
        } else {
            resultCode = authManager.bindPeer(operationParameter, pendingBindId, 16);
            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "bindController is ret: " + Integer.toHexString(resultCode));
        }
        // -2147483642 表示操作正在进行中
        if (resultCode != -2147483642) {
            // Any other result means the call failed at once: the failure is reported, the pending
            // bind id is dropped and ConnectionManager is told the connection failed, whereas an
            // in-progress call ends later in onOperationFinished.
            FaultReporter.reportErrorType4();
            ConnectTimeReporter.reportConnect(2);
            ConnectTimeReporter.reportError(2, String.valueOf(resultCode));
            pendingBindId = null;
            ConnectionManager.getInstance().notifyConnectException();
        }
    }

    /**
     * 连接认证服务
     */
    public void connectAuthService() {
        // Skipped when already connected, or before initAuthentication has created the manager.
        if (!serviceConnected.get() && authManager != null) {
            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "connectDeviceAuthenSevice");
            authManager.connectDeviceAuthService();
        }
    }

    /**
     * 删除某台设备的绑定
     *
     * @param peerDeviceId 设备ID
     */
    public void deleteAuthInfo(String peerDeviceId) {
        if (authManager == null) {
            DraleRiaLog.warn("CarAuthenManager ", "HiChain manager is null");
            return;
        }
        Optional<UserInfo> equipUserInfo = buildPeerUserInfo(peerDeviceId);
        if (!equipUserInfo.isPresent()) {
            return;
        }
        int resultCode = authManager.deleteLocalAuthInfo(equipUserInfo.get());
        if (resultCode == 0) {
            DraleRiaLog.debug("CarAuthenManager ", " deleteLocalAuthInfo has success");
        } else {
            DraleRiaLog.warn("CarAuthenManager ", " delete fail");
        }
    }

    /**
     * 断开认证服务
     */
    public void disconnectAuthService() {
        DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "disconnectDeviceAuthService");
        if (!serviceConnected.get() || authManager == null) {
            DraleRiaLog.warnConcat("CarAuthenManager ", "-connect:", "service is not connected or mHiChainManager is null");
            return;
        }
        // Cleared before disconnecting so that onServiceDisconnected does not schedule a
        // reconnect.
        needReconnect.set(false);
        // Any request for the current session is cancelled before the service is released.
        String sessionId = this.sessionId;
        if (sessionId != null) {
            authManager.cancelRequest(sessionId);
        }
        authManager.disconnectDeviceAuthService();
    }

    /**
     * 清除认证状态
     */
    private void clearAuthState() {
        DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "destroy auth");
        authManager = null;
        serviceConnected.set(false);
        authInProgress.set(false);
        userInfo = null;
        selfDeviceId = null;
        sessionId = null;
        sessionKey = null;
        pendingBindId = null;
        operationParameter = null;
    }

    /**
     * 初始化认证
     */
    public void initAuthentication() {
        // Runs only when no manager exists, which holds on first use and after clearAuthState; the
        // self user comes from the phone's UDID.
        if (authManager == null) {
            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "initAuthentication");
            updateSelfUserInfo(CarApplication.getPhoneUdid());
            authManager = HwDeviceAuthManager.getInstance(CarApplication.getAppContext(), connectionCallback);
        }
    }

    /**
     * Each callback compares its session id with the current one, so results from any other
     * session are ignored.
     */
    private class AuthCallback implements HwDevAuthCallback {
        @Override
        public boolean onDataTransmit(String sessionId, byte[] authData) {
            if (authData == null || authData.length == 0) {
                DraleRiaLog.warn("CarAuthenManager ", "onDataTransmit:passthroughData param is invalid!");
                return false;
            }
            // Data for any session other than the current one is refused; accepted data is handed
            // to ConnectionManager to send to the car.
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(CarAuthenManager.this.sessionId)) {
                DraleRiaLog.warn("CarAuthenManager ", "onDataTransmit sessionid is invalid");
                return false;
            }
            DraleRiaLog.debug("CarAuthenManager ", "onDataTransmit:passthroughData len:" + authData.length);
            ConnectionManager.getInstance().notifyThroughAuthData(authData);
            return true;
        }

        @Override
        public ConfirmParams onReceiveRequest(String sessionId, OperationCode code) {
            if (code == null) {
                DraleRiaLog.warn("CarAuthenManager ", "onReceiveRequest param is invalid!");
                return null;
            }
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(CarAuthenManager.this.sessionId)) {
                DraleRiaLog.warn("CarAuthenManager ", "onReceiveRequest sessionid is invalid");
                return null;
            }
            DraleRiaLog.debug("CarAuthenManager ", "onReceiveRequest=" + code.toString());
            // Requests are confirmed by kind: register, bind and key agreement get the pending
            // bind id and 16, authenticate gets no id and 16, the auth info and unbind kinds get
            // 0, and any other kind gets a different result value.
            switch (code) {
                case REGISTER:
                case BIND:
                case AUTH_KEY_AGREEMENT:
                    return new ConfirmParams(-2147483642, pendingBindId, 16);
                case AUTHENTICATE:
                    return new ConfirmParams(-2147483642, null, 16);
                case ADD_AUTH_INFO:
                case REMOVE_AUTH_INFO:
                case UNBIND:
                    return new ConfirmParams(-2147483642, null, 0);
                default:
                    return new ConfirmParams(-2147483643, null, 0);
            }
        }

        @Override
        public void onSessionKeyReturned(String sessionId, byte[] responseSessionKey) {
            if (responseSessionKey == null || responseSessionKey.length == 0) {
                DraleRiaLog.warn("CarAuthenManager ", "onSessionKeyReturned param is invalid!");
                return;
            }
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(CarAuthenManager.this.sessionId)) {
                DraleRiaLog.warn("CarAuthenManager ", "onSessionKeyReturned sessionid is invalid");
                return;
            }
            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "onSessionKeyReturned sessionKey len" + responseSessionKey.length);
            // Kept until onOperationFinished reads it; a callback for a stale session does not
            // overwrite it.
            CarAuthenManager.this.sessionKey = responseSessionKey;
        }

        @Override
        public void onOperationFinished(String sessionId, OperationCode operationCode, int errorCode, @Nullable byte[] data) {
            if (TextUtils.isEmpty(sessionId) || !sessionId.equals(CarAuthenManager.this.sessionId)
                || operationCode == null) {
                DraleRiaLog.warn("CarAuthenManager ", "onOperationFinished sessionId is invalid or operationCode is null");
                return;
            }
            DraleRiaLog.infoConcat("CarAuthenManager ", "-connect:", "onOperationFinished operationCode:" + operationCode.toString()
                    + ",result:" + Integer.toHexString(errorCode));
            // This one error value also sends connect report 6; the result handling below still
            // runs.
            if (errorCode == 251658257) {
                ConnectTimeReporter.reportConnect(6);
            }
            // Only authenticate and bind end a request: the timeout is cancelled, the flag cleared
            // and the result reported as success when errorCode is 0, together with the session
            // key and the bind id, which is then cleared; other operation codes are only logged.
            if (operationCode.equals(OperationCode.AUTHENTICATE) || operationCode.equals(OperationCode.BIND)) {
                ConnectionManager.getInstance().cancelConnectTimeout("car authentication data");
                authInProgress.set(false);
                ConnectionManager.getInstance().setConnectFailReason(errorCode);
                ConnectionManager.getInstance().notifyAuthResult(errorCode == 0, sessionKey, pendingBindId);
                pendingBindId = null;
                FenreZaWrapper.getInstance().endTrace("car_auth");
            }
        }
    }
}
