/*
 * Maps RemindInfoEntity objects to the REMIND_INFO_ENTITY table for greenDAO, keyed by the text
 * mac_address column rather than by a row id. createTable and dropTable manage the schema, the
 * bindValues pair writes the twelve fields as statement parameters, and the readEntity methods
 * rebuild or refresh an entity from a cursor row. Booleans are stored as INTEGER 0 or 1 and read
 * back as true when the short value is nonzero. Every method addresses columns by Property
 * ordinal, with the parameter index one higher.
 */
package com.huawei.draleria.orm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.huawei.draleria.mobile.bluetooth.bean.RemindInfoEntity;

import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.AbstractDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class RemindInfoEntityDao extends AbstractDao<RemindInfoEntity, String> {
    public static final String TABLENAME = "REMIND_INFO_ENTITY";

    /**
     * Ordinals give the column position. For example, MMacAddress has ordinal 1, so it is bound as
     * parameter 2 and read at offset + 1; it is the only property flagged as primary key.
     */
    public static class Properties {
        public static final Property MCarRefusedTimes = new Property(10, Integer.TYPE, "mCarRefusedTimes", false, "car_refused_times");
        public static final Property MDeviceClass = new Property(7, String.class, "mDeviceClass", false, "device_class");
        public static final Property MDeviceName = new Property(0, String.class, "mDeviceName", false, "device_name");
        public static final Property MIsInBlackList = new Property(6, Boolean.TYPE, "mIsInBlackList", false, "is_in_blacklist");
        public static final Property MIsInWhiteList = new Property(5, Boolean.TYPE, "mIsInWhiteList", false, "is_in_whitelist");
        public static final Property MIsNeverRecommendCar = new Property(9, Boolean.TYPE, "mIsNeverRecommendCar", false, "is_never_recommend_car");
        public static final Property MIsNeverRemind = new Property(4, Boolean.TYPE, "mIsNeverRemind", false, "is_never_remind");
        public static final Property MIsSupportDraleRia = new Property(11, Boolean.TYPE, "mIsSupportDraleRia", false, "is_support_draleria");
        public static final Property MLastRemindTime = new Property(2, Long.TYPE, "mLastRemindTime", false, "last_remind_time");
        public static final Property MMacAddress = new Property(1, String.class, "mMacAddress", true, "mac_address");
        public static final Property MMacIv = new Property(8, String.class, "mMacIv", false, "mac_iv");
        public static final Property MRefusedTimes = new Property(3, Integer.TYPE, "mRefusedTimes", false, "refused_times");
    }

    public RemindInfoEntityDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column order here must match the ordinals. Only device_name, device_class and mac_iv accept
     * NULL, and each INTEGER column backs a primitive int, long or boolean field.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(constraint);
        sb.append("\"REMIND_INFO_ENTITY\" (");
        sb.append("\"device_name\" TEXT,");
        // A text primary key is not the row id, which is why updateKeyAfterInsert ignores rowId.
        sb.append("\"mac_address\" TEXT PRIMARY KEY NOT NULL ,");
        sb.append("\"last_remind_time\" INTEGER NOT NULL ,");
        sb.append("\"refused_times\" INTEGER NOT NULL ,");
        sb.append("\"is_never_remind\" INTEGER NOT NULL ,");
        sb.append("\"is_in_whitelist\" INTEGER NOT NULL ,");
        sb.append("\"is_in_blacklist\" INTEGER NOT NULL ,");
        sb.append("\"device_class\" TEXT,");
        sb.append("\"mac_iv\" TEXT,");
        sb.append("\"is_never_recommend_car\" INTEGER NOT NULL ,");
        sb.append("\"car_refused_times\" INTEGER NOT NULL ,");
        sb.append("\"is_support_draleria\" INTEGER NOT NULL );");
        db.execSQL(sb.toString());
    }

    /**
     * With ifExists false, a missing table makes execSQL fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("\"REMIND_INFO_ENTITY\"");
        db.execSQL(sb.toString());
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(SQLiteStatement stmt, RemindInfoEntity entity) {
        // Cleared so that unbound null strings end up as NULL; a null mac address then meets the
        // NOT NULL primary key constraint on insert.
        stmt.clearBindings();
        String mDeviceName = entity.getMDeviceName();
        if (mDeviceName != null) {
            stmt.bindString(1, mDeviceName);
        }
        String mMacAddress = entity.getMMacAddress();
        if (mMacAddress != null) {
            stmt.bindString(2, mMacAddress);
        }
        stmt.bindLong(3, entity.getMLastRemindTime());
        // The int counter widens to long for bindLong; car_refused_times below is bound the same
        // way.
        stmt.bindLong(4, (long) entity.getMRefusedTimes());
        // Each boolean becomes 1 for true and 0 for false, which the nonzero test in readEntity
        // turns back into the same value.
        stmt.bindLong(5, entity.getMIsNeverRemind() ? 1 : 0);
        stmt.bindLong(6, entity.getMIsInWhiteList() ? 1 : 0);
        stmt.bindLong(7, entity.getMIsInBlackList() ? 1 : 0);
        String mDeviceClass = entity.getMDeviceClass();
        if (mDeviceClass != null) {
            stmt.bindString(8, mDeviceClass);
        }
        String mMacIv = entity.getMMacIv();
        if (mMacIv != null) {
            stmt.bindString(9, mMacIv);
        }
        stmt.bindLong(10, entity.getMIsNeverRecommendCar() ? 1 : 0);
        stmt.bindLong(11, (long) entity.getMCarRefusedTimes());
        stmt.bindLong(12, entity.getMIsSupportDraleRia() ? 1 : 0);
    }

    /**
     * Same binding through greenDAO's DatabaseStatement; keep it identical to the SQLiteStatement
     * overload above.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(DatabaseStatement stmt, RemindInfoEntity entity) {
        stmt.clearBindings();
        String mDeviceName = entity.getMDeviceName();
        if (mDeviceName != null) {
            stmt.bindString(1, mDeviceName);
        }
        String mMacAddress = entity.getMMacAddress();
        if (mMacAddress != null) {
            stmt.bindString(2, mMacAddress);
        }
        stmt.bindLong(3, entity.getMLastRemindTime());
        stmt.bindLong(4, (long) entity.getMRefusedTimes());
        stmt.bindLong(5, entity.getMIsNeverRemind() ? 1 : 0);
        stmt.bindLong(6, entity.getMIsInWhiteList() ? 1 : 0);
        stmt.bindLong(7, entity.getMIsInBlackList() ? 1 : 0);
        String mDeviceClass = entity.getMDeviceClass();
        if (mDeviceClass != null) {
            stmt.bindString(8, mDeviceClass);
        }
        String mMacIv = entity.getMMacIv();
        if (mMacIv != null) {
            stmt.bindString(9, mMacIv);
        }
        stmt.bindLong(10, entity.getMIsNeverRecommendCar() ? 1 : 0);
        stmt.bindLong(11, (long) entity.getMCarRefusedTimes());
        stmt.bindLong(12, entity.getMIsSupportDraleRia() ? 1 : 0);
    }

    /**
     * The key is mac_address, at ordinal 1 rather than 0, so it is read from offset + 1; a NULL
     * value yields null.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    /**
     * Constructor arguments follow the ordinals. Booleans come from getShort, with any nonzero
     * value meaning true, so a stored 2 would also read as true.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public RemindInfoEntity readEntity(Cursor cursor, int offset) {
        return new RemindInfoEntity(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.getLong(offset + 2), cursor.getInt(offset + 3), cursor.getShort(offset + 4) != 0, cursor.getShort(offset + 5) != 0, cursor.getShort(offset + 6) != 0, cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), cursor.getShort(offset + 9) != 0, cursor.getInt(offset + 10), cursor.getShort(offset + 11) != 0);
    }

    /**
     * Overwrites every field of an existing entity from the row at offset, using the same
     * positions and boolean rule as the constructor path.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public void readEntity(Cursor cursor, RemindInfoEntity entity, int offset) {
        boolean isNull;
        String str2;
        String str3;
        String str5;
        entity.setMDeviceName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        if (cursor.isNull(offset + 1)) {
            str2 = null;
        } else {
            str2 = cursor.getString(offset + 1);
        }
        entity.setMMacAddress(str2);
        entity.setMLastRemindTime(cursor.getLong(offset + 2));
        entity.setMRefusedTimes(cursor.getInt(offset + 3));
        // z stays false unless the is_support_draleria column holds a nonzero value.
        boolean z = false;
        if (cursor.getShort(offset + 4) != 0) {
            isNull = true;
        } else {
            isNull = false;
        }
        entity.setMIsNeverRemind(isNull);
        if (cursor.getShort(offset + 5) != 0) {
            isNull = true;
        } else {
            isNull = false;
        }
        entity.setMIsInWhiteList(isNull);
        entity.setMIsInBlackList(cursor.getShort(offset + 6) != 0);
        if (cursor.isNull(offset + 7)) {
            str3 = null;
        } else {
            str3 = cursor.getString(offset + 7);
        }
        entity.setMDeviceClass(str3);
        if (cursor.isNull(offset + 8)) {
            str5 = null;
        } else {
            str5 = cursor.getString(offset + 8);
        }
        entity.setMMacIv(str5);
        entity.setMIsNeverRecommendCar(cursor.getShort(offset + 9) != 0);
        entity.setMCarRefusedTimes(cursor.getInt(offset + 10));
        if (cursor.getShort(offset + 11) != 0) {
            z = true;
        }
        entity.setMIsSupportDraleRia(z);
    }

    /**
     * SQLite's row id is discarded: the key already sits in the entity as its mac address and is
     * returned unchanged.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final String updateKeyAfterInsert(RemindInfoEntity entity, long rowId) {
        return entity.getMMacAddress();
    }

    /**
     * Returns null for a null entity, otherwise the mac address, which may itself be null.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public String getKey(RemindInfoEntity entity) {
        if (entity != null) {
            return entity.getMMacAddress();
        }
        return null;
    }

    /**
     * An entity counts as keyed once its mac address is non-null.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public boolean hasKey(RemindInfoEntity entity) {
        if (entity.getMMacAddress() != null) {
            return true;
        }
        return false;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
