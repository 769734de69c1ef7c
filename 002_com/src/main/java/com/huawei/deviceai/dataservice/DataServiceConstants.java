/*
 * Gathers the string and int constants that clients of the data service share: request method and
 * operation names, bundle keys, the provider authority and URIs, result codes with their texts,
 * paging limits, and table and column names. The class holds only static final values and a
 * private constructor, so it is never instantiated and no code here runs when a value is read.
 * Primitive and String constants like these are inlined into the code that reads them, so a
 * changed value reaches callers only after they are recompiled.
 */
package com.huawei.deviceai.dataservice;

public class DataServiceConstants {

    private DataServiceConstants(){}

    /**
     * Holds the encryption mode tags, with 0 for no encryption and 1 for AES in GCM mode without
     * padding.
     */
    public static class DataServiceEncryptMode {
        public static final int NO_ENCRYPT = 0;
        public static final int AES_GCM_NO_PADDING = 1;
    }

    public static final String IDS_REQUEST_CALLBACK = "idsrequestcallback";
    public static final String IDS_REQUEST_METADATA = "idsentitiesmetadata";
    public static final String IDS_RESPONSE_RESPONSEDATA = "idsresponsedata";
    public static final String IDS_RESPONSE_RESPONSEDATABATCH = "idsresponsedatabatch";
    public static final String IDS_REQUEST_REQUESTDATA = "idsrequestdata";
    public static final String IDS_REQUEST_REQUESTDATABATCH = "idsrequestdatabatch";
    /**
     * This is the bare authority; HIAIENGINE_PROVIDER_URI below repeats the same authority after
     * the content scheme, so the two literals have to be changed together.
     */
    public static final String IDS_AUTHORITY = "com.huawei.provider.hiaiengine";
    public static final String IDS_ORM_SCHEME = "content";
    public static final String IDS_ARGS_LOCAL = "local";
    public static final String IDS_ARGS_CLOUD = "cloud";
    public static final String IDS_ARGS_CACHE = "cache";
    public static final String IDS_MEMORY_FILE = "IdsDataValue";
    public static final String IDS_METHOD_ORM = "ids_orm";
    public static final String IDS_METHOD_ENTITIES_UPDATE = "ids_entities_update";
    public static final String IDS_METHOD_DATABUS_UPDATE = "ids_databus_update";
    public static final String IDS_METHOD_ENTITIES_REGISTER = "ids_entities_register";
    public static final String IDS_METHOD_ENTITIES_QUERY = "ids_entities_query";
    public static final String IDS_METHOD_DATABUS_QUERY = "ids_databus_query";
    public static final String IDS_METHOD_ENTITIES_DELETE = "ids_entities_delete";
    public static final String IDS_METHOD_DATABUS_DELETE = "ids_databus_delete";
    public static final String IDS_METHOD_ENTITIES_UNREGISTER = "ids_entities_unregister";
    public static final String IDS_ORM_LOCAL_QUERYLIST = "ids_orm_local_queryList";
    public static final String IDS_ORM_LOCAL_QUERYCOUNT = "ids_orm_local_queryCount";
    public static final String IDS_ORM_LOCAL_INSERT = "ids_orm_local_insert";
    public static final String IDS_ORM_LOCAL_UPDATE = "ids_orm_local_update";
    public static final String IDS_ORM_LOCAL_DELETE = "ids_orm_local_delete";
    public static final String IDS_KV_CACHE_QUERYBATCH = "ids_kv_cache_queryBatch";
    public static final String IDS_KV_CACHE_QUERY = "ids_kv_cache_query";
    public static final String IDS_KV_CACHE_UPDATE = "ids_kv_cache_update";
    public static final String IDS_KV_CACHE_DELETE = "ids_kv_cache_delete";
    public static final String IDS_KV_LOCAL_QUERYBATCH = "ids_kv_local_queryBatch";
    public static final String IDS_KV_LOCAL_UPDATEBATCH = "ids_kv_local_updateBatch";
    public static final String IDS_KV_LOCAL_QUERY = "ids_kv_local_query";
    public static final String IDS_KV_LOCAL_UPDATE = "ids_kv_local_update";
    public static final String IDS_KV_LOCAL_DELETE = "ids_kv_local_delete";
    public static final String IDS_KV_CLOUD_UPDATE = "ids_kv_cloud_update";
    public static final String IDS_KV_CLOUD_DELETE = "ids_kv_cloud_delete";
    /**
     * These two value type tags, 101 and 102, stay clear of the result codes below, which are all
     * 0 or negative.
     */
    public static final int IDS_DATA_VALUE_TYPE_STRING = 101;
    public static final int IDS_DATA_VALUE_TYPE_MEMORYFILE = 102;
    public static final String IDS_INTENTION_INFORMATION_TABLE_NAME = "entities_intention_information";
    public static final String IDS_EASY_ACCESS_TABLE_NAME = "entities_easy_access";
    public static final String TABLE_FIELD_LANGUAGE = "language";
    public static final String TABLE_FIELD_LOCATION = "location";

    /**
     * Success is 0 and every failure code is negative, running from -1 to -11 with no gaps, so for
     * these codes a value below zero always means failure.
     */
    public static final int IDS_RESULT_CODE_RESULT_SUCCESS = 0;
    public static final int IDS_RESULT_CODE_RESULT_ERROR = -1;
    public static final int IDS_RESULT_CODE_PARAME_INVALID = -2;
    public static final int IDS_RESULT_CODE_RESULT_NOTHING = -3;
    public static final int IDS_RESULT_CODE_RESULT_OLDDATA = -4;
    public static final int IDS_RESULT_CODE_RESULT_NOTSUPPORTED = -5;
    public static final int IDS_RESULT_CODE_RESULT_DATABASE_EXCEPTION = -6;
    public static final int IDS_RESULT_CODE_RESULT_ENCRYPTION_EXCEPTION = -7;
    public static final int IDS_RESULT_CODE_CENTER_NOTOPEN_EXCEPTION= -8;
    public static final int IDS_RESULT_CODE_NO_NETWORK_EXCEPTION= -9;
    public static final int IDS_RESULT_CODE_ACCESS_SERVER_EXCEPTION = -10;
    public static final int IDS_RESULT_CODE_RESULT_EXCEED_MAX_NUM_EXCEPTION = -11;

    /**
     * These are the highest and lowest request versions named here, 1 and 0.
     */
    public static final int IDS_SUPPORT_REQUEST_VERSION = 1;
    public static final int IDS_MIN_VALID_REQUEST_VERSION = 0;
    /**
     * These are the texts for the result codes above; nothing in the code binds a text to its
     * code, they match only by name, and the exceed-max text drops the EXCEPTION suffix that its
     * code carries.
     */
    public static final String IDS_RESULT_DESCRIP_RESULT_SUCCESS = "ok";
    public static final String IDS_RESULT_DESCRIP_RESULT_ERROR = "error";
    public static final String IDS_RESULT_DESCRIP_PARAME_INVALID = "the params is invalid";
    public static final String IDS_RESULT_DESCRIP_RESULT_NOTHING = "there is no data in ids";
    public static final String IDS_RESULT_DESCRIP_RESULT_OLDDATA = "the data is old";
    public static final String IDS_RESULT_DESCRIP_RESULT_NOTSUPPORTED = "not supported operate";
    public static final String IDS_RESULT_DESCRIP_DATABASE_EXCEPTION = "database exception";
    public static final String IDS_RESULT_DESCRIP_ENCRYPTION_EXCEPTION = "encryption or decryption exception";
    public static final String IDS_RESULT_DESCRIP_CENTER_NOTOPEN_EXCEPTION = "the center is not open, the data is not allowed to upload";
    public static final String IDS_RESULT_DESCRIP_NO_NETWORK_EXCEPTION = "there is no network";
    public static final String IDS_RESULT_DESCRIP_ACCESS_SERVER_EXCEPTION = "access server error";
    public static final String IDS_RESULT_DESCRIP_RESULT_EXCEED_MAX_NUM = "exceed maximum reponses nums";

    public static final String DEVELOP_ENVIRONMENT = "develop_envi";
    public static final String DEVELOP_SWITCH_TO_DEV = "dev";
    public static final String DEVELOP_SWITCH_TO_MASTER = "master";

    /**
     * Three separate names share the value 0, as do the success code and the invalid descriptor
     * flag, so no two of them can be case labels in the same switch.
     */
    public static final int IDS_DEFAULT_DATA_VERSION = 0;
    public static final int IDS_UPDATE_NO_DATA_CHANGED = 0;
    public static final int IDS_DELETE_NO_DATA_CHANGED = 0;

    public static final int IDS_VALID_DESCRIPTOR = 1;
    public static final int IDS_INVALID_DESCRIPTOR = 0;
    public static final String INVOKE_METHOD_GETFILEDESCRIPTOR = "getFileDescriptor";
    /**
     * Both invalid markers are -1, one an int for counts and one a long for rows, so a row id held
     * in a long is compared with it without any narrowing.
     */
    public static final int IDS_INVALID_QUERY_COUNT = -1;
    public static final long IDS_INVALID_ROW = -1;

    /**
     * This equals IDS_ORM_SCHEME, then "://", then IDS_AUTHORITY: "content" + "://" +
     * "com.huawei.provider.hiaiengine" gives this exact string. The second URI uses a different
     * authority that has no constant of its own.
     */
    public static final String HIAIENGINE_PROVIDER_URI = "content://com.huawei.provider.hiaiengine";
    public static final String HIAIENGINE_DEPROVIDER_URI = "content://com.huawei.deprovider.hiai";
    public static final String ERROR_DATATYPE = "error_datatype";

    public static final String IDS_ORM_REQUEST_KEY = "orm_request";
    public static final String IDS_CONTROLS_QUERY_NEXT_CURSOR = "idscontrolsquerynextcursor";
    public static final String IDS_CONTROLS_QUERY_LIMIT = "idscontrolsquerylimit";
    public static final String IDS_CONTROLS_IS_FULL_QUERY = "idscontrolsisfullquery";

    /**
     * The default row limit and the notice threshold are both 300 but are independent constants;
     * the minimum limit is 1, and the minimum and default offsets are both 0.
     */
    public static final int IDS_REQUEST_DEFAULT_LIMIT_ROW  = 300;
    public static final int IDS_REQUEST_MIN_LIMIT_ROW  = 1;
    public static final int IDS_REQUEST_LIMIT_NOTICE_ROW  = 300;
    /**
     * This is Integer.MAX_VALUE, 2147483647; adding even 1 to it in int arithmetic wraps to
     * -2147483648, so summing it with a positive offset as ints gives a negative result.
     */
    public static final int IDS_REQUEST_LIMIT_NO_LIMIT = Integer.MAX_VALUE;
    public static final int IDS_REQUEST_DEFAULT_OFFSET  = 0;
    public static final int IDS_REQUEST_MIN_OFFSET  = 0;

    public static final String DATABUS = "databus";

    public static final String ENTITIES_CONTACTS = "entities_contacts";
    public static final String ENTITIES_CONTACTS_OWNERID = "ownerid";
    public static final String ENTITIES_CONTACTS_EXKEY = "exkey";
    public static final String ENTITIES_CONTACTS_CLOUD_EXTENSION = "extension";
    public static final String ENTITIES_CONTACTS_CLOUD_CONTACTS = "contacts";

    /**
     * This is a plain table name with a v2 variant below; its owner id column is spelled owner_id,
     * while the contacts table uses ownerid.
     */
    public static final String ENTITIES_COMMON = "t_entities_common";
    public static final String ENTITIES_COMMON_V2 = "t_entities_common_v2";
    public static final String ENTITIES_COMMON_KEYTYPE = "keyType";
    public static final String ENTITIES_COMMON_OWNERID = "owner_id";

    public static final String ENTITIES_DEV_INSTALLED_APP_DATA_TYPE = "t_entities_device_install_app_datas";

    public static final String ENTITIES_DEV_SUPPORTED_APP_DATA_TYPE = "t_entities_device_support_app_datas";
    public static final String ENTITIES_DEV_SUPPORTED_APP_PACKAGE_NAME = "package_name";
    public static final String ENTITIES_DEV_SUPPORTED_APP_NAME = "app_name";
    public static final String ENTITIES_DEV_SUPPORTED_APP_DEVICE_TYPE = "device_type";

    /**
     * The installed-app name column is the same string, app_name, as the supported-app name column
     * above.
     */
    public static final String ENTITIES_DEV_INSTALLED_APP_NAME = "app_name";




    public static final String ENTITIES_RES_PACKAGES_DATA_TYPE = "t_entities_res_datas";

    public static final String ENTITIES_RES_PACKAGES_RES_ID = "res_id";
    public static final String ENTITIES_RES_PACKAGES_DOMAIN = "domain";
    public static final String ENTITIES_RES_PACKAGES_DISTRICT = "district";
    /**
     * These column names are camelCase, unlike res_id above, which is snake_case.
     */
    public static final String ENTITIES_RES_PACKAGES_PRODUCT_NAME = "productName";
    public static final String ENTITIES_RES_PACKAGES_DEVICE_TYPE = "deviceType";
    public static final String ENTITIES_RES_PACKAGES_OS_VERSION = "osVersion";
    public static final String ENTITIES_RES_PACKAGES_ROM_VERSION = "romVersion";


    public static final String ENTITIES_RES_METADATAS_DATA_TYPE = "t_entities_origin_datas";

    public static final String ENTITIES_RES_METADATAS_ORIGIN_ID = "origin_id";
    /**
     * This is the same string, domain, as ENTITIES_RES_PACKAGES_DOMAIN, so both table types use
     * that column name.
     */
    public static final String ENTITIES_RES_METADATAS_DOMAIN = "domain";
    /**
     * This evaluates at compile time to 160000, which fits well within an int.
     */
    public static final int BIG_DATA = 160* 1000;

}
