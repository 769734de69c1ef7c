/*
 * Builds the kit_disconnect request JSON, a header with no body.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.RequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitDisconnectRequest extends RequestEntity {
    private String sessionId;

    private String packageName;

    private int appUid;

    private String transactionId;

    public KitDisconnectRequest(String sessionId, String packageName, int appUid, String transactionId) {
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.appUid = appUid;
        this.transactionId = transactionId;
    }

    @Override
    public String buildEntity() {
        String name = "kit_disconnect";
        JSONObject head = buildHeader(name, sessionId, packageName, appUid, transactionId);
        JSONObject entity = new JSONObject();
        try {
            entity.put("header", head);
        } catch (JSONException e) {
            ErrorLogger.error("KitDisconnectRequest", "buildEntity exception, " + e.getMessage());
        }
        return entity.toString();
    }
}
