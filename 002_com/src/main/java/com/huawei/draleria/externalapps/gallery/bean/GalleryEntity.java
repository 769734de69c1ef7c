package com.huawei.draleria.externalapps.gallery.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import io.reactivex.rxjava3.annotations.NonNull;

/**
 * 车机主题实体
 *
 */
@Entity(tableName = "GALLERY_ENTITY")
public class GalleryEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    @NonNull
    private Long mId;

    @ColumnInfo(name = "module_id")
    private String mModuleId;

    @ColumnInfo(name = "gallery_type")
    private String mGalleryType;

    @ColumnInfo(name = "gallery_data")
    private String mGalleryData;

    /**
     * Builds an entity with every field null.
     */
    @Ignore
    public GalleryEntity() {
        this(null, null, null);
    }

    @Ignore
    public GalleryEntity(String moduleId, String viewType, String jsonData) {
        this(null, moduleId, viewType, jsonData);
    }

    public GalleryEntity(Long id, String moduleId, String viewType, String jsonData) {
        mId = id;
        this.mModuleId = moduleId;
        this.mGalleryType = viewType;
        this.mGalleryData = jsonData;
    }

    public String getGalleryData() {
        return mGalleryData;
    }

    public String getGalleryType() {
        return mGalleryType;
    }

    public Long getId() {
        return mId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setGalleryType(String galleryType) {
        this.mGalleryType = galleryType;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public void setMGalleryData(String galleryData) {
        this.mGalleryData = galleryData;
    }

    public void setModuleId(String moduleId) {
        this.mModuleId = moduleId;
    }
}
