/*
 * Builds the UserDataInfo for BaseIdsEntitiesCommonCloudAdapter from a caller-supplied "dataMap"
 * instead of fixed bundle keys. The map's "keyType" entry becomes the data type and is left out of
 * the keys. The uid, value and version are handled the same way as in the common adapter.
 * isCustomizeDataValid requires the map to exist and to hold a non-empty keyType.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.ids.pdk.databean.outer.UserDataInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件根据dataMap进行上传更新的适配类
 *
 */
public class EntitiesCommonV2CloudAdapter extends BaseIdsEntitiesCommonCloudAdapter {

    EntitiesCommonV2CloudAdapter(Bundle bundle) {
        super(bundle);
    }

    /**
     * An entry is skipped when its key is empty, its key is "keyType", or its value is empty. For
     * example, {"keyType":"music","a":"1","b":""} gives the keys {a=1}.
     */
    private static void putIfValid(Map<String, String> dataMap, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if ("keyType".equals(key)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        dataMap.put(key, value);
    }

    @Override
    protected UserDataInfo assembleUserDataInfo() {
        Serializable dataMapSerializable = mBundle.getSerializable(
            "dataMap");
        Map<String, String> dataMap = new HashMap<>();
        String dataType = "";
        // If dataMap is not a Map, the keys stay empty and the data type stays "". If the map has
        // no keyType, get returns null, which isCustomizeDataValid rejects.
        if (dataMapSerializable instanceof Map) {
            Map<String, String> tempDataMap = (Map<String, String>) dataMapSerializable;
            tempDataMap.forEach((key, value) -> putIfValid(dataMap, key, value));
            dataType = tempDataMap.get("keyType");
        }
        String udid = BaseUtils.getStringFromBundle(mBundle,
            "udid");
        String uuid = BaseUtils.getStringFromBundle(mBundle,
            "uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UuidUtils.getPrivacyUuid();
        }
        // The uid comes from "udid", else "uuid", else a privacy UUID.
        if (TextUtils.isEmpty(udid)) {
            udid = uuid;
        }
        String dataValue = BaseUtils.getStringFromBundle(mBundle,
            "values");
        String dataVersion = BaseUtils.getStringFromBundle(mBundle,
            "dataVersion");
        // Unlike the common adapter, the keys here are a filtered copy, so the caller's map is
        // never changed.
        return new UserDataInfo.Builder()
            .setRequestId(UuidUtils.getUuid())
            .setUid(udid)
            .setKeys(dataMap)
            .setDataValue(dataValue)
            .setDataType(dataType)
            .setDataVersion(TextUtils.isEmpty(dataVersion)
                ? "1.0" : dataVersion)
            .build();
    }

    @Override
    public boolean isCustomizeDataValid() {
        // A bundle without a "dataMap" key fails at once. A value that is not a Map also fails,
        // because dataType then stays null.
        if (!mBundle.containsKey("dataMap")) {
            KitLog.warn("IdsEntitiesCommonV2CloudAdapter", "bundle has not dataMap");
            return false;
        }

        Serializable dataMapSerializable = mBundle.getSerializable(
            "dataMap");
        String dataType = null;
        if (dataMapSerializable instanceof Map) {
            Map<String, String> tempDataMap = (Map<String, String>) dataMapSerializable;
            dataType = tempDataMap.get("keyType");
        }
        if (TextUtils.isEmpty(dataType)) {
            KitLog.warn("IdsEntitiesCommonV2CloudAdapter", "dataMap has not keyType");
            return false;
        }
        return true;
    }
}
