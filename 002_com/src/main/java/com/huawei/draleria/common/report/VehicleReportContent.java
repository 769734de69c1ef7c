/*
 * Builds the JSON payload that reports the outcome of one vehicle control command.
 * buildControlReport checks its inputs and the car id from CarSessionManager. It then turns the
 * response code into 1 or 0 with getResultCode and maps the skill and action pair to a
 * VehicleControlEvent code with getControlEvent. When the result holds a "vehicleWindow" object,
 * it also maps that window's type string to a VehicleWindowLoc code. Inputs that are not
 * recognised fall back to the -1 constants VALID_EVENT and LOC_VALID.
 */
package com.huawei.draleria.common.report;

import android.text.TextUtils;

import com.huawei.draleria.base.CarSessionManager;

import app.util3.DraleRiaLog;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import vehicle.control.VehicleWindowManager;

/**
 * vehicle reporting content
 */
public class VehicleReportContent {
    /**
     * Returns empty when skill, action or resultObj is missing, when there is no car id, or when a
     * put throws; otherwise the Optional is present. Example: skill "open", action "WindowSwitch",
     * respCode "success", window type "front" gives {"carid":id,"type":3,"result":1,"para":1}.
     */
    public static Optional<JSONObject> buildControlReport(String skill, String action, JSONObject resultObj) {
        if (TextUtils.isEmpty(skill) || resultObj == null || TextUtils.isEmpty(action)) {
            DraleRiaLog.warn("VehicleReportContent", "reportVehicleControl fail");
            return Optional.empty();
        }

        String carId = CarSessionManager.getInstance().getModuleId();
        if (TextUtils.isEmpty(carId)) {
            DraleRiaLog.info("VehicleReportContent", "car id is null");
            return Optional.empty();
        }
        DraleRiaLog.info("VehicleReportContent", "command: " + skill);

        int result = getResultCode(resultObj);
        boolean isWindowJson = false;
        int windowData = 0;
        // A present "vehicleWindow" object only marks the report as window-related; its location
        // is resolved through VehicleWindowManager and then getWindowLocation.
        if (resultObj.optJSONObject("vehicleWindow") != null) {
            isWindowJson = true;
            JSONObject windowObject = resultObj.optJSONObject("vehicleWindow");
            VehicleWindowLoc windowLoc = getWindowLocation(VehicleWindowManager.getInstance().getWindowType(windowObject));
            windowData = windowLoc.getValue();
        }

        JSONObject data = new JSONObject();
        try {
            data.put("carid", carId);
            // An unmatched skill and action pair is still reported, with type -1 from VALID_EVENT.
            data.put("type", getControlEvent(skill, action).getValue());
            data.put("result", result);
            // "para" is left out only for -1; LOC_ALL has code 0 and is still written, so "all"
            // gives "para":0.
            if (isWindowJson && windowData != VehicleWindowLoc.LOC_VALID.getValue()) {
                data.put("para", windowData);
            }
            return Optional.ofNullable(data);
        } catch (JSONException exception) {
            DraleRiaLog.error("VehicleReportContent", "reportVehicleControl exception");
            return Optional.empty();
        }
    }

    /**
     * Only an exact, case-sensitive "success" yields 1; a missing respCode reads as optString's
     * empty default and yields 0.
     */
    private static int getResultCode(JSONObject resultObj) {
        DraleRiaLog.info("VehicleReportContent", "get result code");
        if ("success".equals(resultObj.optString("respCode"))) {
            return 1;
        }

        return 0;
    }

    /**
     * The volume checks come first and look at skill alone, so "Volume.up" wins whatever the
     * action. The other branches need the action name plus a skill of "open" or "close" in any
     * case; the temperature actions ignore skill entirely.
     */
    private static VehicleControlEvent getControlEvent(String skill, String action) {
        if ("Volume.up".equals(skill)) {
            return VehicleControlEvent.TURN_UP_VOLUME;
        } else if ("Volume.down".equals(skill)) {
            return VehicleControlEvent.TURN_DOWN_VOLUME;
        } else if ("SkyLightSwitch".equals(action) && "open".equalsIgnoreCase(skill)) {
            return VehicleControlEvent.OPEN_SKY_LIGHT;
        } else if ("SkyLightSwitch".equals(action) && "close".equalsIgnoreCase(skill)) {
            return VehicleControlEvent.CLOSE_SKY_LIGHT;
        } else if ("ACSwitch".equals(action) && "open".equalsIgnoreCase(skill)) {
            return VehicleControlEvent.TURN_ON_AIR_CONDITIONER;
        } else if ("ACSwitch".equals(action) && "close".equalsIgnoreCase(skill)) {
            return VehicleControlEvent.TURN_OFF_AIR_CONDITIONER;
        } else if ("AdjustTemperature".equals(action) || "SetTemperature".equals(action)) {
            return VehicleControlEvent.SET_AIR_CONDITIONER_TEMP;
        } else if ("WindowSwitch".equals(action) && "open".equalsIgnoreCase(skill)) {
            return VehicleControlEvent.OPEN_VEHICLE_WINDOW;
        } else if ("WindowSwitch".equals(action) && "close".equalsIgnoreCase(skill)) {
            return VehicleControlEvent.CLOSE_VEHICLE_WINDOW;
        } else {
            return VehicleControlEvent.VALID_EVENT;
        }
    }

    /**
     * Matching is exact and case-sensitive against seven names; an empty or unknown type returns
     * LOC_VALID (-1), which buildControlReport leaves out of the payload.
     */
    private static VehicleWindowLoc getWindowLocation(String windowType) {
        if (TextUtils.isEmpty(windowType)) {
            DraleRiaLog.warn("VehicleReportContent", "window loc valid");
            return VehicleWindowLoc.LOC_VALID;
        }

        DraleRiaLog.info("VehicleReportContent", "window loc is " + windowType);
        if ("all".equals(windowType)) {
            return VehicleWindowLoc.LOC_ALL;
        } else if ("front".equals(windowType)) {
            return VehicleWindowLoc.LOC_FRONT;
        } else if ("back".equals(windowType)) {
            return VehicleWindowLoc.LOC_BACK;
        } else if ("leftFront".equals(windowType)) {
            return VehicleWindowLoc.LOC_LEFT_FRONT;
        } else if ("rightFront".equals(windowType)) {
            return VehicleWindowLoc.LOC_RIGHT_FRONT;
        } else if ("leftBack".equals(windowType)) {
            return VehicleWindowLoc.LOC_LEFT_BACK;
        } else if ("rightBack".equals(windowType)) {
            return VehicleWindowLoc.LOC_RIGHT_BACK;
        } else {
            return VehicleWindowLoc.LOC_VALID;
        }
    }

    /**
     * VehicleControlEvent
     */
    public enum VehicleControlEvent {
        /**
         * VALID_EVENT (-1) is the fallback that getControlEvent returns when no branch matches.
         */
        VALID_EVENT(-1), TURN_ON_AIR_CONDITIONER(0),
        TURN_OFF_AIR_CONDITIONER(1), SET_AIR_CONDITIONER_TEMP(2),
        OPEN_VEHICLE_WINDOW(3), CLOSE_VEHICLE_WINDOW(4),
        OPEN_SKY_LIGHT(5), CLOSE_SKY_LIGHT(6),
        TURN_UP_VOLUME(7), TURN_DOWN_VOLUME(8);

        private int mValue = -1;

        VehicleControlEvent(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * VehicleWindowLoc
     */
    public enum VehicleWindowLoc {
        /**
         * LOC_VALID (-1) marks an empty or unknown window type.
         */
        LOC_VALID(-1), LOC_ALL(0), LOC_FRONT(1),
        LOC_BACK(2), LOC_LEFT_FRONT(3),
        LOC_RIGHT_FRONT(4), LOC_LEFT_BACK(5),
        LOC_RIGHT_BACK(6);

        private int mValue = -1;

        VehicleWindowLoc(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
