/*
 * Converts one resource package record between three forms: a bean mapped by Gson from a cloud
 * single response, a SQLite row read from a Cursor or written as ContentValues, and a stored copy
 * of the raw cloud response JSON. parseSingleCursor and generateContentValues use the same column
 * names, so a record survives a database round trip except for appCustom and resSize, which no
 * column carries. updateScopeByRequest and fillScopeWithDefault settle the four scope fields, and
 * updateFromCloud and updateFromCloudResponse refresh the version data and the stored JSON. The
 * stored JSON and lastQueryTime work together: parseCloudResResultInfo rebuilds the response from
 * the JSON, and checkLastQueryExpired tests the time against a 24-hour window.
 */
package com.huawei.ids.pdk.databean.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.ids.pdk.databean.cloud.CloudResPackJsonInfo;
import com.huawei.ids.pdk.databean.cloud.CloudResPackSingleResponse;
import com.huawei.ids.pdk.databean.outer.ResPackInfo;
import com.huawei.ids.pdk.util.GsonUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.Optional;

/**
 * 储存在本地DB中的资源包信息的bean类
 */
public class LocalResPackInfo {
    private static final String TAG = "LocalResPackInfo";

    /**
     * Used by fillScopeWithDefault as the value for any of the four scope fields that is null or
     * empty.
     */
    private static final String DEFAULT_SCOPE = "common";

    //缓存过期时间，24小时
    private static final long EXPIRE_TIME_MILLIS = 24 * 3600 * 1000L;

    /**
     * 应用自定义标识
     */
    @SerializedName("appCustom")
    private String mAppCustom;

    /**
     * 设备类型，数据隔离字段
     */
    @SerializedName("deviceType")
    private String mDeviceType;

    /**
     * 区域，数据隔离字段
     */
    private String mDistrict;
    /**
     * 请求来源域
     */
    @SerializedName("domain")
    private String mDomain;

    /**
     * os版本，数据隔离字段
     */
    @SerializedName("osVersion")
    private String mOsVersion;

    /**
     * 产品名称，数据隔离字段
     */
    @SerializedName("productName")
    private String mProductName;

    /**
     * 资源ID，请求接口定义
     */
    @SerializedName("resId")
    private String mResId;

    /**
     * 资源包储存在本地的路径
     */
    private String mResPackagePath;

    /**
     * 资源包的尺寸
     */
    @SerializedName("resSize")
    private int mResSize;

    /**
     * rom版本，数据隔离字段
     */
    @SerializedName("romVersion")
    private String mRomVersion;

    /**
     * 模块名字
     */
    @SerializedName("subResName")
    private String mSubResName;

    /**
     * 子模块的版本
     */
    @SerializedName("subResVersion")
    private String mSubResVersion;

    /**
     * 该资源是否包含子模块
     */
    @SerializedName("supportSubRes")
    private boolean mSupportSubRes;

    /**
     * 版本号
     */
    @SerializedName("resVersion")
    private String mVersion;

    /**
     * 最近一次请求云侧的时间
     */
    private long mLastQueryTime;

    /**
     * 原始的云侧反馈的JSON
     */
    private String mCloudJsonInfo;

    /**
     * 将云侧回包转换为本地资源包信息bean类型，转换失败时返回的optional为empty
     *
     * @param cloudResPackInfo 云侧回包对象
     * @return 转换得到的本地资源包信息bean类
     */
    public static Optional<LocalResPackInfo> parseCloudResponseRes(
            CloudResPackSingleResponse cloudResPackInfo) {
        // A null response gives an empty Optional instead of throwing.
        if (cloudResPackInfo == null) {
            return Optional.empty();
        }

        // The response is written to JSON and read back as this class, so only values under JSON
        // keys that both classes share are carried over; lastQueryTime and cloudJsonInfo are not
        // set on this path.
        Optional<String> configInfo = GsonUtil.parseObjectToStr(cloudResPackInfo);
        if (!configInfo.isPresent()) {
            return Optional.empty();
        }

        return GsonUtil.parseStrToObject(configInfo.get(), LocalResPackInfo.class);
    }

    /**
     * 将本地cursor中的资源包信息解析为本地的资源信息bean类
     *
     * @param cursor 本地数据库查询指针
     * @return 返回本地资源包信息bean
     */
    public static Optional<LocalResPackInfo> parseSingleCursor(Cursor cursor) {
        if (cursor == null) {
            return Optional.empty();
        }

        // Only the next row is read, and the cursor advances by one, so repeated calls walk the
        // rows in order. The method does not close the cursor. When no row is left, the result is
        // an empty Optional.
        if (cursor.moveToNext()) {
            IdsLog.i(TAG, "cursor iterator");
            LocalResPackInfo resPackInfo = new LocalResPackInfo();

            // getColumnIndex returns -1 for a column the query did not select; in that case the
            // field is set to null instead of the read failing.
            int columnIndex = cursor.getColumnIndex("resId");
            resPackInfo.setResId(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("productName");
            resPackInfo.setProductName(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);
            columnIndex = cursor.getColumnIndex("subResName");
            resPackInfo.setSubResName(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("cloudJsonInfo");
            resPackInfo.setCloudJsonInfo(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("deviceType");
            resPackInfo.setDeviceType(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("district");
            resPackInfo.setDistrict(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("domain");
            resPackInfo.setDomain(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("osVersion");
            resPackInfo.setOsVersion(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("resPackagePath");
            resPackInfo.setResPackagePath(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("version");
            resPackInfo.setVersion(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("romVersion");
            resPackInfo.setRomVersion(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            columnIndex = cursor.getColumnIndex("subResVersion");
            resPackInfo.setSubResVersion(columnIndex != -1 ?
                    cursor.getString(columnIndex) : null);

            // generateContentValues stores this flag as the text "true" or "false", so it is
            // parsed back here. Any other text, or a missing column, gives false.
            columnIndex = cursor.getColumnIndex("supportSubRes");
            resPackInfo.setSupportSubRes(columnIndex != -1 &&
                    Boolean.parseBoolean(cursor.getString(columnIndex)));

            // A missing column leaves the time at 0, which checkLastQueryExpired then reports as
            // expired for any current clock.
            columnIndex = cursor.getColumnIndex("lastQueryTime");
            resPackInfo.setLastQueryTime(columnIndex != -1 ?
                    cursor.getLong(columnIndex) : 0);
            return Optional.of(resPackInfo);
        }
        return Optional.empty();
    }

    /**
     * 用云侧反馈的数据更新原有资源包信息
     *
     * @param localResPackInfo 原有的本地资源包信息
     * @param cloudResInfo     云侧反馈的资源包信息
     */
    public static void updateFromCloud(LocalResPackInfo localResPackInfo,
            CloudResPackJsonInfo cloudResInfo) {
        // Either argument being null makes this a silent no-op.
        if (localResPackInfo == null || cloudResInfo == null) {
            return;
        }

        //以回包里面的数据替换本地的对应数据
        localResPackInfo.setSubResVersion(cloudResInfo.getSubResVersion());
        localResPackInfo.setVersion(cloudResInfo.getVersion());
        // Clearing the stored JSON makes parseCloudResResultInfo return empty until
        // updateFromCloudResponse stores a fresh response.
        localResPackInfo.setCloudJsonInfo(null);
        localResPackInfo.setSubResName(cloudResInfo.getSubResName());
    }

    /**
     * 用云侧反馈的实际回包详细数据更新原有资源包信息
     *
     * @param localResPackInfo 原有的本地资源包信息
     * @param cloudResInfo     云侧反馈的资源包信息，实际反馈格式
     */
    public static void updateFromCloudResponse(LocalResPackInfo localResPackInfo,
            CloudResPackSingleResponse cloudResInfo) {
        // Null input is logged and the record is left unchanged.
        if (localResPackInfo == null || cloudResInfo == null) {
            IdsLog.e(TAG, "updateScopeToOrigin input is null");
            return;
        }

        // If serialization fails, neither the JSON nor the query time is changed, so the old
        // expiry state holds.
        Optional<String> cloudJsonInfo = GsonUtil.parseObjectToStr(cloudResInfo);
        if (!cloudJsonInfo.isPresent()) {
            IdsLog.e(TAG, "cloudInfo parse to json is null");
            return;
        }

        localResPackInfo.setCloudJsonInfo(cloudJsonInfo.get());
        // Stamping the current time restarts the 24-hour window that checkLastQueryExpired
        // measures.
        localResPackInfo.setLastQueryTime(System.currentTimeMillis());
    }

    /**
     * 查看资源包信息的有效性
     *
     * @param resPackInfo 对应资源包请求信息
     * @return true：有效，false：无效
     */
    public boolean checkValidWithRequestInfo(ResPackInfo resPackInfo) {
        if (resPackInfo == null) {
            IdsLog.e(TAG, "checkResPackValid input is null");
            return false;
        }

        //检查id是否一样
        if (mResId == null || !mResId.equals(resPackInfo.getResId())) {
            IdsLog.i(TAG, "checkResPackValid resId not equal");
            return false;
        }

        //检查domain是否一样
        if (mDomain == null || !mDomain.equals(resPackInfo.getDomain())) {
            IdsLog.i(TAG, "checkResPackValid domain not equal");
            return false;
        }

        // Only resId and domain are compared; the scope fields play no part in validity.
        return true;
    }

    /**
     * 将本地的资源包数据各项条件，如果没设置就设置为默认值
     */
    public void fillScopeWithDefault() {
        // For example, a productName of "" or null becomes "common", while a value such as "p1" is
        // kept. District and domain are never defaulted.
        if (TextUtils.isEmpty(mProductName)) {
            mProductName = DEFAULT_SCOPE;
        }

        if (TextUtils.isEmpty(mDeviceType)) {
            mDeviceType = DEFAULT_SCOPE;
        }

        if (TextUtils.isEmpty(mRomVersion)) {
            mRomVersion = DEFAULT_SCOPE;
        }

        if (TextUtils.isEmpty(mOsVersion)) {
            mOsVersion = DEFAULT_SCOPE;
        }
    }

    /**
     * 根据资源包信息得到sqlite 数据表项
     *
     * @return 用于插入SqlLite数据库的values
     */
    public ContentValues generateContentValues() {
        // The keys here must stay in step with the names read in parseSingleCursor, or values
        // written now will read back as null.
        ContentValues localResPackInfoValues = new ContentValues();
        localResPackInfoValues.put("resId", mResId);
        localResPackInfoValues.put("cloudJsonInfo", mCloudJsonInfo);
        localResPackInfoValues.put("deviceType", mDeviceType);
        localResPackInfoValues.put("district", mDistrict);
        localResPackInfoValues.put("domain", mDomain);
        localResPackInfoValues.put("osVersion", mOsVersion);
        localResPackInfoValues.put("productName", mProductName);
        localResPackInfoValues.put("resPackagePath", mResPackagePath);
        localResPackInfoValues.put("version", mVersion);
        localResPackInfoValues.put("romVersion", mRomVersion);
        localResPackInfoValues.put("subResName", mSubResName);
        localResPackInfoValues.put("subResVersion", mSubResVersion);
        // The flag is stored as text so that parseSingleCursor can read it back with
        // Boolean.parseBoolean.
        localResPackInfoValues.put("supportSubRes",
                String.valueOf(mSupportSubRes));
        localResPackInfoValues.put("lastQueryTime", mLastQueryTime);

        return localResPackInfoValues;
    }

    /**
     * 解析本地保存的云侧回包信息 返回bean对象
     *
     * @return 云侧回包对象
     */
    public Optional<CloudResPackSingleResponse> parseCloudResResultInfo() {
        // A null or empty stored JSON, as left by updateFromCloud, gives an empty Optional without
        // trying to parse.
        if (TextUtils.isEmpty(mCloudJsonInfo)) {
            return Optional.empty();
        }

        return GsonUtil.parseStrToObject(mCloudJsonInfo, CloudResPackSingleResponse.class);
    }

    /**
     * 用资源包信息中的scope信息更新原有的资源包信息
     *
     * @param requestResPackInfo 新的资源包请求信息
     */
    public void updateScopeByRequest(ResPackInfo requestResPackInfo) {
        if (requestResPackInfo == null) {
            IdsLog.e(TAG, "updateScopeToOrigin input is null");
            return;
        }

        // Only non-empty request values overwrite a field; an empty one keeps the stored value.
        // This lets fillScopeWithDefault still fill any gap afterwards.
        if (!TextUtils.isEmpty(requestResPackInfo.getProductName())) {
            setProductName(requestResPackInfo.getProductName());
        }

        if (!TextUtils.isEmpty(requestResPackInfo.getDeviceType())) {
            setDeviceType(requestResPackInfo.getDeviceType());
        }

        if (!TextUtils.isEmpty(requestResPackInfo.getRomVersion())) {
            setRomVersion(requestResPackInfo.getRomVersion());
        }

        if (!TextUtils.isEmpty(requestResPackInfo.getOsVersion())) {
            setOsVersion(requestResPackInfo.getOsVersion());
        }
    }

    /**
     * 检查云侧缓存是否已经过期
     *
     * @return true-云侧缓存过期，false-云侧缓存没有过期
     */
    public boolean checkLastQueryExpired() {
        // The limit is 86,400,000 ms and the test is strict. For example, a stored time of
        // 1,000,000 is still fresh at 87,400,000 but expired at 87,400,001. Math.abs also marks a
        // stored time more than 24 hours in the future as expired.
        return Math.abs(System.currentTimeMillis() - mLastQueryTime) > EXPIRE_TIME_MILLIS;
    }

    public String getAppCustom() {
        return mAppCustom;
    }

    public String getCloudJsonInfo() {
        return mCloudJsonInfo;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getDomain() {
        return mDomain;
    }

    public long getLastQueryTime() {
        return mLastQueryTime;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getResId() {
        return mResId;
    }

    public String getResPackagePath() {
        return mResPackagePath;
    }

    public int getResSize() {
        return mResSize;
    }

    public String getRomVersion() {
        return mRomVersion;
    }

    public String getSubResName() {
        return mSubResName;
    }

    public String getSubResVersion() {
        return mSubResVersion;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isSupportSubRes() {
        return mSupportSubRes;
    }

    public void setAppCustom(String appCustom) {
        mAppCustom = appCustom;
    }

    public void setCloudJsonInfo(String cloudJsonInfo) {
        mCloudJsonInfo = cloudJsonInfo;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    /**
     * Epoch milliseconds, matching the System.currentTimeMillis comparison in
     * checkLastQueryExpired.
     */
    public void setLastQueryTime(long lastQueryTime) {
        mLastQueryTime = lastQueryTime;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setResId(String resId) {
        mResId = resId;
    }

    public void setResPackagePath(String resPackagePath) {
        mResPackagePath = resPackagePath;
    }

    /**
     * resSize is not written by generateContentValues or read by parseSingleCursor, so it lasts
     * only in memory or in JSON.
     */
    public void setResSize(int resSize) {
        mResSize = resSize;
    }

    public void setRomVersion(String romVersion) {
        mRomVersion = romVersion;
    }

    public void setSubResName(String subResName) {
        mSubResName = subResName;
    }

    public void setSubResVersion(String subResVersion) {
        mSubResVersion = subResVersion;
    }

    public void setSupportSubRes(boolean supportSubRes) {
        mSupportSubRes = supportSubRes;
    }

    /**
     * 资源包版本
     *
     * @param version 版本号
     */

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * 将资源包信息转换为字符串输出
     *
     * @return 转换为json格式的资源包信息的字符串显示
     */
    public Optional<String> toDetailString() {
        // The result is empty whenever GsonUtil cannot serialize this object.
        return GsonUtil.parseObjectToStr(this);
    }
}
