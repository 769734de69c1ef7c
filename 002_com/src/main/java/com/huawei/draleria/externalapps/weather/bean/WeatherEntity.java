/*
 * Defines a Room table, WEATHER_ENTITY, where each row keeps a city id, a storage time and the
 * weather data as a string. The id is generated on insert. Room builds rows through the
 * four-argument constructor because the other two are marked @Ignore. Those two exist for
 * application code creating new rows.
 */
package com.huawei.draleria.externalapps.weather.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import io.reactivex.rxjava3.annotations.NonNull;

/**
 * WeatherData Entity
 *
 */
@Entity(tableName = "WEATHER_ENTITY")
public class WeatherEntity {
    /**
     * Because autoGenerate is set, Room treats an id of 0 as unassigned on insert and generates a
     * new one.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @NonNull
    private long mId;

    @ColumnInfo(name = "city_id")
    private String mCityId;

    @ColumnInfo(name = "storage_time")
    @NonNull
    private long mStorageTime;

    @ColumnInfo(name = "weather_data")
    private String mWeatherData;

    @Ignore
    public WeatherEntity() {
        // Chains to the three-argument constructor with a null city id, a null data string and a
        // storage time of 0.
        this(null, 0, null);
    }

    @Ignore
    public WeatherEntity(String cityId, long storageTime, String weatherData) {
        // Passes 0 as the id so that Room assigns the key when this entity is inserted.
        this(0, cityId, storageTime, weatherData);
    }

    public WeatherEntity(long id, String cityId, long storageTime, String weatherData) {
        mId = id;
        mCityId = cityId;
        mStorageTime = storageTime;
        mWeatherData = weatherData;
    }

    public long getId() {
        return mId;
    }

    public String getCityId() {
        return mCityId;
    }

    public long getMStorageTime() {
        return mStorageTime;
    }

    public String getMWeatherData() {
        return mWeatherData;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setMCityId(String cityId) {
        mCityId = cityId;
    }

    public void setMStorageTime(long mStorageTime) {
        this.mStorageTime = mStorageTime;
    }

    public void setWeatherData(String weatherData) {
        mWeatherData = weatherData;
    }
}
