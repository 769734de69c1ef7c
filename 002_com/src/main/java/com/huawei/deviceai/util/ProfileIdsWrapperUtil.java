/*
 * Wraps the platform data service for two jobs: looking up one locally stored value by key, and
 * sending a data update whose result is relayed to the caller's listener. The lookup builds a
 * query bundle, pulls the IdsResponseData out of the returned bundle and takes its first value;
 * each failure path returns an empty string rather than null.
 */
package com.huawei.deviceai.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.deviceai.IBaseDataServiceListener;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;

import java.util.Locale;
import java.util.Optional;

public class ProfileIdsWrapperUtil {
    private static final String TAG = "ProfileIdsWrapperUtil ";

    /**
     * Returns "" for an empty key, an absent response, a missing or wrongly typed response entry,
     * or an empty value list, so callers can test the result with isEmpty alone.
     */
    public static String queryLocalIdsAddress(String key) {
        if (TextUtils.isEmpty(key)) {
            LogUtils.w(TAG, "key empty");
            return "";
        }
        LogUtils.i(TAG, "queryIdsAddress key = " + key);
        final String mailDomainEntity = "t_entities_common";
        String entitiesVoiceMemoTable = "entities_Voicememotable";
        String ownerId = "HiVoice";
        String uploadTypeLocal = "local";

        Bundle bunExtra = new Bundle();
        bunExtra.putString("dataType", mailDomainEntity);
        bunExtra.putString("mainKey", entitiesVoiceMemoTable);
        bunExtra.putString("ownerId", ownerId);
        bunExtra.putString("exKey1", key);
        bunExtra.putString("uploadMethod", uploadTypeLocal);

        Optional<Bundle> bundleResponse = ModuleInstanceFactory.Ability.dataService()
            .queryData("ids_entities_query", bunExtra);
        if (!bundleResponse.isPresent()) {
            LogUtils.w(TAG, "query no address");
            return "";
        }
        IdsResponseData idsResponseData = null;
        // Scans the response keys for the entry named idsresponsedata; the instanceof check keeps
        // a value of another type under that name from being cast.
        for (String str : bundleResponse.get().keySet()) {
            if (TextUtils.equals(str, "idsresponsedata") && bundleResponse.get().get(str) instanceof IdsResponseData) {
                idsResponseData = (IdsResponseData) bundleResponse.get().get(str);
                break;
            }
        }
        if (idsResponseData == null || BaseUtils.isListEmpty(idsResponseData.getIdsDataValues())) {
            LogUtils.w(TAG, "ids response null");
            return "";
        }
        // The loop returns on its first pass, so with three values only the first one comes back.
        for (IdsMainData.IdsDataValues idsDataValue : idsResponseData.getIdsDataValues()) {
            // only get first address
            return idsDataValue.getValue();
        }
        return "";
    }

    public static void updateIdsData(String dataType, Bundle bunInfo, IBaseDataServiceListener listener) {
        // Adapts the platform callback to the caller's IBaseDataServiceListener, logging the
        // status code and result before passing both through unchanged.
        BaseDataServiceListener dataListener = new BaseDataServiceListener() {
            @Override
            public void onResult(int statusCode, String result) {
                LogUtils.e("BaseDataServiceListener",
                        String.format(Locale.ROOT, "onResult::%s#%s", statusCode, result));
                listener.onResult(statusCode, result);
            }
        };
        ModuleInstanceFactory.Ability.dataService().updateData(dataType, bunInfo, dataListener);
    }
}
