/*
 * Declares access to MORE_APP_ENTITY records keyed by package name. Reads can fetch all rows,
 * filter by a single package, filter by selection state, or filter by a batch of packages.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import moreapp.entity.MoreAppEntity;

@Dao
public interface MoreAppDao {
    /**
     * REPLACE on conflict, so an existing record is overwritten.
     */
    @Insert(onConflict = 1)
    void insertMoreAppEntity(MoreAppEntity... moreAppEntities);

    @Delete
    void deleteMoreAppEntity(MoreAppEntity... moreAppEntities);

    @Update
    void updateMoreAppEntity(MoreAppEntity... moreAppEntities);

    @Query("SELECT * FROM MORE_APP_ENTITY")
    List<MoreAppEntity> queryAllMoreAppEntity();

    @Query("SELECT * FROM MORE_APP_ENTITY WHERE package = :packageName")
    List<MoreAppEntity> queryByPackageName(String packageName);

    /**
     * The boolean is bound as the integer 1 or 0 and compared with the stored isSelect column.
     */
    @Query("SELECT * FROM MORE_APP_ENTITY WHERE isSelect = :isSelect")
    List<MoreAppEntity> queryBySelect(boolean isSelect);

    /**
     * Each list element becomes its own bound placeholder inside IN, so a list of three names
     * yields IN (?, ?, ?).
     */
    @Query("SELECT * FROM MORE_APP_ENTITY WHERE package in (:list)")
    List<MoreAppEntity> queryByPackageNameListString(List<String> list);
}
