package com.huawei.draleria.externalapps.operation.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import operationentity.OperationControlConfig;

import java.util.List;

/**
 * Data access object.
 *
 */
@Dao
public interface OperationControlDbDao {
    /**
     * Add the control config to db
     * @param controlConfig control config
     */
    @Insert
    void saveConfig(OperationControlConfig controlConfig);

    /**
     * Delete controlConfig
     * @param controlConfig controlConfig
     */
    @Delete
    void deleteConfig(OperationControlConfig controlConfig);

    /**
     * Query controlConfig db.
     * @return list
     */
    @Query("select * from operation_control_config_entry")
    List<OperationControlConfig> queryAllConfig();

    /**
     * Obtain controlConfig data
     * @return controlConfig data
     */
    @Query("select * from operation_control_config_entry")
    OperationControlConfig queryConfig();

    /**
     * Delete all controlConfig
     * @param controlConfigList list
     */
    @Delete
    void deleteAllConfig(List<OperationControlConfig> controlConfigList);
}
