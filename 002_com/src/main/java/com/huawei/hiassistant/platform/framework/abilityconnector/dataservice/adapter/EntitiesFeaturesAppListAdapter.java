/*
 * Queries cloud public data and returns the result directly. queryData builds one NameSpace from
 * the bundle's "dataType" and "dataMap" and wraps it in a PublicDataInfo with this app's package
 * name. It then calls queryPublicData and turns the response into a Bundle with retCode,
 * description and, when present, the first returned namespace as a nested "nameSpace" bundle.
 * Upload and delete only log a warning.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.ids.pdk.IdsManager;
import com.huawei.ids.pdk.databean.cloud.common.ResponseNameSpace;
import com.huawei.ids.pdk.databean.outer.NameSpace;
import com.huawei.ids.pdk.databean.outer.PublicDataInfo;
import com.huawei.ids.pdk.operator.ICloudDataCallback;
import com.huawei.ids.pdk.operator.QueryCloudPublicDataResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 三方插件数据特征的查询方法适配类
 *
 */
public class EntitiesFeaturesAppListAdapter extends IdsCloudAbstractAdapter {

    EntitiesFeaturesAppListAdapter(Bundle bundle) {
        super(bundle);
    }

    /**
     * This assumes a non-empty list; it is reached only after the hasNameSpaces filter.
     */
    private static ResponseNameSpace getFirstNameSpace(List<ResponseNameSpace> nameSpaceList) {
        return nameSpaceList.get(0);
    }

    private static boolean hasNameSpaces(List<ResponseNameSpace> nameSpaceList) {
        return !nameSpaceList.isEmpty();
    }

    /**
     * This copies the namespace's fields into a nested bundle under "nameSpace". The string arrays
     * are put as they come from the response.
     */
    private static void putNameSpace(Bundle idsResultBundle, ResponseNameSpace nameSpace) {
        Bundle nameSpaceBundle = new Bundle();
        nameSpaceBundle.putString("dataType", nameSpace.getDataType());
        nameSpaceBundle.putInt("retCode", nameSpace.getRetCode());
        nameSpaceBundle.putString("description", nameSpace.getDescription());
        nameSpaceBundle.putStringArray("values", nameSpace.getValues());
        nameSpaceBundle.putStringArray("updateTimes", nameSpace.getUpdateTimes());
        idsResultBundle.putBundle("nameSpace", nameSpaceBundle);
        KitLog.debug("IdsEntitiesFeaturesAppListAdapter", "nameSpaceList: {}", nameSpace);
    }

    private Bundle buildResultBundle(QueryCloudPublicDataResponse result) {
        Bundle idsResultBundle = new Bundle();
        idsResultBundle.putInt("retCode", result.getRetCode());
        idsResultBundle.putString("description", result.getDescription());
        // A null or empty namespace list adds no "nameSpace" key. When there are several, only the
        // first is kept.
        Optional.ofNullable(result.getNameSpaces())
            .filter(EntitiesFeaturesAppListAdapter::hasNameSpaces)
            .map(EntitiesFeaturesAppListAdapter::getFirstNameSpace)
            .ifPresent(nameSpace -> putNameSpace(idsResultBundle, nameSpace));
        KitLog.debug("IdsEntitiesFeaturesAppListAdapter", "idsResultCode:{} description:{}",
            result.getRetCode(), result.getDescription());
        return idsResultBundle;
    }

    @Override
    public void uploadData(ICloudDataCallback callback) {
        // Only logs; this adapter supports querying alone, and the callback is not called.
        KitLog.warn("IdsEntitiesFeaturesAppListAdapter", "uploadData unexpected method call");
    }

    @Override
    public void deleteData(ICloudDataCallback callback) {
        // Only logs; the callback is not called.
        KitLog.warn("IdsEntitiesFeaturesAppListAdapter", "deleteData unexpected method call");
    }

    @Override
    public Optional<Bundle> queryData() {
        KitLog.debug("IdsEntitiesFeaturesAppListAdapter", "queryData");
        String dataType = BaseUtils.getStringFromBundle(mBundle,
            "dataType");
        Serializable dataMap = mBundle.getSerializable("dataMap");
        NameSpace.Builder builder = new NameSpace.Builder();
        // When dataMap is not a Map, neither the keys nor the data type are set, even if
        // "dataType" is present.
        if (dataMap instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, String> keys = (Map<String, String>) dataMap;
            builder.setDataType(dataType)
                .setKeys(keys);
        }
        List<NameSpace> nameSpaceList = new ArrayList<>();
        // The request always holds exactly one namespace.
        nameSpaceList.add(builder.build());
        PublicDataInfo publicDataInfo = new PublicDataInfo.Builder()
            .setCallingUid(IAssistantConfig.getInstance().getAppContext().getPackageName())
            .setNameSpaces(nameSpaceList).build();
        // The query returns its result directly, not through a callback; a null response becomes
        // an empty Optional.
        QueryCloudPublicDataResponse result = IdsManager.getInstance().getDataOperator().queryPublicData(publicDataInfo);
        if (result == null) {
            KitLog.warn("IdsEntitiesFeaturesAppListAdapter", "ids result empty");
            return Optional.empty();
        }
        return Optional.of(buildResultBundle(result));
    }
}
