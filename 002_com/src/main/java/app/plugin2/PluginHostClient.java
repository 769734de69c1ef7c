/*
 * Receives plugin tag reports from another package. `converParams` turns the incoming Bundle into
 * a `PluginTagReportRequest`. `post` then dispatches on its method string. `sendAllPluginTag`
 * replaces the package's whole tag list in `ThirdPluginTagStore`, while `disconnectPluginTag`
 * removes each listed tag together with its connector in `ThirdAppConnectorStore`. Query and the
 * resource hooks do nothing. The client reports itself as not inner, under the plugin service
 * capability and the icon access permission.
 */
package app.plugin2;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;

import app.capability.callback.CapabilityResults;
import app.capability.callback.ErrorResponse;
import app.capability.callback.ResponseCallback2;

import app.util3.DraleRiaLog;

import java.util.List;

/**
 * plugin上报插件tag到HiCar
 */
public class PluginHostClient extends AbstractCapabilityClient<ErrorResponse, PluginTagReportRequest> {
    private static final String CLASS_NAME = "PluginHostClient ";

    @Override
    public void initResource() {

    }

    @Override
    public PluginTagReportRequest converParams(Bundle bundle) {
        PluginTagReportRequest request = new PluginTagReportRequest();
        request.initRequest(bundle);
        return request;
    }

    @Override
    public void post(PluginTagReportRequest requestParam, ResponseCallback2 callback,
            String pkgName) {
        // Invalid arguments return without calling the callback, so the caller gets no response.
        if (requestParam == null || callback == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(CLASS_NAME, "param is not valid.");
            return;
        }
        String method = requestParam.getRequestMethod();
        List<String> tags = requestParam.getPluginTagList();
        DraleRiaLog.info(CLASS_NAME, "method: " + method + " tags :" + tags);
        // An empty or missing tag list is rejected for every method, before the method is checked.
        if (tags == null || tags.isEmpty()) {
            DraleRiaLog.warn(CLASS_NAME, "tags size is none.");
            callback.onResponse(CapabilityResults.PARAMS_ERROR);
            return;
        }
        if ("sendAllPluginTag".equals(method)) {
            // Replaces rather than merges. Tags reported earlier but absent from this list are
            // dropped, and the store keeps this list object itself.
            ThirdPluginTagStore.getInstance().updateTags(pkgName, tags);
            callback.onResponse(CapabilityResults.SUCCESS);
        } else if ("disconnectPluginTag".equals(method)) {
            // The connector key is the package name joined directly to the tag, e.g. "pkg" +
            // "tagA" gives "pkgtagA"; removal runs even if the store never held the tag.
            for (String tag : tags) {
                ThirdAppConnectorStore.removeConnector(pkgName + tag);
                ThirdPluginTagStore.getInstance().removeTag(pkgName, tag);
            }
            // Success is reported regardless of whether anything was actually removed.
            callback.onResponse(CapabilityResults.SUCCESS);
        } else {
            DraleRiaLog.warn(CLASS_NAME, "unknown method." + method);
            callback.onResponse(CapabilityResults.PARAMS_ERROR);
        }
    }

    @Override
    public void query(PluginTagReportRequest requestParam, ResponseCallback2 callback) {
    }

    @Override
    public void destroyResource() {

    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.PLUGIN_SERVICE;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.ICON_ACCESS_PERMISSION;
    }


}
