/*
 * Declares a Room database at schema version 7 that holds one table of searched locations. It does
 * not export its schema, and it exposes the table's DAO through a single abstract accessor.
 */
package com.huawei.draleria.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.huawei.draleria.db.dao.SearchLocationInfoDao;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;

@Database(entities = {SearchLocationInfoEntity.class}, version = 7, exportSchema = false)
public abstract class HistoryLocationDatabase extends RoomDatabase {
    public abstract SearchLocationInfoDao searchLocationInfoDao();
}
