/*
 * Declares access to APP_INFO_BEAN_ENTITY, where app records are stored per device. Reads can be
 * filtered by device alone, by device plus package, or cover every device.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.huawei.draleria.mdmp.integration.databean.AppInfoBeanEntity;

import java.util.List;

@Dao
public interface AppInfoBeanDao {
    /**
     * REPLACE on conflict, so re-inserting an existing record overwrites it.
     */
    @Insert(onConflict = 1)
    void insertAppInfoBeanEntity(AppInfoBeanEntity... appInfoBeanEntities);

    @Delete
    void deleteAppInfoBean(AppInfoBeanEntity... appInfoBeanEntities);

    @Update
    void updateAppInfoBean(AppInfoBeanEntity... appInfoBeanEntities);

    @Query("SELECT * FROM APP_INFO_BEAN_ENTITY WHERE deviceId = :deviceId")
    List<AppInfoBeanEntity> queryAppInfoBeanEntityList(String deviceId);

    /**
     * Returns null when no row matches; if several match, only the first row read is returned.
     */
    @Query("SELECT * FROM APP_INFO_BEAN_ENTITY WHERE deviceId = :deviceId AND appPackage = :pkgName")
    AppInfoBeanEntity queryAppInfoBeanByDeviceIdAndPkgName(String deviceId, String pkgName);

    /**
     * Reads every device's records with no filter.
     */
    @Query("SELECT * FROM APP_INFO_BEAN_ENTITY")
    List<AppInfoBeanEntity> queryAppInfoBeanEntity();
}
