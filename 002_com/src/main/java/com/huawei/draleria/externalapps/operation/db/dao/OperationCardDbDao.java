package com.huawei.draleria.externalapps.operation.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import operationentity.OperationCardConfig;

import java.util.List;

/**
 * Data access object.
 *
 */
@Dao
public interface OperationCardDbDao {
    /**
     * Add the card config to db
     * @param operationCardConfig card config
     */
    @Insert
    void saveConfig(OperationCardConfig operationCardConfig);

    /**
     * Get cardConfig according to cardId
     * @param cardId card id
     * @return OperationCardConfig
     */
    @Query("SELECT * FROM operation_card_config_entry WHERE card_id LIKE :cardId")
    OperationCardConfig getConfigByCardId(Long cardId);

    /**
     * Get operationCardConfig according to the file name
     * @param fileName config name
     * @return  operationCardConfigList
     */
    @Query("SELECT * FROM operation_card_config_entry WHERE fileName LIKE :fileName")
    List<OperationCardConfig> getConfigByFileName(String fileName);

    /**
     * update cardConfig
     * @param operationCardConfig cardConfig
     */
    @Update
    void updateConfig(OperationCardConfig operationCardConfig);

    /**
     * Delete cardConfig
     * @param operationCardConfig cardConfig
     */
    @Delete
    void deleteConfig(OperationCardConfig operationCardConfig);

    /**
     * Obtain all cardConfig data
     * @return cardConfig data
     */
    @Query("select * from operation_card_config_entry")
    List<OperationCardConfig> getAllConfig();

    /**
     * Delete all cardConfig
     * @param operationCardConfigList list
     */
    @Delete
    void deleteAllConfig(List<OperationCardConfig> operationCardConfigList);
};
