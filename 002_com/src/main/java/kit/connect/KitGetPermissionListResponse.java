/*
 * Reads the app uid and a bracketed permission string from a reply body and turns that string into
 * a list of names.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.ResponseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import log.ErrorLogger;

public class KitGetPermissionListResponse extends ResponseEntity {
    /**
     * Starts as an empty mutable list; after a parse it becomes a fixed-size list from
     * Arrays.asList, so callers must not add or remove entries.
     */
    private List<String> permissionList = new ArrayList<>();

    private int appUid;

    @Override
    public void parseEntity(JSONObject jsonObject) {
        if (jsonObject == null) {
            ErrorLogger.error("KitGetPermissionListResponse", "parse Json failed jsonObject is null");
            return;
        }

        String permissionListStr = "";
        try {
            if (jsonObject.has("body") && jsonObject.get("body") instanceof JSONObject) {
                JSONObject body = (JSONObject)jsonObject.get("body");
                if (body.has("permission_list")) {
                    permissionListStr = body.getString("permission_list");
                }
                if (body.has("app_Uid")) {
                    this.appUid = body.getInt("app_Uid");
                }
            }
        } catch (JSONException e) {
            ErrorLogger.error("KitGetPermissionListResponse", "parse Json Exception");
        }
        // 判断权限不为空，去除前后括号
        if (permissionListStr.length() > 2) {
            // Drops the first and last characters and all spaces, then splits on commas: "[a, b]"
            // becomes [a, b], while "[]" fails the length check and leaves the list unchanged.
            // Split also drops trailing empty items, so "[a,]" gives [a].
            String replace = permissionListStr.substring(1, permissionListStr.length() - 1).replace(" ", "");
            this.permissionList = Arrays.asList(replace.split(","));
            ErrorLogger.info("KitGetPermissionListResponse", permissionList.toString());
        }
    }

    public int getAppUid() {
        return appUid;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }
}
