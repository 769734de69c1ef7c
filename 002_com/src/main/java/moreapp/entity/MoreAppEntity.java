/*
 * Room entity for table MORE_APP_ENTITY, with at most one row per package because of the unique
 * index. Each row holds an app DPI list string and a selected flag. Room builds rows through the
 * four-argument constructor. The two @Ignore constructors leave rowId null so the database assigns
 * it on insert, and they default selected to true.
 */
package moreapp.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "MORE_APP_ENTITY",
        indices = {@Index(value = "package", unique = true)})
public class MoreAppEntity {
    // A boxed Long lets null mean "not yet inserted", so autoGenerate assigns the id on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long rowId;

    // The unique index makes a second row with the same package a conflict. The outcome depends on
    // the DAO's conflict strategy.
    @ColumnInfo(name = "package")
    private String packageName;

    @ColumnInfo(name = "app_dpi_list")
    private String appDpiList;

    @ColumnInfo(name = "isSelect")
    private boolean selected;

    public MoreAppEntity(Long rowId, String packageName, String appDpiList, boolean selected) {
        this.rowId = rowId;
        this.packageName = packageName;
        this.appDpiList = appDpiList;
        this.selected = selected;
    }

    @Ignore
    public MoreAppEntity(String packageName, String appDpiList) {
        this(null, packageName, appDpiList, true);
    }

    @Ignore
    public MoreAppEntity() {
        this(null, null, null, true);
    }

    public String getAppDpiList() {
        return appDpiList;
    }

    public Long getRowId() {
        return rowId;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAppDpiList(String appDpiList) {
        this.appDpiList = appDpiList;
    }
}
