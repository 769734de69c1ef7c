/*
 * Prepares the list of installed apps for IDS storage, locally, in the cloud or in both.
 * isDataValid checks that the stored bundle has an ownerId and a JSON object whose installAppInfo
 * is an array. handleUserData returns the values string and shrinks that array once the text
 * reaches 409600 bytes. assembleIdsData then builds one bundle per target, each a copy of the
 * stored bundle plus target-specific type and key fields.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.CharsetConstants;
import com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.CollectionRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * if is app info to be uploaded to ids
 *
 */
public class IdsAppInfoUserDataAdapter implements IdsUserDataAdapterInterface {
    private static final String TAG = "IdsAppInfoUserDataAdapter";

    private Bundle dataBundle;

    IdsAppInfoUserDataAdapter(Bundle bundle) {
        this.dataBundle = bundle;
    }

    @Override
    public boolean isDataValid(String flow) {
        String ownerId = BaseUtils.getStringFromBundle(dataBundle, "ownerId");
        if (TextUtils.isEmpty(ownerId)) {
            KitLog.warn(TAG, "ownerId is empty");
            return false;
        }
        String userData = BaseUtils.getStringFromBundle(dataBundle, "values");
        try {
            // A values string that is not a JSON object, or that lacks installAppInfo, throws
            // JSONException here and is reported as invalid.
            JSONObject jsonObject = new JSONObject(userData);
            Object dataObject = jsonObject.get("installAppInfo");
            if (!(dataObject instanceof JSONArray)) {
                KitLog.warn(TAG, "dataValues is not JSONArray");
                return false;
            }
        } catch (JSONException e) {
            KitLog.error(TAG, "parse json error");
            return false;
        }
        return true;
    }

    @Override
    public Bundle assembleIdsData(String method, String userData) {
        KitLog.info(TAG, "uploadMethod:" + method);
        Bundle bundle = new Bundle();
        // "all" produces two sibling bundles under "cloud" and "local"; any other method produces
        // one bundle under its own name.
        if (TextUtils.equals("all", method)) {
            bundle.putBundle("cloud", buildUploadBundle("cloud", userData));
            bundle.putBundle("local", buildUploadBundle("local", userData));
        } else {
            bundle.putBundle(method, buildUploadBundle(method, userData));
        }
        return bundle;
    }

    private Bundle buildUploadBundle(String method, String userData) {
        // Copying the stored bundle carries ownerId, values and every other caller key into each
        // target bundle, and gives the two targets under "all" separate Bundle objects.
        Bundle bundle = new Bundle(dataBundle);
        bundle.putString("dataVersion", "1.0");
        bundle.putString("mainKey", "entities_userApplications");
        // A method that is neither local nor cloud only gets dataVersion and mainKey added, with
        // no dataType or uploadMethod.
        if (TextUtils.equals(method, "local")) {
            bundle.putString("dataType", "t_entities_common");
            bundle.putString("uploadMethod", "local");
        }
        if (TextUtils.equals(method, "cloud")) {
            bundle.putString("uploadMethod", "cloud");
            bundle.putString("dataType", "t_entities_common_v2");
            Map<String, String> map = new HashMap<>();
            map.put("keyType", "entities_userApplications");
            // Falls back to "phone" when the device name is null.
            String deviceType = Optional.ofNullable(DeviceUtil.getDeviceName()).orElse("phone");
            map.put("deviceCategory", deviceType);
            map.put("lang", "zh");
            bundle.putSerializable("dataMap", (HashMap) map);
        }
        // With empty userData the copy keeps whatever values the stored bundle already had instead
        // of clearing it.
        if (TextUtils.isEmpty(userData)) {
            KitLog.debug(TAG, "userData is empty");
            return bundle;
        }
        bundle.putString("values", userData);
        return bundle;
    }

    @Override
    public String handleUserData() {
        String userData = BaseUtils.getStringFromBundle(dataBundle, "values");
        // Size is measured in encoded bytes, not characters; text of 409600 bytes or more goes on
        // to trimming.
        if (userData.getBytes(CharsetConstants.DEFAULT_CHARSET).length < 409600) {
            return userData;
        }
        try {
            JSONObject jsonObject = new JSONObject(userData);
            JSONArray dataJsonArray = jsonObject.getJSONArray("installAppInfo");
            // Only the installAppInfo array is cut down, by CollectionRegistry.limitJsonArray with
            // the 409600 limit; the other fields of the object are kept.
            JSONArray resultJsonArray = CollectionRegistry.limitJsonArray(dataJsonArray, false,
                    -1, 409600, 0);
            jsonObject.put("installAppInfo", resultJsonArray);
            return jsonObject.toString();
        } catch (JSONException e) {
            KitLog.error(TAG, "parse json error");
            // On a parse failure the oversized text is returned unchanged.
            return userData;
        }
    }
}
