/*
 * Turns voice air-conditioner directives into JSON commands for the car, and turns the car's later
 * reply into a spoken result. control validates the bean and checks the cached support flag. It
 * then dispatches on the directive name to a handler that either answers at once from cached state
 * or sends a command tagged with a command string and a domain string. onCarResponse receives
 * those strings back with the car's status, refreshes the cache in VehicleStatusManager and builds
 * the broadcast text. One listener field serves both paths: control sets it, and each reportResult
 * hands the result to it and then clears it.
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

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 中控空调类
 *
 */
public class AirConditionerManager {
    /**
     * Created lazily in getInstance; the class-level lock there stops two threads from each
     * building an instance.
     */
    private static AirConditionerManager instance;
    /**
     * Listener for the directive in progress. control sets it, it stays set while a command is out
     * to the car, and reportResult clears it. A second control call before the reply replaces it,
     * so the reply then reports to the newer listener.
     */
    private CarControlDirectiveListener listener;

    /**
     * 构造方法
     */
    private AirConditionerManager() {
    }

    /**
     * 单例Manager
     *
     * @return AirConditionerManager的实例
     */
    public static synchronized AirConditionerManager getInstance() {
        if (instance == null) {
            instance = new AirConditionerManager();
        }
        return instance;
    }

    /**
     * 处理车机返回的空调状态
     *
     * @param lastCommand 上一条指令
     * @param lastCommandDomain 上一条指令所属领域
     * @param statusObject 车机返回的状态
     */
    public void onCarResponse(String lastCommand, String lastCommandDomain,
            JSONObject statusObject) {
        // Any missing part of the reply is reported as -1 with no text, through whatever listener
        // control left in place.
        if (TextUtils.isEmpty(lastCommand) || statusObject == null || TextUtils.isEmpty(lastCommandDomain)) {
            DraleRiaLog.warn("AirConditionerManager ",
                    "command-" + lastCommand + " commandDomain" + lastCommandDomain);
            reportResult(-1, null);
            return;
        }
        // optString yields an empty string for absent keys, which updateStatus and
        // buildResponseText treat as no value.
        String currentTemperature = statusObject.optString("currentTemperature");
        String status = statusObject.optString("status");
        DraleRiaLog.info("AirConditionerManager ", "response from car[airConditioner:lastCommand-"
                + lastCommand + " status-" + status + " ]");
        // Must run before handleCarResponse. The reply texts are formatted with
        // getCurrentTemperature(), which only returns the reported temperature once it has been
        // written to the cache here.
        updateStatus(currentTemperature, status);
        String broadcastText = handleCarResponse(lastCommand, lastCommandDomain, currentTemperature);
        // Empty text comes from buildResponseText's default case, reached by a lastCommand that
        // none of the handlers here send, and is reported as -1.
        if (TextUtils.isEmpty(broadcastText)) {
            DraleRiaLog.warn("AirConditionerManager ", "broadcastText is null");
            reportResult(-1, null);
            return;
        }
        reportResult(0, broadcastText);
    }

    /**
     * 进行空调的控制
     *
     * @param vehicleControl 中控空调结构化数据
     * @param dataListener 中控回调
     */
    public void control(VehicleControlBean vehicleControl, CarControlDirectiveListener dataListener) {
        // Stored before validation so every early exit below can still report through
        // reportResult.
        listener = dataListener;
        if (!CarControlMgrImpl.isVehicleControl(vehicleControl)) {
            DraleRiaLog.warn("AirConditionerManager ", "vehicleControl invalid");
            reportResult(-1, "");
            return;
        }

        // Unsupported and unknown-name cases report 1 with a spoken reason, while malformed input
        // reports -1.
        if (!isAcSupported()) {
            DraleRiaLog.warn("AirConditionerManager ", "not support voice control");
            reportResult(1,
                    VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support));
            return;
        }
        String command = vehicleControl.getName();
        DraleRiaLog.info("AirConditionerManager ", "command is" + command);
        try {
            // Handlers report at once when no command is needed. After a successful send nothing
            // is reported here, and the result arrives through onCarResponse.
            switch (command) {
              case "ACSwitch":
                  handleAcSwitch(vehicleControl);
                  break;
              case "AdjustTemperature":
                  handleAdjustTemperature(vehicleControl);
                  break;
              case "SetTemperature":
                  handleSetTemperature(vehicleControl);
                  break;
              default:
                  reportResult(1,
                          VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support));
            }
        } catch (JSONException exception) {
            DraleRiaLog.error("AirConditionerManager ", "JSONException ");
            reportResult(-1, null);
        } catch (NumberFormatException exception) {
            DraleRiaLog.error("AirConditionerManager ", "NumberFormatException");
            reportResult(-1, null);
        }
    }

    /**
     * Shared by both temperature handlers. domain goes to calculateTargetTemperature as its
     * command and to sendToCar as the lastCommand for the reply, so "turnup", "turndown" and
     * "SetTemperature" each select both the arithmetic and the reply text. The temperature is sent
     * as a decimal string such as "22.0".
     */
    private void sendTemperatureCommand(JSONObject control, VehicleControlBean controlBean,
            String domain, String airDomain) throws JSONException, NumberFormatException {
        double calcValue = calculateTargetTemperature(domain, controlBean);
        control.put("intent", "settemp");
        control.put("temperature", String.valueOf(calcValue));
        sendToCar(control, domain, airDomain);
    }

    /**
     * Clearing the listener after notifying means a later report, without a new control call, goes
     * to a null listener.
     */
    private void reportResult(int operateSuccess, String broadcastText) {
        DirectiveCallbackUtil.notifyResult(operateSuccess, broadcastText, listener);
        listener = null;
    }

    /**
     * Works from cached strings: the step or target comes from the payload, and the current
     * temperature and limits come from VehicleStatusManager.
     */
    private double calculateTargetTemperature(String command, VehicleControlBean vehicleControl)
            throws NumberFormatException {
        // A charactervalue of "max" or "min" replaces the Celsius amount with the cached limit
        // itself.
        String characterValue = CommonUtil.getJsonProperty("charactervalue", vehicleControl.getPayload());
        String celsiusValue = TextUtils.equals(characterValue, "max") ? getMaxTemperature()
                : (TextUtils.equals(characterValue, "min") ? getMinTemperature()
                : CommonUtil.getJsonProperty("Celsius", vehicleControl.getPayload()));
        // Without a Celsius amount the step defaults to 2.0 degrees.
        double delteTemperature = TextUtils.isEmpty(celsiusValue) ? 2.0 : Double.parseDouble(celsiusValue);
        double minValue = Double.parseDouble(getMinTemperature());
        double maxValue = Double.parseDouble(getMaxTemperature());
        // Any cached value that is not a number throws NumberFormatException to the caller.
        double currentValue = Double.parseDouble(getCurrentTemperature());
        if ("turndown".equals(command)) {
            // BigDecimal built from the decimal strings keeps steps like 0.5 or 0.1 free of binary
            // rounding errors.
            double calculateTemperature = new BigDecimal(String.valueOf(currentValue))
                    .subtract(new BigDecimal(String.valueOf(delteTemperature))).doubleValue();
            // Example: current 24, step 2, minimum 18 gives 22. With charactervalue "min" the step
            // is the minimum itself, so 24 − 18 = 6 is raised to 18.
            return (minValue > calculateTemperature) ? minValue : calculateTemperature;
        }
        if ("turnup".equals(command)) {
            double calculateTemperature = new BigDecimal(String.valueOf(currentValue))
                    .add(new BigDecimal(String.valueOf(delteTemperature))).doubleValue();
            // Example: current 24, charactervalue "max" with maximum 32 gives 24 + 32 = 56, which
            // is clamped to 32.
            return (maxValue < calculateTemperature) ? maxValue : calculateTemperature;
        }
        // The remaining case is SetTemperature. With no Celsius value the car is told to keep the
        // current temperature. Otherwise the value is clamped into [min, max], e.g. 35 with
        // maximum 32 becomes 32.
        if (TextUtils.isEmpty(celsiusValue)) {
            return currentValue;
        }
        if (minValue > Double.parseDouble(celsiusValue)) {
            return minValue;
        }
        if (maxValue < Double.parseDouble(celsiusValue)) {
            return maxValue;
        }
        return Double.parseDouble(celsiusValue);
    }

    /**
     * cur is the temperature from the car's reply. It is compared exactly with the cached limits
     * to pick the at-limit wording, while the spoken number comes from the cache that updateStatus
     * has just refreshed. An empty cur gives the not-supported reason rather than -1.
     */
    private String buildResponseText(String lastCommand, String cur) throws NumberFormatException {
        switch (lastCommand) {
            case "open":
                return TextUtils.isEmpty(cur) ? VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support)
                        : formatText(R.string.vehicle_status_ac_on, cur);
            // close needs no temperature, so it answers even when the reply carried none.
            case "close":
                return VoiceStringUtil.getString2(R.string.vehicle_status_ac_off);
            case "turndown":
                return TextUtils.isEmpty(cur) ? VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support)
                        : ((Double.compare(Double.parseDouble(cur), Double.parseDouble(getMinTemperature())) == 0)
                        ? (formatText(R.string.vehicle_status_ac_min_temperature, getCurrentTemperature()))
                        : (formatText(R.string.vehicle_status_ac_temperature_down, getCurrentTemperature())));
            case "turnup":
                return TextUtils.isEmpty(cur) ? VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support)
                        : ((Double.compare(Double.parseDouble(cur), Double.parseDouble(getMaxTemperature())) == 0)
                        ? (formatText(R.string.vehicle_status_ac_max_temperature, getCurrentTemperature()))
                        : (formatText(R.string.vehicle_status_ac_temperature, getCurrentTemperature())));
            case "SetTemperature":
                return TextUtils.isEmpty(cur) ? VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support)
                        : ((Double.compare(Double.parseDouble(cur), Double.parseDouble(getMaxTemperature())) == 0)
                        ? (formatText(R.string.vehicle_status_set_tamp_max, getCurrentTemperature()))
                        : ((Double.compare(Double.parseDouble(cur), Double.parseDouble(getMinTemperature())) == 0)
                        ? (formatText(R.string.vehicle_status_set_tamp_min, getCurrentTemperature()))
                        : (formatText(R.string.vehicle_status_set_tamp, getCurrentTemperature()))));
            default:
                return "";
        }
    }

    /**
     * Formats with Locale.ROOT rather than the default locale; the value is inserted as
     * already-formatted text.
     */
    private static String formatText(int id, String value) {
        return String.format(Locale.ROOT, VoiceStringUtil.getString2(id), value);
    }

    /**
     * These getters read the string cache that updateStatus writes from car replies; callers parse
     * them to double where needed.
     */
    private String getAirConditionerStatus() {
        return VehicleStatusManager.getInstance().getStatus("airConditionerStatus");
    }

    private String getCurrentTemperature() {
        return VehicleStatusManager.getInstance().getStatus("currentTemperature");
    }

    private String getMaxTemperature() {
        return VehicleStatusManager.getInstance().getStatus("maxTemperature");
    }

    private String getMinTemperature() {
        return VehicleStatusManager.getInstance().getStatus("minTemperature");
    }

    /**
     * Only the three domains that control dispatches to get an answer. A NumberFormatException
     * from parsing cur or the cached limits becomes the not-supported reason, so onCarResponse
     * then reports 0 with that text.
     */
    private String handleCarResponse(String lastCommand, String lastCommandDomain, String cur) {
        try {
            return "ACSwitch".equals(lastCommandDomain) || "AdjustTemperature".equals(lastCommandDomain) || "SetTemperature".equals(lastCommandDomain)
                    ? buildResponseText(lastCommand, cur) : VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support);
        } catch (NumberFormatException exception) {
            DraleRiaLog.error("AirConditionerManager ", "handleResponseFromCar NumberFormatException");
            return VoiceStringUtil.getString2(R.string.reason_carcontrol_not_support);
        }
    }

    /**
     * Refuses with 5 while the cached status is "off". The at-limit checks use exact double
     * comparison: current 31.5 with maximum 32 still sends a command, which
     * calculateTargetTemperature clamps to 32.
     */
    private void handleAdjustTemperature(VehicleControlBean vehicleControl) throws JSONException, NumberFormatException {
        String currentStatus = getAirConditionerStatus();
        DraleRiaLog.info("AirConditionerManager ", "current status is " + currentStatus);
        if ("off".equals(currentStatus)) {
            reportResult(5, VoiceStringUtil.getString2(
                    R.string.carcontrol_operate_ac_failed_when_close));
            return;
        }
        String action = CommonUtil.getJsonProperty("action", vehicleControl.getPayload());
        DraleRiaLog.info("AirConditionerManager ", "action is" + action);
        JSONObject control = new JSONObject();
        if ("turnup".equalsIgnoreCase(action)) {
            if (Double.compare(Double.parseDouble(getCurrentTemperature()),
                    Double.parseDouble(getMaxTemperature())) == 0) {
                reportResult(6,
                        formatText(R.string.carcontrol_already_max_temperature, getMaxTemperature()));
                return;
            }
            sendTemperatureCommand(control, vehicleControl, "turnup", "AdjustTemperature");
        } else if ("turndown".equalsIgnoreCase(action)) {
            if (Double.compare(Double.parseDouble(getCurrentTemperature()),
                    Double.parseDouble(getMinTemperature())) == 0) {
                reportResult(7,
                        formatText(R.string.carcontrol_already_min_temperature, getMinTemperature()));
                return;
            }
            sendTemperatureCommand(control, vehicleControl, "turndown", "AdjustTemperature");
        } else {
            reportResult(1, VoiceStringUtil.getString2(
                    R.string.reason_carcontrol_not_support));
        }
    }

    /**
     * Unlike the adjust path, there is no action or at-limit check; the target comes wholly from
     * the SetTemperature branch of calculateTargetTemperature.
     */
    private void handleSetTemperature(VehicleControlBean vehicleControl) throws JSONException, NumberFormatException {
        String currentStatus = getAirConditionerStatus();
        DraleRiaLog.info("AirConditionerManager ", "current status is " + currentStatus);
        if ("off".equals(currentStatus)) {
            reportResult(5, VoiceStringUtil.getString2(
                    R.string.carcontrol_operate_ac_failed_when_close));
            return;
        }
        JSONObject control = new JSONObject();
        sendTemperatureCommand(control, vehicleControl, "SetTemperature", "SetTemperature");
    }

    /**
     * Answers 4 without sending when the cached status already matches the request. Only "on" and
     * "off" are compared, so any other cached status, including an empty one, lets the command go
     * out.
     */
    private void handleAcSwitch(VehicleControlBean vehicleControl) throws JSONException, NumberFormatException {
        String action = CommonUtil.getJsonProperty("action", vehicleControl.getPayload());
        String currentStatus = getAirConditionerStatus();
        DraleRiaLog.info("AirConditionerManager ", "Action is" + action + " status is " + currentStatus);
        JSONObject control = new JSONObject();
        if ("open".equalsIgnoreCase(action)) {
            if ("on".equals(currentStatus)) {
                reportResult(4,
                        formatText(R.string.vehicle_status_ac_on, getCurrentTemperature()));
                return;
            }
            control.put("intent", "turnon");
            sendToCar(control, "open", "ACSwitch");
        } else if ("close".equalsIgnoreCase(action)) {
            if ("off".equals(currentStatus)) {
                reportResult(4,
                        formatText(R.string.vehicle_status_ac_off, getCurrentTemperature()));
                return;
            }
            control.put("intent", "turnoff");
            sendToCar(control, "close", "ACSwitch");
        } else {
            reportResult(1, VoiceStringUtil.getString2(
                    R.string.reason_carcontrol_not_support));
        }
    }

    /**
     * Only the exact string "true" in the cached airConditionerSupport entry counts as supported.
     */
    private boolean isAcSupported() {
        return Boolean.TRUE.toString().equals(VehicleStatusManager.getInstance().getStatus("airConditionerSupport"));
    }

    /**
     * Wraps the intent as {"VehicleControl":{"airConditioner":{...}}} and sends it as UTF-8 bytes.
     * It is tagged with lastCommand and lastCommandDomain, the strings that handleCarResponse and
     * buildResponseText later switch on. Only a missing channel is reported here; on success the
     * listener stays set for the reply.
     */
    private void sendToCar(JSONObject carControl, String lastCommand,
            String lastCommandDomain) throws JSONException {
        DraleRiaLog.info("AirConditionerManager ", "send command to car");
        JSONObject outControl = new JSONObject();
        JSONObject vehicleControl = new JSONObject();
        outControl.put("airConditioner", carControl);
        vehicleControl.put("VehicleControl", outControl);
        byte[] distributeData = vehicleControl.toString().getBytes(CommonUtil.UTF8);
        try {
            CarDataChannelManager.getInstance().getVehicleCommandMgr().sendCommandToCar(distributeData,
                    lastCommand, lastCommandDomain);
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error("AirConditionerManager ", "CarChannelNotFoundException");
            reportResult(-1, null);
        }
    }

    /**
     * Empty fields are skipped so a partial reply does not erase the cached status or temperature.
     */
    private void updateStatus(String currentTemperature, String status) {
        DraleRiaLog.info("AirConditionerManager ", "update current status");
        if (!TextUtils.isEmpty(status)) {
            VehicleStatusManager.getInstance().updateStatus("airConditionerStatus", status);
        }
        if (!TextUtils.isEmpty(currentTemperature)) {
            VehicleStatusManager.getInstance().updateStatus("currentTemperature", currentTemperature);
        }
    }
}
