/*
 * Opens the local database that holds parking records and gives access to it, with a single table,
 * park_info, under schema version 6. createOpenHelper wires a delegate into the platform open
 * helper; that delegate creates, drops, validates and reports on the table as the database is
 * created, migrated or opened. parkInfoDao lazily builds one DAO bound to this database, and
 * clearAllTables empties the table. The invalidation tracker watches park_info so observers are
 * told when its rows change.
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

import app.db.dao.ParkInfoDaoImpl;

import com.huawei.draleria.db.dao.ParkInfoDao;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Safe3PhoneDatabase_Impl extends Safe3PhoneDatabase {
    /**
     * Volatile so that the unsynchronized first read in parkInfoDao sees either null or a fully
     * constructed DAO.
     */
    private volatile ParkInfoDao cachedParkInfoDao;

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Fails fast when called on the main thread, because the delete, checkpoint and VACUUM
        // below block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Rows are deleted rather than the table dropped, so the schema and the identity hash
            // row stay in place.
            writableDatabase.execSQL("DELETE FROM `park_info`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction must end before the checkpoint and VACUUM, since SQLite refuses
            // VACUUM inside a transaction.
            super.endTransaction();
            // A FULL checkpoint copies the write-ahead log back into the main file so that VACUUM
            // can shrink it; the cursor is closed at once because only the side effect matters.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // If an outer transaction is still open, the table is emptied but VACUUM is skipped.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views; park_info is the only table whose
        // changes are reported.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "park_info");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // Version 6 is compared with the version stored in the file to decide between create,
        // migrate or plain open.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(6) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `park_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `device_id` TEXT, `device_iv` TEXT, `location` TEXT, `location_iv` TEXT, `latitude` TEXT, `latitude_iv` TEXT, `longitude` TEXT, `longitude_iv` TEXT, `park_time` INTEGER NOT NULL, `park_duration` INTEGER NOT NULL, `location_snap` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored identity hash is the same string passed to the RoomOpenHelper
                // constructor below, which compares the two on open to detect a schema change.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'add89bfa084080db3e529eb60521b3a1')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `park_info`");
                // Callbacks are optional, so a null list simply means nobody is told about the
                // destructive migration.
                if (Safe3PhoneDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe3PhoneDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe3PhoneDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (Safe3PhoneDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe3PhoneDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe3PhoneDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mDatabase is set before the invalidation tracker starts, because the tracker and
                // later queries run against it.
                Safe3PhoneDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                Safe3PhoneDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (Safe3PhoneDatabase_Impl.this.mCallbacks != null) {
                    int size = Safe3PhoneDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Safe3PhoneDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Triggers used to sync FTS tables are removed before migrations run so that
                // migrations can alter tables freely.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // nothing to do.
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Holds the 12 columns the entity expects; the map is compared as a whole against
                // what is on disk.
                HashMap hashMap = new HashMap(12);
                // Only _id is a primary key, at position 1; it and the two INTEGER time columns
                // are the only NOT NULL columns.
                hashMap.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                hashMap.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, 1));
                hashMap.put("device_iv", new TableInfo.Column("device_iv", "TEXT", false, 0, null, 1));
                hashMap.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
                hashMap.put("location_iv", new TableInfo.Column("location_iv", "TEXT", false, 0, null, 1));
                hashMap.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, 1));
                hashMap.put("latitude_iv", new TableInfo.Column("latitude_iv", "TEXT", false, 0, null, 1));
                hashMap.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, 1));
                hashMap.put("longitude_iv", new TableInfo.Column("longitude_iv", "TEXT", false, 0, null, 1));
                hashMap.put("park_time", new TableInfo.Column("park_time", "INTEGER", true, 0, null, 1));
                hashMap.put("park_duration", new TableInfo.Column("park_duration", "INTEGER", true, 0, null, 1));
                hashMap.put("location_snap", new TableInfo.Column("location_snap", "TEXT", false, 0, null, 1));
                TableInfo tableInfo = new TableInfo("park_info", hashMap, new HashSet(0), new HashSet(0));
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "park_info");
                // Any mismatch, such as a missing column or a changed type or nullability, fails
                // validation, and the message lists both the expected and the found table.
                if (tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "park_info(com.huawei.draleria.services.provider.ParkInfoEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }, "add89bfa084080db3e529eb60521b3a1", "56afdc7549f604b2cf2a6d9dad81144c");
        // The open helper gets the configured file name and the RoomOpenHelper as its callback, so
        // opening the file drives the delegate methods above.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No automatic migrations exist, so any version change relies on migrations supplied
        // elsewhere or on destructive fallback.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Declares which type converters the park info DAO needs, so they can be checked against
        // those registered on the database.
        hashMap.put(ParkInfoDao.class, ParkInfoDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override // com.huawei.draleria.db.Safe3PhoneDatabase
    public ParkInfoDao parkInfoDao() {
        ParkInfoDao parkInfoDao;
        // Fast path: once built, the DAO is returned without taking the lock.
        if (this.cachedParkInfoDao != null) {
            return this.cachedParkInfoDao;
        }
        synchronized (this) {
            // Checked again under the lock so that two threads racing past the first check still
            // create only one instance.
            if (this.cachedParkInfoDao == null) {
                this.cachedParkInfoDao = new ParkInfoDaoImpl(this);
            }
            parkInfoDao = this.cachedParkInfoDao;
        }
        return parkInfoDao;
    }
}
