package com.huawei.hiassistant.platform.framework.abilityconnector.dataservice;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.module.ability.IdsAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Map;
import java.util.Optional;

/**
 * The data service ability that the ability connector registers. The device's data service (the
 * intelligent data service that keeps contacts and app names for the recognizer) is not on this
 * device, so queries find nothing and changes are refused with the service's "params invalid".
 */
public class IdsServiceAbility implements IdsAbilityInterface {
    private static final String TAG = "IdsServiceAbility";

    @Override
    public Optional<Bundle> queryData(String dataType, Bundle bundle) {
        KitLog.info(TAG, "queryData " + dataType);
        return Optional.empty();
    }

    @Override
    public void updateData(String dataType, Bundle bundle, BaseDataServiceListener listener) {
        KitLog.info(TAG, "updateData " + dataType);
        refuse(listener);
    }

    @Override
    public void deleteData(String dataType, Bundle bundle, BaseDataServiceListener listener) {
        KitLog.info(TAG, "deleteData " + dataType);
        refuse(listener);
    }

    @Override
    public void syncData(Bundle bundle, BaseDataServiceListener listener) {
        refuse(listener);
    }

    private static void refuse(BaseDataServiceListener listener) {
        if (listener != null) {
            listener.onResult(-2, "the params is invalid");
        }
    }

    @Override
    public void setSyncProperty(Map<String, Object> propertyMap) {
        KitLog.debug(TAG, "setSyncProperty");
    }

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    @Override
    public void destroy() {
        KitLog.debug(TAG, "destroy");
    }

    @Override
    public void initDataServiceEngine() {
        KitLog.debug(TAG, "initDataServiceEngine");
    }
}
