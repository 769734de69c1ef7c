/*
 * Names the parts of the IDS content URIs and holds the SQL text for the three local cache tables.
 * Each nested class gives a table name, its column names, a PATH of "/" plus the table name, and
 * SQL_TABLE_INFO, which is the table name followed by its column list and is meant to follow
 * PRE_SQL_CREATE_TABLE. The authority and URIs come from the package name of EnvironmentUtil's app
 * context, so they are empty while no context is set. Primary keys differ per table: resId alone
 * for resource packages, origin_id with res_id for single resources, and dataTag with dataKeys for
 * frequency control data.
 */
package com.huawei.ids.pdk.db.local;

import android.net.Uri;
import android.text.TextUtils;

import com.huawei.ids.pdk.util.EnvironmentUtil;

import java.util.Optional;

/**
 * Application local database definition
 *
 */
public class Contract {
    /**
     * URI
     */
    public static final String SCHEME = "content://";
    /**
     * Appended to the app package name to form the provider authority.
     */
    public static final String PART_AUTHORITY = ".provider.idsprovider";
    /**
     * Placed before a table name to form each PATH.
     */
    public static final String URI_SPLIT = "/";
    /**
     * Takes a SQL_TABLE_INFO string right after it. IF NOT EXISTS lets creation run again on an
     * existing database without error, and SQLite does not enforce declared lengths such as
     * TEXT(64).
     */
    public static final String PRE_SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    public static final String PRE_SQL_CREATE_TRIGGER = "CREATE TRIGGER IF NOT EXISTS ";
    /**
     * Joined with a table name to name that table's TTL trigger, for example
     * "timeTtlTrigger_t_ids_frequency_control_data".
     */
    public static final String PRE_TIME_TTL_TRIGGER_NAME = "timeTtlTrigger_";
    /**
     * Followed by a bare table name; IF EXISTS makes dropping a missing table a no-op.
     */
    public static final String PRE_SQL_DROP_TABLE = "DROP TABLE IF EXISTS ";

    public static final String PRE_SQL_DROP_TRIGGER = "DROP TRIGGER IF EXISTS ";

    /**
     * response limit param
     */
    public static final String LIMIT = "limit";

    /**
     * result error
     */
    public static final int RESULT_ERROR = -1;

    /**
     * Returns "" when EnvironmentUtil has no app context. Example: package "com.example.app" gives
     * "com.example.app.provider.idsprovider".
     */
    public static String getAuthority() {
        if (EnvironmentUtil.getAppContext() == null) {
            return "";
        }

        return EnvironmentUtil.getAppContext().getPackageName() + PART_AUTHORITY;
    }

    /**
     * Retrieve the contentprovider address.
     *
     * @param path a certain table name path
     * @return content Uri
     */
    public static Optional<Uri> getIdsProviderAuthority(String path) {
        if (EnvironmentUtil.getAppContext() == null || TextUtils.isEmpty(path)) {
            return Optional.empty();
        }
        return Optional.ofNullable(Uri.parse(
                 SCHEME + EnvironmentUtil.getAppContext().getPackageName() + PART_AUTHORITY
                + path));
    }

    /**
     * ResPackageData 表结构
     */
    public static final class ResPackageData {
        /**
         * 资源包缓存表名
         */
        public static final String TABLE_NAME = "t_ids_resPackage_data";
        /**
         * 资源id
         */
        public static final String RES_ID = "resId";

        /**
         * 域名
         */
        public static final String DOMAIN = "domain";

        /**
         * 地区
         */
        public static final String DISTRICT = "district";

        /**
         * 设备类型
         */
        public static final String DEVICE_TYPE = "deviceType";

        /**
         * 产品名称
         */
        public static final String PRODUCT_NAME = "productName";

        /**
         * ROM版本
         */
        public static final String ROM_VERSION = "romVersion";

        /**
         * android 版本
         */
        public static final String OS_VERSION = "osVersion";

        /**
         * 版本字段
         */
        public static final String RES_VERSION = "version";

        /**
         * 是否有子资源字段
         */
        public static final String SUPPORT_SUB_RESOURCE = "supportSubRes";

        /**
         * 子资源名称字段
         */
        public static final String SUB_RESOURCE_NAME = "subResName";

        /**
         * 子资源版本字段
         */
        public static final String SUB_RESOURCE_VERSION = "subResVersion";

        /**
         * 云端json信息
         */
        public static final String CLOUD_JSON_INFO = "cloudJsonInfo";

        /**
         * 资源最近一次查询时间
         */
        public static final String RES_LAST_QUERY_TIME = "lastQueryTime";

        /**
         * 本地资源包文件路径
         */
        public static final String RES_PACKAGE_PATH = "resPackagePath";

        /**
         * 资源包缓存表uri
         */
        public static final String PATH = URI_SPLIT + TABLE_NAME;

        /**
         * 创建资源包缓存表SQL
         */
        public static final String SQL_TABLE_INFO =
                TABLE_NAME + " ("
                + RES_ID + " TEXT(64) NOT NULL,"
                + DOMAIN + " TEXT(64) NOT NULL,"
                + DISTRICT + " TEXT(64) ,"
                + DEVICE_TYPE + " TEXT(64) ,"
                + PRODUCT_NAME + " TEXT(64) ,"
                + ROM_VERSION + " TEXT(64) ,"
                + OS_VERSION + " TEXT(64) ,"
                + RES_VERSION + " TEXT(64) NOT NULL,"
                + SUPPORT_SUB_RESOURCE + " TEXT(64) ,"
                + SUB_RESOURCE_NAME + " TEXT(64),"
                + SUB_RESOURCE_VERSION + " TEXT(32),"
                + CLOUD_JSON_INFO + " TEXT,"
                + RES_LAST_QUERY_TIME + " INTEGER,"
                + RES_PACKAGE_PATH + " TEXT(128),"
                + "PRIMARY KEY (" + RES_ID + ")"
                + ")";
    }

    /**
     * SingleResData 表结构
     */
    public static final class SingleResData {
        /**
         * 单资源缓存表名
         */
        public static final String TABLE_NAME = "t_ids_single_res_data";
        /**
         * 资源id
         */
        public static final String RES_ID = "res_id";
        /**
         * 来源id
         */
        public static final String ORIGIN_ID = "origin_id";

        /**
         * 资源值
         */
        public static final String RES_VALUE = "res_value";

        /**
         * 资源path
         */
        public static final String RES_PATH = "res_path";

        /**
         * 加密算法模型
         */
        public static final String ENCRYPT_MODE = "encrypt_mode";

        /**
         * 资源版本
         */
        public static final String DATA_VERSION = "data_version";

        /**
         * 单资源缓存表uri
         */
        public static final String PATH = URI_SPLIT + TABLE_NAME;

        /**
         * 创建单资源缓存表SQL
         */
        public static final String SQL_TABLE_INFO =
                TABLE_NAME + " ("
                + ORIGIN_ID + " TEXT(64) NOT NULL, "
                + RES_ID + " TEXT(64) NOT NULL,"
                + RES_VALUE + " TEXT,"
                + RES_PATH + " TEXT(128),"
                + ENCRYPT_MODE + " INTEGER(8),"
                + DATA_VERSION + " TEXT(64) NOT NULL,"
                + "PRIMARY KEY (" + ORIGIN_ID + " ,"
                + RES_ID + ")"
                + ")";
    }

    /**
     * Frequency control rows are keyed by the (dataTag, dataKeys) pair, so a plain insert of an
     * existing pair fails. lastTime must be in epoch milliseconds, because IdsProvider's TTL
     * trigger deletes rows whose lastTime is more than TTL_TIME seconds old. TTL_TIME = 60 × 60 ×
     * 24 × 30 = 2,592,000; it is computed in int arithmetic, where it fits, and then widened to
     * long.
     */
    public static final class FrequencyControlData {
        /**
         * 频控数据
         */
        public static final String TABLE_NAME = "t_ids_frequency_control_data";
        /**
         * 数据标签
         */
        public static final String DATA_TAG = "dataTag";
        /**
         * 数据主键
         */
        public static final String DATA_KEYS = "dataKeys";

        /**
         * 哈希值
         */
        public static final String HASHED_VALUE = "hashedValue";
        /**
         * 最近查询时间
         */
        public static final String LAST_TIME = "lastTime";

        /**
         * LAST_TIME超过最大频率控制时间后，查询是否已存在数据使用次数（QUERY_FREQUENCY）
         */
        public static final String QUERY_FREQUENCY = "queryFrequency";
        /**
         * QUERY_FREQUENCY 超过最大频率控制次数后 无论是否已存在数据 查询都不再记录查询
         */
        public static final String MAX_FREQUENCY = "maxFrequency";

        /**
         * 创建频控数据表SQL
         */
        public static final String SQL_TABLE_INFO =
                TABLE_NAME + " ("
                        + DATA_TAG + " TEXT NOT NULL, "
                        + DATA_KEYS + " TEXT,"
                        + HASHED_VALUE + " TEXT,"
                        + LAST_TIME + " INTEGER,"
                        + QUERY_FREQUENCY + " INTEGER,"
                        + MAX_FREQUENCY + " INTEGER,"
                        + "PRIMARY KEY (" + DATA_TAG + ","
                        + DATA_KEYS + ")"
                        + ")";

        /**
         * 缓存表uri
         */
        public static final String PATH = URI_SPLIT + TABLE_NAME;

        /**
         * TIME_TTL_TRIGGER"数据存活时间":2592000 秒 30天
         */

        public static final long TTL_TIME = 60 * 60 * 24 * 30;
    }

    /**
     * Holds only constants and static helpers and is never instantiated.
     */
    private Contract() {}
}
