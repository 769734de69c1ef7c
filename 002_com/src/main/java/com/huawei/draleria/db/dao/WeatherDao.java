/*
 * Declares writes on WEATHER_ENTITY and reads of either every cached row or the row for one city.
 * Records are found by their city_id column.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.huawei.draleria.externalapps.weather.bean.WeatherEntity;

import java.util.List;

@Dao
public interface WeatherDao {
    /**
     * REPLACE on conflict, so inserting an existing record overwrites it.
     */
    @Insert(onConflict = 1)
    void insertWeatherEntity(WeatherEntity... weatherEntities);

    @Delete
    void deleteWeatherEntity(WeatherEntity... weatherEntities);

    @Update
    void updateWeatherEntity(WeatherEntity... weatherEntities);

    @Query("SELECT * FROM WEATHER_ENTITY")
    List<WeatherEntity> queryAllWeatherEntity();

    /**
     * Returns null when no row has that city_id, or the first row read when several do.
     */
    @Query("SELECT * FROM WEATHER_ENTITY WHERE city_id = :cityId")
    WeatherEntity queryByCityId(String cityId);
}
