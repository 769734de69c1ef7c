/*
 * Stores per-device reminder records in the REMIND_INFO_ENTITY table and reads them all back. The
 * constructor builds three statement adapters: one inserts, one deletes and one updates, and all
 * three share the one database handle. Each write method runs its adapter over the whole varargs
 * batch inside a single transaction, so the batch is either fully applied or rolled back. Each
 * adapter's bind method fills placeholders in the same order as the columns in its SQL text. A
 * column change therefore has to be made in the SQL, in the bind order and in the cursor read of
 * the query method together.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.draleria.db.dao.RemindInfoDao;
import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RemindInfoDaoImpl implements RemindInfoDao {
    private final RoomDatabase database;
    /**
     * Writes whole rows with INSERT OR REPLACE, so an entity that clashes with a stored row on a
     * unique column replaces that row instead of failing.
     */
    private final EntityInsertionAdapter<RemindInfoEntity> insertionAdapter;
    /**
     * Deletes by id alone; no other field of the passed entity is bound.
     */
    private final EntityDeletionOrUpdateAdapter<RemindInfoEntity> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<RemindInfoEntity> updateAdapter;

    public RemindInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RemindInfoEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `REMIND_INFO_ENTITY` (`id`,`device_name`,`mac_address`,`last_remind_time`,`refused_times`,`is_never_remind`,`is_in_whitelist`,`is_in_blacklist`,`device_class`,`mac_iv`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemindInfoEntity value) {
                // Each nullable field binds NULL when absent, so later placeholders keep their
                // positions; column 3 is always mac_address, even when the device name is missing.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
                if (value.getDeviceName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceName());
                }
                if (value.getMacAddress() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMacAddress());
                }
                // The time and the count are primitives and are always bound. The three flags are
                // stored as 1 or 0, so an entity with isNeverRemind true writes 1 into
                // is_never_remind.
                stmt.bindLong(4, value.getLastRemindTime());
                stmt.bindLong(5, (long) value.getRefusedTimes());
                stmt.bindLong(6, value.isNeverRemind() ? 1 : 0);
                stmt.bindLong(7, value.isInWhiteList() ? 1 : 0);
                stmt.bindLong(8, value.isInBlackList() ? 1 : 0);
                if (value.getDeviceClass() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDeviceClass());
                }
                if (value.getMacIv() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMacIv());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RemindInfoEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `REMIND_INFO_ENTITY` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemindInfoEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RemindInfoEntity>(database) {
            @Override
            public String createQuery() {
                // With UPDATE OR ABORT a constraint violation throws. The calling method's
                // transaction then skips setTransactionSuccessful and rolls back the whole batch.
                return "UPDATE OR ABORT `REMIND_INFO_ENTITY` SET `id` = ?,`device_name` = ?,`mac_address` = ?,`last_remind_time` = ?,`refused_times` = ?,`is_never_remind` = ?,`is_in_whitelist` = ?,`is_in_blacklist` = ?,`device_class` = ?,`mac_iv` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RemindInfoEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
                if (value.getDeviceName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDeviceName());
                }
                if (value.getMacAddress() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getMacAddress());
                }
                stmt.bindLong(4, value.getLastRemindTime());
                stmt.bindLong(5, (long) value.getRefusedTimes());
                stmt.bindLong(6, value.isNeverRemind() ? 1 : 0);
                stmt.bindLong(7, value.isInWhiteList() ? 1 : 0);
                stmt.bindLong(8, value.isInBlackList() ? 1 : 0);
                if (value.getDeviceClass() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDeviceClass());
                }
                if (value.getMacIv() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMacIv());
                }
                // Placeholder 11 repeats the id for the WHERE clause, so the row is found by its
                // id and every column is overwritten from the entity. A null id binds NULL, and
                // because id = NULL is never true in SQL, such an entity updates no row.
                if (value.getId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getId().longValue());
                }
            }
        };
    }

    /**
     * Deletes every given entity in one transaction. If any delete throws,
     * setTransactionSuccessful is skipped and endTransaction in the finally block rolls back the
     * deletes already done. The affected-row count from handleMultiple is discarded.
     */
    @Override
    public void deleteRemindInfoEntity(RemindInfoEntity... entityArr) {
        // Throws if the thread is inside one of Room's suspending transactions, and this check
        // runs before a blocking transaction is begun.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handleMultiple(entityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Inserts every given entity in one transaction. An empty array opens and commits a
     * transaction that runs no statement.
     */
    @Override
    public void insertRemindInfoEntity(RemindInfoEntity... entityArr) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(entityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns every stored row as a new entity, and an empty table gives an empty list rather than
     * null. Column indexes are resolved once by name, then reused for each row.
     */
    @Override
    public List<RemindInfoEntity> queryAllRemindInfoEntity() {
        boolean defaultInBlackList = false;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM REMIND_INFO_ENTITY", 0);
        this.database.assertNotSuspendingTransaction();
        // The false argument asks for no copy of the cursor, and the null argument passes no
        // cancellation signal.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Looking columns up by name keeps the mapping right whatever column order SELECT *
            // produces. A missing column throws instead of returning -1.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
            int _cursorIndexOfLastRemindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_remind_time");
            int _cursorIndexOfRefusedTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "refused_times");
            int _cursorIndexOfIsNeverRemind = CursorUtil.getColumnIndexOrThrow(_cursor, "is_never_remind");
            int _cursorIndexOfIsInWhiteList = CursorUtil.getColumnIndexOrThrow(_cursor, "is_in_whitelist");
            int _cursorIndexOfIsInBlackList = CursorUtil.getColumnIndexOrThrow(_cursor, "is_in_blacklist");
            int _cursorIndexOfDeviceClass = CursorUtil.getColumnIndexOrThrow(_cursor, "device_class");
            int _cursorIndexOfMacIv = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_iv");
            List<RemindInfoEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                RemindInfoEntity _item = new RemindInfoEntity();
                _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _item.setDeviceName(_cursor.isNull(_cursorIndexOfDeviceName) ? null : _cursor.getString(_cursorIndexOfDeviceName));
                _item.setMacAddress(_cursor.isNull(_cursorIndexOfMacAddress) ? null : _cursor.getString(_cursorIndexOfMacAddress));
                _item.setLastRemindTime(_cursor.getLong(_cursorIndexOfLastRemindTime));
                _item.setRefusedTimes(_cursor.getInt(_cursorIndexOfRefusedTimes));
                // A flag reads true for any non-zero stored value, so 1 and 2 both give true.
                boolean isNeverRemind = _cursor.getInt(_cursorIndexOfIsNeverRemind) != 0;
                _item.setIsNeverRemind(isNeverRemind);
                _item.setIsInWhiteList(_cursor.getInt(_cursorIndexOfIsInWhiteList) != 0);
                // When the stored value is 0 the flag takes defaultInBlackList. That variable is
                // false for every row, so this flag reads the same way as the other two.
                _item.setIsInBlackList(_cursor.getInt(_cursorIndexOfIsInBlackList) != 0 ? true : defaultInBlackList);
                _item.setDeviceClass(_cursor.isNull(_cursorIndexOfDeviceClass) ? null : _cursor.getString(_cursorIndexOfDeviceClass));
                _item.setMacIv(_cursor.isNull(_cursorIndexOfMacIv) ? null : _cursor.getString(_cursorIndexOfMacIv));
                _result.add(_item);
                defaultInBlackList = false;
            }
            // The cursor is closed and the query object released here on success. The catch block
            // below does the same on failure and then rethrows the original error.
            _cursor.close();
            _statement.release();
            return _result;
        } catch (Throwable throwable) {
            _cursor.close();
            _statement.release();
            throw throwable;
        }
    }

    /**
     * Updates every given entity by id in one transaction. A throw from any row rolls back the
     * rows already updated in that call.
     */
    @Override
    public void updateRemindInfoEntity(RemindInfoEntity... entityArr) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handleMultiple(entityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Reports that this DAO needs no type converters, since each column maps directly to a string,
     * a long or an int.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
