package app.util3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆控制工具.
 *
 */
public class CarControlUtil {
    /**
     * Example: "open ${door}" with {door=left} gives "open left". Keys are matched literally and
     * values are inserted literally, so "$" or "\" in a key or value has no special meaning.
     */
    public static String replacePlaceholders(String template, Map<String, String> assignments) {
        if (template == null) {
            return "";
        }

        if (assignments == null || assignments.isEmpty()) {
            return template;
        }

        String ret = template;
        for (String placeHolder : assignments.keySet()) {
            String val = assignments.get(placeHolder);

            // If the assigned value is null, assign empty.
            val = val == null ? "" : val;

            // Replace every ${placeHolder} occurrence with the value.
            ret = ret.replace("${" + placeHolder + "}", val);
        }

        return ret;
    }

    public static Map<String, String> parseSlotJson(String slotJson) {
        // Invalid JSON yields an empty map. Non-string values are stored in their string form.
        Map<String, String> ret = new HashMap<>();
        JSONObject slots = null;
        try {
            slots = new JSONObject(slotJson);
        } catch (JSONException exception) {
            DraleRiaLog.error("CarControlUtil ", "new JSONObject JSONException");
        }
        if (slots == null) {
            DraleRiaLog.warn("CarControlUtil ", "slotJson null");
            return ret;
        }

        Iterator<String> slotKeys = slots.keys();
        while (slotKeys.hasNext()) {
            String key = slotKeys.next();
            ret.put(key, slots.optString(key));
        }
        return ret;
    }
}
