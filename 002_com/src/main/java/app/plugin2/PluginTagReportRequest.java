/*
 * Carries one plugin tag request: the method name and tag list read from the Bundle keys
 * "pluginHostRequestMethod" and "pluginTagList". Both fields stay null until `initRequest` runs,
 * and `PluginHostClient` reads them afterwards through the getters.
 */
package app.plugin2;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.List;

/**
 * plugin tag上报请求参数
 */
public class PluginTagReportRequest implements CapabilityRequest {
    /**
     * Compared by `PluginHostClient.post` against "sendAllPluginTag" and "disconnectPluginTag".
     */
    private String mRequestMethod;
    private List<String> mPluginTagList;

    @Override
    public void initRequest(Bundle params) {
        this.mRequestMethod = BundleUtils2.getString(params, "pluginHostRequestMethod");
        this.mPluginTagList = BundleUtils2.getStringArrayList(params, "pluginTagList");
        DraleRiaLog.info("PluginTagReportRequest", "mRequestMethod = " + mRequestMethod + " mPluginTagList =" + mPluginTagList);
    }

    public List<String> getPluginTagList() {
        return mPluginTagList;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }
}
