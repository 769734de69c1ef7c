/*
 * Implements the search-location database on Room. createOpenHelper gives Room a delegate that
 * creates, drops, opens and validates the SEARCH_LOCATION_INFO_ENTITY table, and
 * createInvalidationTracker watches that same table. On open, the live connection is stored in the
 * inherited mDatabase field and the invalidation tracker is started before any registered callback
 * runs. The DAO is built on first use and cached, so every caller shares one instance.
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

import com.huawei.draleria.db.dao.SearchLocationInfoDao;

import app.db.dao.SearchLocationInfoDaoImpl;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HistoryLocationDatabase_Impl extends HistoryLocationDatabase {
    /**
     * Holds the cached DAO. It is volatile so that a value written inside the synchronized block
     * is seen by threads that read it on the unlocked fast path.
     */
    private volatile SearchLocationInfoDao _searchLocationInfoDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate version 7 must equal the @Database version, because RoomOpenHelper compares
        // it with the file's stored version to choose between create, migrate or destructive
        // rebuild.
        RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SEARCH_LOCATION_INFO_ENTITY` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `title` TEXT, `distance` TEXT, `address` TEXT, `latitude` TEXT, `longitude` TEXT)");
                // room_master_table keeps one row, with id 42, that holds the identity hash. On
                // later opens it is compared with the expected hash passed below, which catches a
                // schema change that came without a version bump.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f12ae10902a63469105823882d68bb2c')");
            }

            // Runs on a destructive migration. Only the entity table is dropped, and then each
            // registered callback is told through onDestructiveMigration, in list order.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `SEARCH_LOCATION_INFO_ENTITY`");
                if (HistoryLocationDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryLocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HistoryLocationDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after createAllTables on a new file. The tables already exist at this point, so
            // it only forwards to the callbacks.
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (HistoryLocationDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryLocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HistoryLocationDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and the tracker started before the callbacks run, so a
                // callback that queries the database finds it open and tracked.
                HistoryLocationDatabase_Impl.this.mDatabase = _db;
                HistoryLocationDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (HistoryLocationDatabase_Impl.this.mCallbacks != null) {
                    int size = HistoryLocationDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        HistoryLocationDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected layout of the table and compares it with the layout SQLite
            // reports. RoomOpenHelper fails the open when the result is not valid.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsSEARCH_LOCATION_INFO_ENTITY = new HashMap<>(6);
                // The Column arguments are name, type, notNull, primary-key position, default
                // value and created-from. Here id is the only key column (position 1), and it is
                // not NOT NULL, which matches the CREATE statement.
                _columnsSEARCH_LOCATION_INFO_ENTITY.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                // Every other column is nullable TEXT at key position 0, meaning it is not part of
                // the key. Latitude and longitude are therefore stored as text.
                _columnsSEARCH_LOCATION_INFO_ENTITY.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsSEARCH_LOCATION_INFO_ENTITY.put("distance", new TableInfo.Column("distance", "TEXT", false, 0, null, 1));
                _columnsSEARCH_LOCATION_INFO_ENTITY.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                _columnsSEARCH_LOCATION_INFO_ENTITY.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, 1));
                _columnsSEARCH_LOCATION_INFO_ENTITY.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSEARCH_LOCATION_INFO_ENTITY = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSEARCH_LOCATION_INFO_ENTITY = new HashSet<>(0);
                TableInfo _infoSEARCH_LOCATION_INFO_ENTITY = new TableInfo("SEARCH_LOCATION_INFO_ENTITY", _columnsSEARCH_LOCATION_INFO_ENTITY, _foreignKeysSEARCH_LOCATION_INFO_ENTITY, _indicesSEARCH_LOCATION_INFO_ENTITY);
                TableInfo _existingSEARCH_LOCATION_INFO_ENTITY = TableInfo.read(_db, "SEARCH_LOCATION_INFO_ENTITY");
                // Equality covers the name, the columns, the foreign keys and the indices, so even
                // a changed nullability makes validation fail.
                if (_infoSEARCH_LOCATION_INFO_ENTITY.equals(_existingSEARCH_LOCATION_INFO_ENTITY)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message names the table and the entity class and prints both layouts, so the
                // column that differs can be found.
                return new RoomOpenHelper.ValidationResult(false, "SEARCH_LOCATION_INFO_ENTITY(com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity).\n Expected:\n" + _infoSEARCH_LOCATION_INFO_ENTITY + "\n Found:\n" + _existingSEARCH_LOCATION_INFO_ENTITY);
            }
        }, "f12ae10902a63469105823882d68bb2c", "59eac69760c509471cb6225d3cee8a93");
        // The RoomOpenHelper acts as the SQLite callback, and the factory from the configuration
        // builds the real helper for the configured file name.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelper).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // There are no shadow tables or views, so only writes to this one table notify observers.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "SEARCH_LOCATION_INFO_ENTITY");
    }

    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SEARCH_LOCATION_INFO_ENTITY`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached. If the DELETE
            // threw, the rows stay, and the exception still propagates after this cleanup.
            super.endTransaction();
            // A full WAL checkpoint moves logged pages into the main file before VACUUM. The
            // cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while a caller still holds
            // an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps each DAO to the converter classes its implementation needs, so Room can check them
     * against the converters given to the builder.
     */
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(SearchLocationInfoDao.class, SearchLocationInfoDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * No auto-migrations are declared, so this set and the list below are both empty.
     */
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> _autoMigrationSpecsMap) {
        return Arrays.asList(new Migration[0]);
    }

    @Override // com.huawei.draleria.db.HistoryLocationDatabase
    public SearchLocationInfoDao searchLocationInfoDao() {
        SearchLocationInfoDao searchLocationInfoDao;
        // This is double-checked creation. The unlocked read serves callers once the DAO exists,
        // and the locked re-check stops two first callers from building two instances.
        if (this._searchLocationInfoDao != null) {
            return this._searchLocationInfoDao;
        }
        synchronized (this) {
            if (this._searchLocationInfoDao == null) {
                this._searchLocationInfoDao = new SearchLocationInfoDaoImpl(this);
            }
            searchLocationInfoDao = this._searchLocationInfoDao;
        }
        return searchLocationInfoDao;
    }
}
