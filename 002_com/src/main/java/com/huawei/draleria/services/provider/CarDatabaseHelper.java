/*
 * Keeps an SQLite store of connected devices, service notifications and config entries at schema
 * version 11, and builds Room Migration objects for other entity tables that this helper never
 * creates. onCreate makes the three current tables. onUpgrade runs doUpgradeDatabase inside one
 * transaction: it walks versions 1 to 5 by moving device rows from devices_info to
 * safe_devices_info to new_devices_info, then jumps to 11 by creating the notification and config
 * tables. Each static create*Migration factory returns an empty Optional for an invalid version
 * pair. Otherwise it wraps one table-rebuild routine that copies columns into a _NEW table, drops
 * the old table and renames the new one. Most SQL failures are logged and swallowed instead of
 * thrown.
 */
package com.huawei.draleria.services.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.crypto.CryptUtils;
import app.park2.ProviderOperations;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

public class CarDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Start of every statement built by buildCreateIndexSql; the index name and table follow it.
     */
    private static final String BUILD_NAME_PREFIX = "create index ";

    /**
     * Package-private constructor. Version 11 is the target that SQLiteOpenHelper passes to
     * onUpgrade as newVersion, and the value upgradeToVersion11 returns. The null factory means
     * the default cursor factory is used.
     */
    CarDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, 11);
        DraleRiaLog.info("DatabaseHelper ", "DatabaseHelper");
    }

    /**
     * Static bridges from the anonymous Migration classes below to the private rebuild routines.
     * Each adds nothing but the forwarding call.
     */
    static void applyParkInfoMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
        migrateParkInfoTable(supportSQLiteDatabase);
    }

    static void applyMoreAppMigration(SupportSQLiteDatabase supportSQLiteDatabase, int startVersion) {
        migrateMoreAppAndGalleryTables(supportSQLiteDatabase, startVersion);
    }

    static void applyWeatherMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
        migrateWeatherEntity(supportSQLiteDatabase);
    }

    static void applyRemindInfoMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
        migrateRemindInfoEntity(supportSQLiteDatabase);
    }

    static void applySearchLocationMigration(SupportSQLiteDatabase supportSQLiteDatabase) {
        migrateSearchLocationInfo(supportSQLiteDatabase);
    }

    public static Optional<Migration> createHistorySearchMigration(int oldVersion, int newVersion) {
        // Rejects any pair where the old version is not below the new one, or is below 1. For
        // example (3, 3) and (0, 5) both give an empty Optional, so the caller gets no migration
        // for that step. The four factories below repeat the same check.
        if (oldVersion >= newVersion || oldVersion < 1) {
            DraleRiaLog.warn("DatabaseHelper ", "HISTORYSEARCH old DBVersion is bigger than currentDBversion");
            return Optional.empty();
        } else {
            return Optional.of(new Migration(oldVersion, newVersion) {
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
                    CarDatabaseHelper.applySearchLocationMigration(supportSQLiteDatabase);
                }
            });
        }
    }

    public static Optional<Migration> createSafe1CarMigration(int oldVersion, int newVersion) {
        if (oldVersion >= newVersion || oldVersion < 1) {
            DraleRiaLog.warn("DatabaseHelper ", "SAFE1CAR old DBVersion is bigger than currentDBversion");
            return Optional.empty();
        } else {
            return Optional.of(new Migration(oldVersion, newVersion) {
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
                    CarDatabaseHelper.applyWeatherMigration(supportSQLiteDatabase);
                }
            });
        }
    }

    public static Optional<Migration> createSafe2CarMigration(int oldVersion, int newVersion) {
        if (oldVersion >= newVersion || oldVersion < 1) {
            DraleRiaLog.warn("DatabaseHelper ", "SAFE2CAR old DBVersion is bigger than currentDBversion");
            return Optional.empty();
        } else {
            return Optional.of(new Migration(oldVersion, newVersion) {
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
                    // startVersion is the oldVersion passed to the factory. A version 2 database
                    // gets MORE_APP_ENTITY created directly, with a nullable isSelect and no
                    // unique index, and no rows are copied. Any other start version goes through
                    // the full rebuild.
                    int fromVersion = this.startVersion;
                    if (fromVersion == 2) {
                        supportSQLiteDatabase.execSQL("CREATE TABLE MORE_APP_ENTITY (_id INTEGER, package TEXT, app_dpi_list TEXT, isSelect INTEGER, PRIMARY KEY(_id))");
                    } else {
                        CarDatabaseHelper.applyMoreAppMigration(supportSQLiteDatabase, fromVersion);
                    }
                    // Runs whichever branch was taken above. IF NOT EXISTS keeps an existing
                    // table. Unlike the rebuild routines, this statement has no catch here, so a
                    // failure leaves migrate with an exception.
                    supportSQLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS APP_INFO_BEAN_ENTITY (_id INTEGER, appPackage TEXT, appName TEXT, deviceId TEXT, iconHash TEXT, appType INTEGER NOT NULL, PRIMARY KEY(_id))");
                }
            });
        }
    }

    public static Optional<Migration> createSafe2PhoneMigration(int oldVersion, int newVersion) {
        if (oldVersion >= newVersion || oldVersion < 1) {
            DraleRiaLog.warn("DatabaseHelper ", "Safe2Phone old DBVersion is bigger than currentDBversion");
            return Optional.empty();
        } else {
            return Optional.of(new Migration(oldVersion, newVersion) {
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
                    CarDatabaseHelper.applyRemindInfoMigration(supportSQLiteDatabase);
                }
            });
        }
    }

    public static Optional<Migration> createSafe3PhoneMigration(int oldVersion, int newVersion) {
        if (oldVersion >= newVersion || oldVersion < 1) {
            DraleRiaLog.warn("DatabaseHelper ", "SAFE3PHONE old DBVersion is bigger than currentDBversion");
            return Optional.empty();
        } else {
            return Optional.of(new Migration(oldVersion, newVersion) {
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase supportSQLiteDatabase) {
                    CarDatabaseHelper.applyParkInfoMigration(supportSQLiteDatabase);
                }
            });
        }
    }

    /**
     * Runs any SQL and only logs IllegalArgumentException or SQLException. A failed ALTER, such as
     * adding a column that already exists, therefore does not abort the surrounding upgrade
     * transaction.
     */
    private void addNewColumn(SQLiteDatabase sQLiteDatabase, String sql) {
        try {
            sQLiteDatabase.execSQL(sql);
        } catch (IllegalArgumentException | SQLException unused) {
            DraleRiaLog.warn("DatabaseHelper ", " addNewColumn has an exception");
        }
    }

    /**
     * Adds the column only when columnExists reports it missing, so rerunning this step does not
     * rely on the ALTER failing. The rows are then reread and updated with a fresh random id each.
     */
    private void upgradeSafeDevicesTable(SQLiteDatabase sQLiteDatabase) {
        if (!columnExists(sQLiteDatabase, "safe_devices_info", "random_deviceid")) {
            addNewColumn(sQLiteDatabase, " alter table safe_devices_info add random_deviceid TEXT");
        }
        updateRandomDeviceIds(sQLiteDatabase, loadSafeDevicesWithRandomIds(sQLiteDatabase));
    }

    /**
     * Rebuilds REMIND_INFO_ENTITY by creating a copy, inserting, dropping and renaming. id is left
     * out of the INSERT, so SQLite gives each copied row a new INTEGER PRIMARY KEY value. The
     * first failing statement ends the sequence, and the statements after it do not run.
     */
    private static void migrateRemindInfoEntity(SupportSQLiteDatabase supportSQLiteDatabase) {
        try {
            supportSQLiteDatabase.execSQL("CREATE TABLE REMIND_INFO_ENTITY_NEW (id INTEGER, device_name TEXT, mac_address TEXT, last_remind_time INTEGER NOT NULL, refused_times INTEGER NOT NULL, is_never_remind INTEGER NOT NULL, is_in_whitelist INTEGER NOT NULL, is_in_blacklist INTEGER NOT NULL, device_class TEXT, mac_iv TEXT, PRIMARY KEY(id))");
            supportSQLiteDatabase.execSQL("INSERT INTO REMIND_INFO_ENTITY_NEW (device_name, mac_address, last_remind_time, refused_times, is_never_remind, is_in_whitelist, is_in_blacklist, device_class, mac_iv) SELECT device_name, mac_address, last_remind_time, refused_times, is_never_remind, is_in_whitelist, is_in_blacklist, device_class, mac_iv FROM REMIND_INFO_ENTITY");
            supportSQLiteDatabase.execSQL("DROP TABLE REMIND_INFO_ENTITY");
            supportSQLiteDatabase.execSQL("ALTER TABLE REMIND_INFO_ENTITY_NEW RENAME TO REMIND_INFO_ENTITY");
            supportSQLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS APP_ICON_INFO (_id INTEGER, name TEXT, appId INTEGER NOT NULL, isChecked INTEGER NOT NULL, packageName TEXT, PRIMARY KEY(_id))");
        } catch (SQLException unused) {
            DraleRiaLog.error("DatabaseHelper ", " safe2PhoneDatabaseMIgration error");
        }
    }

    private static void migrateParkInfoTable(SupportSQLiteDatabase supportSQLiteDatabase) {
        try {
            // Rebuild that copies _id, so existing ids survive. Both _id and park_time must be
            // non-null in the source rows, or the INSERT fails and the drop and rename are
            // skipped.
            supportSQLiteDatabase.execSQL("CREATE TABLE park_info_NEW (_id INTEGER NOT NULL, device_id TEXT, device_iv TEXT, location TEXT, location_iv TEXT, latitude TEXT, latitude_iv TEXT, longitude TEXT, longitude_iv TEXT, park_time INTEGER NOT NULL, park_duration INTEGER NOT NULL, location_snap  TEXT, PRIMARY KEY(_id))");
            supportSQLiteDatabase.execSQL("INSERT INTO park_info_NEW (_id, device_id, device_iv, location, location_iv, latitude, latitude_iv, longitude, longitude_iv, park_time, park_duration, location_snap) SELECT _id, device_id, device_iv, location, location_iv, latitude, latitude_iv, longitude, longitude_iv, park_time, park_duration, location_snap FROM park_info");
            supportSQLiteDatabase.execSQL(" drop table park_info");
            supportSQLiteDatabase.execSQL("ALTER TABLE park_info_NEW RENAME TO park_info");
        } catch (SQLException unused) {
            DraleRiaLog.error("DatabaseHelper ", " migrateParkinfo error");
        }
    }

    /**
     * The unique index on package is created on the _NEW table before the copy, so duplicate
     * package values in the old table make the INSERT fail. The index keeps its name across the
     * rename. The GALLERY_ENTITY rebuild runs only if every MORE_APP_ENTITY step succeeded.
     */
    private static void migrateMoreAppAndGalleryTables(SupportSQLiteDatabase supportSQLiteDatabase, int startVersion) {
        try {
            supportSQLiteDatabase.execSQL("CREATE TABLE MORE_APP_ENTITY_NEW (_id INTEGER, package TEXT, app_dpi_list TEXT, isSelect INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(_id))");
            supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_MORE_APP_ENTITY_package ON MORE_APP_ENTITY_NEW (package)");
            // Only sources at version 6 or above are read for isSelect. For a start version of 5,
            // every copied row takes the column default of 1.
            if (startVersion >= 6) {
                supportSQLiteDatabase.execSQL("INSERT INTO MORE_APP_ENTITY_NEW (_id, package, app_dpi_list, isSelect) SELECT _id, package, app_dpi_list, isSelect FROM MORE_APP_ENTITY");
            } else {
                supportSQLiteDatabase.execSQL("INSERT INTO MORE_APP_ENTITY_NEW (_id, package, app_dpi_list) SELECT _id, package, app_dpi_list FROM MORE_APP_ENTITY");
            }
            supportSQLiteDatabase.execSQL("DROP TABLE MORE_APP_ENTITY");
            supportSQLiteDatabase.execSQL("ALTER TABLE MORE_APP_ENTITY_NEW RENAME TO MORE_APP_ENTITY");
            supportSQLiteDatabase.execSQL("CREATE TABLE GALLERY_ENTITY_NEW (_id INTEGER, module_id TEXT, gallery_type TEXT, gallery_data TEXT, PRIMARY KEY(_id))");
            supportSQLiteDatabase.execSQL("INSERT INTO GALLERY_ENTITY_NEW (_id, module_id, gallery_type, gallery_data) SELECT _id, module_id, gallery_type, gallery_data FROM GALLERY_ENTITY");
            supportSQLiteDatabase.execSQL("DROP TABLE GALLERY_ENTITY");
            supportSQLiteDatabase.execSQL("ALTER TABLE GALLERY_ENTITY_NEW RENAME TO GALLERY_ENTITY");
        } catch (SQLException unused) {
            DraleRiaLog.error("DatabaseHelper ", " migrateSafe2CarDb error");
        }
    }

    /**
     * Same rebuild pattern, keeping id values. id and storage_time are NOT NULL in the new table,
     * so rows with nulls there make the INSERT fail.
     */
    private static void migrateWeatherEntity(SupportSQLiteDatabase supportSQLiteDatabase) {
        try {
            supportSQLiteDatabase.execSQL("CREATE TABLE WEATHER_ENTITY_NEW (id INTEGER NOT NULL, city_id TEXT, storage_time INTEGER NOT NULL, weather_data TEXT, PRIMARY KEY(id))");
            supportSQLiteDatabase.execSQL("INSERT INTO WEATHER_ENTITY_NEW (id, city_id, storage_time, weather_data) SELECT id, city_id, storage_time, weather_data FROM WEATHER_ENTITY");
            supportSQLiteDatabase.execSQL("DROP TABLE WEATHER_ENTITY");
            supportSQLiteDatabase.execSQL("ALTER TABLE WEATHER_ENTITY_NEW RENAME TO WEATHER_ENTITY");
        } catch (SQLException unused) {
            DraleRiaLog.error("DatabaseHelper ", " migrateWeatherrEntity error");
        }
    }

    /**
     * id is not copied, so the copied rows are renumbered by SQLite in insertion order.
     */
    private static void migrateSearchLocationInfo(SupportSQLiteDatabase supportSQLiteDatabase) {
        try {
            supportSQLiteDatabase.execSQL("CREATE TABLE SEARCH_LOCATION_INFO_ENTITY_NEW (id INTEGER, title TEXT, distance TEXT, address TEXT, latitude TEXT, longitude TEXT, PRIMARY KEY(id))");
            supportSQLiteDatabase.execSQL("INSERT INTO SEARCH_LOCATION_INFO_ENTITY_NEW (title, distance, address, latitude, longitude) SELECT title, distance, address, latitude, longitude FROM SEARCH_LOCATION_INFO_ENTITY");
            supportSQLiteDatabase.execSQL("DROP TABLE SEARCH_LOCATION_INFO_ENTITY");
            supportSQLiteDatabase.execSQL("ALTER TABLE SEARCH_LOCATION_INFO_ENTITY_NEW RENAME TO SEARCH_LOCATION_INFO_ENTITY");
        } catch (SQLException unused) {
            DraleRiaLog.error("DatabaseHelper ", " searchLocationInfoMigrate error");
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. Overriding it with a log call lets the open
     * continue with the newer schema left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        DraleRiaLog.warn("DatabaseHelper ", "try to downgrade database version from " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Guard before any execSQL; with a null database nothing is created.
        if (sQLiteDatabase == null) {
            DraleRiaLog.warn("DatabaseHelper ", "onCreate input db is null");
            return;
        }
        // A fresh install goes straight to new_devices_info with an index on deviceId.
        // devices_info and safe_devices_info are never created on this path.
        createTable(sQLiteDatabase, " CREATE TABLE IF NOT EXISTS new_devices_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT UNIQUE,deviceName TEXT NOT NULL,deviceType INTEGER NOT NULL,lastConnectTime INTEGER,isConnectAuto BOOLEAN,screenWidth INTEGER,screenHeight INTEGER,screenDensity FLOAT,deviceDetail BLOB,mac TEXT,mac_iv TEXT,random_deviceid TEXT,deviceid_iv TEXT);", "deviceId");
        createTable(sQLiteDatabase, " CREATE TABLE IF NOT EXISTS service_notification_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,lifespan LONG,source TEXT,version TEXT,service_type LONG,card_type INTEGER,level INTEGER,create_timestamp LONG,title TEXT,details TEXT,additional TEXT,content_action TEXT,image_url TEXT,image_res TEXT,progress_nodes TEXT,node INTEGER,left_button TEXT,left_button_action TEXT,right_button TEXT,right_button_action TEXT);", null);
        createTable(sQLiteDatabase, " CREATE TABLE IF NOT EXISTS config_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE,sign TEXT,path TEXT,timeoutTime LONG,timeoutPolicy TEXT);", null);
    }

    /**
     * Executes the CREATE, then, when indexColumn is non-null, a plain CREATE INDEX named after
     * the table. That index SQL has no IF NOT EXISTS, so running it against an existing index
     * throws. That error is caught and logged here like a table failure.
     */
    private void createTable(SQLiteDatabase sQLiteDatabase, String createSql, String indexColumn) {
        try {
            DraleRiaLog.info("DatabaseHelper ", "DatabaseHelper onCreate tableName: " + createSql);
            sQLiteDatabase.execSQL(createSql);
            if (indexColumn != null) {
                sQLiteDatabase.execSQL(buildCreateIndexSql(tableNameOf(createSql), indexColumn));
            }
        } catch (IllegalArgumentException | SQLException e) {
            DraleRiaLog.error("DatabaseHelper ", "onCreate failed.");
        }
    }

    /**
     * LIMIT 0 returns a cursor that carries the column layout but no rows. An unknown column makes
     * rawQuery throw SQLException, which is reported as false. Names are concatenated unquoted, so
     * callers pass fixed identifiers.
     */
    private boolean columnExists(SQLiteDatabase sQLiteDatabase, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            try {
                cursor = sQLiteDatabase.rawQuery("SELECT " + columnName + " FROM " + tableName + " LIMIT 0", null);
                if (cursor != null) {
                    if (cursor.getColumnIndex(columnName) != -1) {
                        return true;
                    }
                }
                return false;
            } catch (IllegalArgumentException | SQLException unused) {
                DraleRiaLog.error("DatabaseHelper ", "checkColumnExists SQLException : " + columnName);
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the text before the first '(' and returns its last space-separated word. Example: "
     * CREATE TABLE IF NOT EXISTS config_table (_id ..." is trimmed to "CREATE TABLE IF NOT EXISTS
     * config_table" and yields "config_table". With no '(' the whole trimmed string is used.
     */
    private static String tableNameOf(String createSql) {
        int end = createSql.indexOf('(');
        String head = (end < 0 ? createSql : createSql.substring(0, end)).trim();
        return head.substring(head.lastIndexOf(' ') + 1);
    }

    /**
     * Example: ("new_devices_info", "deviceId") gives "create index new_devices_info_deviceId on
     * new_devices_info (deviceId);". Locale.ENGLISH keeps toLowerCase from changing letters such
     * as 'I' under locales with other casing rules. The capacity of 25 is only an initial size.
     */
    private String buildCreateIndexSql(String tableName, String columnName) {
        StringBuilder sb = new StringBuilder(25);
        sb.append(BUILD_NAME_PREFIX);
        sb.append(tableName.toLowerCase(Locale.ENGLISH));
        sb.append('_');
        sb.append(columnName);
        sb.append(" on ");
        sb.append(tableName);
        sb.append(" (");
        sb.append(columnName);
        sb.append(");");
        return sb.toString();
    }

    /**
     * An SQLException or IllegalArgumentException skips setTransactionSuccessful, so
     * endTransaction rolls back every change of this upgrade. The error is logged, not rethrown.
     * Any other exception still passes through endTransaction before propagating.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        if (sQLiteDatabase == null) {
            DraleRiaLog.warn("DatabaseHelper ", "onUpgrade input db is null");
            return;
        }
        try {
            sQLiteDatabase.beginTransaction();
            doUpgradeDatabase(sQLiteDatabase, oldVersion, newVersion);
            sQLiteDatabase.setTransactionSuccessful();
        } catch (SQLException | IllegalArgumentException unused) {
            DraleRiaLog.error("DatabaseHelper ", "onUpgrade failed.");
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    private void doUpgradeDatabase(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        DraleRiaLog.info("DatabaseHelper ", "version : " + oldVersion + ",:" + newVersion);
        // Output of the stepwise walk feeds the jump to 11. A result other than newVersion is only
        // logged, and the transaction still commits.
        if (upgradeToVersion11(sQLiteDatabase, applyStepwiseUpgrades(sQLiteDatabase, oldVersion, newVersion), newVersion) != newVersion) {
            DraleRiaLog.error("DatabaseHelper ", "Failed to update car content database to the most recent version");
        }
    }

    // Walks the versions 1 to 5 one step at a time, stopping once the target version is reached.
    private int applyStepwiseUpgrades(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Each block runs only when version equals the block's version, so an old version of 0 or
        // of 5 and above skips every block and comes back unchanged. Example: oldVersion=1,
        // newVersion=3 adds deviceDetail, moves rows to safe_devices_info and returns 3.
        int version = oldVersion;
        // Version 1 to 2 adds deviceDetail to the old devices_info table, through addNewColumn so
        // a duplicate column is tolerated.
        if (version == 1) {
            if (newVersion <= 1) {
                return version;
            }
            addNewColumn(sQLiteDatabase, " alter table devices_info add deviceDetail BLOB");
            version++;
        }
        if (version == 2) {
            if (newVersion <= 2) {
                return version;
            }
            // Version 2 to 3 moves every devices_info row into the new safe_devices_info table.
            migrateToSafeDevicesTable(sQLiteDatabase);
            version++;
        }
        if (version == 3) {
            if (newVersion <= 3) {
                return version;
            }
            // Version 3 to 4 ensures random_deviceid exists and assigns random ids.
            upgradeSafeDevicesTable(sQLiteDatabase);
            version++;
        }
        if (version == 4) {
            if (newVersion <= 4) {
                return version;
            }
            // Version 4 to 5 moves rows from safe_devices_info into new_devices_info.
            migrateToNewDevicesTable(sQLiteDatabase);
            version++;
        }
        return version;
    }

    private int upgradeToVersion11(SQLiteDatabase sQLiteDatabase, int version, int newVersion) {
        // Runs only for a database below 11 with a target of at least 11. Every other case,
        // including an old version already at 11, logs the warning and returns version. The caller
        // then treats any value other than the target as a failure.
        if (version < 11 && newVersion >= 11) {
            // Same two statements as in onCreate, with no index. IF NOT EXISTS keeps any table
            // already present.
            createTable(sQLiteDatabase, " CREATE TABLE IF NOT EXISTS service_notification_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,lifespan LONG,source TEXT,version TEXT,service_type LONG,card_type INTEGER,level INTEGER,create_timestamp LONG,title TEXT,details TEXT,additional TEXT,content_action TEXT,image_url TEXT,image_res TEXT,progress_nodes TEXT,node INTEGER,left_button TEXT,left_button_action TEXT,right_button TEXT,right_button_action TEXT);", null);
            createTable(sQLiteDatabase, " CREATE TABLE IF NOT EXISTS config_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE,sign TEXT,path TEXT,timeoutTime LONG,timeoutPolicy TEXT);", null);
            return 11;
        }
        DraleRiaLog.warn("DatabaseHelper ", "upgrade oldVersion over newversion!");
        return version;
    }

    private List<DeviceInfo> queryDeviceInfos(List<DeviceInfo> list, SQLiteDatabase sQLiteDatabase, boolean isSafeTable) {
        Cursor cursor = null;
        try {
            // isSafeTable picks both the table and the reader. Rows are appended to the given list,
            // and that same list is returned.
            cursor = isSafeTable ? sQLiteDatabase.query("safe_devices_info", null, null, null, null, null, null, null) : sQLiteDatabase.query("devices_info", null, null, null, null, null, null, null);
            // Cursor is closed on the normal path, on caught SQL errors and before any other
            // Throwable is rethrown. After an error, the rows read up to that point are still
            // returned.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(isSafeTable ? readSafeDeviceInfo(cursor) : readDeviceInfo(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return list;
        } catch (IllegalArgumentException | SQLException unused) {
            DraleRiaLog.info("DatabaseHelper ", "has an SQLException");
            if (cursor != null) {
                cursor.close();
            }
            return list;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    /**
     * Builds the DeviceInfo from the current row and passes its deviceIdSalt to
     * CryptUtils.encryptEntry. Only for a valid entry are the salt and deviceId replaced by the
     * entry's first and second values; otherwise the row is returned as read.
     */
    private DeviceInfo readSafeDeviceInfo(Cursor cursor) {
        DeviceInfo deviceInfo = ProviderOperations.buildDeviceInfo(cursor);
        CryptUtils.CacheEntry encryptEntry = CryptUtils.encryptEntry(deviceInfo.getDeviceIdSalt());
        if (!encryptEntry.isValid()) {
            return deviceInfo;
        }
        deviceInfo.setDeviceIdSalt(encryptEntry.getFirst());
        deviceInfo.setDeviceId(encryptEntry.getSecond());
        return deviceInfo;
    }

    /**
     * Same scheme as readSafeDeviceInfo, applied to the device name and its salt instead of the
     * device id.
     */
    private DeviceInfo readDeviceInfo(Cursor cursor) {
        DeviceInfo deviceInfo = ProviderOperations.buildDeviceInfo(cursor);
        CryptUtils.CacheEntry encryptEntry = CryptUtils.encryptEntry(deviceInfo.getDeviceNameSalt());
        if (!encryptEntry.isValid()) {
            return deviceInfo;
        }
        deviceInfo.setDeviceNameSalt(encryptEntry.getFirst());
        deviceInfo.setDeviceName(encryptEntry.getSecond());
        return deviceInfo;
    }

    /**
     * Reads every safe_devices_info row and gives each a new random UUID string in memory only;
     * nothing is written here. After an SQL error, the rows gathered so far are returned.
     */
    private List<DeviceInfo> loadSafeDevicesWithRandomIds(SQLiteDatabase sQLiteDatabase) {
        List<DeviceInfo> deviceInfos = new ArrayList<>(25);
        Cursor cursor = null;
        try {
            cursor = sQLiteDatabase.query("safe_devices_info", null, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DeviceInfo deviceInfo = ProviderOperations.buildDeviceInfo(cursor);
                    deviceInfo.setUuid(UUID.randomUUID().toString());
                    deviceInfos.add(deviceInfo);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return deviceInfos;
        } catch (IllegalArgumentException | SQLException unused) {
            DraleRiaLog.info("DatabaseHelper ", "get data from version 3 has an SQLException");
            if (cursor != null) {
                cursor.close();
            }
            return deviceInfos;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    /**
     * For each device with a non-empty name, writes its new UUID to random_deviceid on the rows
     * whose random_deviceid equals getHashedDeviceId(). The count update returns is not checked,
     * so a device matching no row changes nothing and raises no error.
     */
    private void updateRandomDeviceIds(SQLiteDatabase sQLiteDatabase, List<DeviceInfo> list) {
        DraleRiaLog.info("DatabaseHelper ", "random deviceInfoList size: " + list.size());
        for (DeviceInfo deviceInfo : list) {
            if (!TextUtils.isEmpty(deviceInfo.getDeviceName())) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("random_deviceid", deviceInfo.getUuid());
                sQLiteDatabase.update("safe_devices_info", contentValues, "random_deviceid=?", new String[]{deviceInfo.getHashedDeviceId()});
            }
        }
    }

    /**
     * Reads devices_info with readDeviceInfo applied to each row.
     */
    private List<DeviceInfo> loadDeviceInfosFromOldDb(SQLiteDatabase sQLiteDatabase) {
        DraleRiaLog.info("DatabaseHelper ", "getDeviceInfosFromOldDb");
        return queryDeviceInfos(new ArrayList<>(25), sQLiteDatabase, false);
    }

    /**
     * Reads safe_devices_info with readSafeDeviceInfo applied to each row.
     */
    private List<DeviceInfo> loadSafeDeviceInfosFromOldDb(SQLiteDatabase sQLiteDatabase) {
        DraleRiaLog.info("DatabaseHelper ", "getDeviceInfosFromOldSafeDb");
        return queryDeviceInfos(new ArrayList<>(25), sQLiteDatabase, true);
    }

    /**
     * Rows must be read into memory before the delete, or they would be lost. devices_info is
     * emptied but kept. Emptying safe_devices_info after IF NOT EXISTS clears leftovers of an
     * earlier run, so the UNIQUE deviceId column does not reject the reinserted rows.
     */
    private void migrateToSafeDevicesTable(SQLiteDatabase sQLiteDatabase) {
        List<DeviceInfo> oldDeviceInfos = loadDeviceInfosFromOldDb(sQLiteDatabase);
        sQLiteDatabase.delete("devices_info", null, null);
        createTable(sQLiteDatabase, " CREATE TABLE IF NOT EXISTS safe_devices_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT UNIQUE,deviceName TEXT NOT NULL,deviceType INTEGER NOT NULL,lastConnectTime INTEGER,isConnectAuto BOOLEAN,screenWidth INTEGER,screenHeight INTEGER,screenDensity FLOAT,deviceDetail BLOB,mac TEXT,mac_iv TEXT,random_deviceid TEXT);", "deviceId");
        sQLiteDatabase.delete("safe_devices_info", null, null);
        insertSafeDevices(sQLiteDatabase, oldDeviceInfos);
    }

    /**
     * Same read, clear, create, clear and insert order as migrateToSafeDevicesTable, one table
     * further on. The source here is safe_devices_info, which is emptied and kept.
     */
    private void migrateToNewDevicesTable(SQLiteDatabase sQLiteDatabase) {
        List<DeviceInfo> oldSafeDeviceInfos = loadSafeDeviceInfosFromOldDb(sQLiteDatabase);
        sQLiteDatabase.delete("safe_devices_info", null, null);
        createTable(sQLiteDatabase, " CREATE TABLE IF NOT EXISTS new_devices_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT UNIQUE,deviceName TEXT NOT NULL,deviceType INTEGER NOT NULL,lastConnectTime INTEGER,isConnectAuto BOOLEAN,screenWidth INTEGER,screenHeight INTEGER,screenDensity FLOAT,deviceDetail BLOB,mac TEXT,mac_iv TEXT,random_deviceid TEXT,deviceid_iv TEXT);", "deviceId");
        sQLiteDatabase.delete("new_devices_info", null, null);
        insertNewDevices(sQLiteDatabase, oldSafeDeviceInfos);
    }

    /**
     * Rows with an empty device name are skipped, since deviceName is NOT NULL in the target.
     * SQLiteDatabase.insert reports a constraint error such as a duplicate deviceId by returning
     * -1, which is unchecked here, so such rows are dropped without a log line.
     */
    private void insertSafeDevices(SQLiteDatabase sQLiteDatabase, List<DeviceInfo> list) {
        DraleRiaLog.info("DatabaseHelper ", "deviceInfoList size: " + list.size());
        for (DeviceInfo deviceInfo : list) {
            if (!TextUtils.isEmpty(deviceInfo.getDeviceName())) {
                try {
                    sQLiteDatabase.insert("safe_devices_info", null, ProviderOperations.toContentValues(deviceInfo));
                } catch (IllegalArgumentException | SQLException unused) {
                    DraleRiaLog.warn("DatabaseHelper ", " update info insert failed.IllegalArgumentException");
                }
            }
        }
    }

    /**
     * Same loop as insertSafeDevices, but filtered on an empty deviceId instead of the name. A row
     * with an empty name passes this filter and then fails the NOT NULL deviceName constraint
     * inside insert.
     */
    private void insertNewDevices(SQLiteDatabase sQLiteDatabase, List<DeviceInfo> list) {
        DraleRiaLog.info("DatabaseHelper ", "deviceInfoList size: " + list.size());
        for (DeviceInfo deviceInfo : list) {
            if (!TextUtils.isEmpty(deviceInfo.getDeviceId())) {
                try {
                    sQLiteDatabase.insert("new_devices_info", null, ProviderOperations.toContentValues(deviceInfo));
                } catch (IllegalArgumentException | SQLException unused) {
                    DraleRiaLog.warn("DatabaseHelper ", " update info insert failed.IllegalArgumentException");
                }
            }
        }
    }
}
