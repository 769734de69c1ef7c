/*
 * Packages idea-hub user data for cloud upload. The constructor keeps the caller's bundle, and
 * handleUserData returns that bundle's raw values. assembleIdsData wraps a given value string, the
 * stored uuid and the subclass's data type into a bundle keyed by the upload method. Validation
 * accepts every input.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Is idea hub adapter
 *
 */
public abstract class BaseIdsIdeaHubAdapter implements IdsUserDataAdapterInterface {
    private static final String TAG = "BaseIdsIdeaHubAdapter";

    private Bundle mBundle;

    BaseIdsIdeaHubAdapter(Bundle bundle) {
        this.mBundle = bundle;
    }

    protected abstract String getDataType();

    @Override
    public boolean isDataValid(String uploadMethod) {
        return true;
    }

    @Override
    public Bundle assembleIdsData(String uploadMethod, String dataValues) {
        KitLog.debug(TAG, "uploadMethod is {}", uploadMethod);
        // Any method other than "cloud" yields an empty bundle, so no local branch is ever
        // produced.
        if (!TextUtils.equals("cloud", uploadMethod)) {
            return new Bundle();
        }
        Bundle bundle = new Bundle();
        String uuid = BaseUtils.getStringFromBundle(this.mBundle, "uuid");
        bundle.putString("uuid", uuid);
        bundle.putString("dataType", getDataType());
        bundle.putString("values", dataValues);

        Map<String, String> dataMap = new HashMap<>();
        // The same stored uuid fills both the top-level uuid entry and the appId key inside
        // dataMap.
        dataMap.put("appId", uuid);
        dataMap.put("userDataType",
                BaseUtils.getStringFromBundle(this.mBundle, "userDataType"));
        bundle.putSerializable("dataMap", (HashMap) dataMap);

        Bundle assembleBundle = new Bundle();
        // The result holds exactly one entry, "cloud", whose value is the bundle built above.
        assembleBundle.putBundle(uploadMethod, bundle);

        return assembleBundle;
    }

    @Override
    public String handleUserData() {
        return BaseUtils.getStringFromBundle(this.mBundle, "values");
    }
}
