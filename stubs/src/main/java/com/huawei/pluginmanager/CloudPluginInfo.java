/*
 * Stand-in for the maker's plug-in framework: what the plug-in cloud says of one plug-in.
 */
package com.huawei.pluginmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud information of a plug-in.
 */
public class CloudPluginInfo implements Parcelable {
    public static final Creator<CloudPluginInfo> CREATOR = new Creator<CloudPluginInfo>() {
        @Override
        public CloudPluginInfo createFromParcel(Parcel in) {
            return new CloudPluginInfo(in.readString(), in.readLong(), in.readInt() != 0);
        }

        @Override
        public CloudPluginInfo[] newArray(int size) {
            return new CloudPluginInfo[size];
        }
    };

    private final String pluginName;
    private final long versionCode;
    private final boolean forceUpdate;

    public CloudPluginInfo(String pluginName, long versionCode, boolean forceUpdate) {
        this.pluginName = pluginName;
        this.versionCode = versionCode;
        this.forceUpdate = forceUpdate;
    }

    public String getPluginName() {
        return pluginName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pluginName);
        dest.writeLong(versionCode);
        dest.writeInt(forceUpdate ? 1 : 0);
    }
}
