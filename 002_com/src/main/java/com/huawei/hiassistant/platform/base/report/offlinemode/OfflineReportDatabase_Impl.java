/*
 * Room database for the offline report store, with one table, kit_offline_report_info, at schema
 * version 1. createOpenHelper installs a RoomOpenHelper delegate that creates, drops and validates
 * that table and forwards lifecycle events to registered callbacks. createInvalidationTracker
 * watches the same table, and getOfflineReportDao lazily creates one DAO per database instance and
 * caches it. clearAllTables deletes every row and then reclaims file space. No auto-migrations are
 * declared.
 */
package com.huawei.hiassistant.platform.base.report.offlinemode;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class OfflineReportDatabase_Impl extends OfflineReportDatabase {
  /**
   * volatile so that the double-checked lock in getOfflineReportDao publishes a fully built DAO.
   */
  private volatile OfflineReportDao _offlineReportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate declares schema version 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns here must agree with onValidateSchema and with the DAO bindings, or
        // validation fails on open. id autoincrements, and contents is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `kit_offline_report_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `report_tool_type` INTEGER NOT NULL, `type` INTEGER NOT NULL, `is_realtime` INTEGER NOT NULL, `event_id` INTEGER NOT NULL, `contents` TEXT, `point_status` INTEGER NOT NULL, `point_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash in row 42 of room_master_table; this is the same string
        // passed as the identity hash below, which Room compares on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19c92a9a06009db659564993dbc85d98')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping the table discards all stored reports, and registered callbacks are told of the
        // destructive migration only after that.
        _db.execSQL("DROP TABLE IF EXISTS `kit_offline_report_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set, and the invalidation tracker is initialised, before user callbacks
        // run, so that they see an opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops FTS sync triggers before migrating; this schema declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsKitOfflineReportInfo = new HashMap<String, TableInfo.Column>(8);
        // Each Column takes name, type, notNull and primary-key position. id is the only key
        // column at position 1, and contents is the only column with notNull false.
        _columnsKitOfflineReportInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsKitOfflineReportInfo.put("report_tool_type", new TableInfo.Column("report_tool_type", "INTEGER", true, 0, null, 1));
        _columnsKitOfflineReportInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsKitOfflineReportInfo.put("is_realtime", new TableInfo.Column("is_realtime", "INTEGER", true, 0, null, 1));
        _columnsKitOfflineReportInfo.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, 1));
        _columnsKitOfflineReportInfo.put("contents", new TableInfo.Column("contents", "TEXT", false, 0, null, 1));
        _columnsKitOfflineReportInfo.put("point_status", new TableInfo.Column("point_status", "INTEGER", true, 0, null, 1));
        _columnsKitOfflineReportInfo.put("point_time", new TableInfo.Column("point_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKitOfflineReportInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKitOfflineReportInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKitOfflineReportInfo = new TableInfo("kit_offline_report_info", _columnsKitOfflineReportInfo, _foreignKeysKitOfflineReportInfo, _indicesKitOfflineReportInfo);
        final TableInfo _existingKitOfflineReportInfo = TableInfo.read(_db, "kit_offline_report_info");
        // Any difference in a column's name, type, nullability or key position makes the result
        // invalid, and the message lists the expected and the found table for diagnosis.
        if (!_infoKitOfflineReportInfo.equals(_existingKitOfflineReportInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "kit_offline_report_info(com.huawei.hiassistant.platform.base.report.offlinemode.OfflineReportInfo).\n"
                  + " Expected:\n" + _infoKitOfflineReportInfo + "\n"
                  + " Found:\n" + _existingKitOfflineReportInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "19c92a9a06009db659564993dbc85d98", "3c9cf46099c5bb432a3b00035323cf19");
    // The file name and the SQLite helper factory both come from the builder configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only this table is observed; there are no FTS shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "kit_offline_report_info");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `kit_offline_report_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after the transaction ends, and VACUUM runs only when no
      // outer transaction is still open, since SQLite refuses to VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OfflineReportDao getOfflineReportDao() {
    // This fast path skips the lock. The check inside synchronized ensures that two racing threads
    // still create only one DAO.
    if (_offlineReportDao != null) {
      return _offlineReportDao;
    } else {
      synchronized(this) {
        if(_offlineReportDao == null) {
          _offlineReportDao = new OfflineReportDao_Impl(this);
        }
        return _offlineReportDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to its converter list, which is empty.
    _typeConvertersMap.put(OfflineReportDao.class, OfflineReportDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
