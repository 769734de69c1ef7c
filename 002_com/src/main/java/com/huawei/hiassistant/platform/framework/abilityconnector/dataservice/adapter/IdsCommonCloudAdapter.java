/*
 * Uploads a generic user-data record to the IDS cloud. uploadData builds a UserDataInfo from the
 * stored bundle's uuid, dataType, dataMap, values and dataVersion, then passes it with the
 * callback to IdsManager's data operator. queryData returns an empty Optional, and deleteData
 * sends no request and only logs.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.UuidUtils;
import com.huawei.ids.pdk.IdsManager;
import com.huawei.ids.pdk.databean.outer.UserDataInfo;
import com.huawei.ids.pdk.operator.ICloudDataCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * adapter for ids cloud
 *
 */
public class IdsCommonCloudAdapter extends IdsCloudAbstractAdapter {
    IdsCommonCloudAdapter(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected boolean isCustomizeDataValid() {
        return true;
    }

    private UserDataInfo buildUserDataInfo() {
        String uuid = BaseUtils.getStringFromBundle(mBundle, "uuid");
        String dataType = BaseUtils.getStringFromBundle(mBundle, "dataType");
        Map<String, String> dataMap = new HashMap<>();
        if (mBundle != null) {
            Object object = mBundle.getSerializable("dataMap");
            // A dataMap entry that is missing or is not a Map leaves the keys empty. A Map is used
            // as it is, without checking that its entries are strings.
            if (object instanceof Map<?, ?>) {
                dataMap = (Map<String, String>) object;
            }
        }
        String dataValue = BaseUtils.getStringFromBundle(mBundle, "values");
        String dataVersion = BaseUtils.getStringFromBundle(mBundle, "dataVersion");
        // Each call gets a new request id, so two uploads of the same bundle are distinct
        // requests; a missing dataVersion becomes "1.0".
        return new UserDataInfo.Builder().setRequestId(UuidUtils.getUuid())
                .setUid(uuid)
                .setKeys(dataMap)
                .setDataValue(dataValue)
                .setDataType(dataType)
                .setDataVersion(TextUtils.isEmpty(dataVersion) ? "1.0" : dataVersion)
                .build();
    }

    @Override
    public Optional<Bundle> queryData() {
        KitLog.warn("IdsCommonCloudAdapter", "queryData unexpected method call");
        return Optional.empty();
    }

    @Override
    public void uploadData(ICloudDataCallback callback) {
        KitLog.debug("IdsCommonCloudAdapter", "uploadData");
        UserDataInfo userDataInfo = buildUserDataInfo();
        IdsManager.getInstance().getDataOperator().uploadUserData(userDataInfo, callback);
    }

    @Override
    public void deleteData(ICloudDataCallback callback) {
        // The callback is never invoked here, so a caller waiting on it for a delete gets no
        // result.
        KitLog.debug("IdsCommonCloudAdapter", "deleteData unexpected method call");
    }
}
