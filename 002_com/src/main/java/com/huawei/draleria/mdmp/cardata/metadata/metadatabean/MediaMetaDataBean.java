/*
 * Mutable holder for now-playing media: track, album, artist, app name and package, play status,
 * elapsed and total time, whether audio comes from the car, and two image byte arrays. Gson field
 * names give the JSON keys. Both byte arrays are copied on every get and set, and clone makes a
 * copy whose arrays are also new, so changing one bean never changes another. All other fields are
 * plain assignments with no checks, and the class does no locking.
 */
package com.huawei.draleria.mdmp.cardata.metadata.metadatabean;

import com.google.gson.annotations.SerializedName;

import app.util3.DraleRiaLog;

/**
 * carlife媒体类数据bean对象（非线程安全）
 *
 */
public class MediaMetaDataBean implements Cloneable {
    private static final String TAG = "MediaMetaDataBean ";

    /**
     * Raw image bytes. The field is null until set, but the getters return an empty array instead,
     * so callers need no null check.
     */
    @SerializedName("AlbumArtIcon")
    private byte[] mAlbumArtIcon;

    @SerializedName("AlbumArtURL")
    private String mAlbumArtUrl;

    @SerializedName("AlbumName")
    private String mAlbumName;

    @SerializedName("AppIcon")
    private byte[] mAppIcon;

    @SerializedName("AppName")
    private String mAppName;

    @SerializedName("Artist")
    private String mArtist;

    /**
     * Elapsed and total time are stored exactly as given. No unit, range or ordering between them
     * is checked here.
     */
    @SerializedName("ElapsedTime")
    private int mElapsedTime;

    @SerializedName("IsAudioFromCar")
    private boolean mIsAudioFromCar;

    @SerializedName("Name")
    private String mName;

    @SerializedName("AppPackageName")
    private String mPackageName;

    @SerializedName("Status")
    private int mStatus;

    @SerializedName("TotalTime")
    private int mTotalTime;

    /**
     * 获取专辑图标
     *
     * @return 专辑图标
     */
    public byte[] getAlbumArtIcon() {
        // A length-0 array stands for "no icon". Any other value is a copy, so a caller that edits
        // the result leaves the stored bytes unchanged.
        if (mAlbumArtIcon == null) {
            return new byte[0];
        }
        return mAlbumArtIcon.clone();
    }

    /**
     * 获取图标
     *
     * @return 图标
     */
    public byte[] getAppIcon() {
        if (mAppIcon == null) {
            return new byte[0];
        }
        return mAppIcon.clone();
    }

    /**
     * 设置专辑图标
     *
     * @param albumArtIcon 专辑图标
     */
    public void setAlbumArtIcon(byte[] albumArtIcon) {
        // Null clears the icon. Otherwise the array is copied, so later edits to the caller's
        // array do not reach this bean.
        if (albumArtIcon == null) {
            mAlbumArtIcon = null;
        } else {
            mAlbumArtIcon = albumArtIcon.clone();
        }
    }

    /**
     * 设置应用图标
     *
     * @param appIcon 应用图标
     */
    public void setAppIcon(byte[] appIcon) {
        if (appIcon == null) {
            mAppIcon = null;
        } else {
            mAppIcon = appIcon.clone();
        }
    }

    /**
     * super.clone copies every field shallowly. Strings are immutable and primitives are values,
     * so they need nothing more, but the two arrays would be shared, so the lines below replace
     * them.
     */
    @Override
    public MediaMetaDataBean clone() {
        try {
            Object copy = super.clone();
            // Object.clone on this class returns this type, so this branch only guards the cast.
            // If it ever ran, the caller would get a blank bean with every field unset.
            if (!(copy instanceof MediaMetaDataBean)) {
                DraleRiaLog.warn(TAG, "object is not instanceof MediaMetaDataBean");
                return new MediaMetaDataBean();
            }
            MediaMetaDataBean bean = (MediaMetaDataBean) copy;
            // Copying through the getters turns a null icon into an empty array. For example, a
            // source with no app icon gives a clone whose app icon has length 0, not null.
            bean.mAppIcon = this.getAppIcon();
            bean.mAlbumArtIcon = this.getAlbumArtIcon();
            return bean;
        } catch (CloneNotSupportedException e) {
            DraleRiaLog.error(TAG, "clone exception");
            return new MediaMetaDataBean();
        }
    }

    /**
     * 获取专辑图片url
     *
     * @return 专辑图片url
     */
    public String getAlbumArtUrl() {
        return mAlbumArtUrl;
    }

    /**
     * 获取专辑名称
     *
     * @return 专辑名称
     */
    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * 获取艺术家
     *
     * @return 艺术家
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * 获取流逝时间
     *
     * @return 流逝时间
     */
    public int getElapsedTime() {
        return mElapsedTime;
    }

    /**
     * 获取歌名
     *
     * @return 歌名
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取应用包名
     *
     * @return 应用包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取状态
     *
     * @return 状态
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * 获取总时长
     *
     * @return 总时长
     */
    public int getTotalTime() {
        return mTotalTime;
    }

    /**
     * 音频是否从车机上播放
     *
     * @return 音频是否从车机上播放
     */
    public boolean isAudioFromCar() {
        return mIsAudioFromCar;
    }

    /**
     * 设置专辑图片url
     *
     * @param albumArtUrl 专辑图片url
     */
    public void setAlbumArtUrl(String albumArtUrl) {
        mAlbumArtUrl = albumArtUrl;
    }

    /**
     * 设置专辑名称
     *
     * @param albumName 专辑名称
     */
    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    /**
     * 设置应用名称
     *
     * @param appName 应用名称
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * 设置艺术家
     *
     * @param artist 艺术家
     */
    public void setArtist(String artist) {
        mArtist = artist;
    }

    /**
     * 设置流逝时间
     *
     * @param elapsedTime 流逝时间
     */
    public void setElapsedTime(int elapsedTime) {
        mElapsedTime = elapsedTime;
    }

    /**
     * 设置歌曲是否为车机播放
     *
     * @param audioFromCar 是否为车机播放
     */
    public void setIsAudioFromCar(boolean audioFromCar) {
        mIsAudioFromCar = audioFromCar;
    }

    /**
     * 设置歌名
     *
     * @param name 歌名
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * 设置应用包名
     *
     * @param packageName 应用包名
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 设置歌曲播放状态
     *
     * @param status 歌曲播放状态
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * 设置歌曲总时长
     *
     * @param totalTime 歌曲总时长
     */
    public void setTotalTime(int totalTime) {
        mTotalTime = totalTime;
    }
}
