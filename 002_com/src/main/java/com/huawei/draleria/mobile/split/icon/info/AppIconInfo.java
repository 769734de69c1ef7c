package com.huawei.draleria.mobile.split.icon.info;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity(tableName = "APP_ICON_INFO")
public class AppIconInfo implements Parcelable {

    /**
     * Stays null until Room inserts the row and assigns a generated key; the constructors without
     * an id leave it null.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private Long id;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "appId")
    private int appId;

    @ColumnInfo(name = "isChecked")
    private boolean isChecked;

    @ColumnInfo(name = "packageName")
    private String packageName;

    public static final Creator<AppIconInfo> CREATOR = new Creator<AppIconInfo>() {
        @Override
        public AppIconInfo createFromParcel(Parcel in) {
            return new AppIconInfo(in);
        }

        @Override
        public AppIconInfo[] newArray(int size) {
            return new AppIconInfo[size];
        }
    };

    public AppIconInfo() {
        this(null, null, 0, false, null);
    }

    @Ignore
    public AppIconInfo(final Long id, final String name, int appId, boolean isChecked,
            String packageName) {
        this.id = id;
        this.name = name;
        this.appId = appId;
        this.isChecked = isChecked;
        this.packageName = packageName;
    }

    @Ignore
    public AppIconInfo(final String name, int appId, boolean isChecked, String packageName) {
        this.name = name;
        this.appId = appId;
        this.isChecked = isChecked;
        this.packageName = packageName;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other shifts every later value. A null id written with writeValue reads back as null, fails
     * the instanceof check and leaves id null.
     */
    protected AppIconInfo(Parcel source) {
        Object object = source.readValue(Long.class.getClassLoader());
        if (object instanceof Long) {
            id = (Long) (object);
        }
        name = source.readString();
        appId = source.readInt();
        isChecked = source.readByte() != 0;
        packageName = source.readString();
    }

    public int getAppId() {
        return appId;
    }

    public Long getId() {
        return id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int hashCode() {
        // Hashes only the package name, matching equals; every entry with a null package name gets
        // the same hash.
        return Objects.hash(packageName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppIconInfo data = null;
        if (obj instanceof AppIconInfo) {
            data = (AppIconInfo) obj;
        }
        return Objects.equals(packageName, data.packageName);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null parcel is skipped and nothing is written.
        if (dest == null) {
            return;
        }
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeInt(appId);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(packageName);
    }
}
