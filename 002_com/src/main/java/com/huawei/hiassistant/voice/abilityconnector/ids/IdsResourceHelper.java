/*
 * Static helpers that talk to ids: they register a resource version along with device metadata,
 * read back the concrete resources and the single registration record for a resource id, and
 * attach or detach a ContentObserver on that resource's data URI. Every query and registration
 * uses the application context from IAssistantConfig and passes its package name as the calling
 * uid. No state is kept between calls. An empty resId returns -1, an empty list or an empty
 * Optional before ids is contacted. An observer attached with registerObserverToIds stops
 * receiving changes once it is passed to unregisterObserverToIds.
 */
package com.huawei.hiassistant.voice.abilityconnector.ids;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaDataValues;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaQueryValue;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResPackageUpdateValue;
import com.huawei.hiai.pdk.dataservice.kv.impl.EntitiesResMetaDataBuilder;
import com.huawei.hiai.pdk.dataservice.kv.impl.EntitiesResPackagesBuilder;
import com.huawei.hiassistant.platform.base.bean.RegisterRecord;
import com.huawei.hiassistant.platform.base.bean.ResourceRecord;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecurityComponentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 资源归口类，用于向ids查询/注册资源的描述信息
 */
public class IdsResourceHelper {
    private static final String TAG = "IdsResourceHelper";

    /**
     * Device type written into every registration value, whatever the real device model.
     */
    private static final String COMMON_DEVICE_TYPE = "common";

    /**
     * These two district strings are chosen from DeviceUtil.isOversea() and stored inside the JSON
     * value; the caller's district argument goes to the domain instead.
     */
    private static final String OVERSEA_DISTRICT = "oversea";

    private static final String CHINA_DISTRICT = "china";

    /**
     * Base content URI for resource data; registerObserverToIds appends the resId as one extra
     * path segment.
     */
    private static final String RES_DATA_URI = "content://com.huawei.deprovider.hiai/t_entities_res_datas";

    /**
     * 向ids注册一份资源
     *
     * @param resId 资源id
     * @param dataVersion 资源版本号
     * @param district 资源所处地域区分
     * @return ids返回的注册结果，resId为空时返回-1
     */
    public static int registerResource(String resId, int dataVersion, String district) {
        if (TextUtils.isEmpty(resId)) {
            KitLog.warn(TAG, "resId is null when registerResourceToIds");
            return -1;
        }
        EntitiesResPackagesBuilder.LocalRegisterBuilder builder = new EntitiesResPackagesBuilder.LocalRegisterBuilder();
        ResPackageUpdateValue updateValue = new ResPackageUpdateValue();
        // The district in the value always comes from the device region, so it can differ from the
        // domain passed in as district.
        updateValue.setDistrict(DeviceUtil.isOversea() ? OVERSEA_DISTRICT : CHINA_DISTRICT);
        updateValue.setDeviceType(COMMON_DEVICE_TYPE);
        updateValue.setProductName(DeviceUtil.getDeviceModel());
        // Build.DISPLAY and Build.VERSION.RELEASE record the ROM build string and the Android
        // release for this registration.
        updateValue.setRomVersion(Build.DISPLAY);
        updateValue.setOsVersion(Build.VERSION.RELEASE);
        // The metadata is serialized to JSON and sent together with dataVersion; the integer from
        // execute is logged and returned unchanged.
        int result = builder
                .setCallingUid(IAssistantConfig.getInstance().getAppContext().getPackageName())
                .setResId(resId)
                .setDomain(district)
                .setValue(GsonUtils.toJson(updateValue), dataVersion)
                .build()
                .execute(IAssistantConfig.getInstance().getAppContext());
        KitLog.info(TAG, "register resId: " + resId + ", result: " + result);
        return result;
    }

    /**
     * 根据resId向ids查询具体资源信息，一个resId可能映射到多份具体的资源
     *
     * @param resId 资源id
     * @return ids返回的多个资源信息集合
     */
    public static List<ResourceRecord> queryResourcesByResId(String resId) {
        if (TextUtils.isEmpty(resId)) {
            KitLog.warn(TAG, "resId is empty when queryResourcesByResId");
            return Collections.emptyList();
        }
        List<ResMetaDataValues> entitiesResMetaData = new EntitiesResMetaDataBuilder.LocalQueryBuilder()
                .setCallingUid(IAssistantConfig.getInstance().getAppContext().getPackageName())
                .setResId(resId)
                .build()
                .execute(IAssistantConfig.getInstance().getAppContext());
        // A null result and an empty result both become an empty list, so callers never receive
        // null.
        if (entitiesResMetaData == null || entitiesResMetaData.isEmpty()) {
            KitLog.warn(TAG, "no resource record find.");
            return Collections.emptyList();
        }
        List<ResourceRecord> resourceRecords = new ArrayList<>(entitiesResMetaData.size());
        for (ResMetaDataValues resMetaData : entitiesResMetaData) {
            // Entries with no query value are dropped, so the returned list can be shorter than
            // what ids returned, or even empty.
            if (resMetaData == null || resMetaData.getResMetaQueryValue() == null) {
                continue;
            }
            ResourceRecord record = new ResourceRecord();
            // resId comes from the argument, not from the entry, so every record in the list
            // carries the id that was queried.
            record.setResId(resId);
            record.setDataVersion(resMetaData.getDataVersion());
            ResMetaQueryValue metaDataValue = resMetaData.getResMetaQueryValue();
            record.setResUri(metaDataValue.getResPath());
            record.setOriginId(metaDataValue.getOriginId());
            resourceRecords.add(record);
        }
        return resourceRecords;
    }

    /**
     * 向ids查询资源的注册信息
     *
     * @param resId 资源id
     * @return 资源注册记录
     */
    public static Optional<RegisterRecord> queryRegisterRecordByResId(String resId) {
        if (TextUtils.isEmpty(resId)) {
            KitLog.warn(TAG, "resId is null when queryRegisterRecordByResId");
            return Optional.empty();
        }
        List<IdsMainData.IdsDataValues> registerRecords = new EntitiesResPackagesBuilder.LocalQueryBuilder()
                .setCallingUid(IAssistantConfig.getInstance().getAppContext().getPackageName())
                .setResId(resId)
                .build()
                .execute(IAssistantConfig.getInstance().getAppContext());
        if (registerRecords == null || registerRecords.isEmpty()) {
            KitLog.info(TAG, "no record: " + resId);
            return Optional.empty();
        }
        // More than one record is treated like no record. For example, two records for one resId
        // give an empty Optional, exactly as zero records do.
        if (registerRecords.size() != 1) {
            KitLog.warn(TAG, resId + "%s has not only one register record, ids is abnormal");
            return Optional.empty();
        }
        IdsMainData.IdsDataValues dataValues = registerRecords.get(0);
        if (dataValues == null) {
            return Optional.empty();
        }
        RegisterRecord registerRecord = new RegisterRecord();
        registerRecord.setVersion(dataValues.getDataVersion());
        // The domain is filled from the record's value string, and the version from its data
        // version.
        String district = dataValues.getValue();
        registerRecord.setResId(resId);
        registerRecord.setDomain(district);
        return Optional.of(registerRecord);
    }

    /**
     * ids通信接口，用于向ids注册资源变更监听器
     *
     * @param observer 资源变更监听器
     * @param resId 待监听资源id
     */
    public static void registerObserverToIds(ContentObserver observer, String resId) {
        KitLog.debug(TAG, "registerObserverToIds: " + resId);
        // A null observer or an empty resId is only logged, and nothing is registered.
        if (observer == null || TextUtils.isEmpty(resId)) {
            KitLog.warn(TAG, "input param maybe null when registerObserverToIds");
            return;
        }
        Uri resourceUri = Uri.parse(RES_DATA_URI);
        // The URI must pass SecurityComponentUtils.isValidUri before any observer is attached.
        if (!SecurityComponentUtils.isValidUri(resourceUri)) {
            KitLog.error(TAG, "invalid resourceUri");
            return;
        }
        // With notifyForDescendants set to true, changes to any path below base/resId also notify
        // the observer. For resId "abc" the observer watches .../t_entities_res_datas/abc and its
        // children.
        IAssistantConfig.getInstance().getAppContext().getContentResolver()
                .registerContentObserver(Uri.withAppendedPath(resourceUri, resId), true, observer);
    }

    /**
     * ids通信接口，用于注销ids的资源变更监听器
     *
     * @param observer 资源变更监听器
     */
    public static void unregisterObserverToIds(ContentObserver observer) {
        if (observer == null) {
            KitLog.debug(TAG, "input param is null when unregisterObserverToIds");
            return;
        }
        // ContentResolver removes the observer from every URI it was registered on, so no resId is
        // needed here.
        IAssistantConfig.getInstance().getAppContext().getContentResolver().unregisterContentObserver(observer);
    }
}
