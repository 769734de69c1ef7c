/*
 * Maps weather records between WeatherEntity objects and the WEATHER_ENTITY SQLite table through
 * greenDAO's AbstractDao, keyed by a long id. Writes go through the two bindValues methods, which
 * fill statement parameters in column order. Reads go through readKey and the two readEntity
 * methods, which pull the same columns from a cursor starting at a caller-supplied offset. The
 * column order must match in four places: the Properties ordinals, createTable, the 1-based bind
 * indices and the 0-based cursor offsets. Changing one without the others shifts values into the
 * wrong columns.
 */
package com.huawei.draleria.orm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.huawei.draleria.externalapps.weather.bean.WeatherEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WeatherEntityDao extends AbstractDao<WeatherEntity, Long> {
    public static final String TABLENAME = "WEATHER_ENTITY";

    /**
     * Column descriptors used by greenDAO queries. The first argument is the column position,
     * which matches offset + n in readEntity and bind index n + 1 in bindValues. Only mId is
     * flagged as the primary key.
     */
    public static class Properties {
        public static final Property MId = new Property(0, Long.TYPE, "mId", true, "id");
        public static final Property MCityId = new Property(1, String.class, "mCityId", false, "city_id");
        public static final Property MStorageTime = new Property(2, Long.TYPE, "mStorageTime", false, "storage_time");
        public static final Property MWeatherData = new Property(3, String.class, "mWeatherData", false, "weather_data");
    }

    @Override
    protected final void bindValues(SQLiteStatement statement, WeatherEntity entity) {
        // Bindings are cleared first because null strings are skipped below rather than bound.
        // Without this, a reused statement would keep the previous entity's city or weather text.
        // A parameter left unbound is written as SQL NULL.
        statement.clearBindings();
        statement.bindLong(1, entity.getMId());
        String mCityId = entity.getMCityId();
        if (mCityId != null) {
            statement.bindString(2, mCityId);
        }
        statement.bindLong(3, entity.getMStorageTime());
        String mWeatherData = entity.getMWeatherData();
        if (mWeatherData != null) {
            statement.bindString(4, mWeatherData);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WeatherEntity entity) {
        // Same binding as the SQLiteStatement variant, but for greenDAO's Database wrapper; the
        // two methods must be edited together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMId());
        String mCityId = entity.getMCityId();
        if (mCityId != null) {
            stmt.bindString(2, mCityId);
        }
        stmt.bindLong(3, entity.getMStorageTime());
        String mWeatherData = entity.getMWeatherData();
        if (mWeatherData != null) {
            stmt.bindString(4, mWeatherData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at offset; with offset 0 that is the "id" column.
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public WeatherEntity readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so a stored NULL comes back as null. The
        // two long columns are NOT NULL in the schema and are read directly.
        WeatherEntity weatherEntity = new WeatherEntity(cursor.getLong(offset + 0), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.getLong(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        return weatherEntity;
    }

    @Override
    public void readEntity(Cursor cursor, WeatherEntity entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructing
        // overload.
        entity.setMId(cursor.getLong(offset + 0));
        entity.setMCityId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMStorageTime(cursor.getLong(offset + 2));
        entity.setMWeatherData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(WeatherEntity entity, long rowId) {
        // Because "id" is declared INTEGER PRIMARY KEY, SQLite uses it as the rowid, so the rowId
        // returned by the insert is the entity's id and is copied back onto it.
        entity.setMId(rowId);
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(WeatherEntity entity) {
        // Returns null only for a null entity; otherwise the boxed mId is returned.
        if (entity != null) {
            return entity.getMId();
        }
        return null;
    }

    @Override
    public boolean hasKey(WeatherEntity entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    public WeatherEntityDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, calling this on an existing table does nothing instead of raising
        // an SQL error. city_id and weather_data are the only nullable columns.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"WEATHER_ENTITY\" (\"id\" INTEGER PRIMARY KEY NOT NULL ,\"city_id\" TEXT,\"storage_time\" INTEGER NOT NULL ,\"weather_data\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEATHER_ENTITY\"");
    }
}
