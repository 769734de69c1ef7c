/*
 * Declares the data-service contract: the Bundle key names and value constants a caller uses to
 * build requests, plus query, update and delete operations. A query returns its result directly as
 * an Optional. Delete and update report back later through an IBaseDataServiceListener.
 * updateUserData takes an Intent with an entity name and reports through an IDeviceAiKitCallback.
 */
package com.huawei.deviceai;

import android.content.Intent;
import android.os.Bundle;

import java.util.Optional;

/**
 * DeviceAi Data Interface
 *
 */
public interface IDeviceAiDataServiceInterface {

    String DATA_MAP = "dataMap";
    String USER_DATA_TYPE = "userDataType";
    String USER_DATA_TYPE_CONTACTS = "contact";
    String ENTITIES_CONTACTS_OWNERID = "ownerid";
    String ENTITIY_CONTACTS_OWNERID_PHONE = "PHONE";
    String DATA_TYPE_BTACH_UPLOAD_APPINFO = "batch_uploadAppInfo";
    String APP_LIST_MAIN_KEY = "entities_userApplications";
    String DATA_TYPE_UPLOAD_APPINFO = "installedAppInfo";
    String IDS_TYPE = "toIdsType";
    String DATA_METHOD = "dataMethod";
    String SAVE_LOCATION = "saveLocation";
    String DATA_METHOD_ENTITES = "entities";
    /**
     * Values for the ENCRYPT_MODE key: NO_ENCRYPT for plain data and AES256_ENCRYPT for AES-256.
     */
    int NO_ENCRYPT = 0;
    int AES256_ENCRYPT = 1;
    String OPERATE_METHOD_LOCAL = "local";
    String IDS_METHOD_ENTITIES_UPDATE =  "ids_entities_update";
    String OWNER_ID = "ownerId";
    String DATA_TYPE = "dataType";
    String DATA_VALUES = "values";
    String LANGUAGE = "language";
    String ENCRYPT_MODE = "encryptMode";
    String IDS_METHOD_ENTITIES_QUERY =  "ids_entities_query";
    String OPERATE_METHOD_ALL = "all";
    String IDS_METHOD_ENTITIES_DELETE = "ids_entities_delete";

    /**
     * Keys and method names for databus requests, alongside the entities method names above.
     */
    String UUID = "uuid";
    String UDID = "udid";
    String EXKEY1 = "exKey1";
    String EXKEY2 = "exKey2";
    String EXKEY3 = "exKey3";
    String DATA_VERSION = "dataVersion";
    String UPLOAD_METHOD = "uploadMethod";
    String DATA_METHOD_DATABUS = "databus";
    String IDS_METHOD_DATABUS_UPDATE = "ids_databus_update";
    String IDS_METHOD_DATABUS_QUERY = "ids_databus_query";
    String IDS_METHOD_DATABUS_DELETE = "ids_databus_delete";
    String OPERATE_METHOD_CACHE= "cache";
    String OPERATE_METHOD_CLOUD= "cloud";
    String ENTITIES_COMMON = "t_entities_common";
    String ENTITIES_COMMON_V2 = "t_entities_common_v2";
    String MAIN_KEY = "mainKey";
    String ENTITIES_COMMON_KEYTYPE = "keyType";
    String DELETE_TYPE = "deleteType";
    String ENTITIES_CONTACTS = "entities_contacts";
    String ENTITIES_FEATURES_APP_LIST = "entities_featuresAppList";

    /**
     * Answers synchronously, unlike deleteData and updateData, which deliver their result to the
     * listener passed in.
     */
    Optional<Bundle> queryData(Bundle bundle);

    void deleteData(Bundle bundle, IBaseDataServiceListener deleteCallback);

    void updateData(Bundle bundle, IBaseDataServiceListener updateCallback);

    /**
     * The entity name picks the target entity, and the outcome arrives through the callback rather
     * than a return value.
     */
    void updateUserData(Intent intent, String entityName, IDeviceAiKitCallback deviceAiKitCallback);
}
