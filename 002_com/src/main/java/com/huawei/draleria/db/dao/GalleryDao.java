/*
 * Declares access to GALLERY_ENTITY rows, grouped by module_id and optionally by gallery_type. Two
 * lookups run the identical SQL and differ only in whether they return every match or a single
 * row.
 */
package com.huawei.draleria.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.huawei.draleria.externalapps.gallery.bean.GalleryEntity;

import java.util.List;

@Dao
public interface GalleryDao {
    /**
     * REPLACE on conflict, so an insert with an existing key overwrites the row.
     */
    @Insert(onConflict = 1)
    void insertGalleryEntity(GalleryEntity... galleryEntities);

    @Delete
    void deleteGalleryEntity(GalleryEntity... galleryEntities);

    @Update
    void updateGalleryEntity(GalleryEntity... galleryEntities);

    @Query("SELECT * FROM GALLERY_ENTITY")
    List<GalleryEntity> queryAllGalleryEntity();

    @Query("SELECT * FROM GALLERY_ENTITY WHERE module_id = :moduleId")
    List<GalleryEntity> queryAllGalleryEntityByModuleId(String moduleId);

    /**
     * Returns every row for the module and type pair, or an empty list.
     */
    @Query("SELECT * FROM GALLERY_ENTITY WHERE module_id = :moduleId AND gallery_type = :galleryType")
    List<GalleryEntity> queryAllGalleryEntityByModuleIdAndGalleryType(String moduleId, String galleryType);

    /**
     * Same query as the list variant, but yields only the first matching row, or null when none
     * exists.
     */
    @Query("SELECT * FROM GALLERY_ENTITY WHERE module_id = :moduleId AND gallery_type = :galleryType")
    GalleryEntity getGalleryEntityByModuleIdAndGalleryType(String moduleId, String galleryType);
}
