/*
 * Implements the weather database on Room around the single WEATHER_ENTITY table. createOpenHelper
 * installs a delegate that Room calls to create, drop, open, migrate and validate the table, and
 * createInvalidationTracker makes writes to it visible to observers. Opening stores the connection
 * in mDatabase and starts the tracker before user callbacks run. weatherDao builds its DAO once
 * and caches it for all threads.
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

import com.huawei.draleria.db.dao.WeatherDao;

import app.db.dao.WeatherDaoImpl;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Safe1CarDatabase_Impl extends Safe1CarDatabase {
    /**
     * The DAO is created lazily. The field is volatile because it is read without the lock on the
     * fast path.
     */
    private volatile WeatherDao _weatherDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 6 must match the @Database annotation. When the stored file version differs,
        // Room looks for migrations or rebuilds the tables.
        RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is NOT NULL and autoincremented, and storage_time is a required integer.
                // city_id and weather_data may be null, and the weather data is kept as one text
                // value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WEATHER_ENTITY` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `city_id` TEXT, `storage_time` INTEGER NOT NULL, `weather_data` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The row with id 42 stores the identity hash that later opens compare against the
                // first hash passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e19411c231eab8a56ad08bcfee4500ba')");
            }

            // Used when data is discarded on a version change. The table is dropped first, and
            // then every callback gets onDestructiveMigration.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `WEATHER_ENTITY`");
                if (Safe1CarDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe1CarDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe1CarDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                if (Safe1CarDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe1CarDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe1CarDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // Assigning mDatabase and starting the tracker first means callbacks that run
                // queries see a ready database.
                Safe1CarDatabase_Impl.this.mDatabase = _db;
                Safe1CarDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (Safe1CarDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe1CarDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe1CarDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Validates the table after creation or migration. A false result makes the open fail
            // and carries the message built below.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsWEATHER_ENTITY = new HashMap<>(4);
                // notNull is true for id, which matches NOT NULL in the CREATE statement. Position
                // 1 marks id as the sole primary-key column.
                _columnsWEATHER_ENTITY.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsWEATHER_ENTITY.put("city_id", new TableInfo.Column("city_id", "TEXT", false, 0, null, 1));
                // storage_time must be recorded as notNull true. If a file had it nullable,
                // equality would fail and the open would be refused.
                _columnsWEATHER_ENTITY.put("storage_time", new TableInfo.Column("storage_time", "INTEGER", true, 0, null, 1));
                _columnsWEATHER_ENTITY.put("weather_data", new TableInfo.Column("weather_data", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysWEATHER_ENTITY = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesWEATHER_ENTITY = new HashSet<>(0);
                TableInfo _infoWEATHER_ENTITY = new TableInfo("WEATHER_ENTITY", _columnsWEATHER_ENTITY, _foreignKeysWEATHER_ENTITY, _indicesWEATHER_ENTITY);
                TableInfo _existingWEATHER_ENTITY = TableInfo.read(_db, "WEATHER_ENTITY");
                // Validation passes only when the name, columns, foreign keys and indices all
                // match what TableInfo.read found.
                if (_infoWEATHER_ENTITY.equals(_existingWEATHER_ENTITY)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "WEATHER_ENTITY(com.huawei.draleria.externalapps.weather.bean.WeatherEntity).\n Expected:\n" + _infoWEATHER_ENTITY + "\n Found:\n" + _existingWEATHER_ENTITY);
            }
        }, "e19411c231eab8a56ad08bcfee4500ba", "23964506731ae0209fb85449d9069684");
        // The RoomOpenHelper is the callback that the underlying SQLite helper invokes. The
        // configuration supplies the context, the file name and the helper factory.
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelper).build();
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Only WEATHER_ENTITY is observed, since there are no views or shadow tables to map.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "WEATHER_ENTITY");
    }

    /**
     * Empties the table and then compacts the file. It throws if called on the main thread without
     * permission.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction so it happens as one step. Observers are notified
            // when the transaction ends.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `WEATHER_ENTITY`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran. On failure the rows are kept, but the
            // checkpoint and VACUUM below are still attempted.
            super.endTransaction();
            // The full checkpoint flushes the write-ahead log into the database file so VACUUM can
            // shrink it. The cursor is only closed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped inside a caller's transaction, because SQLite rejects it there.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Records the converters WeatherDaoImpl reports as required, for Room to verify against
        // the builder's converters.
        _typeConvertersMap.put(WeatherDao.class, WeatherDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * No auto-migration specs or auto-migrations exist for this database.
     */
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> _autoMigrationSpecsMap) {
        return Arrays.asList(new Migration[0]);
    }

    @Override // com.huawei.draleria.db.Safe1CarDatabase
    public WeatherDao weatherDao() {
        WeatherDao weatherDao;
        // The fast path returns the cached DAO without locking once it has been created.
        if (this._weatherDao != null) {
            return this._weatherDao;
        }
        // The lock on this, with a re-check, ensures exactly one WeatherDaoImpl is constructed
        // even under concurrent first calls.
        synchronized (this) {
            if (this._weatherDao == null) {
                this._weatherDao = new WeatherDaoImpl(this);
            }
            weatherDao = this._weatherDao;
        }
        return weatherDao;
    }
}
