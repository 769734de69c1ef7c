/*
 * Stores gallery records in GALLERY_ENTITY through the Room database passed to the constructor;
 * each record holds a key, a module id, a gallery type and a data string. The constructor builds
 * three adapters once: insert-or-replace, delete by _id and update by _id. Each write runs in its
 * own transaction, so a batch commits or rolls back as a whole. Each read binds its filter values
 * into a pooled query and builds one entity per cursor row through the four-argument constructor.
 * It then closes the cursor and releases the query in a finally block. The single-entity lookup
 * returns null on no match, and the list reads return an empty list instead.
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

import com.huawei.draleria.db.dao.GalleryDao;
import com.huawei.draleria.externalapps.gallery.bean.GalleryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GalleryDaoImpl implements GalleryDao {

    /**
     * Shared by the adapters and the queries; every transaction in this class runs on it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<GalleryEntity> __insertionAdapterOfGalleryEntity;

    private final EntityDeletionOrUpdateAdapter<GalleryEntity> __deletionAdapterOfGalleryEntity;

    private final EntityDeletionOrUpdateAdapter<GalleryEntity> __updateAdapterOfGalleryEntity;

    public GalleryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGalleryEntity = new EntityInsertionAdapter<GalleryEntity>(__db) {
            @Override
            public String createQuery() {
                // Four columns in this order; bind positions 1 to 4 below follow it, so reordering
                // one means reordering the other.
                return "INSERT OR REPLACE INTO `GALLERY_ENTITY` (`_id`,`module_id`,`gallery_type`,`gallery_data`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GalleryEntity value) {
                // Each field is checked first because the binders take no null; a missing value is
                // stored as SQL NULL.
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }

                if (value.getModuleId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getModuleId());
                }

                if (value.getGalleryType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getGalleryType());
                }

                if (value.getGalleryData() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getGalleryData());
                }
            }
        };
        this.__deletionAdapterOfGalleryEntity = new EntityDeletionOrUpdateAdapter<GalleryEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the key is bound; an entity whose id was never set matches no row and
                // deletes nothing.
                return "DELETE FROM `GALLERY_ENTITY` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GalleryEntity value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfGalleryEntity = new EntityDeletionOrUpdateAdapter<GalleryEntity>(__db) {
            @Override
            public String createQuery() {
                // Five placeholders: the four SET values, then the key again for WHERE. OR ABORT
                // turns a constraint clash into an exception, which makes updateGalleryEntity roll
                // back its whole batch.
                return "UPDATE OR ABORT `GALLERY_ENTITY` SET `_id` = ?,`module_id` = ?,`gallery_type` = ?,`gallery_data` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GalleryEntity value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getId());
                }

                if (value.getModuleId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getModuleId());
                }

                if (value.getGalleryType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getGalleryType());
                }

                if (value.getGalleryData() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getGalleryData());
                }

                // Position 5 repeats the id from position 1, so the row is matched and rewritten
                // under the same key. For example, an entity with id 7 updates only the row whose
                // _id is 7.
                if (value.getId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, value.getId());
                }
            }
        };
    }

    @Override
    public void insertGalleryEntity(GalleryEntity... entity) {
        // Room's check that this blocking call is not made inside an open suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Runs the insert once per element with the same statement; a failure on any element
            // throws before the commit mark.
            this.__insertionAdapterOfGalleryEntity.insert(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran; otherwise every row touched in this
            // call is undone.
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteGalleryEntity(GalleryEntity... entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Deletes each entity by its key; the affected-row total that handleMultiple returns
            // is not used.
            this.__deletionAdapterOfGalleryEntity.handleMultiple(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateGalleryEntity(GalleryEntity... entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // One update per entity inside the same transaction, so a failure on a later entity
            // also undoes the earlier ones.
            this.__updateAdapterOfGalleryEntity.handleMultiple(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public GalleryEntity getGalleryEntityByModuleIdAndGalleryType(String moduleId, String galleryType) {
        final String _sql = "SELECT * FROM GALLERY_ENTITY WHERE module_id = ? AND gallery_type = ?";
        // Pooled query with two placeholders; it is released in the finally block after the cursor
        // closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (moduleId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, moduleId);
        }
        if (galleryType == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, galleryType);
        }
        this.__db.assertNotSuspendingTransaction();
        // false asks for the live cursor, not a copy, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so the mapping holds whatever the table's column
            // order; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "module_id");
            final int _cursorIndexOfGalleryType = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_type");
            final int _cursorIndexOfGalleryData = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_data");
            final GalleryEntity _result;
            // An empty result makes moveToFirst false and the method returns null.
            if (_cursor.moveToFirst()) {
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpModuleId;
                if (_cursor.isNull(_cursorIndexOfModuleId)) {
                    _tmpModuleId = null;
                } else {
                    _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
                }
                final String _tmpGalleryType;
                if (_cursor.isNull(_cursorIndexOfGalleryType)) {
                    _tmpGalleryType = null;
                } else {
                    _tmpGalleryType = _cursor.getString(_cursorIndexOfGalleryType);
                }
                final String _tmpGalleryData;
                if (_cursor.isNull(_cursorIndexOfGalleryData)) {
                    _tmpGalleryData = null;
                } else {
                    _tmpGalleryData = _cursor.getString(_cursorIndexOfGalleryData);
                }
                // The constructor takes values in table column order. Three of them are strings,
                // so a changed parameter order would still compile but would put values in the
                // wrong fields.
                _result = new GalleryEntity(_tmpId, _tmpModuleId, _tmpGalleryType, _tmpGalleryData);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both clean-up steps run even if building the entity throws, so the pooled query is
            // always returned.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GalleryEntity> queryAllGalleryEntity() {
        final String _sql = "SELECT * FROM GALLERY_ENTITY";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "module_id");
            final int _cursorIndexOfGalleryType = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_type");
            final int _cursorIndexOfGalleryData = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_data");
            // getCount only sets the starting capacity; each row then adds one new entity in
            // cursor order.
            final List<GalleryEntity> _result = new ArrayList<GalleryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GalleryEntity _item;
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpModuleId;
                if (_cursor.isNull(_cursorIndexOfModuleId)) {
                    _tmpModuleId = null;
                } else {
                    _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
                }
                final String _tmpGalleryType;
                if (_cursor.isNull(_cursorIndexOfGalleryType)) {
                    _tmpGalleryType = null;
                } else {
                    _tmpGalleryType = _cursor.getString(_cursorIndexOfGalleryType);
                }
                final String _tmpGalleryData;
                if (_cursor.isNull(_cursorIndexOfGalleryData)) {
                    _tmpGalleryData = null;
                } else {
                    _tmpGalleryData = _cursor.getString(_cursorIndexOfGalleryData);
                }
                _item = new GalleryEntity(_tmpId, _tmpModuleId, _tmpGalleryType, _tmpGalleryData);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GalleryEntity> queryAllGalleryEntityByModuleId(String moduleId) {
        final String _sql = "SELECT * FROM GALLERY_ENTITY WHERE module_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (moduleId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, moduleId);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "module_id");
            final int _cursorIndexOfGalleryType = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_type");
            final int _cursorIndexOfGalleryData = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_data");
            final List<GalleryEntity> _result = new ArrayList<GalleryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GalleryEntity _item;
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpModuleId;
                if (_cursor.isNull(_cursorIndexOfModuleId)) {
                    _tmpModuleId = null;
                } else {
                    _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
                }
                final String _tmpGalleryType;
                if (_cursor.isNull(_cursorIndexOfGalleryType)) {
                    _tmpGalleryType = null;
                } else {
                    _tmpGalleryType = _cursor.getString(_cursorIndexOfGalleryType);
                }
                final String _tmpGalleryData;
                if (_cursor.isNull(_cursorIndexOfGalleryData)) {
                    _tmpGalleryData = null;
                } else {
                    _tmpGalleryData = _cursor.getString(_cursorIndexOfGalleryData);
                }
                _item = new GalleryEntity(_tmpId, _tmpModuleId, _tmpGalleryType, _tmpGalleryData);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<GalleryEntity> queryAllGalleryEntityByModuleIdAndGalleryType(String moduleId,
            String type) {
        // Returns every match where getGalleryEntityByModuleIdAndGalleryType keeps only the first;
        // a null moduleId or type gives an empty list.
        final String _sql = "SELECT * FROM GALLERY_ENTITY WHERE module_id = ? AND gallery_type = ?";
        // Two placeholders, matching the module and type bindings that follow.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (moduleId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, moduleId);
        }
        if (type == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, type);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "module_id");
            final int _cursorIndexOfGalleryType = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_type");
            final int _cursorIndexOfGalleryData = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_data");
            final List<GalleryEntity> _result = new ArrayList<GalleryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GalleryEntity _item;
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final String _tmpModuleId;
                if (_cursor.isNull(_cursorIndexOfModuleId)) {
                    _tmpModuleId = null;
                } else {
                    _tmpModuleId = _cursor.getString(_cursorIndexOfModuleId);
                }
                final String _tmpGalleryType;
                if (_cursor.isNull(_cursorIndexOfGalleryType)) {
                    _tmpGalleryType = null;
                } else {
                    _tmpGalleryType = _cursor.getString(_cursorIndexOfGalleryType);
                }
                final String _tmpGalleryData;
                if (_cursor.isNull(_cursorIndexOfGalleryData)) {
                    _tmpGalleryData = null;
                } else {
                    _tmpGalleryData = _cursor.getString(_cursorIndexOfGalleryData);
                }
                _item = new GalleryEntity(_tmpId, _tmpModuleId, _tmpGalleryType, _tmpGalleryData);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports that this DAO needs no type-converter classes; each column maps straight to a long
     * or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
