/*
 * Declares a Room database at schema version 6 that holds one weather table, with a single
 * abstract accessor for its DAO and no exported schema.
 */
package com.huawei.draleria.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.huawei.draleria.db.dao.WeatherDao;
import com.huawei.draleria.externalapps.weather.bean.WeatherEntity;

@Database(entities = {WeatherEntity.class}, version = 6, exportSchema = false)
public abstract class Safe1CarDatabase extends RoomDatabase {
    public abstract WeatherDao weatherDao();
}
