/*
 * Wraps an integer type and a string content, and serializes them as a JSON object with two
 * fields.
 */
package app.btdata;

import app.util3.DraleRiaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BtDataPacket {
    private int dataType;
    private String dataContent;

    public BtDataPacket(int type, String content) {
        dataType = type;
        dataContent = content;
    }

    public String toJsonString() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("dataType", dataType);
            jObj.put("dataContent", dataContent);
            return jObj.toString();
        } catch (JSONException e) {
            DraleRiaLog.error("BtData ", "Json exception");
        }
        // Reached only when JSON building throws, so callers get an empty string instead of an
        // exception.
        return "";
    }
}
