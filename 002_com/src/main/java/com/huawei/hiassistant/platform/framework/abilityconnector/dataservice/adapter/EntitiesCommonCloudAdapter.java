/*
 * Builds the UserDataInfo for generic entity data from mBundle, for
 * BaseIdsEntitiesCommonCloudAdapter to send. The data type comes from "mainKey". The keys map is
 * built from ownerId and exKey1 to exKey3, the value from "values", and the version defaults to
 * "1.0". isCustomizeDataValid requires a non-empty mainKey and ownerId.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.ids.pdk.databean.outer.UserDataInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件数据的云空间上传和删除的适配类
 *
 */
public class EntitiesCommonCloudAdapter extends BaseIdsEntitiesCommonCloudAdapter {

    EntitiesCommonCloudAdapter(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected UserDataInfo assembleUserDataInfo() {
        String udid = BaseUtils.getStringFromBundle(mBundle,
            "udid");
        String uuid = BaseUtils.getStringFromBundle(mBundle,
            "uuid");
        // The uid comes from "udid", else "uuid", else a privacy UUID. An empty udid with uuid
        // "abc" gives uid "abc".
        if (TextUtils.isEmpty(uuid)) {
            uuid = UuidUtils.getPrivacyUuid();
        }
        if (TextUtils.isEmpty(udid)) {
            udid = uuid;
        }
        String dataType = BaseUtils.getStringFromBundle(mBundle,
            "mainKey");
        // All four keys are always put, even when the bundle lacks them, so empty or null values
        // can reach the map. The map names "exkey1" to "exkey3" are lowercase, unlike the bundle
        // keys.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("ownerId",
            BaseUtils.getStringFromBundle(mBundle,
            "ownerId"));
        dataMap.put("exkey1",
            BaseUtils.getStringFromBundle(mBundle,
            "exKey1"));
        dataMap.put("exkey2",
            BaseUtils.getStringFromBundle(mBundle,
            "exKey2"));
        dataMap.put("exkey3",
            BaseUtils.getStringFromBundle(mBundle,
            "exKey3"));
        String dataValue = BaseUtils.getStringFromBundle(mBundle,
            "values");
        String dataVersion = BaseUtils.getStringFromBundle(mBundle,
            "dataVersion");
        // The version falls back when it is empty. For example, a missing "dataVersion" is sent as
        // "1.0", while "2.3" is sent as it is.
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
    protected boolean isCustomizeDataValid() {
        // Both checks must pass; the first one that fails logs which key is missing and stops.
        if (TextUtils.isEmpty(
            BaseUtils.getStringFromBundle(mBundle, "mainKey"))) {
            KitLog.warn("IdsEntitiesCommonCloudAdapter", "mainKey empty");
            return false;
        }
        if (TextUtils.isEmpty(
            BaseUtils.getStringFromBundle(mBundle, "ownerId"))) {
            KitLog.warn("IdsEntitiesCommonCloudAdapter", "ownerId empty");
            return false;
        }
        return true;
    }
}
