/*
 * Sends entities-common user data to the IDS cloud through IdsManager's data operator, and leaves
 * it to subclasses to build the UserDataInfo record. Upload and delete each call
 * assembleUserDataInfo anew and pass the caller's callback straight to the operator. queryData
 * only logs a warning and returns an empty Optional.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice.adapter;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.ids.pdk.IdsManager;
import com.huawei.ids.pdk.databean.outer.UserDataInfo;
import com.huawei.ids.pdk.operator.ICloudDataCallback;

import java.util.Optional;

/**
 * The adapter to upload and delete entities_common data in ids
 *
 */
public abstract class BaseIdsEntitiesCommonCloudAdapter extends IdsCloudAbstractAdapter {
    private static final String TAG = "BaseIdsEntitiesCommonCloudAdapter";

    BaseIdsEntitiesCommonCloudAdapter(Bundle bundle) {
        super(bundle);
    }

    /**
     * Called once per upload and once per delete, so each request gets a freshly built record from
     * the subclass.
     */
    protected abstract UserDataInfo assembleUserDataInfo();

    @Override
    public Optional<Bundle> queryData() {
        KitLog.warn(TAG, "queryData unexpected method call");
        return Optional.empty();
    }

    @Override
    public void uploadData(ICloudDataCallback callback) {
        KitLog.debug(TAG, "uploadData");
        IdsManager.getInstance().getDataOperator().uploadUserData(assembleUserDataInfo(), callback);
    }

    @Override
    public void deleteData(ICloudDataCallback callback) {
        KitLog.debug(TAG, "deleteData");
        IdsManager.getInstance().getDataOperator().deleteUserData(assembleUserDataInfo(), callback);
    }
}
