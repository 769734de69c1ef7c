/*
 * Builds the kit_query_version_table request JSON with a header and a body naming the kit
 * category.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.RequestEntity;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitGetVersionTableRequest extends RequestEntity {
    private String sessionId;

    private String packageName;

    private String transactionId;

    private int appUid;

    private String kitCategory;

    public KitGetVersionTableRequest(String sessionId, String packageName, String transactionId, int appUid, String kitCategory) {
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.transactionId = transactionId;
        this.appUid = appUid;
        this.kitCategory = kitCategory;
    }

    @Override
    public String buildEntity() {
        String name = "kit_query_version_table";
        JSONObject head = buildHeader(name, sessionId, transactionId, appUid, packageName);
        JSONObject body = new JSONObject();
        JSONObject entity = new JSONObject();
        try {
            body.put("kit_category", kitCategory);
            entity.put("header", head);
            entity.put("body", body);
        } catch (JSONException e) {
            ErrorLogger.error("KitGetVersionTableRequest", "buildEntity exception, " + e.getMessage());
        }
        return entity.toString();
    }
}
