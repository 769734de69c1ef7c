/*
 * Caches weather data per city in WEATHER_ENTITY, each row holding a city id, a storage time and a
 * weather payload string. Writes go through three adapters built in the constructor, and each
 * write call runs inside one transaction. Two read methods map cursor rows back to entities
 * through the four-argument constructor. The id is a primitive long, so the insert uses 0 as the
 * marker for an unset id. A lookup by city returns at most one entity.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.draleria.db.dao.WeatherDao;
import com.huawei.draleria.externalapps.weather.bean.WeatherEntity;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WeatherDaoImpl implements WeatherDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<WeatherEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<WeatherEntity> deletionAdapter;
    private final EntityDeletionOrUpdateAdapter<WeatherEntity> updateAdapter;

    public WeatherDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<WeatherEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) inserts an id of 0 as NULL, leaving the key to the database. Any
                // other id, such as 7, is inserted as given, and OR REPLACE overwrites a stored
                // row that clashes with it.
                return "INSERT OR REPLACE INTO `WEATHER_ENTITY` (`id`,`city_id`,`storage_time`,`weather_data`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherEntity value) {
                // getId returns a primitive, so a value is always bound, and 0 is the one value
                // that nullif turns into NULL.
                stmt.bindLong(1, value.getId());
                if (value.getCityId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCityId());
                }
                stmt.bindLong(3, value.getMStorageTime());
                if (value.getMWeatherData() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMWeatherData());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<WeatherEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `WEATHER_ENTITY` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherEntity value) {
                // An entity whose id is 0 binds 0, so it deletes a row only if one is stored with
                // id 0.
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<WeatherEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `WEATHER_ENTITY` SET `id` = ?,`city_id` = ?,`storage_time` = ?,`weather_data` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeatherEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getCityId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCityId());
                }
                stmt.bindLong(3, value.getMStorageTime());
                if (value.getMWeatherData() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMWeatherData());
                }
                // Placeholder 5 repeats the id for the WHERE clause, and every column is
                // overwritten from the entity.
                stmt.bindLong(5, value.getId());
            }
        };
    }

    /**
     * Deletes each entity by id in one transaction. If any delete throws, endTransaction rolls
     * back the deletes before it.
     */
    @Override
    public void deleteWeatherEntity(WeatherEntity... entityArr) {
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
     * Inserts the whole batch in one transaction, so the batch is stored entirely or not at all.
     */
    @Override
    public void insertWeatherEntity(WeatherEntity... entityArr) {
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
     * Returns every cached row, or an empty list when the table is empty. The columns are read by
     * name-resolved index, in the constructor order id, city id, storage time, weather data.
     */
    @Override
    public List<WeatherEntity> queryAllWeatherEntity() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WEATHER_ENTITY", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            int _cursorIndexOfMStorageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_time");
            int _cursorIndexOfMWeatherData = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_data");
            List<WeatherEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new WeatherEntity(_cursor.getLong(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfCityId) ? null : _cursor.getString(_cursorIndexOfCityId), _cursor.getLong(_cursorIndexOfMStorageTime), _cursor.isNull(_cursorIndexOfMWeatherData) ? null : _cursor.getString(_cursorIndexOfMWeatherData)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public WeatherEntity queryByCityId(String cityId) {
        WeatherEntity _result;
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WEATHER_ENTITY WHERE city_id = ?", 1);
        if (cityId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, cityId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            int _cursorIndexOfMStorageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_time");
            int _cursorIndexOfMWeatherData = CursorUtil.getColumnIndexOrThrow(_cursor, "weather_data");
            // Only the first row is mapped. If several rows share a city id, which one comes back
            // is not fixed, since the query has no ORDER BY; no match gives null.
            if (_cursor.moveToFirst()) {
                _result = new WeatherEntity(_cursor.getLong(_cursorIndexOfId), _cursor.isNull(_cursorIndexOfCityId) ? null : _cursor.getString(_cursorIndexOfCityId), _cursor.getLong(_cursorIndexOfMStorageTime), _cursor.isNull(_cursorIndexOfMWeatherData) ? null : _cursor.getString(_cursorIndexOfMWeatherData));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released whether the method returns or
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Updates each entity by id in one transaction. With UPDATE OR ABORT a constraint violation
     * throws and rolls back the whole batch.
     */
    @Override
    public void updateWeatherEntity(WeatherEntity... entityArr) {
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
     * Reports that this DAO needs no type converters, since each column maps directly to a long or
     * a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
