/*
 * Reports app permission state to the assistant: getAppPermissionList copies the SDK config's
 * permission results into a PermissionsList/System header-payload, and a private helper tests the
 * platform's Bluetooth permission.
 */
package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;

import java.util.Map;

public class PermissionUtil {
    private static final int ANDROID_S_API_LEVEL = 31;
    private static final String TAG = "PermissionUtil";

    private PermissionUtil() {
    }

    private static boolean checkBluetoothPermission() {
        Context appContext = IAssistantConfig.getInstance().getAppContext();
        if (appContext == null) {
            return false;
        }
        // From Android S (API 31) the runtime BLUETOOTH_CONNECT permission is checked, and earlier
        // releases check the install-time BLUETOOTH permission; without an app context the answer
        // is false.
        return ContextCompat.checkSelfPermission(appContext, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "android.permission.BLUETOOTH_CONNECT" : "android.permission.BLUETOOTH") == PackageManager.PERMISSION_GRANTED;
    }

    public static HeaderPayload getAppPermissionList() {
        KitLog.debug(TAG, "getAppPermissionList");
        JsonObject jsonObject = new JsonObject();
        Map<String, Boolean> permissionResult = IAssistantConfig.getInstance().sdkConfig().getPermissionResult();
        // Each map entry becomes one boolean property keyed by permission name, so {CAMERA=true}
        // gives {"CAMERA":true}; an empty map yields an empty payload object.
        for (String str : permissionResult.keySet()) {
            jsonObject.addProperty(str, permissionResult.get(str));
        }
        Header header = new Header("PermissionsList", "System");
        Payload payload = new Payload();
        payload.setJsonObject(jsonObject);
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        headerPayload.setPayload(payload);
        return headerPayload;
    }
}
