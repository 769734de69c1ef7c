/*
 * Implements Safe2CarDatabase as a Room database over GALLERY_ENTITY, MORE_APP_ENTITY and
 * APP_INFO_BEAN_ENTITY. createOpenHelper builds the SQLite helper whose delegate creates, drops,
 * validates and opens that schema, and createInvalidationTracker watches the same three table
 * names for change notifications. Each DAO getter lazily builds one implementation bound to this
 * database, so DAO queries share its connection and transactions. clearAllTables empties the rows
 * but keeps the schema, and the remaining overrides tell Room which converters and migrations the
 * builder must supply.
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

import com.huawei.draleria.db.dao.AppInfoBeanDao;
import com.huawei.draleria.db.dao.GalleryDao;
import com.huawei.draleria.db.dao.MoreAppDao;

import app.db.dao.AppInfoBeanDaoImpl;
import app.db.dao.GalleryDaoImpl;
import app.db.dao.MoreAppDaoImpl;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Safe2CarDatabase_Impl extends Safe2CarDatabase {
    /**
     * The DAO fields are volatile so that the unlocked first check in each getter sees a fully
     * built instance published by another thread; null means not yet created.
     */
    private volatile MoreAppDao cachedMoreAppDao;
    private volatile GalleryDao cachedGalleryDao;
    private volatile AppInfoBeanDao cachedAppInfoBeanDao;

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, because
        // deleting every row and vacuuming can block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction, so either every table is emptied or, on an
            // exception, none is. DELETE keeps the AUTOINCREMENT counters, so new `_id` values
            // continue past the highest ones used before.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `GALLERY_ENTITY`");
            writableDatabase.execSQL("DELETE FROM `MORE_APP_ENTITY`");
            writableDatabase.execSQL("DELETE FROM `APP_INFO_BEAN_ENTITY`");
            super.setTransactionSuccessful();
        } finally {
            // This commits only if setTransactionSuccessful was reached; inside a caller's outer
            // transaction it just closes the nested level.
            super.endTransaction();
            // A full WAL checkpoint copies the log back into the main file before VACUUM; the
            // cursor is closed at once because only the side effect matters.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so the file is left unshrunk while an
            // outer transaction is still open.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so both maps stay empty; a table added to
        // createAllTables must also be listed here or observers never hear of its changes.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "GALLERY_ENTITY", "MORE_APP_ENTITY", "APP_INFO_BEAN_ENTITY");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 8, which RoomOpenHelper compares with the file's
        // stored version to decide on migrations. The two hash strings passed after the delegate
        // are the identity hashes it accepts from room_master_table; the first must equal the
        // value inserted in createAllTables.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only on a fresh file. Columns without NOT NULL accept null while `isSelect`
                // and `appType` reject it, and every definition here must match onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `GALLERY_ENTITY` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `module_id` TEXT, `gallery_type` TEXT, `gallery_data` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MORE_APP_ENTITY` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `package` TEXT, `app_dpi_list` TEXT, `isSelect` INTEGER NOT NULL)");
                // The unique index allows one row per non-null `package` value; a second insert
                // with the same package fails, though SQLite still allows several nulls.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MORE_APP_ENTITY_package` ON `MORE_APP_ENTITY` (`package`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `APP_INFO_BEAN_ENTITY` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `appPackage` TEXT, `appName` TEXT, `deviceId` TEXT, `iconHash` TEXT, `appType` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'def71e8df635d3499ddb97cf0f43d142')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Reached when the version changes with no migration and destructive fallback is
                // allowed; every row is lost before createAllTables rebuilds the tables.
                _db.execSQL("DROP TABLE IF EXISTS `GALLERY_ENTITY`");
                _db.execSQL("DROP TABLE IF EXISTS `MORE_APP_ENTITY`");
                _db.execSQL("DROP TABLE IF EXISTS `APP_INFO_BEAN_ENTITY`");
                // Callbacks are notified after the drop; mCallbacks is null when the builder
                // registered none.
                if (Safe2CarDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe2CarDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe2CarDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (Safe2CarDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe2CarDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe2CarDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and the invalidation tracker set up before user
                // callbacks run, so a callback's onOpen already sees an initialized database.
                Safe2CarDatabase_Impl.this.mDatabase = _db;
                Safe2CarDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (Safe2CarDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe2CarDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe2CarDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Triggers Room uses to keep FTS content in sync are removed before any migration
                // runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds, stopping at the first mismatch. Each Column gives name, type, not-null
                // flag and primary key position, so `_id` is nullable INTEGER at key position 1
                // while other columns have position 0.
                HashMap<String, TableInfo.Column> _columnsGalleryEntity = new HashMap<>(4);
                _columnsGalleryEntity.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsGalleryEntity.put("module_id", new TableInfo.Column("module_id", "TEXT", false, 0, null, 1));
                _columnsGalleryEntity.put("gallery_type", new TableInfo.Column("gallery_type", "TEXT", false, 0, null, 1));
                _columnsGalleryEntity.put("gallery_data", new TableInfo.Column("gallery_data", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysGalleryEntity = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesGalleryEntity = new HashSet<>(0);
                TableInfo _infoGalleryEntity = new TableInfo("GALLERY_ENTITY", _columnsGalleryEntity, _foreignKeysGalleryEntity, _indicesGalleryEntity);
                TableInfo _existingGalleryEntity = TableInfo.read(_db, "GALLERY_ENTITY");
                // A failed result carries the expected and found shapes in its message, and Room
                // then refuses to open the database instead of querying the wrong columns.
                if (!_infoGalleryEntity.equals(_existingGalleryEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "GALLERY_ENTITY(com.huawei.draleria.externalapps.gallery.bean.GalleryEntity).\n Expected:\n" + _infoGalleryEntity + "\n Found:\n" + _existingGalleryEntity);
                }
                HashMap<String, TableInfo.Column> _columnsMoreAppEntity = new HashMap<>(4);
                _columnsMoreAppEntity.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsMoreAppEntity.put("package", new TableInfo.Column("package", "TEXT", false, 0, null, 1));
                _columnsMoreAppEntity.put("app_dpi_list", new TableInfo.Column("app_dpi_list", "TEXT", false, 0, null, 1));
                _columnsMoreAppEntity.put("isSelect", new TableInfo.Column("isSelect", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysMoreAppEntity = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesMoreAppEntity = new HashSet<>(1);
                // The expected index must match the created one by name, uniqueness and column
                // order, here `package` ascending.
                _indicesMoreAppEntity.add(new TableInfo.Index("index_MORE_APP_ENTITY_package", true, Arrays.asList("package"), Arrays.asList("ASC")));
                TableInfo _infoMoreAppEntity = new TableInfo("MORE_APP_ENTITY", _columnsMoreAppEntity, _foreignKeysMoreAppEntity, _indicesMoreAppEntity);
                TableInfo _existingMoreAppEntity = TableInfo.read(_db, "MORE_APP_ENTITY");
                if (!_infoMoreAppEntity.equals(_existingMoreAppEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "MORE_APP_ENTITY(com.huawei.draleria.externalapps.moreapp.bean.MoreAppEntity).\n Expected:\n" + _infoMoreAppEntity + "\n Found:\n" + _existingMoreAppEntity);
                }
                HashMap<String, TableInfo.Column> _columnsAppInfoBeanEntity = new HashMap<>(6);
                _columnsAppInfoBeanEntity.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsAppInfoBeanEntity.put("appPackage", new TableInfo.Column("appPackage", "TEXT", false, 0, null, 1));
                _columnsAppInfoBeanEntity.put("appName", new TableInfo.Column("appName", "TEXT", false, 0, null, 1));
                _columnsAppInfoBeanEntity.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, 1));
                _columnsAppInfoBeanEntity.put("iconHash", new TableInfo.Column("iconHash", "TEXT", false, 0, null, 1));
                _columnsAppInfoBeanEntity.put("appType", new TableInfo.Column("appType", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppInfoBeanEntity = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAppInfoBeanEntity = new HashSet<>(0);
                TableInfo _infoAppInfoBeanEntity = new TableInfo("APP_INFO_BEAN_ENTITY", _columnsAppInfoBeanEntity, _foreignKeysAppInfoBeanEntity, _indicesAppInfoBeanEntity);
                TableInfo _existingAppInfoBeanEntity = TableInfo.read(_db, "APP_INFO_BEAN_ENTITY");
                if (!_infoAppInfoBeanEntity.equals(_existingAppInfoBeanEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "APP_INFO_BEAN_ENTITY(com.huawei.draleria.mdmp.integration.databean.AppInfoBeanEntity).\n Expected:\n" + _infoAppInfoBeanEntity + "\n Found:\n" + _existingAppInfoBeanEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "def71e8df635d3499ddb97cf0f43d142", "41598c4a947589db03b23deb1a7ebf3b");
        // The helper uses the configured factory and file name, with RoomOpenHelper as its
        // callback, so SQLite's create, upgrade and open events reach the delegate above.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build());
    }

    @Override // com.huawei.draleria.db.Safe2CarDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Each DAO interface maps to the converter classes its implementation needs, and Room
        // checks these against the converters given to the builder.
        _typeConvertersMap.put(MoreAppDao.class, MoreAppDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(GalleryDao.class, GalleryDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(AppInfoBeanDao.class, AppInfoBeanDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // com.huawei.draleria.db.Safe2CarDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs or auto-migrations exist, so only migrations handed to the
        // builder move data between versions.
        return new HashSet();
    }

    @Override // com.huawei.draleria.db.Safe2CarDatabase
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override // com.huawei.draleria.db.Safe2CarDatabase
    public MoreAppDao moreAppDao() {
        // The common path returns without locking; the synchronized recheck ensures racing threads
        // still create just one MoreAppDaoImpl for this database.
        if (this.cachedMoreAppDao != null) {
            return this.cachedMoreAppDao;
        }
        synchronized (this) {
            if (this.cachedMoreAppDao == null) {
                this.cachedMoreAppDao = new MoreAppDaoImpl(this);
            }
            return this.cachedMoreAppDao;
        }
    }

    @Override // com.huawei.draleria.db.Safe2CarDatabase
    public GalleryDao galleryDao() {
        // Same double-checked pattern, giving one GalleryDaoImpl per database instance.
        if (this.cachedGalleryDao != null) {
            return this.cachedGalleryDao;
        }
        synchronized (this) {
            if (this.cachedGalleryDao == null) {
                this.cachedGalleryDao = new GalleryDaoImpl(this);
            }
            return this.cachedGalleryDao;
        }
    }

    @Override // com.huawei.draleria.db.Safe2CarDatabase
    public AppInfoBeanDao appInfoBeanDao() {
        // Same double-checked pattern, giving one AppInfoBeanDaoImpl per database instance.
        if (this.cachedAppInfoBeanDao != null) {
            return this.cachedAppInfoBeanDao;
        }
        synchronized (this) {
            if (this.cachedAppInfoBeanDao == null) {
                this.cachedAppInfoBeanDao = new AppInfoBeanDaoImpl(this);
            }
            return this.cachedAppInfoBeanDao;
        }
    }
}
