/*
 * Fills a JSON object with device identifiers and tracking values for one app id and service tag.
 * doCollector resolves one DeviceIdInfo, preferring ids preset in the device-id config (udid, then
 * imei, then sn) and otherwise reading live ids gated by the DeviceIdFlags mask, in an order that
 * depends on RomUtils.isEmuiDevice(). The resolved type picks which of the imei, udid and sn keys
 * carries the value, then getAndroidId, getUuid and getEventsGlobalProperties add the rest. Udid
 * and android id are kept in the shared DeviceCache so later calls reuse them.
 */
package com.huawei.hianalytics;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hianalytics.core.common.EnvUtils;
import com.huawei.hianalytics.core.log.HiLog;
import com.huawei.hianalytics.framework.config.DeviceAttributeCollector;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.secure.android.common.encrypt.keystore.aes.AesGcmKS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * appId and serviceTag key every config, settings and stored-value lookup in the methods below.
 */
public class DeviceIdCollector implements DeviceAttributeCollector {

    public String appId;

    public String serviceTag;

    public DeviceIdCollector(String str, String str2) {
        this.appId = str;
        this.serviceTag = str2;
    }

    @Override
    public JSONObject doCollector(JSONObject jSONObject) {
        // The holder's context is only read here and may still be null; it is passed only to the
        // live imei and serial reads.
        ContextHolder2 holder = ContextHolder2.getInstance();
        ContextHolder2.DeviceIdFlags flags = new ContextHolder2.DeviceIdFlags(this.appId, this.serviceTag);
        Context context = holder.context;
        DeviceIdConfig udidConfig = ConfigQuery.getDeviceIdConfig(flags.appId, flags.serviceTag);
        String upid = "";
        String configuredUdid;
        // A missing config and a missing udid both collapse to an empty string, so one isEmpty
        // check covers both.
        if (udidConfig == null || (configuredUdid = udidConfig.udid) == null) {
            configuredUdid = "";
        }
        DeviceIdInfo deviceIdInfo;
        // Every path assigns deviceIdInfo; break resolve leaves the block as soon as a cached udid
        // is found, skipping the later fallbacks.
        resolve: {
            if (!TextUtils.isEmpty(configuredUdid)) {
                deviceIdInfo = new DeviceIdInfo(DeviceIdType.UDID, configuredUdid);
            } else {
                DeviceIdConfig imeiConfig = ConfigQuery.getDeviceIdConfig(flags.appId, flags.serviceTag);
                String configuredImei;
                if (imeiConfig == null || (configuredImei = imeiConfig.imei) == null) {
                    configuredImei = "";
                }
                if (!TextUtils.isEmpty(configuredImei)) {
                    deviceIdInfo = new DeviceIdInfo(DeviceIdType.IM_EI, configuredImei);
                } else {
                    boolean isEmui = RomUtils.isEmuiDevice();
                    DeviceIdConfig snConfig = ConfigQuery.getDeviceIdConfig(flags.appId, flags.serviceTag);
                    String configuredSn;
                    if (snConfig == null || (configuredSn = snConfig.sn) == null) {
                        configuredSn = "";
                    }
                    // A preset serial is reported as SN only when isEmui is true; otherwise its
                    // SHA-256 hash is sent as a UDID.
                    if (!TextUtils.isEmpty(configuredSn)) {
                        if (isEmui) {
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.SN, configuredSn);
                        } else {
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.UDID, SHA.sha256Encrypt(configuredSn));
                        }
                    } else if (isEmui) {
                        HiLog.si("DeviceIdProcessor", "is emui device");
                        int mask = flags.getFlags();
                        String value;
                        // Any nonzero mask, not only the 4 bit, leads to the udid lookup here; for
                        // example, mask 1 still tries the udid before the serial.
                        if (mask != 0) {
                            DeviceCache cache = ConfigManager.getInstance().getDeviceCache();
                            // The cache is filled lazily; while CommonUtils.getUdid() keeps
                            // returning empty, each call asks again.
                            if (TextUtils.isEmpty(cache.udid)) {
                                cache.udid = CommonUtils.getUdid();
                            }
                            value = cache.udid;
                            if (!TextUtils.isEmpty(value)) {
                                deviceIdInfo = new DeviceIdInfo(DeviceIdType.UDID, value);
                                break resolve;
                            }
                        } else {
                            value = "";
                        }
                        // value is reassigned inside the condition, so an empty imei falls through
                        // to the serial check.
                        if ((mask & 2) != 0 && !TextUtils.isEmpty(value = flags.getImei(context))) {
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.IM_EI, value);
                        } else if ((mask & 1) != 0) {
                            // Unlike the imei branch, the serial is reported even if empty.
                            String serial = flags.getSerial(context);
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.SN, serial);
                        } else {
                            // EMPTY carries whatever empty result the earlier checks left in
                            // value.
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.EMPTY, value);
                        }
                    } else {
                        HiLog.si("DeviceIdProcessor", "is not emui device");
                        int mask = flags.getFlags();
                        // On this path only the 4 bit opens the udid lookup.
                        int udidOpen = mask & 4;
                        HiLog.si("DeviceIdProcessor", "getDeviceIdInnerForOthers, getUDID open: " + udidOpen);
                        String value;
                        if (udidOpen != 0) {
                            DeviceCache cache = ConfigManager.getInstance().getDeviceCache();
                            if (TextUtils.isEmpty(cache.udid)) {
                                cache.udid = CommonUtils.getUdid();
                            }
                            value = cache.udid;
                            if (!TextUtils.isEmpty(value)) {
                                deviceIdInfo = new DeviceIdInfo(DeviceIdType.UDID, value);
                                break resolve;
                            }
                        } else {
                            value = "";
                        }
                        // With udid allowed but unavailable, a readable serial stands in as a
                        // hashed UDID. Example: mask 5, empty udid, serial "unknown": this test
                        // fails on equalsIgnoreCase, and the next branch reports SN "unknown" as
                        // is.
                        if (udidOpen != 0 && (mask & 1) != 0 && !TextUtils.isEmpty(value = flags.getSerial(context))
                                && !value.equalsIgnoreCase("unknown")) {
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.UDID, SHA.sha256Encrypt(flags.getSerial(context)));
                        } else if ((mask & 1) != 0 && !TextUtils.isEmpty(value = flags.getSerial(context))) {
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.SN, value);
                        } else if ((mask & 2) != 0) {
                            String imei = flags.getImei(context);
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.IM_EI, imei);
                        } else {
                            deviceIdInfo = new DeviceIdInfo(DeviceIdType.EMPTY, value);
                        }
                    }
                }
            }
        }
        // Ordinal 0 goes to the imei key, 1 to udid and 2 to sn; any other ordinal leaves all
        // three null. The mapping follows DeviceIdType's declaration order, so reordering that
        // enum changes which key is filled.
        int ordinal = deviceIdInfo.type.ordinal();
        String str = null;
        String str2;
        String str3;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    str2 = null;
                    str3 = null;
                } else {
                    str3 = deviceIdInfo.value;
                    str2 = null;
                }
            } else {
                str2 = deviceIdInfo.value;
                str3 = null;
            }
        } else {
            str = deviceIdInfo.value;
            str3 = null;
            str2 = null;
        }
        // A caller's object is filled in place and returned; null gets a fresh one.
        if (jSONObject == null) {
            jSONObject = new JSONObject();
        }
        try {
            jSONObject.put("androidid", getAndroidId());
            jSONObject.put("imei", str);
            jSONObject.put("udid", str2);
            jSONObject.put("sn", str3);
            InstanceConfig instanceConfig = ConfigManager.getInstance().getInstanceConfig(this.appId);
            String upidBrand;
            // Either a missing instance config or an empty brand yields an empty upid_brand.
            if (!TextUtils.isEmpty(instanceConfig != null ? instanceConfig.upidBrand : "")) {
                InstanceConfig instanceConfig2 = ConfigManager.getInstance().getInstanceConfig(this.appId);
                if (instanceConfig2 != null) {
                    upidBrand = instanceConfig2.upidBrand;
                } else {
                    upidBrand = "";
                }
            } else {
                upidBrand = "";
            }
            jSONObject.put("upid_brand", upidBrand);
            // getOaid is called twice; a null or empty result is written as an empty string.
            jSONObject.put("oaid",
                    TextUtils.isEmpty(CommonUtils.getOaid(this.appId, this.serviceTag)) ?
                            "" :
                            CommonUtils.getOaid(this.appId, this.serviceTag));
            TrackerSettings settings = CommonUtils.getSettings(this.appId, this.serviceTag);
            // upid keeps its initial empty value unless the settings hold a non-empty one.
            if (!TextUtils.isEmpty(settings != null ? settings.upid : "")) {
                TrackerSettings settings2 = CommonUtils.getSettings(this.appId, this.serviceTag);
                if (settings2 != null) {
                    upid = settings2.upid;
                }
            }
            jSONObject.put("upid", upid);
            jSONObject.put("uuid", getUuid());
            jSONObject.put("events_global_properties", getEventsGlobalProperties());
        } catch (JSONException e) {
            HiLog.e("HADC",
                    "Can't encode event.device, TAG: %s, TYPE: %s",
                    new Object[] {this.appId, this.serviceTag});
        }
        return jSONObject;
    }

    /**
     * Uses the preset uuid from settings if there is one; otherwise, only when uuidEnabled is
     * true, it tries the uuid cached in settings, then the stored global_v2 value, then a newly
     * created one. With no preset and uuidEnabled false or settings null, it returns an empty
     * string.
     */
    public final String getUuid() {
        // makes sure the shared holder exists
        ContextHolder2.getInstance();
        TrackerSettings settings = CommonUtils.getSettings(this.appId, this.serviceTag);
        String uuid = "";
        String presetUuid;
        if (settings != null) {
            presetUuid = settings.uuid;
        } else {
            presetUuid = "";
        }
        if (TextUtils.isEmpty(presetUuid)) {
            TrackerSettings enabledSettings = CommonUtils.getSettings(this.appId, this.serviceTag);
            if (enabledSettings != null ? enabledSettings.uuidEnabled : false) {
                TrackerSettings cachedSettings = CommonUtils.getSettings(this.appId, this.serviceTag);
                if (cachedSettings != null) {
                    uuid = cachedSettings.cachedUuid;
                } else {
                    uuid = "";
                }
                if (TextUtils.isEmpty(uuid)) {
                    // The stored value is read with an empty default, so a missing entry leads to
                    // createUuid below.
                    uuid = CommonUtils.getString("global_v2", this.appId, "");
                    if (!TextUtils.isEmpty(uuid)) {
                        // longer values are stored encrypted; migrate them to plain form
                        if (uuid.length() > 32) {
                            String decrypted = AesGcmKS.decrypt("HiAnalytics_Sdk_Uuid_Sp_Key", uuid);
                            // If decryption yields nothing, the long stored value is kept and
                            // cached unchanged.
                            if (!TextUtils.isEmpty(decrypted)) {
                                CommonUtils.putString("global_v2", this.appId, decrypted);
                                uuid = decrypted;
                            }
                        }
                        // Caching in settings lets the next call skip the storage read and
                        // decryption.
                        TrackerSettings updatedSettings = CommonUtils.getSettings(this.appId, this.serviceTag);
                        if (updatedSettings != null) {
                            updatedSettings.cachedUuid = uuid;
                        }
                    }
                }
                if (TextUtils.isEmpty(uuid)) {
                    uuid = CommonUtils.createUuid(EnvUtils.getAppContext());
                }
            }
        } else {
            uuid = presetUuid;
        }
        return uuid;
    }

    /**
     * Never returns null: an empty, missing or unparsable properties string each gives an empty
     * object, the last one after logging the parse error.
     */
    public final JSONObject getEventsGlobalProperties() {
        TrackerSettings settings = CommonUtils.getSettings(this.appId, this.serviceTag);
        String eventsGlobalProperties;
        if (settings != null) {
            eventsGlobalProperties = settings.eventsGlobalProperties;
        } else {
            eventsGlobalProperties = "";
        }
        if (!TextUtils.isEmpty(eventsGlobalProperties)) {
            try {
                return new JSONObject(eventsGlobalProperties);
            } catch (JSONException e) {
                HiLog.e("HADC",
                        "EventsGlobalProperties toJsonObj(): JSON Exception " +
                                "has happen, e:" + e.getMessage() + ", TAG: %s, TYPE: %s",
                        new Object[] {
                                this.appId,
                                this.serviceTag
                        });
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    /**
     * A preset android id in the config wins; otherwise the id is read only when androidIdEnabled
     * is true, and an empty string is returned if it is not.
     */
    public String getAndroidId() {
        ContextHolder2 holder = ContextHolder2.getInstance();
        Context context = holder.context;
        DeviceIdConfig config = ConfigQuery.getDeviceIdConfig(this.appId, this.serviceTag);
        String androidId = "";
        String configuredAndroidId;
        if (config == null || (configuredAndroidId = config.androidId) == null) {
            configuredAndroidId = "";
        }
        if (!TextUtils.isEmpty(configuredAndroidId)) {
            DeviceIdConfig config2 = ConfigQuery.getDeviceIdConfig(this.appId, this.serviceTag);
            if (config2 != null) {
                String value = config2.androidId;
                if (value != null) {
                    androidId = value;
                }
            }
        } else {
            HiLog.i("HAIP", "getAndroidId(): to getConfigByType()");
            DeviceIdConfig config2 = ConfigQuery.getDeviceIdConfig(this.appId, this.serviceTag);
            if (config2 != null && config2.androidIdEnabled) {
                // The system id is read once and cached in DeviceCache; with a null context the
                // cache gets an empty string, so the next call reads again.
                if (TextUtils.isEmpty(ConfigManager.getInstance().getDeviceCache().androidId)) {
                    if (context != null) {
                        androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                    }
                    ConfigManager.getInstance().getDeviceCache().androidId = androidId;
                }
                androidId = ConfigManager.getInstance().getDeviceCache().androidId;
            }
        }
        return androidId;
    }
}
