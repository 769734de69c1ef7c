package com.huawei.hiassistant.platform.base.module.ability;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;

import java.util.Map;
import java.util.Optional;

/**
 * The data service ability: query, update, delete and sync user data.
 */
public interface IdsAbilityInterface {
    Optional<Bundle> queryData(String dataType, Bundle bundle);

    void updateData(String dataType, Bundle bundle, BaseDataServiceListener listener);

    void deleteData(String dataType, Bundle bundle, BaseDataServiceListener listener);

    void syncData(Bundle bundle, BaseDataServiceListener listener);

    void setSyncProperty(Map<String, Object> propertyMap);

    boolean isInitEngineFinished();

    void destroy();

    void initDataServiceEngine();
}
