/*
 * Builds the JSON report that describes the outcome of one vehicle control command. buildReport
 * checks its inputs and reads the car id from CarInfoManager. It then turns the response's
 * "respCode" into a 0/1 result, maps the command and code pair to a VehicleControlEvent, and maps
 * an optional "vehicleWindow" object, read through WindowParser, to a VehicleWindowLoc. The
 * integer values of these enums are what end up in the report. All helpers are static and keep no
 * state between calls.
 */
package com.huawei.draleria.common;

import android.text.TextUtils;

import parser.WindowParser;

import com.huawei.draleria.base.CarInfoManager;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import log.LogUtil;

/**
 * Vehicle Report Content
 *
 */
public class VehicleReportContent {
    /**
     * Vehicle window location
     *
     */
    public enum VehicleWindowLoc {
        /**
         * loc is not specified or unknown
         */
        LOC_VALID(-1),
        /**
         * loc is all
         */
        LOC_ALL(0),
        /**
         * loc is front
         */
        LOC_FRONT(1),
        /**
         * loc is back
         */
        LOC_BACK(2),
        /**
         * loc is left front
         */
        LOC_LEFT_FRONT(3),
        /**
         * loc is right front
         */
        LOC_RIGHT_FRONT(4),
        /**
         * loc is left back
         */
        LOC_LEFT_BACK(5),
        /**
         * loc is right back
         */
        LOC_RIGHT_BACK(6);

        /**
         * Integer written to the report's "para" field; LOC_VALID's -1 tells buildReport to leave
         * "para" out.
         */
        private int mValue;

        /**
         * Get value for location
         *
         * @return value
         */
        public int getValue() {
            return mValue;
        }

        VehicleWindowLoc(int value) {
            this.mValue = value;
        }
    }

    /**
     * Vehicle control event type
     *
     */
    public enum VehicleControlEvent {
        /**
         * Event is not recognized
         */
        VALID_EVENT(-1),
        /**
         * turn on air conditioner
         */
        TURN_ON_AIR_CONDITIONER(0),
        /**
         * turn off air conditioner
         */
        TURN_OFF_AIR_CONDITIONER(1),
        /**
         * set temperature of air conditioner
         */
        SET_AIR_CONDITIONER_TEMP(2),
        /**
         * Open vehicle window
         */
        OPEN_VEHICLE_WINDOW(3),
        /**
         * Close vehicle window
         */
        CLOSE_VEHICLE_WINDOW(4),
        /**
         * Open vehicle sky light
         */
        OPEN_SKY_LIGHT(5),
        /**
         * Close vehicle sky light
         */
        CLOSE_SKY_LIGHT(6),
        /**
         * Turn up volume
         */
        TURN_UP_VOLUME(7),
        /**
         * Turn down volume
         */
        TURN_DOWN_VOLUME(8);

        /**
         * Integer written to the report's "type" field; VALID_EVENT's -1 is written when no
         * mapping matches.
         */
        private int mValue;

        /**
         * Get value for event
         *
         * @return value
         */
        public int getValue() {
            return mValue;
        }

        VehicleControlEvent(int value) {
            this.mValue = value;
        }
    }

    /**
     * Returns empty when command or code is empty, jsonObject is null, the car id is empty, or a
     * put throws. For example, command "open", code "WindowSwitch", respCode "success" and a
     * window parsed as "leftFront" give carid, type 3, result 1 and para 3.
     */
    public static Optional<JSONObject> buildReport(String command, String code, JSONObject jsonObject) {
        if (TextUtils.isEmpty(command) || jsonObject == null || TextUtils.isEmpty(code)) {
            LogUtil.warn("VehicleReportContent", "reportVehicleControl fail");
            return Optional.empty();
        }
        String carId = CarInfoManager.getInstance().getCarId();
        if (TextUtils.isEmpty(carId)) {
            LogUtil.info("VehicleReportContent", "car id is null");
            return Optional.empty();
        }
        LogUtil.info("VehicleReportContent", "command: " + command);

        int result = getResultCode(jsonObject);
        boolean hasWindowLoc = false;
        int resultLoc = 0;
        // resultLoc keeps its 0 when there is no "vehicleWindow" object, but hasWindowLoc stays
        // false, so "para" is not written.
        if (jsonObject.optJSONObject("vehicleWindow") != null) {
            hasWindowLoc = true;
            JSONObject windowLoc = jsonObject.optJSONObject("vehicleWindow");
            resultLoc = mapWindowLoc(WindowParser.getInstance().getWindowLocation(windowLoc)).getValue();
        }
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("carid", carId);
            reportJson.put("type", mapControlEvent(command, code).getValue());
            reportJson.put("result", result);
            // "para" is written only when the window location was present and recognised; an empty
            // or unknown location maps to -1 and is skipped.
            if (hasWindowLoc && resultLoc != VehicleWindowLoc.LOC_VALID.getValue()) {
                reportJson.put("para", resultLoc);
            }
            return Optional.ofNullable(reportJson);
        } catch (JSONException e) {
            LogUtil.error("VehicleReportContent", "reportVehicleControl exception");
            return Optional.empty();
        }
    }

    /**
     * Yields 1 only for the exact, case-sensitive string "success". optString returns "" for a
     * missing key, so a missing or different "respCode" gives 0.
     */
    private static int getResultCode(JSONObject jsonObject) {
        LogUtil.info("VehicleReportContent", "get result code");
        String resultResp = jsonObject.optString("respCode");
        int result = 0;
        if ("success".equals(resultResp)) {
            result = 1;
        }
        return result;
    }

    /**
     * The branch order decides the result. The volume commands match on command alone, whatever
     * the code is, and the temperature codes match on code alone, whatever the command is. The
     * other cases compare code case-sensitively and command ignoring case, so code "ACSwitch" with
     * command "OPEN" gives TURN_ON_AIR_CONDITIONER (0). Any other pair gives VALID_EVENT.
     */
    private static VehicleControlEvent mapControlEvent(String command, String code) {
        VehicleControlEvent event = VehicleControlEvent.VALID_EVENT;
        if ("Volume.up".equals(command)) {
            event = VehicleControlEvent.TURN_UP_VOLUME;
        } else if ("Volume.down".equals(command)) {
            event = VehicleControlEvent.TURN_DOWN_VOLUME;
        } else if ("SkyLightSwitch".equals(code) && "open".equalsIgnoreCase(command)) {
            event = VehicleControlEvent.OPEN_SKY_LIGHT;
        } else if ("SkyLightSwitch".equals(code) && "close".equalsIgnoreCase(command)) {
            event = VehicleControlEvent.CLOSE_SKY_LIGHT;
        } else if ("ACSwitch".equals(code) && "open".equalsIgnoreCase(command)) {
            event = VehicleControlEvent.TURN_ON_AIR_CONDITIONER;
        } else if ("ACSwitch".equals(code) && "close".equalsIgnoreCase(command)) {
            event = VehicleControlEvent.TURN_OFF_AIR_CONDITIONER;
        } else if ("AdjustTemperature".equals(code) || "SetTemperature".equals(code)) {
            event = VehicleControlEvent.SET_AIR_CONDITIONER_TEMP;
        } else if ("WindowSwitch".equals(code) && "open".equalsIgnoreCase(command)) {
            event = VehicleControlEvent.OPEN_VEHICLE_WINDOW;
        } else if ("WindowSwitch".equals(code) && "close".equalsIgnoreCase(command)) {
            event = VehicleControlEvent.CLOSE_VEHICLE_WINDOW;
        }
        return event;
    }

    /**
     * Matching is exact and case-sensitive, so "LeftFront" falls through to LOC_VALID just like an
     * empty or null string.
     */
    private static VehicleWindowLoc mapWindowLoc(String params) {
        VehicleWindowLoc loc = VehicleWindowLoc.LOC_VALID;
        if (TextUtils.isEmpty(params)) {
            LogUtil.warn("VehicleReportContent", "window loc valid");
            return loc;
        }
        LogUtil.info("VehicleReportContent", "window loc is " + params);
        if ("all".equals(params)) {
            loc = VehicleWindowLoc.LOC_ALL;
        } else if ("front".equals(params)) {
            loc = VehicleWindowLoc.LOC_FRONT;
        } else if ("back".equals(params)) {
            loc = VehicleWindowLoc.LOC_BACK;
        } else if ("leftFront".equals(params)) {
            loc = VehicleWindowLoc.LOC_LEFT_FRONT;
        } else if ("rightFront".equals(params)) {
            loc = VehicleWindowLoc.LOC_RIGHT_FRONT;
        } else if ("leftBack".equals(params)) {
            loc = VehicleWindowLoc.LOC_LEFT_BACK;
        } else if ("rightBack".equals(params)) {
            loc = VehicleWindowLoc.LOC_RIGHT_BACK;
        }
        return loc;
    }
}
