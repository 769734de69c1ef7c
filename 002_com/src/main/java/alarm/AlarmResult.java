/*
 * Reads an alarm-list result from an optional Bundle. The constructor takes the JSON string stored
 * under "alarm_result" and parses it once. The getters only return what that parse left behind.
 * With no bundle, an empty string or malformed JSON, they keep the defaults: an empty command,
 * code 0 and false.
 */
package alarm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm list result
 *
 */
public class AlarmResult {
    @SerializedName("command")
    private String command = "";

    @SerializedName("resultCode")
    private int resultCode;

    /**
     * Set to true only when "alarmItems" is present as a JSON array with at least one element. A
     * missing key or an empty array leaves it false.
     */
    private boolean hasAlarmItems = false;

    public AlarmResult(Optional<Bundle> extra) {
        if (extra.isPresent()) {
            String jsonStr = BundleUtils2.getString(extra.get(), "alarm_result");
            if (!TextUtils.isEmpty(jsonStr)) {
                parseAlarmResult(jsonStr);
            }
        }
    }

    private void parseAlarmResult(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString and optInt never throw. A missing "command" gives "", and a missing or
            // non-numeric "resultCode" gives 0. Only the JSONObject constructor can reach the
            // catch, and that happens before any field is assigned.
            this.command = jsonObject.optString("command");
            this.resultCode = jsonObject.optInt("resultCode");
            JSONArray alarmItems = jsonObject.optJSONArray("alarmItems");
            if (alarmItems != null && alarmItems.length() > 0) {
                hasAlarmItems = alarmItems.length() > 0;
            }
        } catch (JSONException e) {
            DraleRiaLog.error("ResultFromAlarm", "parseAlarmResult error");
        }
    }

    public String getCommand() {
        return command;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean hasAlarmItems() {
        return hasAlarmItems;
    }
}
