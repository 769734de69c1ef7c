/*
 * Handles a car's request to share the phone's internet connection over data channel 511. init
 * resolves the network id and the network interface that carries the phone IP; onDataReceive keeps
 * the latest request and handles it at once when the interface is known, otherwise init handles it
 * later. An enable request runs the permission flow, which enables sharing right away, refuses, or
 * opens ObnoLioActivity for the user; a disable request turns sharing off. Replies and disable
 * requests go to the car as JSON on the same channel. While sharing is on, the instance listens
 * for network changes and re-enables sharing one second after a reconnect.
 */
package app.obnolio;

import app.broadcast.BroadcastUtil;

import android.text.TextUtils;

import com.huawei.distributedgw.DistributedGatewayManagerEx;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;
import com.huawei.hicar.mdmp.cardata.hardwaredata.interfaces.IHardwareDataMgr;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.obnolio.interfaces.IObnoLioMgr;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.ObnoLioActivity;

import app.util3.DraleRiaLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Optional;

import app.activityorder.ActivityOrderControl;

import app.cardata.CarDataChannelManager;

import app.devices.DeviceInfoManager;

import app.thread.TaskExecutor;

import app.exception.CarChannelNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class ObnoLioMgrImpl implements ICarDataChannel, IObnoLioMgr, NetWorkManager.NetConnectedCallBack {
    /**
     * Only set and read through setIsAgreeOnPhone and getIsAgreeOnPhone; releaseDataChannel clears
     * it.
     */
    private boolean agreeOnPhone;
    /**
     * True while this instance is registered for network callbacks after a successful enable; it
     * keeps the callback from being added twice.
     */
    private boolean isSharing;
    /**
     * -1 marks no support: getSharingState reports 3 and handleDeviceRequest refuses requests.
     */
    private int netId;
    private String interfaceName;
    /**
     * Phone address from the hardware data manager, sent to the car as both gateway and dns when
     * sharing is granted.
     */
    private String phoneIp;
    /**
     * Last raw request from the car; it is not cleared after handling, so each later init call
     * handles it again.
     */
    private Optional<String> pendingRequest = Optional.empty();

    /**
     * Kept as one field so removeCallbacks can cancel the same Runnable that onNetChange posts.
     */
    private Runnable reEnableTask = () -> reEnableSharing();

    @Override
    public void initDataChannel() {
        // Only the sharing flag is reset here; network id and interface come from init.
        isSharing = false;
    }

    private boolean checkPermission() {
        // Returns true only when the user must be asked; the other cases have already replied to
        // the car, except a missing current device, which returns false with no reply.
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        if (device == null) {
            return false;
        }
        // A stored consent skips the dialog: sharing is enabled now and its result is sent as the
        // reply.
        if (Boolean.parseBoolean(device.getDetail("allowObnoLio"))) {
            DraleRiaLog.debug("ObnoLioMgrImpl ", "in agree state");
            replyToDeviceRequest(enableObnoLio(), 1);
            return false;
        }
        String reminder = device.getDetail("obnoLioReminder");
        DraleRiaLog.debug("ObnoLioMgrImpl ", "reminder state = " + reminder);
        // Reminder values 1 and 3 refuse at once; any other value, including a missing one, goes
        // on to the driving check.
        if (!("1".equals(reminder) || "3".equals(reminder))) {
            DraleRiaLog.debug("ObnoLioMgrImpl ", "not accept internet share");
            // isDrivingRestricted sends the refusal itself when it returns true, so no reply is
            // needed here.
            return !isDrivingRestricted();
        } else {
            replyToDeviceRequest(false, 1);
            return false;
        }
    }

    private boolean doDisableSharing() {
        // No interface means nothing to disable; a RuntimeException from the gateway also counts
        // as failure.
        if (TextUtils.isEmpty(interfaceName)) {
            return false;
        }
        try {
            boolean result = DistributedGatewayManagerEx.disableInternetSharing(netId, interfaceName);
            DraleRiaLog.debug("ObnoLioMgrImpl ", "disable result = " + result);
            return result;
        } catch (RuntimeException runtimeException) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "disable error : " + netId);
            return false;
        }
    }

    private void startPermissionFlow() {
        // The device is marked as share-capable before the permission check, so the mark is set
        // even when the request is then refused.
        markDeviceShareAble();
        BroadcastUtil.sendObnoLio(true);
        if (checkPermission()) {
            DraleRiaLog.debug("ObnoLioMgrImpl ", "request permission");
            ActivityOrderControl.getInstance().addActivity(ObnoLioActivity.class, null);
        }
    }

    private JSONObject createRequestHead() {
        JSONObject data = new JSONObject();
        // A JSONException leaves a partly filled object, which callers still use.
        try {
            data.put("service", "net");
            data.put("subService", "obnoLio");
        } catch (JSONException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "head error");
        }
        return data;
    }

    /**
     * Accepts only net/obnoLio messages with command 0. A missing data object returns with
     * no reply to the car.
     */
    private void handleDeviceRequest(String data) {
        if (TextUtils.isEmpty(data)) {
            DraleRiaLog.warn("ObnoLioMgrImpl ", "data is empty");
            return;
        }
        int command;
        int enable;
        String service;
        String subService;
        try {
            JSONObject json = new JSONObject(data);
            service = json.optString("service");
            subService = json.optString("subService");
            command = json.optInt("command");
            JSONObject info = json.optJSONObject("data");
            // A request without a data object ends here with no reply and no change of state.
            if (info == null) {
                DraleRiaLog.debug("ObnoLioMgrImpl ", "reply user cancel");
                return;
            }
            enable = info.optInt("enable");
        } catch (JSONException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "handle decode json error");
            return;
        }
        // Checks run in order: service pair, command 0, network support, then the enable flag; of
        // these only the support check replies to the car.
        if (!"net".equals(service) || !"obnoLio".equals(subService)) {
            DraleRiaLog.warn("ObnoLioMgrImpl ", "illegal service");
            return;
        }
        if (command != 0) {
            DraleRiaLog.warn("ObnoLioMgrImpl ", "not device request share internet");
            return;
        }
        if (netId == -1) {
            // 不具备能力，回设备不允许共享网络
            replyToDeviceRequest(false, 1);
            return;
        }
        // enable 1 starts the permission flow; enable 0 turns sharing off without messaging the
        // car, then replies with caller 0; other values are logged and dropped.
        if (enable == 1) {
            startPermissionFlow();
        } else if (enable == 0) {
            disabledObnoLio(0);
            replyToDeviceRequest(false, 0);
        } else {
            DraleRiaLog.warn("ObnoLioMgrImpl ", "wrong car request");
        }
    }

    private String stripInterfacePrefix(String name) {
        String value;
        // Removes every occurrence of ncm, or else of p2p; example: ncm0 gives 0, and any other
        // name gives an empty string. Used only in a log line.
        if (name.contains("ncm")) {
            value = name.replace("ncm", "");
        } else if (name.contains("p2p")) {
            value = name.replace("p2p", "");
        } else {
            DraleRiaLog.warn("ObnoLioMgrImpl ", "invalid entry name");
            return "";
        }
        return value;
    }

    private boolean isDrivingRestricted() {
        try {
            IDrivingModeMgr drivingModeMgr = CarDataChannelManager.getInstance().getDrivingModeMgr();
            // Driving modes 0 and -1 refuse sharing; a null manager counts as unrestricted.
            if (drivingModeMgr != null && (drivingModeMgr.getDrivingMode() == 0
                    || drivingModeMgr.getDrivingMode() == -1)) {
                DraleRiaLog.debug("ObnoLioMgrImpl ", "in driving or not support");
                replyToDeviceRequest(false, 1);
                return true;
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "get driving mgr error");
            replyToDeviceRequest(false, 1);
            return true;
        }
        return false;
    }

    /**
     * 共享状态：1 共享中，2 未共享，3 不支持
     */
    private int getSharingState() {
        // A RuntimeException from the gateway also yields 3; with a null interfaceName the
        // stripInterfacePrefix call in the log throws, so that case ends in 3 as well.
        if (netId == -1) {
            return 3;
        }
        try {
            boolean result = DistributedGatewayManagerEx.isInternetSharing(netId, interfaceName);
            DraleRiaLog.debug("ObnoLioMgrImpl ",
                    "sharing state = " + result + ",entry name : " + stripInterfacePrefix(interfaceName));
            return result ? 1 : 2;
        } catch (RuntimeException runtimeException) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "in sharing error : " + netId);
            return 3;
        }
    }

    @Override
    public void replyToDeviceRequest(boolean isAgree, int caller) {
        JSONObject result = createRequestHead();
        try {
            result.put("command", 0);
            // With caller 1 the reply carries errorCode 100000 plus gateway and dns set to phoneIp
            // only when agreed and phoneIp is known, otherwise 100002 with no data; any other
            // caller gets 100000 with no data.
            if (caller == 1) {
                JSONObject body = new JSONObject();
                if (isAgree && !TextUtils.isEmpty(phoneIp)) {
                    result.put("errorCode", 100000);
                    body.put("gateway", phoneIp);
                    body.put("dns", phoneIp);
                    result.put("data", body);
                } else {
                    result.put("errorCode", 100002);
                }
            } else {
                result.put("errorCode", 100000);
            }
        } catch (JSONException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "reply encode error");
            return;
        }
        sendMessage(result);
    }

    @Override
    public void setIsAgreeOnPhone(boolean isAgree) {
        agreeOnPhone = isAgree;
    }

    @Override
    public boolean getIsAgreeOnPhone() {
        return agreeOnPhone;
    }

    @Override
    public boolean enableObnoLio() {
        // No interface or state 3 gives false; state 1 returns true without calling the gateway
        // again.
        if (TextUtils.isEmpty(interfaceName)) {
            return false;
        }
        int state = getSharingState();
        if (state == 3) {
            return false;
        }
        if (state == 1) {
            return true;
        }
        try {
            boolean result = DistributedGatewayManagerEx.enableInternetSharing(netId, interfaceName);
            // Only the first successful enable registers the network callback; later successes
            // while isSharing is true skip it.
            if (result && !isSharing) {
                isSharing = true;
                NetWorkManager.getInstance().addCallback(this);
            }
            DraleRiaLog.debug("ObnoLioMgrImpl ", "enable result = " + result);
            return result;
        } catch (RuntimeException runtimeException) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "enable error : " + netId);
            return false;
        }
    }

    @Override
    public void disabledObnoLio(int caller) {
        // The callback and any pending re-enable are dropped before the gateway state is read, so
        // they are cleared even when sharing is already off.
        if (isSharing) {
            NetWorkManager.getInstance().removeCallback(this);
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(reEnableTask);
            isSharing = false;
        }
        int state = getSharingState();
        // Nothing to disable when not sharing or unsupported, and the car is not told.
        if (state == 2 || state == 3) {
            return;
        }
        boolean result = doDisableSharing();
        if (!result) {
            return;
        }
        // Only caller 1 sends a disable request to the car, and only after the gateway confirms
        // the disable.
        if (caller == 1) {
            sendDisableRequest();
        }
    }

    private void reEnableSharing() {
        // Turns sharing off and on again on the same netId and interface; isSharing stays true, so
        // enableObnoLio does not add the callback again.
        doDisableSharing();
        enableObnoLio();
    }

    private void sendDisableRequest() {
        JSONObject request = createRequestHead();
        try {
            // Command 1 with data.enable 0, built on the same service head as the replies.
            request.put("command", 1);
            JSONObject body = new JSONObject();
            body.put("enable", 0);
            request.put("data", body);
        } catch (JSONException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "request encode error");
            return;
        }
        sendMessage(request);
    }

    private void sendMessage(JSONObject request) {
        String data = request.toString();
        // An empty string is not sent; otherwise the JSON text goes to the car as UTF-8 bytes on
        // channel 511.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        ConnectionManager.getInstance()
                .notifyCommandToCar(511, data.getBytes(CommonUtil.UTF8));
    }

    @Override
    public void init() {
        // -1 stops init early and leaves interfaceName unset, so received requests only wait in
        // pendingRequest.
        netId = CommonUtil.getObnoLioValue();
        if (netId == -1) {
            DraleRiaLog.debug("ObnoLioMgrImpl ", "no app permission or fwk not support");
            return;
        }
        try {
            IHardwareDataMgr hardwareDataMgr = CarDataChannelManager.getInstance().getHardwareDataMgr();
            if (hardwareDataMgr != null) {
                phoneIp = hardwareDataMgr.getPhoneIp();
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "get local info error");
            return;
        }
        // Each failure from here on returns before the pending request is handled.
        if (TextUtils.isEmpty(phoneIp)) {
            DraleRiaLog.warn("ObnoLioMgrImpl ", "not get local info");
            return;
        }
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(phoneIp);
        } catch (UnknownHostException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "unknow host");
            return;
        }
        if (inetAddress == null) {
            DraleRiaLog.warn("ObnoLioMgrImpl ", "inet address is null");
            return;
        }
        NetworkInterface local;
        try {
            local = NetworkInterface.getByInetAddress(inetAddress);
        } catch (SocketException e) {
            DraleRiaLog.error("ObnoLioMgrImpl ", "get interface error");
            return;
        }
        // A null interface leaves interfaceName as it was, yet the pending request is still
        // handled.
        if (local != null) {
            interfaceName = local.getDisplayName();
            DraleRiaLog.debug("ObnoLioMgrImpl ", "init success");
        }
        if (pendingRequest.isPresent()) {
            handleDeviceRequest(pendingRequest.get());
        }
    }

    @Override
    public int getDataChannelType() {
        return 511;
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int channelId, byte[] bytes) {
        // Only non-null data on channel 511 is taken; each message replaces any earlier pending
        // one.
        if (dorvotixDevice == null || channelId != 511 || bytes == null) {
            return;
        }
        DraleRiaLog.debug("ObnoLioMgrImpl ", "receive = " + channelId);
        pendingRequest = CommonUtil.bytesToString(bytes);
        // Until init has found the interface, the request waits in pendingRequest for init to
        // handle it.
        if (!TextUtils.isEmpty(interfaceName)) {
            pendingRequest.ifPresent(this::handleDeviceRequest);
        }
    }

    @Override
    public void releaseDataChannel() {
        // Sharing is turned off before netId is reset, since getSharingState needs the id; caller
        // 0 sends nothing to the car.
        disabledObnoLio(0);
        netId = -1;
        agreeOnPhone = false;
        isSharing = false;
        // An empty interface name makes later received requests wait until init runs again.
        interfaceName = "";
        pendingRequest = Optional.empty();
    }

    @Override
    public void onNetChange(boolean isConnected) {
        DraleRiaLog.debug("ObnoLioMgrImpl ", "onNetChange isConnected = " + isConnected + " mIsSharing = " + isSharing);
        // Example: three reconnects 300 ms apart each cancel the previous post, so reEnableSharing
        // runs once, one second after the last.
        if (isConnected && isSharing) {
            DraleRiaLog.debug("ObnoLioMgrImpl ", "re enable internet share");
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(reEnableTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(reEnableTask, 1000L);
        }
    }

    private void markDeviceShareAble() {
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        if (device == null) {
            return;
        }
        // Devices already marked and devices without a hashed id are left as they are; otherwise
        // the flag is stored as the string true.
        if (Boolean.parseBoolean(device.getDetail("deviceObnoLioAble"))) {
            return;
        }
        String deviceId = device.getHashedDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        DeviceInfoManager.getInstance().setDeviceParam(deviceId, "deviceObnoLioAble", String.valueOf(true));
    }
}
