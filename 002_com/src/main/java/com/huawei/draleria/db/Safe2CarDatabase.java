/*
 * Declares a Room database at schema version 8 with three tables, for gallery, more-app and
 * app-info entities, and one abstract DAO accessor for each. Its schema is not exported, so no
 * schema file is kept for migration tests.
 */
package com.huawei.draleria.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.huawei.draleria.db.dao.AppInfoBeanDao;
import com.huawei.draleria.db.dao.GalleryDao;
import com.huawei.draleria.db.dao.MoreAppDao;
import com.huawei.draleria.externalapps.gallery.bean.GalleryEntity;
import com.huawei.draleria.mdmp.integration.databean.AppInfoBeanEntity;

import moreapp.entity.MoreAppEntity;

@Database(entities = {GalleryEntity.class, MoreAppEntity.class, AppInfoBeanEntity.class}, version = 8, exportSchema = false)
public abstract class Safe2CarDatabase extends RoomDatabase {
    public abstract AppInfoBeanDao appInfoBeanDao();

    public abstract GalleryDao galleryDao();

    public abstract MoreAppDao moreAppDao();
}
