/*
 * Declares writes on REMIND_INFO_ENTITY and a read of every stored reminder record. There is no
 * filtered lookup, so callers load all rows and filter in memory.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import java.util.List;

@Dao
public interface RemindInfoDao {
    /**
     * REPLACE on conflict, so an existing record is overwritten instead of causing a failure.
     */
    @Insert(onConflict = 1)
    void insertRemindInfoEntity(RemindInfoEntity... remindInfoEntities);

    @Delete
    void deleteRemindInfoEntity(RemindInfoEntity... remindInfoEntities);

    @Update
    void updateRemindInfoEntity(RemindInfoEntity... remindInfoEntities);

    @Query("SELECT * FROM REMIND_INFO_ENTITY")
    List<RemindInfoEntity> queryAllRemindInfoEntity();
}
