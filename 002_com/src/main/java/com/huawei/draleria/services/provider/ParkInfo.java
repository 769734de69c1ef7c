/*
 * Holds one park record: a device id, location text, latitude and longitude, each with its own IV
 * string, plus park time, duration, a thumbnail name and a bitmap. fromEntity copies a ParkRecord
 * in, copyFrom copies another instance, and writeToParcel with the Parcel constructor carry every
 * field except the bitmap in a fixed order. toContentValues passes each value/IV pair through
 * decryptInto, which encrypts the value with CryptUtils.encryptEntry and stores the result back
 * into this object's fields before putPairs reads them into snake_case keys. Negative times and an
 * empty thumbnail name are left out of the values.
 */
package com.huawei.draleria.services.provider;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import app.crypto.CryptUtils;
import app.park2.ParkRecord;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * park info
 *
 */
public class ParkInfo implements Parcelable {
    /**
     * Each of the four text fields is paired with an IV field; after toContentValues the value
     * field holds the encryption result and the IV field the IV that came with it.
     */
    private String deviceId;

    private String deviceIv;

    private String location;

    private String locationIv;

    private String latitude;

    private String latitudeIv;

    private String longitude;

    private String longitudeIv;

    /**
     * -1 marks an unset time; putParkTime and putParkDuration skip negatives, so the key is left
     * out rather than stored as -1.
     */
    private long parkTime = -1L;

    private long parkDuration = -1L;

    private String thumbnailName;

    /**
     * Neither parcelled nor put into ContentValues, so it is null after unparcelling and is never
     * stored through toContentValues.
     */
    private Bitmap thumbnail;

    /**
     * Rebuilds instances through the protected Parcel constructor, which must read fields in the
     * order writeToParcel writes them.
     */
    public static final Creator<ParkInfo> CREATOR = new Creator<ParkInfo>() {
        @Override
        public ParkInfo[] newArray(int size) {
            return new ParkInfo[size];
        }

        @Override
        public ParkInfo createFromParcel(Parcel source) {
            return new ParkInfo(source);
        }
    };

    /**
     * default constructor
     */
    public ParkInfo() {
    }

    /**
     * fromEntity
     *
     * @param parkRecord parkRecord
     * @return ParkInfo
     */
    public static ParkInfo fromEntity(ParkRecord parkRecord) {
        ParkInfo info = new ParkInfo();

        // If there is no park record, expose the default info (empty).
        if (parkRecord == null) {
            // A null record yields an instance with null strings and both times at -1.
            return info;
        }

        info.setDeviceId(parkRecord.getDeviceId());
        info.setDeviceIv(parkRecord.getDeviceIdIv());
        info.setLocation(parkRecord.getLocation());
        info.setLocationIv(parkRecord.getLocationIv());
        info.setLatitude(parkRecord.getLatitude());
        info.setLatitudeIv(parkRecord.getLatitudeIv());
        info.setLongitude(parkRecord.getLongitude());
        info.setLongitudeIv(parkRecord.getLongitudeIv());
        // The record's location snap becomes the thumbnail name; the bitmap itself is not set
        // here.
        info.setThumbnailName(parkRecord.getLocationSnap());
        info.setParkTime(parkRecord.getParkTime());
        info.setParkDuration(parkRecord.getParkDuration());
        return info;
    }

    /**
     * toContentValues
     *
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        // Each fill step may overwrite this object's fields with encrypted values before copying
        // them, so the object is changed as a side effect.
        ContentValues values = new ContentValues();
        fillDeviceFields(values);
        fillLocationFields(values);
        fillLatitudeFields(values);
        fillLongitudeFields(values);
        putParkTime(values);
        putParkDuration(values);
        putLocationSnap(values);
        return values;
    }

    /**
     * Encrypts the device pair and, on success, puts device_iv and device_id; on failure neither
     * key is added.
     */
    private ContentValues fillDeviceFields(ContentValues values) {
        boolean encryptSuccess = decryptInto(
                getDeviceIv(), getDeviceId(),
                this::applyDeviceIv, this::applyDeviceId);
        if (!encryptSuccess) {
            return values;
        }
        // Suppliers are read only now, after decryptInto has stored the new IV and value, so the
        // encrypted forms are the ones put.
        return putPairs(values,
                new Pair<>("device_iv", this::getDeviceIv),
                new Pair<>("device_id", this::getDeviceId));
    }

    private ContentValues fillLocationFields(ContentValues values) {
        boolean encryptSuccess = decryptInto(
                getLocationIv(), getLocation(),
                this::applyLocationIv, this::applyLocation);
        if (!encryptSuccess) {
            return values;
        }
        return putPairs(values,
                new Pair<>("location_iv", this::getLocationIv),
                new Pair<>("location", this::getLocation));
    }

    private ContentValues fillLatitudeFields(ContentValues values) {
        boolean encryptSuccess = decryptInto(
                getLatitudeIv(), getLatitude(),
                this::applyLatitudeIv, this::applyLatitude);
        if (!encryptSuccess) {
            return values;
        }
        return putPairs(values,
                new Pair<>("latitude_iv", this::getLatitudeIv),
                new Pair<>("latitude", this::getLatitude));
    }

    private ContentValues fillLongitudeFields(ContentValues values) {
        boolean encryptSuccess = decryptInto(
                getLongitudeIv(), getLongitude(),
                this::applyLongitudeIv, this::applyLongitude);
        if (!encryptSuccess) {
            return values;
        }
        return putPairs(values,
                new Pair<>("longitude_iv", this::getLongitudeIv),
                new Pair<>("longitude", this::getLongitude));
    }

    private void putParkTime(ContentValues values) {
        long parkTime = getParkTime();
        // Zero passes this check and is stored, although hasParkTime treats 0 as no park time.
        if (parkTime >= 0) {
            values.put("park_time", parkTime);
        }
    }

    private void putParkDuration(ContentValues values) {
        long parkDuration = getParkDuration();
        if (parkDuration >= 0) {
            values.put("park_duration", parkDuration);
        }
    }

    private void putLocationSnap(ContentValues values) {
        String snapName = getThumbnailName();
        // A null or empty name leaves location_snap out of the values.
        if (hasText(snapName)) {
            values.put("location_snap", snapName);
        }
    }

    private ContentValues putPairs(ContentValues values,
            Pair<String, Supplier<String>> firstKey,
            Pair<String, Supplier<String>> secondKey) {
        values.put(firstKey.first, firstKey.second.get());
        values.put(secondKey.first, secondKey.second.get());
        return values;
    }

    /**
     * Returns true when the fields are ready to be put and false when encryption failed, in which
     * case the caller adds neither key.
     */
    private boolean decryptInto(String iv, String value,
            Consumer<String> ivSetter, Consumer<String> valueSetter) {
        // 已有IV且值为空时不加密
        if (!TextUtils.isEmpty(iv) && TextUtils.isEmpty(value)) {
            return true;
        }

        // Any other case, including a non-empty value that already has an IV, encrypts the value
        // again and replaces both fields.
        CryptUtils.CacheEntry record = CryptUtils.encryptEntry(value);
        if (!record.isValid()) {
            return false;
        }
        // The entry's second part is stored as the IV and its first part as the value.
        ivSetter.accept(record.getSecond());
        valueSetter.accept(record.getFirst());
        return true;
    }

    /**
     * 从另一个实例中拷贝数据到当前实例
     *
     * @param copyFrom 数据源实例
     * @return this
     */
    public ParkInfo copyFrom(ParkInfo copyFrom) {
        // A null source leaves this instance unchanged.
        if (copyFrom == null) {
            return this;
        }

        deviceId = copyFrom.deviceId;
        deviceIv = copyFrom.deviceIv;
        location = copyFrom.location;
        locationIv = copyFrom.locationIv;
        latitude = copyFrom.latitude;
        latitudeIv = copyFrom.latitudeIv;
        longitude = copyFrom.longitude;
        longitudeIv = copyFrom.longitudeIv;
        parkTime = copyFrom.parkTime;
        parkDuration = copyFrom.parkDuration;

        thumbnailName = copyFrom.thumbnailName;
        // The bitmap reference is shared, not duplicated, so both instances point to the same
        // Bitmap.
        thumbnail = copyFrom.thumbnail;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the times and thumbnail name, leaving out the device, location and
        // coordinate fields and their IVs.
        StringBuilder sb = new StringBuilder();
        sb.append("ParkInfo: ")
                .append(", mParkTime: ")
                .append(parkTime)
                .append(", mParkDuration: ")
                .append(parkDuration)
                .append(", mThumbnailName: ")
                .append(thumbnailName);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight strings, two longs, then one string; the Parcel constructor must read them back in
        // this same order.
        dest.writeString(deviceId);
        dest.writeString(deviceIv);
        dest.writeString(location);
        dest.writeString(locationIv);
        dest.writeString(latitude);
        dest.writeString(latitudeIv);
        dest.writeString(longitude);
        dest.writeString(longitudeIv);

        dest.writeLong(parkTime);
        dest.writeLong(parkDuration);
        dest.writeString(thumbnailName);
    }

    protected ParkInfo(Parcel source) {
        this.deviceId = source.readString();
        this.deviceIv = source.readString();
        this.location = source.readString();
        this.locationIv = source.readString();
        this.latitude = source.readString();
        this.latitudeIv = source.readString();
        this.longitude = source.readString();
        this.longitudeIv = source.readString();

        this.parkTime = source.readLong();
        this.parkDuration = source.readLong();
        this.thumbnailName = source.readString();
    }

    /**
     * These apply methods are passed as Consumer setters to decryptInto, which stores the
     * encryption results through them.
     */
    private void applyDeviceIv(String value) {
        setDeviceIv(value);
    }

    private void applyDeviceId(String value) {
        setDeviceId(value);
    }

    private void applyLatitudeIv(String value) {
        setLatitudeIv(value);
    }

    private void applyLatitude(String value) {
        setLatitude(value);
    }

    private void applyLocationIv(String value) {
        setLocationIv(value);
    }

    private void applyLocation(String value) {
        setLocation(value);
    }

    private void applyLongitudeIv(String value) {
        setLongitudeIv(value);
    }

    private void applyLongitude(String value) {
        setLongitude(value);
    }

    private boolean hasText(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * 是否有停车时间
     *
     * @return true, 停车时间有效
     */
    public boolean hasParkTime() {
        // Only a strictly positive time counts; both the default -1 and 0 return false.
        return this.parkTime > 0;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceIv(String deviceIv) {
        this.deviceIv = deviceIv;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLatitudeIv(String latitudeIv) {
        this.latitudeIv = latitudeIv;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationIv(String locationIv) {
        this.locationIv = locationIv;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLongitudeIv(String longitudeIv) {
        this.longitudeIv = longitudeIv;
    }

    public void setParkDuration(long parkDuration) {
        this.parkDuration = parkDuration;
    }

    public void setParkTime(long parkTime) {
        this.parkTime = parkTime;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIv() {
        return deviceIv;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLatitudeIv() {
        return latitudeIv;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationIv() {
        return locationIv;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLongitudeIv() {
        return longitudeIv;
    }

    public long getParkDuration() {
        return parkDuration;
    }

    public long getParkTime() {
        return parkTime;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }
}
