/*
 * Holds one peer device's identity, connection state, screen metrics, a string-keyed detail map
 * and an optional session key, and carries it between components as a Parcelable. The detail map
 * can be loaded from and saved to the bytes of a JSON object through setDetailsFromBytes and
 * toDbBytes. The hashed id and hashed name are computed from the plain value and its salt on first
 * read and then kept, so the salt and plain value must be set before that first getter call.
 * writeToParcel and the Parcel constructor must write and read the fields in exactly the same
 * order.
 */
package com.huawei.draleria.mdmp.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;


import app.crypto.CryptUtils;

import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class DeviceInfo implements Parcelable {
    /**
     * Android uses this to rebuild instances and arrays after unparcelling; each instance comes
     * from the protected Parcel constructor.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {

        @Override // android.os.Parcelable.Creator
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    private String address;
    private int capability;
    private boolean connected;
    private int deviceType;
    private String hashedDeviceId;
    private String hashedDeviceName;
    private String deviceNameSalt;
    private int status;
    private long timestamp;
    private int transportType;
    private float screenScale;
    private int version = 1;
    /**
     * Starts as a ConcurrentHashMap, but setDetailsFromBytes and unparcelling replace the whole
     * map, so after those calls its type is whatever they return.
     */
    private Map<String, String> details = new ConcurrentHashMap<>(10);
    private String uuid = "";
    private byte[] sessionKey;
    private String deviceModel;
    private String deviceIdSalt;
    private String deviceId;
    private String deviceName;
    private int screenWidth;
    private int screenHeight;
    private int rawHeight;

    public DeviceInfo() {
    }

    /**
     * Each of the three steps must succeed: null bytes, bytes that fail to decode, or text that
     * fails to parse into a map all leave the current map untouched. On success the parsed map
     * replaces the old one rather than merging into it.
     */
    public void setDetailsFromBytes(byte[] detail) {
        if (detail == null) {
            return;
        }
        Optional<String> detailJsonStr = CommonUtil.bytesToString(detail);
        if (!detailJsonStr.isPresent()) {
            return;
        }
        Optional<Map<String, String>> detailOptional = CommonUtil.jsonToMap(detailJsonStr.get());
        if (detailOptional.isPresent()) {
            this.details = detailOptional.get();
        }
    }

    /**
     * A null or empty value is ignored, so this cannot clear an entry. While the map is still the
     * initial ConcurrentHashMap, a null key throws. The value is written to the debug log.
     */
    public void putDetail(String detail, String value) {
        if (this.details != null && !TextUtils.isEmpty(value)) {
            String str = "setDeviceDetail, detail : " + detail + " value : " + value;
            DraleRiaLog.debug("DeviceInfo", str);
            this.details.put(detail, value);
        }
    }

    /**
     * Entries with keys already present are overwritten by the new values; a null argument is
     * ignored.
     */
    public void putAllDetails(Map<String, String> newDetails) {
        if (this.details != null && newDetails != null) {
            this.details.putAll(newDetails);
        }
    }

    /**
     * Null and empty both become "", so getDeviceId and getHashedDeviceId never see null from this
     * setter.
     */
    public void setDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            this.deviceId = "";
        } else {
            this.deviceId = deviceId;
        }
    }

    public void setDeviceName(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            this.deviceName = "";
        } else {
            this.deviceName = deviceName;
        }
    }

    /**
     * Null or empty input gets a fresh random UUID, so two such calls give two different ids.
     */
    public void setUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            this.uuid = UUID.randomUUID().toString();
        } else {
            this.uuid = uuid;
        }
    }

    /**
     * A null argument is ignored and keeps any earlier key. Otherwise the stored array is built by
     * joining the full given array onto an empty one.
     */
    public void setSessionKey(byte[] sessionKey) {
        if (sessionKey != null) {
            this.sessionKey = new byte[0];
            this.sessionKey = CommonUtil.concatBytes(this.sessionKey, sessionKey, sessionKey.length);
        }
    }

    /**
     * Yields the bytes of a JSON object string, for example details {a=1} become the text
     * {"a":"1"}. A null map or a JSONException yields an empty array instead.
     */
    public byte[] toDbBytes() {
        JSONObject detailJson = new JSONObject();
        Map<String, String> map = this.details;
        if (map == null) {
            return new byte[0];
        }
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                detailJson.put(entry.getKey(), entry.getValue());
            }
            String detailStr = detailJson.toString();
            return CommonUtil.stringToBytes(detailStr);
        } catch (JSONException e) {
            DraleRiaLog.error("DeviceInfo", "getDbDeviceDetail exception");
            return new byte[0];
        }
    }

    /**
     * Returns "" for a null map, a null key or an absent key, so callers need no null check for
     * missing entries.
     */
    public String getDetail(String detail) {
        Map<String, String> map = this.details;
        if (map == null || detail == null || !map.containsKey(detail)) {
            return "";
        }
        return this.details.get(detail);
    }

    /**
     * The hash is computed only while no hashed id is stored and a plain id exists. After that it
     * is kept, so later changes to deviceId or deviceIdSalt do not refresh it. If both fields are
     * empty, this returns the stored value, which may be null.
     */
    public String getHashedDeviceId() {
        if (TextUtils.isEmpty(this.hashedDeviceId) && !TextUtils.isEmpty(this.deviceId)) {
            this.hashedDeviceId = CryptUtils.hashWithSalt(this.deviceIdSalt, this.deviceId);
        }
        return this.hashedDeviceId;
    }

    public String getDeviceId() {
        if (TextUtils.isEmpty(this.deviceId)) {
            return "";
        }
        return this.deviceId;
    }

    /**
     * Same lazy rule as getHashedDeviceId, using deviceNameSalt and deviceName.
     */
    public String getHashedDeviceName() {
        if (TextUtils.isEmpty(this.hashedDeviceName) && !TextUtils.isEmpty(this.deviceName)) {
            this.hashedDeviceName = CryptUtils.hashWithSalt(this.deviceNameSalt, this.deviceName);
        }
        return this.hashedDeviceName;
    }

    public String getDeviceName() {
        if (TextUtils.isEmpty(this.deviceName)) {
            return "";
        }
        return this.deviceName;
    }

    /**
     * An unset key reads as an empty array, never null.
     */
    public byte[] getSessionKey() {
        if (this.sessionKey == null) {
            return new byte[0];
        }
        return CommonUtil.concatBytes(new byte[0], this.sessionKey, this.sessionKey.length);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * A null destination writes nothing. Any field added here needs a read at the same position in
     * the Parcel constructor.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        dest.writeString(this.hashedDeviceId);
        dest.writeString(this.deviceIdSalt);
        dest.writeString(this.address);
        dest.writeInt(this.transportType);
        dest.writeInt(this.version);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.connected ? 1 : 0);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.capability);
        dest.writeFloat(this.screenScale);
        dest.writeString(this.deviceNameSalt);
        dest.writeInt(this.screenWidth);
        dest.writeInt(this.screenHeight);
        dest.writeMap(this.details);
        dest.writeString(this.deviceName);
        dest.writeString(this.uuid);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceModel);
        dest.writeInt(this.status);
        // The length is always written so that the reader knows whether key bytes follow. For
        // example, a 32-byte key writes 32 but no bytes. The reader sees 32 fails its range check
        // and reads nothing, so the stream stays aligned.
        int length = 0;
        if (this.sessionKey != null) {
            length = this.sessionKey.length;
        }
        dest.writeInt(length);
        // The session key bytes are only parcelled when 1 to 16 bytes long
        if (length > 0 && length <= 16) {
            dest.writeByteArray(this.sessionKey);
        }
    }

    /**
     * The defaults are set before the null check, so a null parcel still gives version 1, an empty
     * uuid and the initial detail map.
     */
    protected DeviceInfo(Parcel in) {
        this.version = 1;
        this.uuid = "";
        if (in == null) {
            return;
        }
        this.hashedDeviceId = in.readString();
        this.deviceIdSalt = in.readString();
        this.address = in.readString();
        this.transportType = in.readInt();
        this.version = in.readInt();
        this.timestamp = in.readLong();
        this.connected = in.readInt() != 0;
        this.deviceType = in.readInt();
        this.capability = in.readInt();
        this.screenScale = in.readFloat();
        this.deviceNameSalt = in.readString();
        this.screenWidth = in.readInt();
        this.screenHeight = in.readInt();
        // Takes over the HashMap read from the parcel, using this class's loader for the stored
        // values.
        this.details = in.readHashMap(DeviceInfo.class.getClassLoader());
        this.deviceName = in.readString();
        this.uuid = in.readString();
        this.deviceId = in.readString();
        this.deviceModel = in.readString();
        this.status = in.readInt();
        // Mirrors the writer's range check. A length of 8 allocates 8 bytes and fills them through
        // readByteArray, which needs the array size to match the size written. A length of 0 or 32
        // leaves sessionKey null.
        int length = in.readInt();
        if (length > 0 && length <= 16) {
            this.sessionKey = new byte[length];
            in.readByteArray(this.sessionKey);
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setScreenScale(float screenScale) {
        this.screenScale = screenScale;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setRawHeight(int rawHeight) {
        this.rawHeight = rawHeight;
    }

    /**
     * Any non-empty value stored here is returned by getHashedDeviceId without rehashing. Storing
     * null or empty lets the next getter call compute the hash again.
     */
    public void setHashedDeviceId(String mHashedDeviceId) {
        this.hashedDeviceId = mHashedDeviceId;
    }

    public void setHashedDeviceName(String mHashedDeviceName) {
        this.hashedDeviceName = mHashedDeviceName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceIdSalt(String deviceIdSalt) {
        this.deviceIdSalt = deviceIdSalt;
    }

    public void setDeviceNameSalt(String deviceNameSalt) {
        this.deviceNameSalt = deviceNameSalt;
    }

    public void setCapability(int capability) {
        this.capability = capability;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getVersion() {
        return this.version;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public float getScreenScale() {
        return this.screenScale;
    }

    /**
     * Returns the live map, so changes made by the caller change this object's details and what
     * toDbBytes writes.
     */
    public Map<String, String> getDetails() {
        return this.details;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * This is "" until setUuid is called. After unparcelling it is whatever string was parcelled.
     */
    public String getUuid() {
        return this.uuid;
    }

    public int getTransportType() {
        return this.transportType;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getDeviceIdSalt() {
        return this.deviceIdSalt;
    }

    public String getDeviceNameSalt() {
        return this.deviceNameSalt;
    }

    public int getCapability() {
        return this.capability;
    }

    public int getDeviceType() {
        return this.deviceType;
    }
}
