/*
 * Stores app-info records in the APP_INFO_BEAN_ENTITY table through the Room database handed to
 * the constructor. The constructor builds three statement adapters: insert-or-replace, delete by
 * _id and update by _id. Each write method runs one adapter over every entity passed to it, inside
 * one transaction. Each read method binds its filters into a pooled query, walks the cursor and
 * copies each row's six columns into a new entity through its setters. It then closes the cursor
 * and releases the query. The column order in each SQL string must match the bind positions used
 * beside it.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.draleria.db.dao.AppInfoBeanDao;
import com.huawei.draleria.mdmp.integration.databean.AppInfoBeanEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppInfoBeanDaoImpl implements AppInfoBeanDao {

    /**
     * Shared handle for transactions and queries; the three adapters below are built on it too.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<AppInfoBeanEntity> __insertionAdapterOfAppInfoBeanEntity;

    private final EntityDeletionOrUpdateAdapter<AppInfoBeanEntity> __deletionAdapterOfAppInfoBeanEntity;

    private final EntityDeletionOrUpdateAdapter<AppInfoBeanEntity> __updateAdapterOfAppInfoBeanEntity;

    public AppInfoBeanDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppInfoBeanEntity = new EntityInsertionAdapter<AppInfoBeanEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a conflict on a uniqueness constraint, such as the _id key,
                // deletes the old row and writes the new one. Inserting an existing record
                // therefore overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `APP_INFO_BEAN_ENTITY` (`_id`,`appPackage`,`appName`,`deviceId`,`iconHash`,`appType`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppInfoBeanEntity value) {
                // Placeholders are numbered from 1 in the column order of the INSERT. Each
                // nullable field is bound as SQL NULL when absent, because the string and long
                // binders take no null.
                if (value.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getMId());
                }

                if (value.getMPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMPackageName());
                }

                if (value.getMName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getMName());
                }

                if (value.getMDeviceId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMDeviceId());
                }

                if (value.getMIconHash() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getMIconHash());
                }

                // appType has no NULL branch, so every inserted row gets a number in this column.
                statement.bindLong(6, value.getMAppType());
            }
        };
        this.__deletionAdapterOfAppInfoBeanEntity = new EntityDeletionOrUpdateAdapter<AppInfoBeanEntity>(__db) {
            @Override
            public String createQuery() {
                // A null id binds NULL, and `_id = NULL` is never true in SQL, so deleting such an
                // entity removes nothing.
                return "DELETE FROM `APP_INFO_BEAN_ENTITY` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppInfoBeanEntity value) {
                if (value.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getMId());
                }
            }
        };
        this.__updateAdapterOfAppInfoBeanEntity = new EntityDeletionOrUpdateAdapter<AppInfoBeanEntity>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint clash fail the statement with an exception instead
                // of replacing rows. The seven placeholders are the six SET values, then the key
                // in WHERE.
                return "UPDATE OR ABORT `APP_INFO_BEAN_ENTITY` SET `_id` = ?,`appPackage` = ?,`appName` = ?,`deviceId` = ?,`iconHash` = ?,`appType` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppInfoBeanEntity value) {
                if (value.getMId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getMId());
                }

                if (value.getMPackageName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getMPackageName());
                }

                if (value.getMName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getMName());
                }

                if (value.getMDeviceId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getMDeviceId());
                }

                if (value.getMIconHash() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getMIconHash());
                }

                statement.bindLong(6, value.getMAppType());

                // The WHERE key comes from the same getter as the SET value at position 1, so an
                // update rewrites the row under its own _id. For example, an entity with id 12
                // changes only the row whose _id is 12, and a null id matches no row.
                if (value.getMId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.getMId());
                }
            }
        };
    }

    @Override
    public void insertAppInfoBeanEntity(AppInfoBeanEntity... beans) {
        // Room's guard against running this blocking call while a suspending transaction is open
        // on the thread.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Binds and runs the insert once per element; an empty array writes nothing. An
            // exception from any element skips the success mark below.
            this.__insertionAdapterOfAppInfoBeanEntity.insert(beans);
            this.__db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful did not run, ending the transaction rolls back every row
            // written in this call, so a batch is all or nothing.
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAppInfoBean(AppInfoBeanEntity... beans) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity and returns the summed row count,
            // which this method drops.
            this.__deletionAdapterOfAppInfoBeanEntity.handleMultiple(beans);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateAppInfoBean(AppInfoBeanEntity... beans) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Same all-or-nothing pattern as the delete; an aborted update of one entity undoes
            // the others in the batch.
            this.__updateAdapterOfAppInfoBeanEntity.handleMultiple(beans);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public AppInfoBeanEntity queryAppInfoBeanByDeviceIdAndPkgName(String deviceId, String pkgName) {
        final String _sql = "SELECT * FROM APP_INFO_BEAN_ENTITY WHERE deviceId = ? AND appPackage = ?";
        // Borrows a pooled query sized for two arguments; it must be released exactly once, and
        // the finally block does that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (deviceId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, deviceId);
        }
        if (pkgName == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, pkgName);
        }
        this.__db.assertNotSuspendingTransaction();
        // false keeps the live cursor instead of copying it, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, not position, so SELECT * maps correctly whatever the
            // table's column order; a missing column throws.
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
            final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            final int _cursorIndexOfMDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfMIconHash = CursorUtil.getColumnIndexOrThrow(_cursor, "iconHash");
            final int _cursorIndexOfMAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
            final AppInfoBeanEntity _result;
            // moveToFirst is false on an empty result, which leads to the null return below.
            if (_cursor.moveToFirst()) {
                _result = new AppInfoBeanEntity();
                final Long _tmpMId;
                // isNull is checked before getLong so that a NULL key stays null on the entity
                // instead of turning into 0.
                if (_cursor.isNull(_cursorIndexOfMId)) {
                    _tmpMId = null;
                } else {
                    _tmpMId = _cursor.getLong(_cursorIndexOfMId);
                }
                _result.setMId(_tmpMId);
                final String _tmpMPackageName;
                if (_cursor.isNull(_cursorIndexOfMPackageName)) {
                    _tmpMPackageName = null;
                } else {
                    _tmpMPackageName = _cursor.getString(_cursorIndexOfMPackageName);
                }
                _result.setMPackageName(_tmpMPackageName);
                final String _tmpMName;
                if (_cursor.isNull(_cursorIndexOfMName)) {
                    _tmpMName = null;
                } else {
                    _tmpMName = _cursor.getString(_cursorIndexOfMName);
                }
                _result.setMName(_tmpMName);
                final String _tmpMDeviceId;
                if (_cursor.isNull(_cursorIndexOfMDeviceId)) {
                    _tmpMDeviceId = null;
                } else {
                    _tmpMDeviceId = _cursor.getString(_cursorIndexOfMDeviceId);
                }
                _result.setMDeviceId(_tmpMDeviceId);
                final String _tmpMIconHash;
                if (_cursor.isNull(_cursorIndexOfMIconHash)) {
                    _tmpMIconHash = null;
                } else {
                    _tmpMIconHash = _cursor.getString(_cursorIndexOfMIconHash);
                }
                _result.setMIconHash(_tmpMIconHash);
                // Read with no null check, matching the write side, which always stores a number
                // here.
                _result.setMAppType(_cursor.getInt(_cursorIndexOfMAppType));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, then the query goes back to the pool; both run even if
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppInfoBeanEntity> queryAppInfoBeanEntity() {
        final String _sql = "SELECT * FROM APP_INFO_BEAN_ENTITY";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
            final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            final int _cursorIndexOfMDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfMIconHash = CursorUtil.getColumnIndexOrThrow(_cursor, "iconHash");
            final int _cursorIndexOfMAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
            // getCount only presizes the list; rows are then added in cursor order, one new entity
            // per row.
            final List<AppInfoBeanEntity> _result = new ArrayList<AppInfoBeanEntity>(_cursor.getCount());
            // The cursor starts before the first row, so the first call lands on row one and the
            // loop ends after the last.
            while (_cursor.moveToNext()) {
                final AppInfoBeanEntity _item = new AppInfoBeanEntity();
                final Long _tmpMId;
                if (_cursor.isNull(_cursorIndexOfMId)) {
                    _tmpMId = null;
                } else {
                    _tmpMId = _cursor.getLong(_cursorIndexOfMId);
                }
                _item.setMId(_tmpMId);
                final String _tmpMPackageName;
                if (_cursor.isNull(_cursorIndexOfMPackageName)) {
                    _tmpMPackageName = null;
                } else {
                    _tmpMPackageName = _cursor.getString(_cursorIndexOfMPackageName);
                }
                _item.setMPackageName(_tmpMPackageName);
                final String _tmpMName;
                if (_cursor.isNull(_cursorIndexOfMName)) {
                    _tmpMName = null;
                } else {
                    _tmpMName = _cursor.getString(_cursorIndexOfMName);
                }
                _item.setMName(_tmpMName);
                final String _tmpMDeviceId;
                if (_cursor.isNull(_cursorIndexOfMDeviceId)) {
                    _tmpMDeviceId = null;
                } else {
                    _tmpMDeviceId = _cursor.getString(_cursorIndexOfMDeviceId);
                }
                _item.setMDeviceId(_tmpMDeviceId);
                final String _tmpMIconHash;
                if (_cursor.isNull(_cursorIndexOfMIconHash)) {
                    _tmpMIconHash = null;
                } else {
                    _tmpMIconHash = _cursor.getString(_cursorIndexOfMIconHash);
                }
                _item.setMIconHash(_tmpMIconHash);
                _item.setMAppType(_cursor.getInt(_cursorIndexOfMAppType));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppInfoBeanEntity> queryAppInfoBeanEntityList(String deviceId) {
        final String _sql = "SELECT * FROM APP_INFO_BEAN_ENTITY WHERE deviceId = ?";
        // One placeholder, so the pooled query is acquired with a count of 1; the count must match
        // the placeholders in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (deviceId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, deviceId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "appPackage");
            final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
            final int _cursorIndexOfMDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfMIconHash = CursorUtil.getColumnIndexOrThrow(_cursor, "iconHash");
            final int _cursorIndexOfMAppType = CursorUtil.getColumnIndexOrThrow(_cursor, "appType");
            final List<AppInfoBeanEntity> _result = new ArrayList<AppInfoBeanEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppInfoBeanEntity _item = new AppInfoBeanEntity();
                final Long _tmpMId;
                if (_cursor.isNull(_cursorIndexOfMId)) {
                    _tmpMId = null;
                } else {
                    _tmpMId = _cursor.getLong(_cursorIndexOfMId);
                }
                _item.setMId(_tmpMId);
                final String _tmpMPackageName;
                if (_cursor.isNull(_cursorIndexOfMPackageName)) {
                    _tmpMPackageName = null;
                } else {
                    _tmpMPackageName = _cursor.getString(_cursorIndexOfMPackageName);
                }
                _item.setMPackageName(_tmpMPackageName);
                final String _tmpMName;
                if (_cursor.isNull(_cursorIndexOfMName)) {
                    _tmpMName = null;
                } else {
                    _tmpMName = _cursor.getString(_cursorIndexOfMName);
                }
                _item.setMName(_tmpMName);
                final String _tmpMDeviceId;
                if (_cursor.isNull(_cursorIndexOfMDeviceId)) {
                    _tmpMDeviceId = null;
                } else {
                    _tmpMDeviceId = _cursor.getString(_cursorIndexOfMDeviceId);
                }
                _item.setMDeviceId(_tmpMDeviceId);
                final String _tmpMIconHash;
                if (_cursor.isNull(_cursorIndexOfMIconHash)) {
                    _tmpMIconHash = null;
                } else {
                    _tmpMIconHash = _cursor.getString(_cursorIndexOfMIconHash);
                }
                _item.setMIconHash(_tmpMIconHash);
                _item.setMAppType(_cursor.getInt(_cursorIndexOfMAppType));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports that this DAO needs no type-converter classes; each column maps directly to a long,
     * string or int.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
