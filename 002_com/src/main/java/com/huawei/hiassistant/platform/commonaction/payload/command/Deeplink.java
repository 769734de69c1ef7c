package com.huawei.hiassistant.platform.commonaction.payload.command;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

/**
 * Command to open another app at a link: an Android activity (url, action, package) or a HarmonyOS
 * ability (package, module, ability, call parameters), with the app's name and whether the session
 * is released afterwards (isDis 1). The field names are the JSON keys Gson reads.
 */
public class Deeplink extends Payload {
    private String url;

    private String action;

    private String packageName;

    private String appName;

    private String appType;

    private String moduleName;

    private String abilityName;

    private JsonObject callParams;

    private int isDis;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppType() {
        return appType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getAbilityName() {
        return abilityName;
    }

    public JsonObject getCallParams() {
        return callParams;
    }

    public int getIsDis() {
        return isDis;
    }
}
