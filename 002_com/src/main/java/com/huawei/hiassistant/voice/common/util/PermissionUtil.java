/*
 * Reports whether the app holds each of ten listed permissions. It packs the results into a
 * HeaderPayload whose header is built from "PermissionsList" and "System" and whose payload is a
 * JSON object.
 */
package com.huawei.hiassistant.voice.common.util;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * application permission utils
 */
public class PermissionUtil {
    /**
     * get app permission list
     *
     * @return HeaderPayload
     */
    public static HeaderPayload getAppPermissionList() {
        KitLog.debug("PermissionUtil", "getAppPermissionList");
        String[] permissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.SET_ALARM,
            Manifest.permission.READ_PHONE_STATE
        };

        // Keys are the full permission strings and values are the grant result, e.g.
        // {"android.permission.CALL_PHONE": true, "android.permission.READ_SMS": false}; each
        // permission in the array gets an entry, granted or not.
        JsonObject object = new JsonObject();

        for (int i = 0; i < permissions.length; i++) {
            // Checked against the application context from IAssistantConfig, so the result
            // reflects the app's own grants.
            boolean permissionState = ContextCompat.checkSelfPermission(
                IAssistantConfig.getInstance().getAppContext(), permissions[i]) == PackageManager.PERMISSION_GRANTED;
            object.addProperty(permissions[i], permissionState);
        }

        Header header = new Header("PermissionsList", "System");
        Payload payload = new Payload();
        payload.setJsonObject(object);

        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        headerPayload.setPayload(payload);
        return headerPayload;
    }
}
