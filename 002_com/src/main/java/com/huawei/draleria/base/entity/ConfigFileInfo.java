/*
 * Holds one configuration-file database record: name, path, signature, timeout policy and timeout
 * time. It converts the record both ways. buildNotificationInfoByCursor reads the current cursor
 * row by column name into a new object, and buildContentValue writes the same five columns back.
 * ConfigFileInfoColumns holds the column names used by both directions, plus the _ID and _COUNT
 * names from BaseColumns.
 */
package com.huawei.draleria.base.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * 配置文件数据库记录对应的类
 *
 */
public class ConfigFileInfo {
    private String mName;
    private String mPath;
    private String mSign;
    private String mTimeoutPolicy;
    private long mTimeoutTime;

    /**
     * 配置文件数据库表的字段
     */
    public static class ConfigFileInfoColumns implements BaseColumns {
        /**
         * 配置文件名
         */
        public static final String NAME = "name";
        /**
         * 配置文件路径
         */
        public static final String PATH = "path";
        /**
         * 配置文件签名值
         */
        public static final String SIGN = "sign";
        /**
         * 配置文件超时策略
         */
        public static final String TIME_OUT_POLICY = "timeoutPolicy";
        /**
         * 配置文件超时时间
         */
        public static final String TIME_OUT_TIME = "timeoutTime";
    }

    /**
     * 根据Cursor构造ConfigFileInfo对象
     *
     * @param cursor 查询到的数据库记录
     * @return ConfigFileInfo对象
     */
    public static ConfigFileInfo buildNotificationInfoByCursor(Cursor cursor) {
        // A null cursor gives an object with null strings and a timeout of 0, never a null result.
        ConfigFileInfo configFileInfo = new ConfigFileInfo();

        if (cursor == null) {
            return configFileInfo;
        }

        // Reads from the cursor's current row, so the caller must already have moved it onto a
        // row; getColumnIndex returns -1 for a column the query did not select.
        configFileInfo.setName(cursor.getString(cursor.getColumnIndex(ConfigFileInfoColumns.NAME)));
        configFileInfo.setPath(cursor.getString(cursor.getColumnIndex(ConfigFileInfoColumns.PATH)));
        configFileInfo.setSign(cursor.getString(cursor.getColumnIndex(ConfigFileInfoColumns.SIGN)));
        configFileInfo.setTimeoutPolicy(cursor.getString(cursor.getColumnIndex(ConfigFileInfoColumns.TIME_OUT_POLICY)));
        // getLong returns a primitive, which is boxed here to match the Long parameter of
        // setTimeoutTime.
        configFileInfo.setTimeoutTime(cursor.getLong(cursor.getColumnIndex(ConfigFileInfoColumns.TIME_OUT_TIME)));

        return configFileInfo;
    }

    /**
     * 根据数据对象ConfigFileInfo构造数据库记录
     *
     * @return 数据库记录对象
     */
    public ContentValues buildContentValue() {
        ContentValues values = new ContentValues();
        values.put(ConfigFileInfoColumns.NAME, getName());
        values.put(ConfigFileInfoColumns.PATH, getPath());
        values.put(ConfigFileInfoColumns.SIGN, getSign());
        values.put(ConfigFileInfoColumns.TIME_OUT_POLICY, getTimeoutPolicy());
        // The timeout is stored as a long, so an object whose timeout was never set writes 0.
        values.put(ConfigFileInfoColumns.TIME_OUT_TIME, getTimeoutTime());
        return values;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getSign() {
        return mSign;
    }

    public String getTimeoutPolicy() {
        return mTimeoutPolicy;
    }

    public long getTimeoutTime() {
        return mTimeoutTime;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setSign(String sign) {
        this.mSign = sign;
    }

    public void setTimeoutPolicy(String timeoutPolicy) {
        this.mTimeoutPolicy = timeoutPolicy;
    }

    /**
     * The boxed Long is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setTimeoutTime(Long timeoutTime) {
        this.mTimeoutTime = timeoutTime;
    }
}
