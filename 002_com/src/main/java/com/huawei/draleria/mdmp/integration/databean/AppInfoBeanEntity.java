/*
 * Describes an app reported by a device. It is stored as a Room table row and is also mapped to
 * JSON keys, through Gson field names and fastjson accessor annotations that use the same key
 * names. fromCustomAppInfo builds an entry from an AppInfo, adding the device id, the icon hash
 * and a brand suffix on the name. The icon bytes are excluded from the table, where only their
 * hash is stored, and they are copied on the way in and out.
 */
package com.huawei.draleria.mdmp.integration.databean;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 接口APP类bean实体
 *
 */
@Entity(tableName = "APP_INFO_BEAN_ENTITY")
public class AppInfoBeanEntity {
    private static final String TAG = ":AppInfoBeanEntity: ";

    private static final String BRAND = " HUAWEI DraleRia";

    /**
     * Copied from AppInfo.getType in fromCustomAppInfo.
     */
    @SerializedName("AppType")
    @ColumnInfo(name = "appType")
    private int mAppType;

    /**
     * Boxed so it can stay null until Room assigns the generated key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long mId;

    @ColumnInfo(name = "appPackage")
    @SerializedName("AppPackage")
    private String mPackageName = null;

    @ColumnInfo(name = "appName")
    @SerializedName("AppName")
    private String mName = null;

    /**
     * Not persisted; only mIconHash reaches the table.
     */
    @Ignore
    @SerializedName("AppIcon")
    private byte[] mIcon = null;

    /**
     * This field and mIconHash have no Gson or fastjson key annotations, unlike the JSON-mapped
     * fields above.
     */
    @ColumnInfo(name = "deviceId")
    private String mDeviceId;

    @ColumnInfo(name = "iconHash")
    private String mIconHash;

    /**
     * bean实体
     *
     * @param appInfo appInfo
     * @param deviceId deviceId
     * @param iconHash iconHash
     * @return bean实体
     */
    public static Optional<AppInfoBeanEntity> fromCustomAppInfo(AppInfo appInfo, String deviceId, String iconHash) {
        // A null AppInfo gives an empty Optional instead of throwing.
        if (appInfo == null) {
            DraleRiaLog.warn(TAG, "app info is null");
            return Optional.empty();
        }
        String appName = appInfo.getmName();
        // The brand suffix, with its leading space, is added only to non-empty names of packages
        // other than the DraleRia one. For example, "Maps" becomes "Maps HUAWEI DraleRia".
        if (!TextUtils.isEmpty(appName) && !"com.huawei.draleria".equals(appInfo.getPackageName())) {
            appName += BRAND;
        }
        // mId is left null so that an insert generates the key. The icon is not set here, and
        // deviceId and iconHash are stored as given, even when null.
        AppInfoBeanEntity appInfoBeanEntity = new AppInfoBeanEntity();
        appInfoBeanEntity.setMPackageName(appInfo.getPackageName());
        appInfoBeanEntity.setMName(appName);
        appInfoBeanEntity.setMDeviceId(deviceId);
        appInfoBeanEntity.setMIconHash(iconHash);
        appInfoBeanEntity.setMAppType(appInfo.getType());
        return Optional.of(appInfoBeanEntity);
    }

    @JSONField(name = "AppIcon")
    public byte[] getIcon() {
        // A missing icon comes back as an empty array, and a present one as a copy, so callers
        // never get null or the internal array.
        if (mIcon == null) {
            return new byte[0];
        }
        return mIcon.clone();
    }

    @JSONField(name = "AppIcon")
    public void setIcon(byte[] iconByteArray) {
        // A null stays null here, while a non-null array is copied so that later changes by the
        // caller do not reach this object.
        if (iconByteArray == null) {
            this.mIcon = null;
            return;
        }
        this.mIcon = iconByteArray.clone();
    }

    @JSONField(name = "AppName")
    public String getMName() {
        return this.mName;
    }

    @JSONField(name = "AppName")
    public void setMName(String appName) {
        this.mName = appName;
    }

    @JSONField(name = "AppPackage")
    public String getMPackageName() {
        return this.mPackageName;
    }

    @JSONField(name = "AppPackage")
    public void setMPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    @JSONField(name = "AppType")
    public int getMAppType() {
        return this.mAppType;
    }

    @JSONField(name = "AppType")
    public void setMAppType(int appType) {
        this.mAppType = appType;
    }

    public String getMDeviceId() {
        return this.mDeviceId;
    }

    public void setMDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getMIconHash() {
        return this.mIconHash;
    }

    public void setMIconHash(String iconHash) {
        this.mIconHash = iconHash;
    }

    public Long getMId() {
        return this.mId;
    }

    public void setMId(Long id) {
        this.mId = id;
    }
}
