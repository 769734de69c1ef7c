/*
 * Handles voice directives that open or close the sunroof. control stores the listener and checks
 * the bean and the cached support flag. For a SkyLightSwitch directive it sends an open or close
 * intent to the car, tagged with that action and the domain SkyLightSwitch. The car's reply comes
 * back through onCarResponse, which picks the spoken text from the echoed command, caches the
 * reported status and reports success. reportResult notifies whichever listener is stored and then
 * clears it.
 */
package vehicle.control;

import android.text.TextUtils;

import app.exception.CarChannelNotFoundException;
import app.carcontrol3.CarControlMgrImpl;
import app.carcontrol3.VehicleStatusManager;
import app.cardata.CarDataChannelManager;
import app.voice.directive.DirectiveCallbackUtil;
import app.util3.DraleRiaLog;

import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 车机语音中控天窗类
 *
 */
public class SkyLightManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static SkyLightManager instance;
    /**
     * Shared between control and onCarResponse. It stays set while a command is out to the car, so
     * a newer control call takes over the pending reply.
     */
    private CarControlDirectiveListener listener;

    /**
     * 构造方法
     */
    private SkyLightManager() {
    }

    /**
     * 单例Manager
     *
     * @return SkyLightManage的实例
     */
    public static synchronized SkyLightManager getInstance() {
        if (instance == null) {
            instance = new SkyLightManager();
        }
        return instance;
    }

    /**
     * 处理车机返回的天窗状态
     *
     * @param command 上一条指令
     * @param lastCommandDomain 上一条指令所属领域
     * @param jsonObject 车机返回的状态
     */
    public void onCarResponse(String command, String lastCommandDomain, JSONObject jsonObject) {
        // Any missing part of the reply is reported as -1 with no text.
        if (TextUtils.isEmpty(command) || jsonObject == null || TextUtils.isEmpty(lastCommandDomain)) {
            DraleRiaLog.info("SkyLightManager ", "lastCommand-" + command + " lastCommandDomain-" + lastCommandDomain);
            reportResult(-1, null);
        } else {
            String status = parseStatus(jsonObject);
            DraleRiaLog.info("SkyLightManager ", "response from car[skyLight:command-"
                    + command + " status-" + status + " ]");
            String broadcastText;
            // The text depends only on the echoed command, not on the status value, so an
            // unexpected status still gets the opening or closing text.
            if ("open".equalsIgnoreCase(command)) {
                broadcastText = VoiceStringUtil.getString2(R.string.voice_sky_light_opening);
            } else if ("close".equalsIgnoreCase(command)) {
                broadcastText = VoiceStringUtil.getString2(R.string.voice_sky_light_closing);
            } else {
                DraleRiaLog.info("SkyLightManager ", "nothing to do");
                reportResult(-1, null);
                return;
            }
            // An empty status leaves the cached skyLightStatus unchanged.
            if (!TextUtils.isEmpty(status)) {
                VehicleStatusManager.getInstance().updateStatus("skyLightStatus", status);
            }
            reportResult(0, broadcastText);
        }
    }

    private void reportResult(int success, String broadcastText) {
        DirectiveCallbackUtil.notifyResult(success, broadcastText, listener);
        listener = null;
    }

    /**
     * 对车机天窗的控制
     *
     * @param requestBean 包含对天窗控制的指令
     * @param directiveListener 语音指令返回的监听
     */
    public void control(VehicleControlBean requestBean, CarControlDirectiveListener directiveListener) {
        // Stored first so the rejections below can report.
        listener = directiveListener;
        if (!CarControlMgrImpl.isVehicleControl(requestBean)) {
            DraleRiaLog.warn("SkyLightManager ", "vehicleControl invalid");
            reportResult(-1, "");
            return;
        }
        if (!isSkyLightSupported()) {
            DraleRiaLog.warn("SkyLightManager ", "not support voice control");
            reportResult(1, VoiceStringUtil.getString2(
                    R.string.vehicle_status_skylight_not_support));
            return;
        }
        String name = requestBean.getName();
        DraleRiaLog.info("SkyLightManager ", "Name-" + name);
        // Any other directive name is rejected as -1 with empty text, while an unknown action
        // inside SkyLightSwitch reports 1 with the not-supported text.
        if ("SkyLightSwitch".equals(name)) {
            handleSkyLightSwitch(requestBean);
        } else {
            reportResult(-1, "");
        }
    }

    private String parseStatus(JSONObject statusObject) {
        return statusObject.optString("status");
    }

    /**
     * The current status is only logged. Unlike the air-conditioner switch, open or close is sent
     * even when the cached status already matches.
     */
    private void handleSkyLightSwitch(VehicleControlBean vehicleControl) {
        String action = CommonUtil.getJsonProperty("action", vehicleControl.getPayload());
        DraleRiaLog.info("SkyLightManager ", "Action-" + action + "CurrentStatus-" + getSkyLightStatus());
        JSONObject carControl = new JSONObject();
        try {
            if ("open".equalsIgnoreCase(action)) {
                carControl.put("intent", "open");
                sendToCar(carControl, "open");
            } else if ("close".equalsIgnoreCase(action)) {
                carControl.put("intent", "close");
                sendToCar(carControl, "close");
            } else {
                reportResult(1,
                        VoiceStringUtil.getString2(R.string.vehicle_status_skylight_not_support));
            }
        } catch (JSONException exception) {
            // A JSON error while building the command ends as -1 with no text.
            DraleRiaLog.error("SkyLightManager ", "constructCommand exception,json exception");
            reportResult(-1, null);
        }
    }

    /**
     * Only the exact string "true" in the cached skyLightSupport entry enables control.
     */
    private boolean isSkyLightSupported() {
        return Boolean.TRUE.toString().equals(VehicleStatusManager.getInstance().getStatus("skyLightSupport"));
    }

    private String getSkyLightStatus() {
        return VehicleStatusManager.getInstance().getStatus("skyLightStatus");
    }

    /**
     * Builds {"VehicleControl":{"skyLight":{...}}} as UTF-8 bytes. The domain is always
     * SkyLightSwitch, and lastCommand is the action that onCarResponse later matches. Only a
     * missing channel is reported here; after a successful send the result comes from
     * onCarResponse.
     */
    private void sendToCar(JSONObject carControl, String lastCommand) throws JSONException {
        DraleRiaLog.info("SkyLightManager ", "send command to car");
        JSONObject outControl = new JSONObject();
        JSONObject vehicleControl = new JSONObject();
        outControl.put("skyLight", carControl);
        vehicleControl.put("VehicleControl", outControl);
        byte[] distributeData = vehicleControl.toString().getBytes(CommonUtil.UTF8);
        try {
            CarDataChannelManager.getInstance().getVehicleCommandMgr().sendCommandToCar(distributeData,
                    lastCommand, "SkyLightSwitch");
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("SkyLightManager ", "CarChannelNotFoundException");
            reportResult(-1, null);
        }
    }
}
