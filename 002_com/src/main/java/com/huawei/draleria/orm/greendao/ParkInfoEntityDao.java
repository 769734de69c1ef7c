/*
 * Maps ParkInfoEntity objects to rows of the park_info SQLite table for greenDAO. The static
 * createTable and dropTable methods build the DDL. The bindValues pair writes an entity's twelve
 * fields into statement parameters, and the readEntity methods rebuild or refresh an entity from a
 * cursor row. All of them rely on one column order: the ordinal of each Property is its position
 * in the table and in the cursor, and that position plus one is its parameter index. The long _id
 * key is written back by updateKeyAfterInsert from the row id SQLite returns after an insert.
 */
package com.huawei.draleria.orm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import parkinfo.ParkInfoEntity;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class ParkInfoEntityDao extends AbstractDao<ParkInfoEntity, Long> {
    public static final String TABLENAME = "park_info";

    /**
     * Ordinals, not declaration order, fix column positions. For example, MParkTime has ordinal 9,
     * so it is bound as parameter 10 and read at cursor offset + 9. The third argument is the
     * entity field name and the last is the SQL column name.
     */
    public static class Properties {
        public static final Property MDeviceId = new Property(1, String.class, "mDeviceId", false, "device_id");
        public static final Property MDeviceIv = new Property(2, String.class, "mDeviceIv", false, "device_iv");
        /**
         * The only property flagged as primary key; it is backed by Long.TYPE, a primitive long,
         * so it can never be null.
         */
        public static final Property MId = new Property(0, Long.TYPE, "mId", true, "_id");
        public static final Property MLatitude = new Property(5, String.class, "mLatitude", false, "latitude");
        public static final Property MLatitudeIv = new Property(6, String.class, "mLatitudeIv", false, "latitude_iv");
        public static final Property MLocation = new Property(3, String.class, "mLocation", false, "location");
        public static final Property MLocationIv = new Property(4, String.class, "mLocationIv", false, "location_iv");
        public static final Property MLocationSnap = new Property(11, String.class, "mLocationSnap", false, "location_snap");
        public static final Property MLongitude = new Property(7, String.class, "mLongitude", false, "longitude");
        public static final Property MLongitudeIv = new Property(8, String.class, "mLongitudeIv", false, "longitude_iv");
        public static final Property MParkDuration = new Property(10, Long.TYPE, "mParkDuration", false, "park_duration");
        public static final Property MParkTime = new Property(9, Long.TYPE, "mParkTime", false, "park_time");
    }

    public ParkInfoEntityDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column order in this statement must follow the Property ordinals, because binding and
     * reading address columns only by position. With ifNotExists true, an existing table is left
     * untouched instead of the statement failing.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(constraint);
        sb.append("\"park_info\" (");
        // As INTEGER PRIMARY KEY, _id is SQLite's row id, which is the value updateKeyAfterInsert
        // copies back; AUTOINCREMENT keeps ids of deleted rows from being handed out again.
        sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ,");
        sb.append("\"device_id\" TEXT,");
        sb.append("\"device_iv\" TEXT,");
        sb.append("\"location\" TEXT,");
        sb.append("\"location_iv\" TEXT,");
        sb.append("\"latitude\" TEXT,");
        sb.append("\"latitude_iv\" TEXT,");
        sb.append("\"longitude\" TEXT,");
        sb.append("\"longitude_iv\" TEXT,");
        // park_time and park_duration are NOT NULL because the entity holds them as primitive
        // longs, which both bind methods always write.
        sb.append("\"park_time\" INTEGER NOT NULL ,");
        sb.append("\"park_duration\" INTEGER NOT NULL ,");
        sb.append("\"location_snap\" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * With ifExists false, a missing park_info table makes execSQL fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"park_info\"");
        db.execSQL(sb.toString());
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(SQLiteStatement stmt, ParkInfoEntity entity) {
        // Clearing first matters because a statement is reused: a null string field below is
        // simply not bound, so its parameter must fall back to NULL rather than keep the previous
        // entity's value.
        stmt.clearBindings();
        // The id is bound unconditionally since it is a primitive; as everywhere here, the
        // parameter index is the ordinal plus one.
        stmt.bindLong(1, entity.getMId());
        String mDeviceId = entity.getMDeviceId();
        if (mDeviceId != null) {
            stmt.bindString(2, mDeviceId);
        }
        String mDeviceIv = entity.getMDeviceIv();
        if (mDeviceIv != null) {
            stmt.bindString(3, mDeviceIv);
        }
        String mLocation = entity.getMLocation();
        if (mLocation != null) {
            stmt.bindString(4, mLocation);
        }
        String mLocationIv = entity.getMLocationIv();
        if (mLocationIv != null) {
            stmt.bindString(5, mLocationIv);
        }
        String mLatitude = entity.getMLatitude();
        if (mLatitude != null) {
            stmt.bindString(6, mLatitude);
        }
        String mLatitudeIv = entity.getMLatitudeIv();
        if (mLatitudeIv != null) {
            stmt.bindString(7, mLatitudeIv);
        }
        String mLongitude = entity.getMLongitude();
        if (mLongitude != null) {
            stmt.bindString(8, mLongitude);
        }
        String mLongitudeIv = entity.getMLongitudeIv();
        if (mLongitudeIv != null) {
            stmt.bindString(9, mLongitudeIv);
        }
        stmt.bindLong(10, entity.getMParkTime());
        stmt.bindLong(11, entity.getMParkDuration());
        String mLocationSnap = entity.getMLocationSnap();
        if (mLocationSnap != null) {
            stmt.bindString(12, mLocationSnap);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload, through greenDAO's Database abstraction; both
     * must change together, or the two paths will store different columns.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(DatabaseStatement stmt, ParkInfoEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMId());
        String mDeviceId = entity.getMDeviceId();
        if (mDeviceId != null) {
            stmt.bindString(2, mDeviceId);
        }
        String mDeviceIv = entity.getMDeviceIv();
        if (mDeviceIv != null) {
            stmt.bindString(3, mDeviceIv);
        }
        String mLocation = entity.getMLocation();
        if (mLocation != null) {
            stmt.bindString(4, mLocation);
        }
        String mLocationIv = entity.getMLocationIv();
        if (mLocationIv != null) {
            stmt.bindString(5, mLocationIv);
        }
        String mLatitude = entity.getMLatitude();
        if (mLatitude != null) {
            stmt.bindString(6, mLatitude);
        }
        String mLatitudeIv = entity.getMLatitudeIv();
        if (mLatitudeIv != null) {
            stmt.bindString(7, mLatitudeIv);
        }
        String mLongitude = entity.getMLongitude();
        if (mLongitude != null) {
            stmt.bindString(8, mLongitude);
        }
        String mLongitudeIv = entity.getMLongitudeIv();
        if (mLongitudeIv != null) {
            stmt.bindString(9, mLongitudeIv);
        }
        stmt.bindLong(10, entity.getMParkTime());
        stmt.bindLong(11, entity.getMParkDuration());
        String mLocationSnap = entity.getMLocationSnap();
        if (mLocationSnap != null) {
            stmt.bindString(12, mLocationSnap);
        }
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at ordinal 0 of the row slice that begins at offset.
        return Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public ParkInfoEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its constructor, passing all twelve columns in ordinal
        // order. Nullable TEXT columns become null via isNull, while the three INTEGER columns are
        // read directly. offset lets the row start past other columns; with offset 3, for example,
        // park_time is read from cursor column 12.
        return new ParkInfoEntity(cursor.getLong(offset + 0), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.getLong(offset + 9), cursor.getLong(offset + 10), cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * Refreshes an existing entity in place instead of allocating one. Every field is set, so no
     * value from a previous row survives, and the column positions are the same as in the
     * constructor path.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public void readEntity(Cursor cursor, ParkInfoEntity entity, int offset) {
        String str;
        String str2;
        String str3;
        String str4;
        String str5;
        String str6;
        String str7;
        String str8;
        String str9;
        entity.setMId(cursor.getLong(offset + 0));
        if (cursor.isNull(offset + 1)) {
            str = null;
        } else {
            str = cursor.getString(offset + 1);
        }
        entity.setMDeviceId(str);
        if (cursor.isNull(offset + 2)) {
            str2 = null;
        } else {
            str2 = cursor.getString(offset + 2);
        }
        entity.setMDeviceIv(str2);
        if (cursor.isNull(offset + 3)) {
            str3 = null;
        } else {
            str3 = cursor.getString(offset + 3);
        }
        entity.setMLocation(str3);
        if (cursor.isNull(offset + 4)) {
            str4 = null;
        } else {
            str4 = cursor.getString(offset + 4);
        }
        entity.setMLocationIv(str4);
        if (cursor.isNull(offset + 5)) {
            str5 = null;
        } else {
            str5 = cursor.getString(offset + 5);
        }
        entity.setMLatitude(str5);
        if (cursor.isNull(offset + 6)) {
            str6 = null;
        } else {
            str6 = cursor.getString(offset + 6);
        }
        entity.setMLatitudeIv(str6);
        if (cursor.isNull(offset + 7)) {
            str7 = null;
        } else {
            str7 = cursor.getString(offset + 7);
        }
        entity.setMLongitude(str7);
        if (cursor.isNull(offset + 8)) {
            str8 = null;
        } else {
            str8 = cursor.getString(offset + 8);
        }
        entity.setMLongitudeIv(str8);
        entity.setMParkTime(cursor.getLong(offset + 9));
        entity.setMParkDuration(cursor.getLong(offset + 10));
        if (cursor.isNull(offset + 11)) {
            str9 = null;
        } else {
            str9 = cursor.getString(offset + 11);
        }
        entity.setMLocationSnap(str9);
    }

    /**
     * Called after an insert with the new row id; because _id aliases the row id, storing it in
     * mId makes the entity match its row for later updates and deletes.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final Long updateKeyAfterInsert(ParkInfoEntity entity, long rowId) {
        entity.setMId(rowId);
        return Long.valueOf(rowId);
    }

    /**
     * Returns null only for a null entity; otherwise it boxes the primitive id.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public Long getKey(ParkInfoEntity entity) {
        if (entity != null) {
            return Long.valueOf(entity.getMId());
        }
        return null;
    }

    /**
     * Always throws: with a primitive long key there is no null value that could tell an unsaved
     * entity from a saved one.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public boolean hasKey(ParkInfoEntity entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
