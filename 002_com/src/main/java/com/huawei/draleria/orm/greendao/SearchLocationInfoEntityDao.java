/*
 * Maps SearchLocationInfoEntity objects to the five TEXT columns of SEARCH_LOCATION_INFO_ENTITY
 * for greenDAO. The table has no primary key, so the key type is Void and every key method returns
 * null or false. The bindValues pair writes the fields as parameters one above their Property
 * ordinal. The readEntity methods read the fields back by ordinal from a cursor offset, turning
 * SQL NULL into null.
 */
package com.huawei.draleria.orm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class SearchLocationInfoEntityDao extends AbstractDao<SearchLocationInfoEntity, Void> {
    public static final String TABLENAME = "SEARCH_LOCATION_INFO_ENTITY";

    /**
     * Ordinals fix column order: MTitle 0, MDistance 1, MAddress 2, MLatitude 3, MLongitude 4. For
     * example, address is bound as parameter 3 and read at offset + 2. No property is flagged as
     * primary key.
     */
    public static class Properties {
        public static final Property MAddress = new Property(2, String.class, "mAddress", false, "address");
        public static final Property MDistance = new Property(1, String.class, "mDistance", false, "distance");
        public static final Property MLatitude = new Property(3, String.class, "mLatitude", false, "latitude");
        public static final Property MLongitude = new Property(4, String.class, "mLongitude", false, "longitude");
        public static final Property MTitle = new Property(0, String.class, "mTitle", false, "title");
    }

    public SearchLocationInfoEntityDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * All columns are nullable TEXT, and none is a key or unique, so identical rows can be stored
     * more than once. The column order must match the ordinals.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(constraint);
        sb.append("\"SEARCH_LOCATION_INFO_ENTITY\" (");
        sb.append("\"title\" TEXT,");
        sb.append("\"distance\" TEXT,");
        sb.append("\"address\" TEXT,");
        sb.append("\"latitude\" TEXT,");
        sb.append("\"longitude\" TEXT);");
        db.execSQL(sb.toString());
    }

    /**
     * With ifExists false, a missing table makes execSQL fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"SEARCH_LOCATION_INFO_ENTITY\"");
        db.execSQL(sb.toString());
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(SQLiteStatement stmt, SearchLocationInfoEntity entity) {
        // Cleared because a reused statement would otherwise keep a previous entity's string
        // wherever this entity's field is null and left unbound.
        stmt.clearBindings();
        String mTitle = entity.getMTitle();
        if (mTitle != null) {
            stmt.bindString(1, mTitle);
        }
        String mDistance = entity.getMDistance();
        if (mDistance != null) {
            stmt.bindString(2, mDistance);
        }
        String mAddress = entity.getMAddress();
        if (mAddress != null) {
            stmt.bindString(3, mAddress);
        }
        String mLatitude = entity.getMLatitude();
        if (mLatitude != null) {
            stmt.bindString(4, mLatitude);
        }
        String mLongitude = entity.getMLongitude();
        if (mLongitude != null) {
            stmt.bindString(5, mLongitude);
        }
    }

    /**
     * Same binding through greenDAO's DatabaseStatement; keep it identical to the SQLiteStatement
     * overload above.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(DatabaseStatement stmt, SearchLocationInfoEntity entity) {
        stmt.clearBindings();
        String mTitle = entity.getMTitle();
        if (mTitle != null) {
            stmt.bindString(1, mTitle);
        }
        String mDistance = entity.getMDistance();
        if (mDistance != null) {
            stmt.bindString(2, mDistance);
        }
        String mAddress = entity.getMAddress();
        if (mAddress != null) {
            stmt.bindString(3, mAddress);
        }
        String mLatitude = entity.getMLatitude();
        if (mLatitude != null) {
            stmt.bindString(4, mLatitude);
        }
        String mLongitude = entity.getMLongitude();
        if (mLongitude != null) {
            stmt.bindString(5, mLongitude);
        }
    }

    /**
     * No key column exists, so nothing is read and null is returned for every row.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * Each of the five columns becomes null when SQL NULL and its string otherwise, passed to the
     * constructor in ordinal order.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public SearchLocationInfoEntity readEntity(Cursor cursor, int offset) {
        return new SearchLocationInfoEntity(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * Refreshes an existing entity in place; every field is set, so values from a previous row are
     * replaced, by null where the column is NULL.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public void readEntity(Cursor cursor, SearchLocationInfoEntity entity, int offset) {
        String str;
        String str2;
        String str3;
        String str4;
        // str6 starts null and receives the longitude only when that column is not NULL.
        String str6 = null;
        if (cursor.isNull(offset + 0)) {
            str = null;
        } else {
            str = cursor.getString(offset + 0);
        }
        entity.setMTitle(str);
        if (cursor.isNull(offset + 1)) {
            str2 = null;
        } else {
            str2 = cursor.getString(offset + 1);
        }
        entity.setMDistance(str2);
        if (cursor.isNull(offset + 2)) {
            str3 = null;
        } else {
            str3 = cursor.getString(offset + 2);
        }
        entity.setMAddress(str3);
        if (cursor.isNull(offset + 3)) {
            str4 = null;
        } else {
            str4 = cursor.getString(offset + 3);
        }
        entity.setMLatitude(str4);
        if (!cursor.isNull(offset + 4)) {
            str6 = cursor.getString(offset + 4);
        }
        entity.setMLongitude(str6);
    }

    /**
     * The row id from the insert is dropped, since the entity has no key field to store it in.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final Void updateKeyAfterInsert(SearchLocationInfoEntity entity, long rowId) {
        return null;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public Void getKey(SearchLocationInfoEntity entity) {
        return null;
    }

    /**
     * Reports no key for any entity, consistent with getKey and readKey returning null.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public boolean hasKey(SearchLocationInfoEntity entity) {
        return false;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
