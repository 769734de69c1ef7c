/*
 * Room entity for the park_info table holding one parking record. The device id, place, latitude
 * and longitude are each stored as a string with a matching iv column, alongside park time, park
 * duration and a place snapshot. Room uses the no-argument constructor, while the two @Ignore
 * constructors and the nested builder serve app code. The builder edits a given record in place,
 * copying only non-empty strings and positive times, so it merges new values into an existing
 * record.
 */
package app.park2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * 停车信息
 */
@Entity(tableName = "park_info")
public class ParkRecord
{
    /**
     * 主键id
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    @NonNull
    private long id;

    /**
     * 车设备id
     */
    @ColumnInfo(name = "device_id")
    private String deviceId;

    /**
     * deviceId加密的向量
     */
    @ColumnInfo(name  = "device_iv")
    private String deviceIdIv;

    /**
     * 停车的地方
     */
    @ColumnInfo(name = "location")
    private String location;

    /**
     * location加密的向量
     */
    @ColumnInfo(name = "location_iv")
    private String locationIv;

    /**
     * 停车的地方的纬度
     */
    @ColumnInfo(name  = "latitude")
    private String latitude;

    /**
     * latitude加密的向量
     */
    @ColumnInfo(name = "latitude_iv")
    private String latitudeIv;

    /**
     * 停车的地方的经度
     */
    @ColumnInfo(name = "longitude")
    private String longitude;

    /**
     * longitude加密的向量
     */
    @ColumnInfo(name = "longitude_iv")
    private String longitudeIv;

    /**
     * 停车时间
     */
    @ColumnInfo(name = "park_time")
    private long parkTime;

    /**
     * 到当前位置停了多久
     */
    @ColumnInfo(name = "park_duration")
    private long parkDuration;

    /**
     * 当前位置的快照
     */
    @ColumnInfo(name = "location_snap")
    private String locationSnap;


    public ParkRecord()
    {
        // Delegates with all strings null and both times 0; the next constructor then fixes the id
        // at 1, so a record made this way has id 1, not 0.
        this(null, null, null, null, null, null, null, null, 0L, 0L, null);
    }


    /**
     * Ignored by Room; fills every column except the id, which it passes on as 1 to the full
     * constructor.
     */
    @Ignore
    public ParkRecord(String deviceId, String deviceIdIv, String location, String locationIv, String latitude,
                      String latitudeIv, String longitude, String longitudeIv, long parkTime, long parkDuration,
                      String locationSnap)
    {
        this(1L, deviceId, deviceIdIv, location, locationIv, latitude, latitudeIv, longitude, longitudeIv, parkTime, parkDuration, locationSnap);
    }


    /**
     * Full constructor, also ignored by Room; assigns each argument to its field unchanged with no
     * checks, so nulls and zero times are stored as given.
     */
    @Ignore
    public ParkRecord(long id, String deviceId, String deviceIdIv, String location, String locationIv, String latitude,
                      String latitudeIv, String longitude, String longitudeIv, long parkTime, long parkDuration,
                      String locationSnap)
    {
        this.id = id;
        this.deviceId = deviceId;
        this.deviceIdIv = deviceIdIv;
        this.location = location;
        this.locationIv = locationIv;
        this.latitude = latitude;
        this.latitudeIv = latitudeIv;
        this.longitude = longitude;
        this.longitudeIv = longitudeIv;
        this.parkTime = parkTime;
        this.parkDuration = parkDuration;
        this.locationSnap = locationSnap;
    }


    public String getDeviceId()
    {
        return deviceId;
    }


    public String getDeviceIdIv()
    {
        return deviceIdIv;
    }


    public long getId()
    {
        return id;
    }


    public String getLatitude()
    {
        return latitude;
    }


    public String getLatitudeIv()
    {
        return latitudeIv;
    }


    public String getLocation()
    {
        return location;
    }


    public String getLocationIv()
    {
        return locationIv;
    }


    public String getLocationSnap()
    {
        return locationSnap;
    }


    public String getLongitude()
    {
        return longitude;
    }


    public String getLongitudeIv()
    {
        return longitudeIv;
    }


    public long getParkDuration()
    {
        return parkDuration;
    }


    public long getParkTime()
    {
        return parkTime;
    }


    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }


    public void setDeviceIdIv(String deviceIdIv)
    {
        this.deviceIdIv = deviceIdIv;
    }


    /**
     * ProviderOperations.updateParkInfo calls this after conversion to point the record back at
     * the row it read.
     */
    public void setId(long id)
    {
        this.id = id;
    }


    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }


    public void setLatitudeIv(String latitudeIv)
    {
        this.latitudeIv = latitudeIv;
    }


    public void setLocation(String location)
    {
        this.location = location;
    }


    public void setLocationIv(String locationIv)
    {
        this.locationIv = locationIv;
    }


    public void setLocationSnap(String locationSnap)
    {
        this.locationSnap = locationSnap;
    }


    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }


    public void setLongitudeIv(String longitudeIv)
    {
        this.longitudeIv = longitudeIv;
    }


    public void setParkDuration(long parkDuration)
    {
        this.parkDuration = parkDuration;
    }


    public void setParkTime(long parkTime)
    {
        this.parkTime = parkTime;
    }


    /**
     * Fluent helper that edits one ParkRecord in place; each with-method returns this for
     * chaining, and build hands back that same instance rather than a copy.
     */
    public static class ParkRecordBuilder
    {
        /**
         * The record every with-method writes to; when the caller passed one, changes show through
         * the caller's reference even before build is called.
         */
        private ParkRecord parkRecord;


        /**
         * A null argument is still handled by starting from a fresh ParkRecord, whose id is 1 and
         * whose other fields are empty.
         */
        public ParkRecordBuilder(@NonNull ParkRecord record)
        {
            parkRecord = record == null ? new ParkRecord() : record;
        }


        public ParkRecordBuilder withDeviceId(String deviceId)
        {
            // TextUtils.isEmpty is true for null and for an empty string, so neither can clear a
            // value already on the record; withDeviceId(null) leaves deviceId as it was.
            if (!TextUtils.isEmpty(deviceId))
            {
                parkRecord.setDeviceId(deviceId);
            }

            return this;
        }


        public ParkRecordBuilder withDeviceIdIv(String deviceIdIv)
        {
            if (!TextUtils.isEmpty(deviceIdIv))
            {
                parkRecord.setDeviceIdIv(deviceIdIv);
            }

            return this;
        }


        public ParkRecordBuilder withLatitude(String latitude)
        {
            // Coordinates stay strings and are only checked for emptiness; nothing is parsed or
            // range-checked here.
            if (!TextUtils.isEmpty(latitude))
            {
                parkRecord.setLatitude(latitude);
            }

            return this;
        }


        public ParkRecordBuilder withLatitudeIv(String latitudeIv)
        {
            if (!TextUtils.isEmpty(latitudeIv))
            {
                parkRecord.setLatitudeIv(latitudeIv);
            }

            return this;
        }


        public ParkRecordBuilder withLocation(String location)
        {
            if (!TextUtils.isEmpty(location))
            {
                parkRecord.setLocation(location);
            }

            return this;
        }


        public ParkRecordBuilder withLocationIv(String locationIv)
        {
            if (!TextUtils.isEmpty(locationIv))
            {
                parkRecord.setLocationIv(locationIv);
            }

            return this;
        }


        public ParkRecordBuilder withLocationSnap(String locationSnap)
        {
            if (!TextUtils.isEmpty(locationSnap))
            {
                parkRecord.setLocationSnap(locationSnap);
            }

            return this;
        }


        public ParkRecordBuilder withLongitude(String longitude)
        {
            if (!TextUtils.isEmpty(longitude))
            {
                parkRecord.setLongitude(longitude);
            }

            return this;
        }


        public ParkRecordBuilder withLongitudeIv(String longitudeIv)
        {
            if (!TextUtils.isEmpty(longitudeIv))
            {
                parkRecord.setLongitudeIv(longitudeIv);
            }

            return this;
        }


        /**
         * Takes a boxed Long so a caller can pass null to mean no change.
         */
        public ParkRecordBuilder withParkDuration(Long parkDuration)
        {
            // Null, zero and negative values are all ignored, so the duration can never be reset
            // to 0 through the builder: withParkDuration(0L) keeps the old value, while
            // withParkDuration(5000L) stores 5000.
            if (parkDuration != null && parkDuration > 0)
            {
                parkRecord.setParkDuration(parkDuration);
            }

            return this;
        }


        public ParkRecordBuilder withParkTime(Long parkTime)
        {
            // Same rule as the duration: only a time above 0 replaces the current value.
            if (parkTime != null && parkTime > 0)
            {
                parkRecord.setParkTime(parkTime);
            }

            return this;
        }


        public ParkRecord build()
        {
            // Reusing the builder after build keeps changing the record that was already returned.
            return parkRecord;
        }
    }
}
