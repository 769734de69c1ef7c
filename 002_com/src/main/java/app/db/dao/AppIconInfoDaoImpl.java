/*
 * Stores AppIconInfo records in the APP_ICON_INFO table through Room. The constructor builds an
 * insertion, a deletion and an update adapter, each with its SQL and a bind method that copies
 * entity fields into numbered placeholders. The three write methods each run one adapter over all
 * items inside a single transaction. The four queries bind their arguments, run through
 * DBUtil.query and rebuild entities column by column from the cursor, closing the cursor and
 * releasing the statement in finally.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.draleria.db.dao.AppIconInfoDao;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppIconInfoDaoImpl implements AppIconInfoDao {
  private final RoomDatabase database;

  /**
   * Binds all five columns; INSERT OR REPLACE replaces a row that clashes on a unique key instead
   * of failing.
   */
  private final EntityInsertionAdapter<AppIconInfo> insertionAdapter;

  /**
   * Deletes by _id only; the entity's other fields are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<AppIconInfo> deletionAdapter;

  /**
   * Overwrites all five columns of the row whose _id equals the entity's own _id.
   */
  private final EntityDeletionOrUpdateAdapter<AppIconInfo> updateAdapter;

  public AppIconInfoDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AppIconInfo>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `APP_ICON_INFO` (`_id`,`name`,`appId`,`isChecked`,`packageName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppIconInfo entity) {
        // Placeholders are numbered from 1 in the column order of the INSERT; a null Long id is
        // bound as SQL NULL.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getAppId());
        final int _tmp;
        // SQLite has no boolean type, so isChecked is stored as 1 for true and 0 for false; the
        // queries turn any nonzero value back into true.
        _tmp = entity.isChecked() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getPackageName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPackageName());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AppIconInfo>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `APP_ICON_INFO` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppIconInfo entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AppIconInfo>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT undoes just this statement on a constraint conflict and throws, which
        // leaves the surrounding transaction uncommitted.
        return "UPDATE OR ABORT `APP_ICON_INFO` SET `_id` = ?,`name` = ?,`appId` = ?,`isChecked` = ?,`packageName` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppIconInfo entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        statement.bindLong(3, entity.getAppId());
        final int _tmp;
        _tmp = entity.isChecked() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getPackageName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPackageName());
        }
        // Placeholder 6 is the WHERE _id, so an entity updates only the row that already has its
        // id; with a null id the WHERE compares against NULL and matches no row.
        if (entity.getId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getId());
        }
      }
    };
  }

  @Override
  public void insertAppIconInfo(final AppIconInfo... items) {
    // Rejects a call made inside a suspending transaction before any work starts.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All items share one transaction: if any insert throws, setTransactionSuccessful is skipped
      // and endTransaction rolls back every row written so far.
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAppIconInfo(final AppIconInfo... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple returns the number of rows affected, which this method discards; items with
      // no matching _id are skipped without error.
      deletionAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAppIconInfo(final AppIconInfo... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Same transaction pattern as insert, so one conflicting item rolls back the updates of all
      // the others.
      updateAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<AppIconInfo> queryAllAppIconInfo() {
    final String _sql = "SELECT * FROM APP_ICON_INFO";
    // Acquires a pooled statement with zero arguments; it must be released after use, as the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // false asks for no cursor copy, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      // Sizing the list to the row count avoids regrowth while filling it.
      final List<AppIconInfo> _result = new ArrayList<AppIconInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppIconInfo _item;
        _item = new AppIconInfo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpAppId;
        // getInt on a NULL column gives 0, so appId and isChecked have no null branch, and a NULL
        // isChecked reads as false.
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
        _tmpIsChecked = _tmp != 0;
        _item.setChecked(_tmpIsChecked);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release even when mapping throws; the statement goes back to Room's pool and
      // must not be used after this.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppIconInfo queryAppIconInfoByPackageName(final String packageName) {
    final String _sql = "SELECT * FROM APP_ICON_INFO WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null packageName binds SQL NULL, and = NULL is never true, so the query then finds nothing
    // and the method returns null.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final AppIconInfo _result;
      // Only the first row is read; if several rows share the package name, the rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = new AppIconInfo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
        _tmpIsChecked = _tmp != 0;
        _result.setChecked(_tmpIsChecked);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _result.setPackageName(_tmpPackageName);
      } else {
        // No matching row returns null, not an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppIconInfo> queryAllAppIconInfoByIsCheckOrderAsc(final int isCheck) {
    // LIKE compares its operands as text, so isCheck 1 matches rows stored as 1. The SQL has no
    // ORDER BY, so rows come back in whatever order SQLite scans them.
    final String _sql = "SELECT * FROM APP_ICON_INFO WHERE isChecked LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Pass 1 or 0 to match the values the adapters write for true and false.
    _statement.bindLong(_argIndex, isCheck);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final List<AppIconInfo> _result = new ArrayList<AppIconInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppIconInfo _item;
        _item = new AppIconInfo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
        _tmpIsChecked = _tmp != 0;
        _item.setChecked(_tmpIsChecked);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppIconInfo> queryAllAppIconInfoOrderDesc(final String key) {
    // The same key fills both placeholders, so a row is returned when either packageName or name
    // matches the pattern. The caller supplies any % or _ wildcards: "%map%" matches any name
    // containing map. SQLite LIKE ignores ASCII case by default, and a null key matches nothing.
    final String _sql = "SELECT * FROM APP_ICON_INFO WHERE packageName LIKE ? OR name LIKE ? ORDER BY name DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      // Row mapping here repeats the column handling of queryAllAppIconInfo.
      final List<AppIconInfo> _result = new ArrayList<AppIconInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppIconInfo _item;
        _item = new AppIconInfo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final boolean _tmpIsChecked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsChecked);
        _tmpIsChecked = _tmp != 0;
        _item.setChecked(_tmpIsChecked);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _item.setPackageName(_tmpPackageName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an immutable empty list; callers cannot add to it.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
