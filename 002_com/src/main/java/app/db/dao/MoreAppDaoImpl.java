/*
 * Stores and reads MoreAppEntity rows in the MORE_APP_ENTITY table through Room's low-level API,
 * each row holding a nullable row id, a package string, an app_dpi_list string and a selection
 * flag. Three adapters built once in the constructor turn an entity into bound parameters for
 * insert-or-replace, delete-by-id and update-by-id statements. Each write method runs its adapter
 * over the whole argument array inside one transaction. The four query methods acquire a pooled
 * RoomSQLiteQuery and bind any arguments. They then look up column indices by name, build one
 * entity per cursor row, and close the cursor and release the query before returning.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.draleria.db.dao.MoreAppDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import moreapp.entity.MoreAppEntity;

/**
 * All methods share the one database and the three adapters created in the constructor; no method
 * keeps per-call state in fields, and each calls Room's assertNotSuspendingTransaction check
 * before touching the database.
 */
public final class MoreAppDaoImpl implements MoreAppDao {
    private final RoomDatabase database;
    /**
     * Reuses one compiled INSERT OR REPLACE statement, rebinding it for each entity, so a row that
     * conflicts on a unique key is replaced instead of making the insert fail.
     */
    private final EntityInsertionAdapter<MoreAppEntity> insertAdapter;
    /**
     * Binds only the row id, so which rows are deleted depends on _id alone and the entity's other
     * fields are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<MoreAppEntity> deleteAdapter;
    /**
     * Binds all four columns and then the id again for the WHERE clause, so the entity's id both
     * selects the row and is written back as the same value.
     */
    private final EntityDeletionOrUpdateAdapter<MoreAppEntity> updateAdapter;

    /**
     * Returns an empty list because every column is bound directly as a long or a string, so no
     * type converter is involved.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Only builds the adapters; no SQL runs until one of the DAO methods is called.
     */
    public MoreAppDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<MoreAppEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MoreAppEntity moreAppEntity) {
                // A null row id is bound as SQL NULL rather than unboxed, since calling longValue
                // on null would throw NullPointerException.
                if (moreAppEntity.getRowId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, moreAppEntity.getRowId().longValue());
                }
                if (moreAppEntity.getPackageName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, moreAppEntity.getPackageName());
                }
                if (moreAppEntity.getAppDpiList() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, moreAppEntity.getAppDpiList());
                }
                // The flag is stored as an integer, 1 when selected and 0 otherwise; the query
                // methods decode it by testing for non-zero.
                supportSQLiteStatement.bindLong(4, moreAppEntity.isSelected() ? 1L : 0L);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `MORE_APP_ENTITY` (`_id`,`package`,`app_dpi_list`,`isSelect`) VALUES (?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MoreAppEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MoreAppEntity moreAppEntity) {
                // With a null id the WHERE clause compares _id to NULL, which is never true in
                // SQL, so nothing is deleted for that entity.
                if (moreAppEntity.getRowId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, moreAppEntity.getRowId().longValue());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `MORE_APP_ENTITY` WHERE `_id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<MoreAppEntity>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, MoreAppEntity moreAppEntity) {
                // Parameters 1 to 4 follow the order of the SET list in createQuery and parameter
                // 5 is the WHERE key, so both sides must be changed together.
                if (moreAppEntity.getRowId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, moreAppEntity.getRowId().longValue());
                }
                if (moreAppEntity.getPackageName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, moreAppEntity.getPackageName());
                }
                if (moreAppEntity.getAppDpiList() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, moreAppEntity.getAppDpiList());
                }
                supportSQLiteStatement.bindLong(4, moreAppEntity.isSelected() ? 1L : 0L);
                // key for the WHERE clause
                if (moreAppEntity.getRowId() == null) {
                    // A null id makes the WHERE comparison never true, so that entity's update
                    // touches no row.
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindLong(5, moreAppEntity.getRowId().longValue());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw, and because the calling method has
                // not marked its transaction successful, every update in the batch is rolled back.
                return "UPDATE OR ABORT `MORE_APP_ENTITY` SET `_id` = ?,`package` = ?,`app_dpi_list` = ?,`isSelect` = ? WHERE `_id` = ?";
            }
        };
    }

    @Override
    public void insertMoreAppEntity(MoreAppEntity... moreAppEntityArr) {
        // Room's guard runs before the transaction opens, so a disallowed call fails without
        // starting one.
        this.database.assertNotSuspendingTransaction();
        // All entities of the array share one transaction: if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls back every
        // insert of the call.
        this.database.beginTransaction();
        try {
            // An empty array inserts nothing and the transaction still commits.
            this.insertAdapter.insert(moreAppEntityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<MoreAppEntity> queryAllMoreAppEntity() {
        // No arguments are bound; the pooled query object is given back in the finally block and
        // must not be used after that.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MORE_APP_ENTITY", 0);
        this.database.assertNotSuspendingTransaction();
        // The cursor belongs to this method and is closed in finally even if mapping a row throws.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Column indices are resolved once by name before the loop, so the column order that
            // SELECT * returns does not matter.
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int packageIndex = CursorUtil.getColumnIndex(cursor, "package");
            int appDpiListIndex = CursorUtil.getColumnIndex(cursor, "app_dpi_list");
            int isSelectIndex = CursorUtil.getColumnIndex(cursor, "isSelect");
            // The list is sized to the row count up front, so an empty table gives an empty list,
            // never null.
            ArrayList<MoreAppEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String appDpiList = null;
                // Nullable columns are tested with isNull first so that SQL NULL becomes a Java
                // null instead of a default number or string.
                Long rowId = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                String packageName = cursor.isNull(packageIndex) ? null : cursor.getString(packageIndex);
                if (!cursor.isNull(appDpiListIndex)) {
                    appDpiList = cursor.getString(appDpiListIndex);
                }
                // isSelect is true for any non-zero integer, e.g. a stored 1 gives true and 0
                // gives false.
                arrayList.add(new MoreAppEntity(rowId, packageName, appDpiList, cursor.getInt(isSelectIndex) != 0));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<MoreAppEntity> queryByPackageName(String pkg) {
        // A null package is bound as NULL, but package = NULL is never true in SQL, so a null
        // argument returns an empty list rather than rows that have no package.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MORE_APP_ENTITY WHERE package = ?", 1);
        if (pkg == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, pkg);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int packageIndex = CursorUtil.getColumnIndex(cursor, "package");
            int appDpiListIndex = CursorUtil.getColumnIndex(cursor, "app_dpi_list");
            int isSelectIndex = CursorUtil.getColumnIndex(cursor, "isSelect");
            // Several rows may share a package, so a list is returned; rows are mapped exactly as
            // in queryAllMoreAppEntity.
            ArrayList<MoreAppEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String appDpiList = null;
                Long rowId = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                String packageName = cursor.isNull(packageIndex) ? null : cursor.getString(packageIndex);
                if (!cursor.isNull(appDpiListIndex)) {
                    appDpiList = cursor.getString(appDpiListIndex);
                }
                arrayList.add(new MoreAppEntity(rowId, packageName, appDpiList, cursor.getInt(isSelectIndex) != 0));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<MoreAppEntity> queryByPackageNameListString(List<String> list) {
        // The IN list is built with one placeholder per element because a single SQL parameter
        // cannot hold a whole list.
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM MORE_APP_ENTITY WHERE package in (");
        // The list must not be null, because its size is read before anything else.
        int size = list.size();
        // For a list of two names this produces SELECT * FROM MORE_APP_ENTITY WHERE package in
        // (?,?), and the query is acquired with two argument slots to match.
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 0);
        // Bind positions start at 1 and follow the list's iteration order, so element k goes to
        // placeholder k+1; a null element binds NULL and matches no row.
        int i = 1;
        for (String packageName : list) {
            if (packageName == null) {
                query.bindNull(i);
            } else {
                query.bindString(i, packageName);
            }
            i++;
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int packageIndex = CursorUtil.getColumnIndex(cursor, "package");
            int appDpiListIndex = CursorUtil.getColumnIndex(cursor, "app_dpi_list");
            int isSelectIndex = CursorUtil.getColumnIndex(cursor, "isSelect");
            ArrayList<MoreAppEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String appDpiList = null;
                Long rowId = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                String packageName = cursor.isNull(packageIndex) ? null : cursor.getString(packageIndex);
                if (!cursor.isNull(appDpiListIndex)) {
                    appDpiList = cursor.getString(appDpiListIndex);
                }
                arrayList.add(new MoreAppEntity(rowId, packageName, appDpiList, cursor.getInt(isSelectIndex) != 0));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<MoreAppEntity> queryBySelect(boolean isSelect) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MORE_APP_ENTITY WHERE isSelect = ?", 1);
        // The boolean is bound as 1 or 0, the same encoding the adapters write, so only rows
        // stored with exactly that value match.
        query.bindLong(1, isSelect ? 1L : 0L);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            int packageIndex = CursorUtil.getColumnIndex(cursor, "package");
            int appDpiListIndex = CursorUtil.getColumnIndex(cursor, "app_dpi_list");
            int isSelectIndex = CursorUtil.getColumnIndex(cursor, "isSelect");
            ArrayList<MoreAppEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String appDpiList = null;
                Long rowId = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                String packageName = cursor.isNull(packageIndex) ? null : cursor.getString(packageIndex);
                if (!cursor.isNull(appDpiListIndex)) {
                    appDpiList = cursor.getString(appDpiListIndex);
                }
                arrayList.add(new MoreAppEntity(rowId, packageName, appDpiList, cursor.getInt(isSelectIndex) != 0));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void updateMoreAppEntity(MoreAppEntity... moreAppEntityArr) {
        // The update adapter runs once per entity inside one transaction; an entity whose id
        // matches no row changes nothing and raises no error.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The affected-row count that handleMultiple returns is discarded, so callers cannot
            // tell whether any row matched.
            this.updateAdapter.handleMultiple(moreAppEntityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteMoreAppEntity(MoreAppEntity... moreAppEntityArr) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Deletes run per entity inside one transaction, so an exception part-way leaves none
            // of them applied.
            this.deleteAdapter.handleMultiple(moreAppEntityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
