/*
 * Implements the vehicle command manager over data channel type 500. Voice directives are routed
 * by name to feature managers. Encoded commands go out through sendCommandToCar, which sends the
 * bytes, records the pending intention and domain, marks the manager busy and arms a 5-second
 * timeout. Replies arrive in onDataReceive and are parsed as JSON. They either refresh the whole
 * capability status or are matched against the pending command and passed to the manager for that
 * domain. The idle flag, lastCommand, lastDomain and the one-shot directiveListener are shared by
 * the send path, the reply path and the timeout task.
 */
package app.carcontrol3;

import android.os.Bundle;
import android.text.TextUtils;

import app.thread.TaskExecutor;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;
import com.huawei.draleria.base.voice.ResponseBuilder;
import com.huawei.draleria.common.report.VehicleReportContent;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.carcontrol.interfaces.IVehicleCommandMgr;

import proxy.VoiceCapabilityProxy;

import vehicle.control.AirConditionerManager;
import vehicle.control.DisplaySwitchManager;
import vehicle.control.SkyLightManager;
import vehicle.control.VehicleWindowManager;
import vehicle.control.VolumeManager;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class CarControlMgrImpl implements IVehicleCommandMgr {
    private static final String TAG = "CarControlMgrImpl ";

    /**
     * True when no sent command is awaiting a reply. It is volatile because the timeout task
     * posted to the background handler reads and writes it alongside the reply path.
     */
    private volatile boolean idle = true;
    /**
     * Intention of the last sent command; it is kept after the reply so the control report can
     * still be built from it.
     */
    private String lastCommand;
    /**
     * Domain of the last sent command; dispatchCommand switches on it to choose the feature
     * manager that handles the reply.
     */
    private String lastDomain;
    /**
     * Set on each handleVehicleControlEvent. callbackResult clears it after one use, so each
     * directive gets at most one result through this path.
     */
    private CarControlDirectiveListener directiveListener;
    // 语音控制回调
    private VoiceControlCallback voiceCallback = null;
    /**
     * Held as a single field so that removeCallbacks matches the exact Runnable that was posted; a
     * new method reference each time would never be removed.
     */
    private final Runnable timeoutTask = this::onResponseTimeout;

    @Override
    public void initDataChannel() {
        // do nothing
    }

    @Override
    public void releaseResources() {
        // The pending timeout is cancelled before the state is cleared, so it cannot fire later
        // against a reset manager.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutTask);
        lastCommand = null;
        lastDomain = null;
        idle = true;
        voiceCallback = null;
        directiveListener = null;
    }

    @Override
    public void releaseDataChannel() {
        releaseResources();
    }

    /**
     * Receives the feature sub-object of the reply, not the whole response. Missing command,
     * domain or status answers -1. The volume domain "Action" is answered through voiceCallback
     * instead of the directive listener, and any unlisted domain answers -1.
     */
    private void dispatchCommand(String lastCommand, String lastDomain, JSONObject parsedResp) {
        if (TextUtils.isEmpty(lastCommand)
                || TextUtils.isEmpty(lastDomain)
                || parsedResp == null) {
            DraleRiaLog.warn(TAG, "lastCommand-" + lastCommand + " lastDomain-" + lastDomain);
            callbackResult(-1, null);
            return;
        }
        DraleRiaLog.debug(TAG, "lastCommand-" + lastCommand + " lastDomain-" + lastDomain);
        // The string switch relies on the emptiness check above; a null domain would throw here.
        switch (lastDomain) {
            case "WindowSwitch":
                VehicleWindowManager.getInstance().handleResponse(lastCommand, lastDomain, parsedResp);
                break;
            case "ACSwitch":
            case "AdjustTemperature":
            case "SetTemperature":
                AirConditionerManager.getInstance().onCarResponse(lastCommand, lastDomain, parsedResp);
                break;
            case "Action":
                VolumeManager.getInstance().handleResponse(parsedResp, voiceCallback);
                break;
            case "SkyLightSwitch":
                SkyLightManager.getInstance().onCarResponse(lastCommand, lastDomain, parsedResp);
                break;
            default:
                callbackResult(-1, null);
                break;
        }
    }

    /**
     * One-shot delivery: after the listener is called it is cleared, so a second result for the
     * same directive is only logged and dropped.
     */
    private void callbackResult(int result, Bundle bundle) {
        if (directiveListener == null) {
            DraleRiaLog.warn(TAG, "voice callback is null");
            return;
        }
        directiveListener.onResult(result, bundle);
        directiveListener = null;
    }

    /**
     * if it belong to car control
     * @param vehicleControl vehicle control bean
     * @return if it belong to car control
     */
    public static boolean isVehicleControl(VehicleControlBean vehicleControl) {
        if (vehicleControl == null) {
            DraleRiaLog.warn(TAG, "vehicleControl is null");
            return false;
        }
        // Uses the same two namespaces that handleVehicleControlEvent accepts.
        return "VehicleControl".equals(vehicleControl.getNameSpace())
                || "Settings".equals(vehicleControl.getNameSpace());
    }

    /**
     * Runs 5 s after a send. If a reply already set idle, it does nothing. Otherwise it frees the
     * manager and answers 1 with the sunroof not-supported text, whatever the pending domain was.
     */
    private void onResponseTimeout() {
        DraleRiaLog.debug(TAG, "wait response timeout " + idle);
        if (idle) {
            return;
        }
        idle = true;
        callbackResult(
                1,
                new ResponseBuilder().setResponseText(VoiceStringUtil.getString(R.string.voice_sunroof_not_support)).build());
    }

    /**
     * The car sends one of two top-level keys. A capability reply refreshes all vehicle status. A
     * control reply is acted on and then reported. JSON with neither key is only logged and
     * answers no one, so a pending command is then closed by the timeout.
     */
    private void handleCarResponse(String content) {
        if (TextUtils.isEmpty(content)) {
            DraleRiaLog.warn(TAG, "command is null");
            callbackResult(-1, null);
            return;
        }
        DraleRiaLog.debug(TAG, "response from car");
        try {
            JSONObject parsedCommand = new JSONObject(content);
            if (parsedCommand.optJSONObject("VehicleControlCapabilityResp") != null) {
                DraleRiaLog.debug(TAG, "update all status");
                VehicleStatusManager.getInstance().updateAll(
                        parsedCommand.optJSONObject("VehicleControlCapabilityResp"));
            } else if (parsedCommand.optJSONObject("VehicleControlResp") != null) {
                DraleRiaLog.debug(TAG, "update device status");
                JSONObject parsedResp = parsedCommand.optJSONObject("VehicleControlResp");
                reactToResponse(parsedResp);
                // The report is built after reactToResponse, which does not clear lastCommand or
                // lastDomain, so it still describes the command being answered; an empty report
                // skips sending.
                Optional<JSONObject> report = VehicleReportContent.buildControlReport(lastCommand, lastDomain, parsedResp);
                if (!report.isPresent()) {
                    return;
                }
                BdReporter.reportVehicleControl(report.get());
            } else {
                DraleRiaLog.debug(TAG, "something wrong happens");
            }
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "parseCommandFromCar exception");
            callbackResult(-1, null);
        }
    }

    /**
     * Takes the first sub-object present, in the fixed order airConditioner, skyLight, volume,
     * vehicleWindow. respCode is read from the top level, and a missing code counts as "fail". For
     * example {"skyLight":{...},"respCode":"fail"} sets idle and answers 2 with the sunroof text.
     * A reply with no known key answers 2 with a null bundle.
     */
    private void reactToResponse(JSONObject parsedResp) {
        JSONObject vehicleStatus;
        String msg;
        String resp;
        if (parsedResp.optJSONObject("airConditioner") != null) {
            vehicleStatus = parsedResp.optJSONObject("airConditioner");
            resp = getRespCode(parsedResp);
            msg = VoiceStringUtil.getString(R.string.voice_airconditioner_not_support);
        } else if (parsedResp.optJSONObject("skyLight") != null) {
            vehicleStatus = parsedResp.optJSONObject("skyLight");
            resp = getRespCode(parsedResp);
            msg = VoiceStringUtil.getString(R.string.voice_sunroof_not_support);
        } else if (parsedResp.optJSONObject("volume") != null) {
            vehicleStatus = parsedResp.optJSONObject("volume");
            resp = getRespCode(parsedResp);
            msg = VoiceStringUtil.getString(R.string.voice_sunroof_not_support);
        } else if (parsedResp.optJSONObject("vehicleWindow") != null) {
            vehicleStatus = parsedResp.optJSONObject("vehicleWindow");
            resp = getRespCode(parsedResp);
            msg = VoiceStringUtil.getString(R.string.voice_window_not_support);
        } else {
            DraleRiaLog.debug(TAG, "reactToResponse exception");
            callbackResult(2, null);
            return;
        }
        DraleRiaLog.debug(TAG, "resp is " + resp);
        // On failure the timeout stays posted, but it then finds idle true and does nothing.
        if ("fail".equals(resp) ) {
            idle = true;
            callbackResult(
                    2,
                    new ResponseBuilder().setResponseText(msg).build());
        } else if (!idle) {
            idle = true;
            dispatchCommand(lastCommand, lastDomain, vehicleStatus);
        } else {
            DraleRiaLog.warn(TAG, "something wield happens!");
        }
    }

    private void sendBytesToCar(byte[] command) {
        if (command == null) {
            DraleRiaLog.warn(TAG, "command is null");
            return;
        }
        DraleRiaLog.debug(TAG, "send command to car");
        // Uses channel 500, the same value that getDataChannelType returns and that onDataReceive
        // filters on.
        ConnectionManager.getInstance().notifyCommandToCar(
                500, command);
    }

    @Override
    public int getDataChannelType() {
        return 500;
    }

    @Override
    public void handleVehicleControlEvent(VehicleControlBean vehicleControlInfo,
                                          CarControlDirectiveListener listener) {
        // The listener is stored before validation so that the error path below can answer it; the
        // valid paths also pass it straight to the feature managers.
        directiveListener = listener;
        if (vehicleControlInfo == null || TextUtils.isEmpty(vehicleControlInfo.getName())) {
            DraleRiaLog.warn(TAG,
                    "handleVehicleControlEvent error : "
                            + GsonWrapperUtils.toJsonString(vehicleControlInfo).orElse(null));
            callbackResult(-1, new ResponseBuilder().build());
            return;
        }

        String nameSpace = vehicleControlInfo.getNameSpace();
        String nameSpaceName = vehicleControlInfo.getName();
        DraleRiaLog.debug(TAG, "response from voice:" + "[NameSpace-" + nameSpace + " Name-" + nameSpaceName + "]");
        // Any other namespace returns with no callback, and the stored listener stays set until
        // the next result or release.
        if (!"VehicleControl".equals(nameSpace)
                && !"Settings".equals(nameSpace)) {
            return;
        }

        // Names not listed here, "Action" among them, reach the default branch and get no callback
        // from this method.
        switch (nameSpaceName) {
            case "ACSwitch":
            case "AdjustTemperature":
            case "SetTemperature":
                AirConditionerManager.getInstance().control(vehicleControlInfo, listener);
                break;
            case "DisplaySwitch":
                DisplaySwitchManager.getInstance().control(vehicleControlInfo, listener);
                break;
            case "WindowSwitch":
                // 车窗控制
                VehicleWindowManager.getInstance().executeControl(vehicleControlInfo, listener);
                break;
            case "SkyLightSwitch":
                SkyLightManager.getInstance().control(vehicleControlInfo, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Data from a null device or another channel is ignored silently. Bytes that decode to nothing
     * answer -1 to the waiting listener.
     */
    public void onDataReceive(DMSDPDevice device, int channelType, byte[] data) {
        if (device == null || channelType != getDataChannelType()) {
            return;
        }
        Optional<String> response = CommonUtil.bytesToString(data);
        if (!response.isPresent()) {
            DraleRiaLog.warn(TAG, "data is empty");
            callbackResult(-1, null);
            return;
        }
        handleCarResponse(response.get());
    }

    /**
     * Sends {"VehicleControlCapability":{}}. It neither marks the manager busy nor arms the
     * timeout, since the reply comes back as VehicleControlCapabilityResp and only refreshes
     * status.
     */
    @Override
    public void queryVehicleCapacity() {
        DraleRiaLog.debug(TAG, "query vehicle capacity");
        JSONObject requestContent = new JSONObject();
        JSONObject capacity = new JSONObject();
        try {
            capacity.put("VehicleControlCapability", requestContent);
            sendBytesToCar(capacity.toString().getBytes(CommonUtil.UTF8));
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "queryVehicleCapacity exception");
        }
    }

    @Override
    public void sendCommandToCar(byte[] commands, String intention, String domain) {
        if (commands == null || TextUtils.isEmpty(intention) || TextUtils.isEmpty(domain)) {
            DraleRiaLog.warn(TAG, "param is valid," + "command is" + intention + " domain is" + domain);
            callbackResult(-1, null);
            return;
        }
        DraleRiaLog.debug(TAG, "intent-" + intention + " domain-" + domain);
        if (commands.length > 0) {
            VoiceCapabilityProxy.getInstance().setAssistantState(3);
            sendBytesToCar(commands);

            idle = false;
            lastCommand = intention;
            lastDomain = domain;

            // Removing before posting keeps a single timeout pending, so each new send restarts
            // the full 5000 ms window.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(
                    timeoutTask,
                    5000L);
        }
    }

    @Override
    public void sendCommandToCar(byte[] commands, String intention, String domain, VoiceControlCallback callback) {
        // voiceCallback is assigned after the call returns, so it is stored even when the command
        // was rejected or empty.
        sendCommandToCar(commands, intention, domain);
        voiceCallback = callback;
    }

    @Override
    public void sendCommandToCarOnDevice(byte[] commands, String intention, String domain, VoiceControlCallback controlCallback) {
        // 发送控制命令到智能车机
        if (commands == null || TextUtils.isEmpty(intention) || TextUtils.isEmpty(domain)) {
            DraleRiaLog.warn(TAG, "commands is null or intent is empty or domain is empty");
            return;
        }
        if (commands.length > 0) {
            sendBytesToCar(commands);
            idle = false;
            lastCommand = intention;
            lastDomain = domain;
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(timeoutTask);
            TaskExecutor.getInstance().getBackgroundHandler()
                    .postDelayed(timeoutTask, 5000L);
            voiceCallback = controlCallback;
        }
    }

    private String getRespCode(JSONObject parsedResp) {
        // A missing respCode defaults to "fail", so a reply without a code is treated as a
        // failure.
        return parsedResp.optString("respCode", "fail");
    }
}
