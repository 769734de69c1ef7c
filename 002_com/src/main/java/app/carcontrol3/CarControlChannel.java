/*
 * Carries vehicle-control traffic over data channel type 526: outgoing JSON commands go to
 * ConnectionManager, and incoming bytes of that type are decoded and routed by their top-level
 * key. Capability replies refresh the VehicleStatusManager singleton. Control replies go to the
 * single callback registered by the latest sendCommand, and releaseDataChannel clears that
 * callback.
 */
package app.carcontrol3;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.listener.VoiceControlCallback;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import java.util.Optional;

import proxy.VoiceCapabilityProxy;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class CarControlChannel implements ICarDataChannel {
    /**
     * Holds only the most recent listener. Each sendCommand replaces it and a response does not
     * clear it, so later control responses reach the same listener until the channel is released.
     */
    private VoiceControlCallback callback = null;
    private void handleCarResponse(String command) {
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.warn("CarControlNewImpl ", "command is null");
            return;
        }
        DraleRiaLog.info("CarControlNewImpl ", "response from car: " + command);
        try {
            JSONObject obj = new JSONObject(command);
            // The capability key is checked first, so a message holding both keys only updates
            // status and never reaches the callback.
            if (obj.optJSONObject("VehicleControlCapabilityResp") != null) {
                DraleRiaLog.info("CarControlNewImpl ", "update all status");
                VehicleStatusManager.getInstance()
                        .updateAll(obj.optJSONObject("VehicleControlCapabilityResp"));
            } else if (obj.optJSONObject("VehicleControlResp") != null) {
                DraleRiaLog.info("CarControlNewImpl ", "get car control response");
                if (callback != null) {
                    callback.onCarControlResponse(obj.optJSONObject("VehicleControlResp"));
                }
            } else {
                DraleRiaLog.warn("CarControlNewImpl ", "unknown type");
            }
        } catch (JSONException exception) {
            DraleRiaLog.error("CarControlNewImpl ", "parseCommandFromCar exception");
            // A response that is not valid JSON also sets the assistant state to 0 through
            // VoiceCapabilityProxy, while well-formed messages of an unknown type are only logged.
            VoiceCapabilityProxy.getInstance().setAssistantState(0);
        }
    }
    private void sendToCar(final byte[] command) {
        if (command == null) {
            DraleRiaLog.warn("CarControlNewImpl ", "command is null");
            return;
        }
        DraleRiaLog.info("CarControlNewImpl ", "send command to car");
        ConnectionManager.getInstance().notifyCommandToCar(526, command);
    }
    public void sendCommand(byte[] command, VoiceControlCallback listener) {
        sendToCar(command);
        this.callback = listener;
    }

    @Override
    public int getDataChannelType() {
        return 526;
    }

    @Override
    public void initDataChannel() {}

    @Override
    public void releaseDataChannel() {
        callback = null;
    }

    public void onDataReceive(DMSDPDevice device, int dataType, byte[] bytes) {
        if (device == null) {
            return;
        }
        int channelType = dataType;
        byte[] data = bytes;
        // Data of any other type is ignored without logging, as is data from a null device.
        if (channelType == 526) {
            // 处理 command
            Optional<String> command = CommonUtil.bytesToString(data);
            if (!command.isPresent()) {
                DraleRiaLog.warn("CarControlNewImpl ", "data is empty");
                return;
            }
            handleCarResponse(command.get());
        }
    }

    public void queryVehicleCapacity() {
        DraleRiaLog.info("CarControlNewImpl ", "query vehicle capacity");
        // Sends {"VehicleControlCapability":{}}. A reply carrying VehicleControlCapabilityResp is
        // what handleCarResponse forwards to VehicleStatusManager.updateAll.
        JSONObject capbility = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("VehicleControlCapability", capbility);
            sendToCar(obj.toString().getBytes(CommonUtil.UTF8));
        } catch (JSONException e) {
            DraleRiaLog.error("CarControlNewImpl ", "queryVehicleCapacity exception");
        }
    }
}
