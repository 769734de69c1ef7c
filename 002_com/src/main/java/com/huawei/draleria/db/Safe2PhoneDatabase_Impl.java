/*
 * Implements Safe2PhoneDatabase as a Room database over REMIND_INFO_ENTITY and APP_ICON_INFO.
 * createOpenHelper wires a delegate that creates, drops, validates and opens these two tables, and
 * createInvalidationTracker observes the same names so query observers learn of writes.
 * remindInfoDao and appIconInfoDao each lazily build one implementation bound to this database.
 * clearAllTables deletes every row but keeps the schema.
 */
package com.huawei.draleria.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.huawei.draleria.db.dao.AppIconInfoDao;
import com.huawei.draleria.db.dao.RemindInfoDao;

import app.db.dao.AppIconInfoDaoImpl;
import app.db.dao.RemindInfoDaoImpl;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Safe2PhoneDatabase_Impl extends Safe2PhoneDatabase {
    /**
     * Volatile lets the unlocked null check in each getter safely see an instance created under
     * the lock by another thread.
     */
    private volatile RemindInfoDao cachedRemindInfoDao;
    private volatile AppIconInfoDao cachedAppIconInfoDao;

    @Override
    public void clearAllTables() {
        // Fails on the main thread unless main-thread queries were allowed, since the deletes and
        // VACUUM block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Both tables are emptied in one transaction, so a failure in the second delete rolls
            // back the first. AUTOINCREMENT counters survive the deletes, so later `id` and `_id`
            // values keep rising.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `REMIND_INFO_ENTITY`");
            writableDatabase.execSQL("DELETE FROM `APP_ICON_INFO`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only when setTransactionSuccessful ran; nested inside a caller's transaction
            // it merely ends the inner level.
            super.endTransaction();
            // The FULL checkpoint moves logged pages into the main file; the returned cursor is
            // closed straight away as only the effect is wanted.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer one remains
            // open.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Both maps stay empty because the schema has no FTS tables or views; these names must
        // match createAllTables for invalidation to reach observers.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "REMIND_INFO_ENTITY", "APP_ICON_INFO");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 7 here matches version = 7 in the @Database annotation on Safe2PhoneDatabase; if
        // the stored version differs, RoomOpenHelper runs migrations or the destructive path. The
        // two hash strings after the delegate are the identity hashes it accepts, the first being
        // the one inserted below.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Five INTEGER NOT NULL columns in REMIND_INFO_ENTITY reject null, so every insert
                // must supply them; the TEXT columns, including `mac_iv`, accept null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `REMIND_INFO_ENTITY` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `device_name` TEXT, `mac_address` TEXT, `last_remind_time` INTEGER NOT NULL, `refused_times` INTEGER NOT NULL, `is_never_remind` INTEGER NOT NULL, `is_in_whitelist` INTEGER NOT NULL, `is_in_blacklist` INTEGER NOT NULL, `device_class` TEXT, `mac_iv` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `APP_ICON_INFO` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `appId` INTEGER NOT NULL, `isChecked` INTEGER NOT NULL, `packageName` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The single row keyed 42 stores the identity hash that is checked on every open;
                // changing the table definitions without changing this value and the constructor
                // argument makes opening fail.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bdbcd297f1c0d5e933585b7c8a9e0dd6')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs only on destructive fallback, when no migration covers the version change;
                // both tables lose all rows before createAllTables recreates them.
                _db.execSQL("DROP TABLE IF EXISTS `REMIND_INFO_ENTITY`");
                _db.execSQL("DROP TABLE IF EXISTS `APP_ICON_INFO`");
                // Callbacks hear of the destructive migration after the drop; the null check
                // covers a builder with no callbacks.
                if (Safe2PhoneDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe2PhoneDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe2PhoneDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (Safe2PhoneDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe2PhoneDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe2PhoneDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set before user callbacks, so a
                // callback's onOpen works against an initialized database.
                Safe2PhoneDatabase_Impl.this.mDatabase = _db;
                Safe2PhoneDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (Safe2PhoneDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe2PhoneDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe2PhoneDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // FTS sync triggers are removed before migrations run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, not-null flag and primary key position: `id` is
                // nullable INTEGER at key position 1, while `last_remind_time` is not-null at
                // position 0, matching INTEGER NOT NULL in createAllTables.
                HashMap<String, TableInfo.Column> _columnsRemindInfoEntity = new HashMap<>(10);
                _columnsRemindInfoEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsRemindInfoEntity.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, 1));
                _columnsRemindInfoEntity.put("mac_address", new TableInfo.Column("mac_address", "TEXT", false, 0, null, 1));
                _columnsRemindInfoEntity.put("last_remind_time", new TableInfo.Column("last_remind_time", "INTEGER", true, 0, null, 1));
                _columnsRemindInfoEntity.put("refused_times", new TableInfo.Column("refused_times", "INTEGER", true, 0, null, 1));
                _columnsRemindInfoEntity.put("is_never_remind", new TableInfo.Column("is_never_remind", "INTEGER", true, 0, null, 1));
                _columnsRemindInfoEntity.put("is_in_whitelist", new TableInfo.Column("is_in_whitelist", "INTEGER", true, 0, null, 1));
                _columnsRemindInfoEntity.put("is_in_blacklist", new TableInfo.Column("is_in_blacklist", "INTEGER", true, 0, null, 1));
                _columnsRemindInfoEntity.put("device_class", new TableInfo.Column("device_class", "TEXT", false, 0, null, 1));
                _columnsRemindInfoEntity.put("mac_iv", new TableInfo.Column("mac_iv", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysRemindInfoEntity = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesRemindInfoEntity = new HashSet<>(0);
                TableInfo _infoRemindInfoEntity = new TableInfo("REMIND_INFO_ENTITY", _columnsRemindInfoEntity, _foreignKeysRemindInfoEntity, _indicesRemindInfoEntity);
                TableInfo _existingRemindInfoEntity = TableInfo.read(_db, "REMIND_INFO_ENTITY");
                // On the first mismatch a failed result with the expected and found shapes is
                // returned and the open is refused, so APP_ICON_INFO is not checked.
                if (!_infoRemindInfoEntity.equals(_existingRemindInfoEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "REMIND_INFO_ENTITY(com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity).\n Expected:\n" + _infoRemindInfoEntity + "\n Found:\n" + _existingRemindInfoEntity);
                }
                HashMap<String, TableInfo.Column> _columnsAppIconInfo = new HashMap<>(5);
                _columnsAppIconInfo.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsAppIconInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsAppIconInfo.put("appId", new TableInfo.Column("appId", "INTEGER", true, 0, null, 1));
                _columnsAppIconInfo.put("isChecked", new TableInfo.Column("isChecked", "INTEGER", true, 0, null, 1));
                _columnsAppIconInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppIconInfo = new HashSet<>(0);
                // APP_ICON_INFO expects no indexes; an index added to the file without a matching
                // entry here would fail validation.
                HashSet<TableInfo.Index> _indicesAppIconInfo = new HashSet<>(0);
                TableInfo _infoAppIconInfo = new TableInfo("APP_ICON_INFO", _columnsAppIconInfo, _foreignKeysAppIconInfo, _indicesAppIconInfo);
                TableInfo _existingAppIconInfo = TableInfo.read(_db, "APP_ICON_INFO");
                if (!_infoAppIconInfo.equals(_existingAppIconInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "APP_ICON_INFO(com.huawei.draleria.mobile.split.icon.info.AppIconInfo).\n Expected:\n" + _infoAppIconInfo + "\n Found:\n" + _existingAppIconInfo);
                }
                // Both tables matched, so the database may open.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "bdbcd297f1c0d5e933585b7c8a9e0dd6", "7257610035dddd992174b77c8d615106");
        // The configured factory creates the helper for the configured file name, with
        // RoomOpenHelper routing SQLite's lifecycle events to the delegate.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build());
    }

    @Override // com.huawei.draleria.db.Safe2PhoneDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // AppIconInfoDao is registered with whatever list AppIconInfoDaoImpl.emptyClassList
        // returns, while RemindInfoDao lists the converters its implementation requires.
        _typeConvertersMap.put(RemindInfoDao.class, RemindInfoDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(AppIconInfoDao.class, AppIconInfoDaoImpl.emptyClassList());
        return _typeConvertersMap;
    }

    @Override // com.huawei.draleria.db.Safe2PhoneDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // With no auto-migration specs and an empty migration list, only migrations passed to the
        // builder move data between versions.
        return new HashSet();
    }

    @Override // com.huawei.draleria.db.Safe2PhoneDatabase
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override // com.huawei.draleria.db.Safe2PhoneDatabase
    public RemindInfoDao remindInfoDao() {
        // Unlocked fast path; the synchronized recheck means concurrent callers still get a single
        // RemindInfoDaoImpl.
        if (this.cachedRemindInfoDao != null) {
            return this.cachedRemindInfoDao;
        }
        synchronized (this) {
            if (this.cachedRemindInfoDao == null) {
                this.cachedRemindInfoDao = new RemindInfoDaoImpl(this);
            }
            return this.cachedRemindInfoDao;
        }
    }

    @Override // com.huawei.draleria.db.Safe2PhoneDatabase
    public AppIconInfoDao appIconInfoDao() {
        // Same double-checked pattern, giving one AppIconInfoDaoImpl per database instance.
        if (this.cachedAppIconInfoDao != null) {
            return this.cachedAppIconInfoDao;
        }
        synchronized (this) {
            if (this.cachedAppIconInfoDao == null) {
                this.cachedAppIconInfoDao = new AppIconInfoDaoImpl(this);
            }
            return this.cachedAppIconInfoDao;
        }
    }
}
