/*
 * Builds the request bundle for uploading skill white-list data and hands back the raw "values"
 * string from the bundle it was built with. assembleIdsData copies the owner and uuid fields into
 * a new bundle and chooses the table by upload method. It files the result under a key equal to
 * that method.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.HashMap;

public class IdsSkillWhiteInfoUserDataAdapter implements IdsUserDataAdapterInterface {

    private Bundle bundle;

    IdsSkillWhiteInfoUserDataAdapter(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public boolean isDataValid(String uploadMethod) {
        // Accepts every upload method without checking the held bundle.
        return true;
    }

    @Override
    public Bundle assembleIdsData(String uploadMethod, String data) {
        KitLog.debug("IdsSkillWhiteInfoUserDataAdapter", "uploadMethod is {}", uploadMethod);
        Bundle entitiesBundle = new Bundle();
        entitiesBundle.putString("mainKey", "uid");
        entitiesBundle.putString("ownerId", BaseUtils.getStringFromBundle(bundle, "ownerId"));
        String uidInBundle = BaseUtils.getStringFromBundle(bundle, "uuid");
        entitiesBundle.putString("uuid", uidInBundle);
        // Defaults to the white-list table; a method of exactly "local" switches it to the common
        // entities table.
        entitiesBundle.putString("dataType", "entities_featuresCardSkillWhiteList");
        if (TextUtils.equals(uploadMethod, "local")) {
            entitiesBundle.putString("dataType", "t_entities_common");
        }
        entitiesBundle.putString("uploadMethod", uploadMethod);
        entitiesBundle.putString("values", data);
        HashMap<String, Object> dataMap = new HashMap<>();
        // The bundle's "uuid" value is stored as "uid", so fillUidIfMissing in
        // IdsKvVoiceUserDataAdapter would not replace it with the account id.
        dataMap.put("uid", uidInBundle);
        entitiesBundle.putSerializable("dataMap", dataMap);
        Bundle bundleData = new Bundle();
        // Callers must look the result up by the same uploadMethod string they passed in.
        bundleData.putBundle(uploadMethod, entitiesBundle);
        return bundleData;
    }

    @Override
    public String handleUserData() {
        return BaseUtils.getStringFromBundle(bundle, "values");
    }
}
