/*
 * Defines a Room table row for a searched place, with title, distance, address, latitude and
 * longitude all stored as text. Room creates rows through the five-argument constructor, because
 * the no-argument one is marked @Ignore. The id is a boxed Long, so it can stay null until insert,
 * when autoGenerate assigns it.
 */
package com.huawei.draleria.externalapps.travel.life.model.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 搜索的地址信息
 *
 */
@Entity(tableName = "SEARCH_LOCATION_INFO_ENTITY")
public class SearchLocationInfoEntity {
    /**
     * 索引字段
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long mId;

    @ColumnInfo(name = "title")
    private String mTitle;

    @ColumnInfo(name = "distance")
    private String mDistance;

    @ColumnInfo(name = "address")
    private String mAddress;

    /**
     * Coordinates are kept as strings rather than numbers, so any numeric use must parse them
     * first.
     */
    @ColumnInfo(name = "latitude")
    private String mLatitude;

    @ColumnInfo(name = "longitude")
    private String mLongitude;

    /**
     * Excluded from Room. It leaves every column null for callers that fill the fields through
     * setters.
     */
    @Ignore
    public SearchLocationInfoEntity() {
        this(null, null, null, null, null);
    }

    public SearchLocationInfoEntity(String title, String distance, String address, String latitude, String longitude) {
        mTitle = title;
        mDistance = distance;
        mAddress = address;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDistance() {
        return mDistance;
    }

    public Long getId() {
        return mId;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
