/*
 * Stores searched location entries in SEARCH_LOCATION_INFO_ENTITY and lists them back. The
 * constructor builds three adapters that share the database handle. Each write method runs its
 * adapter over the whole varargs batch in one transaction, so a failure on any entity rolls back
 * the others. Every column except the id is written and read as text, including latitude and
 * longitude. Reading rebuilds each entity through its five-argument constructor and sets the id
 * afterwards.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.draleria.db.dao.SearchLocationInfoDao;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchLocationInfoDaoImpl implements SearchLocationInfoDao {
    private final RoomDatabase database;
    /**
     * Writes whole rows with INSERT OR REPLACE, so a row that clashes on a unique column is
     * replaced instead of making the insert fail.
     */
    private final EntityInsertionAdapter<SearchLocationInfoEntity> insertionAdapter;
    /**
     * Deletes by id alone; no other field is bound.
     */
    private final EntityDeletionOrUpdateAdapter<SearchLocationInfoEntity> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<SearchLocationInfoEntity> updateAdapter;

    public SearchLocationInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SearchLocationInfoEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `SEARCH_LOCATION_INFO_ENTITY` (`id`,`title`,`distance`,`address`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchLocationInfoEntity value) {
                // A null id binds NULL, and each other nullable field does the same. Placeholder
                // positions stay fixed, so position 5 is always latitude even when the title is
                // missing.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getDistance() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDistance());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAddress());
                }
                // The coordinates are bound with bindString because their getters return strings.
                // The query method reads them back with getString.
                if (value.getLatitude() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLongitude());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SearchLocationInfoEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SEARCH_LOCATION_INFO_ENTITY` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchLocationInfoEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchLocationInfoEntity>(database) {
            @Override
            public String createQuery() {
                // With UPDATE OR ABORT a constraint violation throws, and the caller's transaction
                // then rolls back the whole batch.
                return "UPDATE OR ABORT `SEARCH_LOCATION_INFO_ENTITY` SET `id` = ?,`title` = ?,`distance` = ?,`address` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchLocationInfoEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId().longValue());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getDistance() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDistance());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getAddress());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLongitude());
                }
                // Placeholder 7 repeats the id for the WHERE clause. A null id makes the condition
                // id = NULL, which never matches, so that entity is left unwritten without any
                // error.
                if (value.getId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getId().longValue());
                }
            }
        };
    }

    /**
     * Deletes each entity by id inside one transaction. If any delete throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the deletes before it.
     */
    @Override
    public void deleteSearchLocationInfoEntity(SearchLocationInfoEntity... entityArr) {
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
     * Inserts the whole batch in one transaction, and a failure on any entity rolls back the rest.
     * An empty array commits a transaction that runs no statement.
     */
    @Override
    public void insertSearchLocationInfoEntity(SearchLocationInfoEntity... entityArr) {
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
     * Returns every stored row, or an empty list when the table is empty. Column indexes are
     * looked up by name once, before the row loop.
     */
    @Override
    public List<SearchLocationInfoEntity> queryAllSearchLocationInfoEntity() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SEARCH_LOCATION_INFO_ENTITY", 0);
        this.database.assertNotSuspendingTransaction();
        // The false argument asks for no cursor copy, and null gives no cancellation signal.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            List<SearchLocationInfoEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes title, distance, address, latitude and longitude in that
                // order. All five are strings, so swapping two here would compile and silently mix
                // the fields.
                SearchLocationInfoEntity _item = new SearchLocationInfoEntity(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle), _cursor.isNull(_cursorIndexOfDistance) ? null : _cursor.getString(_cursorIndexOfDistance), _cursor.isNull(_cursorIndexOfAddress) ? null : _cursor.getString(_cursorIndexOfAddress), _cursor.isNull(_cursorIndexOfLatitude) ? null : _cursor.getString(_cursorIndexOfLatitude), _cursor.isNull(_cursorIndexOfLongitude) ? null : _cursor.getString(_cursorIndexOfLongitude));
                // The id is not a constructor argument, so it is set after construction. A NULL id
                // column gives a null id.
                _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The finally block closes the cursor and releases the query object on both the return
            // path and any exception path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Updates each entity by id in one transaction. A failure on any row rolls back the rows
     * already updated in that call.
     */
    @Override
    public void updateSearchLocationInfoEntity(SearchLocationInfoEntity... entityArr) {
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
     * Reports that this DAO needs no type converters, since every column maps to a string or a
     * long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
