/*
 * Declares writes on SEARCH_LOCATION_INFO_ENTITY and one unfiltered read of all saved search
 * locations. Insert, delete and update each accept several records in one call.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;

import java.util.List;

@Dao
public interface SearchLocationInfoDao {
    /**
     * REPLACE on conflict, so a record whose key already exists overwrites the stored one.
     */
    @Insert(onConflict = 1)
    void insertSearchLocationInfoEntity(SearchLocationInfoEntity... searchLocationInfoEntities);

    @Delete
    void deleteSearchLocationInfoEntity(SearchLocationInfoEntity... searchLocationInfoEntities);

    @Update
    void updateSearchLocationInfoEntity(SearchLocationInfoEntity... searchLocationInfoEntities);

    @Query("SELECT * FROM SEARCH_LOCATION_INFO_ENTITY")
    List<SearchLocationInfoEntity> queryAllSearchLocationInfoEntity();
}
