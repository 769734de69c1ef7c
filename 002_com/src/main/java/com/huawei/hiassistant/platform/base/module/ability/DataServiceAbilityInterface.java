package com.huawei.hiassistant.platform.base.module.ability;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.northinterface.idsdata.BaseDataServiceListener;

import java.util.Optional;

/**
 * DataService ability interface.
 */
public interface DataServiceAbilityInterface extends AbilityInterface {
    /**
     * Init data service engine.
     */
    void initDataServiceEngine();

    /**
     * Deletes data specified by delete condition.
     *
     * @param functionName Identifies namespace and function name to deleted data.
     * @param deleteCondition Specifies data to delete based on channel request.
     * @param listener listener waiting for service response.
     */
    void deleteData(String functionName, Bundle deleteCondition, BaseDataServiceListener listener);

    /**
     * Updates data specified by update condition.
     *
     * @param functionName Identifies namespace and function name to updated data.
     * @param updateCondition Specifies data to update based on channel request.
     * @param listener listener waiting for service response.
     */
    void updateData(String functionName, Bundle updateCondition, BaseDataServiceListener listener);

    /**
     * Query data specified by query condition.
     *
     * @param functionName Identifies namespace and function name to queried data.
     * @param queryCondition Specifies data to query based on channel request.
     * @return the queried data
     */
    Optional<Bundle> queryData(String functionName, Bundle queryCondition);
}
