/*
 * Persists ParkRecord objects in the park_info table and reads them back, using Room's statement
 * adapters for writes and hand-written cursor mapping for reads. Each record spans twelve columns:
 * a long _id, four string pairs (device_id/device_iv, location/location_iv, latitude/latitude_iv,
 * longitude/longitude_iv), the longs park_time and park_duration, and a location_snap string. The
 * constructor builds insert-or-replace, delete-by-id and update-by-id adapters, and each write
 * method runs one of them over its whole argument array in a single transaction. The three read
 * methods bind arguments to a pooled query and resolve column indices by name. They copy each row
 * into a new ParkRecord through its setters, then close the cursor and release the query.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.draleria.db.dao.ParkInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.park2.ParkRecord;

/**
 * All methods share the one database and the three adapters built in the constructor, and no
 * method keeps per-call state in fields.
 */
public final class ParkInfoDaoImpl implements ParkInfoDao {
    private final RoomDatabase database;
    /**
     * Reuses one compiled INSERT OR REPLACE statement, rebinding the twelve columns for each
     * record.
     */
    private final EntityInsertionAdapter<ParkRecord> insertAdapter;
    /**
     * Binds only the record id, so the other fields of a record play no part in which rows are
     * deleted.
     */
    private final EntityDeletionOrUpdateAdapter<ParkRecord> deleteAdapter;
    /**
     * Binds the twelve SET values and then the id once more for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<ParkRecord> updateAdapter;

    /**
     * Returns an empty list because every field is bound directly as a long or a string, so no
     * type converter is involved.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Only builds the adapters; no SQL runs until a DAO method is called.
     */
    public ParkInfoDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<ParkRecord>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ParkRecord parkRecord) {
                // The id is a primitive long and is always bound as a number; the insert query
                // itself turns a 0 into NULL.
                supportSQLiteStatement.bindLong(1, parkRecord.getId());
                // Each string field is bound as SQL NULL when its getter returns null, so the read
                // methods hand back null for it rather than a string.
                if (parkRecord.getDeviceId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, parkRecord.getDeviceId());
                }
                if (parkRecord.getDeviceIdIv() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, parkRecord.getDeviceIdIv());
                }
                if (parkRecord.getLocation() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, parkRecord.getLocation());
                }
                if (parkRecord.getLocationIv() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, parkRecord.getLocationIv());
                }
                // latitude and longitude are kept as strings, not numbers, so they are written
                // with bindString and read back with getString.
                if (parkRecord.getLatitude() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, parkRecord.getLatitude());
                }
                if (parkRecord.getLatitudeIv() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, parkRecord.getLatitudeIv());
                }
                if (parkRecord.getLongitude() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, parkRecord.getLongitude());
                }
                if (parkRecord.getLongitudeIv() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, parkRecord.getLongitudeIv());
                }
                // park_time and park_duration are primitive longs and are bound without a null
                // branch.
                supportSQLiteStatement.bindLong(10, parkRecord.getParkTime());
                supportSQLiteStatement.bindLong(11, parkRecord.getParkDuration());
                if (parkRecord.getLocationSnap() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, parkRecord.getLocationSnap());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL instead of the id when the id is 0: a record with id 0
                // is written with a NULL _id, while id 42 is written as 42. OR REPLACE then
                // replaces any existing row that conflicts on a unique key instead of failing.
                return "INSERT OR REPLACE INTO `park_info` (`_id`,`device_id`,`device_iv`,`location`,`location_iv`,`latitude`,`latitude_iv`,`longitude`,`longitude_iv`,`park_time`,`park_duration`,`location_snap`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ParkRecord>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ParkRecord parkRecord) {
                // An id that matches no row deletes nothing and raises no error.
                supportSQLiteStatement.bindLong(1, parkRecord.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `park_info` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ParkRecord>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ParkRecord parkRecord) {
                // Positions 1 to 12 follow the SET list in createQuery and position 13 is the
                // WHERE key; reordering one side without the other would write values into the
                // wrong columns.
                supportSQLiteStatement.bindLong(1, parkRecord.getId());
                if (parkRecord.getDeviceId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, parkRecord.getDeviceId());
                }
                if (parkRecord.getDeviceIdIv() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, parkRecord.getDeviceIdIv());
                }
                if (parkRecord.getLocation() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, parkRecord.getLocation());
                }
                if (parkRecord.getLocationIv() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, parkRecord.getLocationIv());
                }
                if (parkRecord.getLatitude() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, parkRecord.getLatitude());
                }
                if (parkRecord.getLatitudeIv() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, parkRecord.getLatitudeIv());
                }
                if (parkRecord.getLongitude() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, parkRecord.getLongitude());
                }
                if (parkRecord.getLongitudeIv() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, parkRecord.getLongitudeIv());
                }
                // Unlike in the insert, the id here is bound without nullif, so a record with id 0
                // updates only a row whose _id is 0.
                supportSQLiteStatement.bindLong(10, parkRecord.getParkTime());
                supportSQLiteStatement.bindLong(11, parkRecord.getParkDuration());
                if (parkRecord.getLocationSnap() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, parkRecord.getLocationSnap());
                }
                // key for the WHERE clause
                supportSQLiteStatement.bindLong(13, parkRecord.getId());
            }

            @Override
            public String createQuery() {
                // _id is set to the same value it is matched on, so this statement never changes a
                // key. OR ABORT makes a constraint conflict throw, and the caller's transaction
                // then rolls back every update of the call.
                return "UPDATE OR ABORT `park_info` SET `_id` = ?,`device_id` = ?,`device_iv` = ?,`location` = ?,`location_iv` = ?,`latitude` = ?,`latitude_iv` = ?,`longitude` = ?,`longitude_iv` = ?,`park_time` = ?,`park_duration` = ?,`location_snap` = ? WHERE `_id` = ?";
            }
        };
    }

    @Override
    public void insertParkInfoEntity(ParkRecord... parkRecordArr) {
        // Room's guard runs before the transaction opens, so a disallowed call fails without
        // starting one.
        this.database.assertNotSuspendingTransaction();
        // All records of the array share one transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls back all of
        // them.
        this.database.beginTransaction();
        try {
            // An empty array inserts nothing and the transaction still commits.
            this.insertAdapter.insert(parkRecordArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ParkRecord> queryAllParkInfo() {
        // No arguments are bound; the pooled query object is given back in the finally block and
        // must not be used after that.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM park_info", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indices are resolved once by name before the loop, so the column order that
            // SELECT * returns does not matter.
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int deviceIdIndex = CursorUtil.getColumnIndex(cursor, "device_id");
            int deviceIvIndex = CursorUtil.getColumnIndex(cursor, "device_iv");
            int locationIndex = CursorUtil.getColumnIndex(cursor, "location");
            int locationIvIndex = CursorUtil.getColumnIndex(cursor, "location_iv");
            int latitudeIndex = CursorUtil.getColumnIndex(cursor, "latitude");
            int latitudeIvIndex = CursorUtil.getColumnIndex(cursor, "latitude_iv");
            int longitudeIndex = CursorUtil.getColumnIndex(cursor, "longitude");
            int longitudeIvIndex = CursorUtil.getColumnIndex(cursor, "longitude_iv");
            int parkTimeIndex = CursorUtil.getColumnIndex(cursor, "park_time");
            int parkDurationIndex = CursorUtil.getColumnIndex(cursor, "park_duration");
            int locationSnapIndex = CursorUtil.getColumnIndex(cursor, "location_snap");
            // The list is sized to the row count, so an empty table gives an empty list, never
            // null.
            ArrayList<ParkRecord> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ParkRecord parkRecord = new ParkRecord();
                // _id, park_time and park_duration are read with getLong and no isNull test,
                // matching their primitive fields in ParkRecord.
                parkRecord.setId(cursor.getLong(idIndex));
                // Nullable string columns are tested with isNull first so that SQL NULL becomes a
                // Java null.
                parkRecord.setDeviceId(cursor.isNull(deviceIdIndex) ? null : cursor.getString(deviceIdIndex));
                parkRecord.setDeviceIdIv(cursor.isNull(deviceIvIndex) ? null : cursor.getString(deviceIvIndex));
                parkRecord.setLocation(cursor.isNull(locationIndex) ? null : cursor.getString(locationIndex));
                parkRecord.setLocationIv(cursor.isNull(locationIvIndex) ? null : cursor.getString(locationIvIndex));
                parkRecord.setLatitude(cursor.isNull(latitudeIndex) ? null : cursor.getString(latitudeIndex));
                parkRecord.setLatitudeIv(cursor.isNull(latitudeIvIndex) ? null : cursor.getString(latitudeIvIndex));
                parkRecord.setLongitude(cursor.isNull(longitudeIndex) ? null : cursor.getString(longitudeIndex));
                parkRecord.setLongitudeIv(cursor.isNull(longitudeIvIndex) ? null : cursor.getString(longitudeIvIndex));
                parkRecord.setParkTime(cursor.getLong(parkTimeIndex));
                parkRecord.setParkDuration(cursor.getLong(parkDurationIndex));
                parkRecord.setLocationSnap(cursor.isNull(locationSnapIndex) ? null : cursor.getString(locationSnapIndex));
                arrayList.add(parkRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<ParkRecord> queryOrderByParktime() {
        // Sorts newest first by park_time, e.g. stored times 300, 100 and 200 come back as 300,
        // 200, 100; rows with equal park_time have no defined order between them.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM park_info ORDER BY park_time DESC", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // The mapping repeats queryAllParkInfo column for column; adding or renaming a column
            // means changing all three read methods and both writing adapters together.
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int deviceIdIndex = CursorUtil.getColumnIndex(cursor, "device_id");
            int deviceIvIndex = CursorUtil.getColumnIndex(cursor, "device_iv");
            int locationIndex = CursorUtil.getColumnIndex(cursor, "location");
            int locationIvIndex = CursorUtil.getColumnIndex(cursor, "location_iv");
            int latitudeIndex = CursorUtil.getColumnIndex(cursor, "latitude");
            int latitudeIvIndex = CursorUtil.getColumnIndex(cursor, "latitude_iv");
            int longitudeIndex = CursorUtil.getColumnIndex(cursor, "longitude");
            int longitudeIvIndex = CursorUtil.getColumnIndex(cursor, "longitude_iv");
            int parkTimeIndex = CursorUtil.getColumnIndex(cursor, "park_time");
            int parkDurationIndex = CursorUtil.getColumnIndex(cursor, "park_duration");
            int locationSnapIndex = CursorUtil.getColumnIndex(cursor, "location_snap");
            ArrayList<ParkRecord> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ParkRecord parkRecord = new ParkRecord();
                parkRecord.setId(cursor.getLong(idIndex));
                parkRecord.setDeviceId(cursor.isNull(deviceIdIndex) ? null : cursor.getString(deviceIdIndex));
                parkRecord.setDeviceIdIv(cursor.isNull(deviceIvIndex) ? null : cursor.getString(deviceIvIndex));
                parkRecord.setLocation(cursor.isNull(locationIndex) ? null : cursor.getString(locationIndex));
                parkRecord.setLocationIv(cursor.isNull(locationIvIndex) ? null : cursor.getString(locationIvIndex));
                parkRecord.setLatitude(cursor.isNull(latitudeIndex) ? null : cursor.getString(latitudeIndex));
                parkRecord.setLatitudeIv(cursor.isNull(latitudeIvIndex) ? null : cursor.getString(latitudeIvIndex));
                parkRecord.setLongitude(cursor.isNull(longitudeIndex) ? null : cursor.getString(longitudeIndex));
                parkRecord.setLongitudeIv(cursor.isNull(longitudeIvIndex) ? null : cursor.getString(longitudeIvIndex));
                parkRecord.setParkTime(cursor.getLong(parkTimeIndex));
                parkRecord.setParkDuration(cursor.getLong(parkDurationIndex));
                parkRecord.setLocationSnap(cursor.isNull(locationSnapIndex) ? null : cursor.getString(locationSnapIndex));
                arrayList.add(parkRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public ParkRecord findParkInfoByDeviceId(String deviceId) {
        // A null deviceId is bound as NULL, but device_id = NULL is never true in SQL, so a null
        // argument always yields a null result.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM park_info WHERE device_id =?", 1);
        if (deviceId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, deviceId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int deviceIdIndex = CursorUtil.getColumnIndex(cursor, "device_id");
            int deviceIvIndex = CursorUtil.getColumnIndex(cursor, "device_iv");
            int locationIndex = CursorUtil.getColumnIndex(cursor, "location");
            int locationIvIndex = CursorUtil.getColumnIndex(cursor, "location_iv");
            int latitudeIndex = CursorUtil.getColumnIndex(cursor, "latitude");
            int latitudeIvIndex = CursorUtil.getColumnIndex(cursor, "latitude_iv");
            int longitudeIndex = CursorUtil.getColumnIndex(cursor, "longitude");
            int longitudeIvIndex = CursorUtil.getColumnIndex(cursor, "longitude_iv");
            int parkTimeIndex = CursorUtil.getColumnIndex(cursor, "park_time");
            int parkDurationIndex = CursorUtil.getColumnIndex(cursor, "park_duration");
            int locationSnapIndex = CursorUtil.getColumnIndex(cursor, "location_snap");
            // Stays null when no row matches, so callers get null rather than an exception for an
            // unknown device id.
            ParkRecord parkRecord = null;
            // Only the first row is read; when several rows share a device_id the query has no
            // ORDER BY, so which one is returned is not fixed, and the rest are ignored.
            if (cursor.moveToFirst()) {
                ParkRecord record = new ParkRecord();
                record.setId(cursor.getLong(idIndex));
                record.setDeviceId(cursor.isNull(deviceIdIndex) ? null : cursor.getString(deviceIdIndex));
                record.setDeviceIdIv(cursor.isNull(deviceIvIndex) ? null : cursor.getString(deviceIvIndex));
                record.setLocation(cursor.isNull(locationIndex) ? null : cursor.getString(locationIndex));
                record.setLocationIv(cursor.isNull(locationIvIndex) ? null : cursor.getString(locationIvIndex));
                record.setLatitude(cursor.isNull(latitudeIndex) ? null : cursor.getString(latitudeIndex));
                record.setLatitudeIv(cursor.isNull(latitudeIvIndex) ? null : cursor.getString(latitudeIvIndex));
                record.setLongitude(cursor.isNull(longitudeIndex) ? null : cursor.getString(longitudeIndex));
                record.setLongitudeIv(cursor.isNull(longitudeIvIndex) ? null : cursor.getString(longitudeIvIndex));
                record.setParkTime(cursor.getLong(parkTimeIndex));
                record.setParkDuration(cursor.getLong(parkDurationIndex));
                record.setLocationSnap(cursor.isNull(locationSnapIndex) ? null : cursor.getString(locationSnapIndex));
                parkRecord = record;
            }
            return parkRecord;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void updateParkInfoEntity(ParkRecord... parkRecordArr) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The update adapter runs once per record inside one transaction; a record whose id
            // matches no row changes nothing, and the affected-row count is discarded.
            this.updateAdapter.handleMultiple(parkRecordArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteParkInfoEntity(ParkRecord... parkRecordArr) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Deletes run per record inside one transaction, so an exception part-way leaves none
            // of them applied.
            this.deleteAdapter.handleMultiple(parkRecordArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
