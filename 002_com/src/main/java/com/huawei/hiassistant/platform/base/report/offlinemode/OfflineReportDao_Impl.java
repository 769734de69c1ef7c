/*
 * Implements the offline-report DAO on Room for the kit_offline_report_info table. Insert and
 * delete each run in their own transaction, through adapters that bind OfflineReportInfo fields to
 * statement parameters. getAllReportInfo reads every row back into new objects. The adapters are
 * created once in the constructor and reused for every call, and all three operations run
 * synchronously on the calling thread.
 */
package com.huawei.hiassistant.platform.base.report.offlinemode;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class OfflineReportDao_Impl implements OfflineReportDao {
  /**
   * The same database is shared by both adapters and by the query path.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineReportInfo> __insertionAdapterOfOfflineReportInfo;

  private final EntityDeletionOrUpdateAdapter<OfflineReportInfo> __deletionAdapterOfOfflineReportInfo;

  public OfflineReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineReportInfo = new EntityInsertionAdapter<OfflineReportInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new autoincrement id. A
        // nonzero id such as 7 instead replaces the existing row 7, because of OR REPLACE.
        return "INSERT OR REPLACE INTO `kit_offline_report_info` (`id`,`report_tool_type`,`type`,`is_realtime`,`event_id`,`contents`,`point_status`,`point_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineReportInfo value) {
        // Parameter indexes must follow the column list in the query: 1 is id and 8 is point_time.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getReportToolType());
        stmt.bindLong(3, value.getType());
        final int _tmp;
        // The boolean is stored as 1 or 0 and is read back as true for any nonzero value.
        _tmp = value.isRealTime() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getEventId());
        // contents is the only nullable column, so a null value is bound as SQL NULL instead of a
        // string.
        if (value.getContents() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getContents());
        }
        stmt.bindLong(7, value.getPointStatus());
        stmt.bindLong(8, value.getPointTime());
      }
    };
    this.__deletionAdapterOfOfflineReportInfo = new EntityDeletionOrUpdateAdapter<OfflineReportInfo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by id, so the other fields of the passed object are ignored, and
        // an id with no row deletes nothing.
        return "DELETE FROM `kit_offline_report_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineReportInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertReportInfo(OfflineReportInfo info) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineReportInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReportInfo(OfflineReportInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineReportInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OfflineReportInfo> getAllReportInfo() {
    // There is no ORDER BY, so callers get rows in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM kit_offline_report_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, so column order in SELECT * does not matter, and a
      // missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfReportToolType = CursorUtil.getColumnIndexOrThrow(_cursor, "report_tool_type");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "is_realtime");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfContents = CursorUtil.getColumnIndexOrThrow(_cursor, "contents");
      final int _cursorIndexOfPointStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "point_status");
      final int _cursorIndexOfPointTime = CursorUtil.getColumnIndexOrThrow(_cursor, "point_time");
      final List<OfflineReportInfo> _result = new ArrayList<OfflineReportInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OfflineReportInfo _item;
        _item = new OfflineReportInfo();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpReportToolType;
        _tmpReportToolType = _cursor.getInt(_cursorIndexOfReportToolType);
        _item.setReportToolType(_tmpReportToolType);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final boolean _tmpIsRealTime;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRealTime);
        _tmpIsRealTime = _tmp != 0;
        _item.setRealTime(_tmpIsRealTime);
        final int _tmpEventId;
        _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
        _item.setEventId(_tmpEventId);
        final String _tmpContents;
        // contents is checked with isNull so that a NULL comes back as null.
        if (_cursor.isNull(_cursorIndexOfContents)) {
          _tmpContents = null;
        } else {
          _tmpContents = _cursor.getString(_cursorIndexOfContents);
        }
        _item.setContents(_tmpContents);
        final int _tmpPointStatus;
        _tmpPointStatus = _cursor.getInt(_cursorIndexOfPointStatus);
        _item.setPointStatus(_tmpPointStatus);
        final long _tmpPointTime;
        // point_time is the only field read with getLong; all the others go through getInt.
        _tmpPointTime = _cursor.getLong(_cursorIndexOfPointTime);
        _item.setPointTime(_tmpPointTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object is released back to Room even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every field maps directly to an SQLite type.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
