package com.huawei.voice.cs;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/**
 * A view's screenshot in shared memory, with the ids of the view it shows. It crosses processes
 * through ViewCallback.getImageList.
 */
public class ImageInfo implements Parcelable {
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    private String id;
    private String realId;
    private ParcelFileDescriptor descriptor;

    public ImageInfo(String id, String realId, ParcelFileDescriptor descriptor) {
        this.id = id;
        this.realId = realId;
        this.descriptor = descriptor;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    protected ImageInfo(Parcel in) {
        id = in.readString();
        realId = in.readString();
        descriptor = in.readParcelable(ParcelFileDescriptor.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getRealId() {
        return realId;
    }

    public ParcelFileDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public int describeContents() {
        return descriptor == null ? 0 : CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(realId);
        dest.writeParcelable(descriptor, flags);
    }
}
