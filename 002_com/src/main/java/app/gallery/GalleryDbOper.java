/*
 * Static helpers that read and write gallery rows through the gallery DAO of the database obtained
 * from DatabaseManager. Queries run on the calling thread and return Optional.empty when an
 * argument is null, the database is unavailable or the DAO returns null. Writes switch threads: a
 * call on the main thread is posted to the shared background handler, and a call on any other
 * thread runs at once. On both paths a missing database skips the write without an error, and a
 * null entity is logged and ignored.
 */
package app.gallery;

import com.huawei.draleria.db.Safe2CarDatabase;
import com.huawei.draleria.externalapps.gallery.bean.GalleryEntity;

import app.db.DatabaseManager;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

/**
 * 相册数据库操作类
 */
public class GalleryDbOper {
    /**
     * 数据库查询接口
     */
    public static Optional<List<GalleryEntity>> queryGalleriesByModuleId(String moduleId) {
        // A null key is rejected before the database is touched, so callers get the same empty
        // result for a bad argument as for an absent database.
        if (moduleId == null) {
            DraleRiaLog.warn("onlineTheme: DbOper ", "queryGalleryByModuleId moduleId is null");
            return Optional.empty();
        }
        // The database is fetched again on every call and is never held in a field.
        Optional<Safe2CarDatabase> db = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!db.isPresent()) {
            return Optional.empty();
        }
        // An empty list from the DAO still comes back as a present Optional; only a null result
        // becomes empty.
        return Optional.ofNullable(db.get().galleryDao().queryAllGalleryEntityByModuleId(moduleId));
    }

    /**
     * 数据库查询接口
     */
    public static Optional<List<GalleryEntity>> queryGalleriesByModuleIdAndType(String moduleId,
            String galleryType) {
        // Both keys must be non-null; either one being null returns empty.
        if (moduleId == null || galleryType == null) {
            DraleRiaLog.warn("onlineTheme: DbOper ", "queryGalleryByType moduleId or galleryType is null");
            return Optional.empty();
        }
        Optional<Safe2CarDatabase> db = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!db.isPresent()) {
            return Optional.empty();
        }
        return Optional.ofNullable(
                db.get().galleryDao().queryAllGalleryEntityByModuleIdAndGalleryType(
                        moduleId, galleryType));
    }

    /**
     * 数据库查询接口
     */
    public static Optional<GalleryEntity> queryPreviewGallery(String moduleId,
            String galleryType) {
        if (moduleId == null || galleryType == null) {
            DraleRiaLog.warn("onlineTheme: DbOper ", "queryPreviewGallery moduleId is null");
            return Optional.empty();
        }
        Optional<Safe2CarDatabase> db = DatabaseManager.getInstance().getSafe2CarDatabase();
        if (!db.isPresent()) {
            return Optional.empty();
        }
        // Yields the single entity the DAO returns for this module and type, or empty when the DAO
        // returns null.
        return Optional.ofNullable(
                db.get().galleryDao().getGalleryEntityByModuleIdAndGalleryType(moduleId,
                        galleryType));
    }

    /**
     * 保存相册数据到数据库
     */public static void saveGallery(GalleryEntity galleryEntity) {
        if (galleryEntity == null) {
            DraleRiaLog.warn("onlineTheme: DbOper ", "saveGallery info is null");
            return;
        }
        // On the main thread the insert is posted to the background handler so database I/O stays
        // off that thread; the database is looked up only when the task runs.
        if (CommonWrapperUtil.isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler()
                    .post(() -> GalleryDbOper.saveGalleryInBackground(galleryEntity));
        } else {
            // Off the main thread the insert runs synchronously, so the row is written before
            // saveGallery returns whenever the database is present.
            DatabaseManager.getInstance()
                    .getSafe2CarDatabase()
                    .ifPresent(database -> GalleryDbOper.insertGalleryToDbDirect(galleryEntity, database));
        }
    }

    /**
     * 移除数据库的数据
     */
    public static void deleteGallery(GalleryEntity galleryEntity) {
        if (galleryEntity == null) {
            DraleRiaLog.warn("onlineTheme: DbOper ", "deleteGallery info is null");
            return;
        }
        // Follows the same thread split as saveGallery, but for deletion.
        if (CommonWrapperUtil.isMainThread()) {
            TaskExecutor.getInstance().getBackgroundHandler()
                    .post(() -> GalleryDbOper.deleteGalleryInBackground(galleryEntity));
        } else {
            DatabaseManager.getInstance()
                    .getSafe2CarDatabase()
                    .ifPresent(database -> GalleryDbOper.removeGalleryFromDbDirect(galleryEntity, database));
        }
    }

    /**
     * Runs on the background handler and resolves the database at execution time; it does nothing
     * if the database is absent then.
     */
    private static void saveGalleryInBackground(final GalleryEntity galleryEntity) {
        DatabaseManager.getInstance()
                .getSafe2CarDatabase()
                .ifPresent(database -> GalleryDbOper.insertGalleryToDb(galleryEntity, database));
    }

    private static void deleteGalleryInBackground(final GalleryEntity galleryEntity) {
        DatabaseManager.getInstance()
                .getSafe2CarDatabase()
                .ifPresent(database -> GalleryDbOper.removeGalleryFromDb(galleryEntity, database));
    }

    /**
     * Used by the synchronous path; makes the same DAO insert call as insertGalleryToDb.
     */
    private static void insertGalleryToDbDirect(GalleryEntity galleryEntity,
            Safe2CarDatabase database) {
        database.galleryDao().insertGalleryEntity(galleryEntity);
    }

    /**
     * Used by the synchronous path; makes the same DAO delete call as removeGalleryFromDb.
     */
    private static void removeGalleryFromDbDirect(GalleryEntity galleryEntity,
            Safe2CarDatabase database) {
        database.galleryDao().deleteGalleryEntity(galleryEntity);
    }

    private static void insertGalleryToDb(GalleryEntity galleryEntity,
            Safe2CarDatabase database) {
        database.galleryDao().insertGalleryEntity(galleryEntity);
    }

    private static void removeGalleryFromDb(GalleryEntity galleryEntity,
            Safe2CarDatabase database) {
        database.galleryDao().deleteGalleryEntity(galleryEntity);
    }
}
