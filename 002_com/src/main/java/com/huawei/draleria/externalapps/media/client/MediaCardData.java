/*
 * Holds one media app's info, its current metadata and a playback position, and turns them into a
 * Bundle for an ongoing-media card. getBundle builds one of three shapes. If metadata or its
 * description is missing, it returns an empty bundle from MediaClientCardMgr. For a lyrics update
 * it returns only the text keys. Otherwise it builds a full bundle with image, card type, text,
 * optional progress and duration, and a card intent. The setters replace fields in place, so the
 * next getBundle reflects the latest metadata and progress.
 */
package com.huawei.draleria.externalapps.media.client;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import app.music.MediaUtils;

/**
 * mediaMetadata数据实体类
 */
public class MediaCardData {
    private AppInfo appInfo;
    private MediaMetadata metadata;
    /**
     * Last position given to setProgress; stays 0 until set and is written into the bundle only
     * when getBundle is asked for progress.
     */
    private int progress;

    public MediaCardData(AppInfo appInfo, MediaMetadata metadata) {
        this.appInfo = appInfo;
        this.metadata = metadata;
    }

    /**
     * Writes title, artist and lyrics under mainText, subText and lyrics; metadata must be
     * non-null here, which getBundle checks before calling.
     */
    private void putTextInfo(Bundle bundle) {
        String title = MediaUtils.getTitle2(metadata);
        String artist = MediaUtils.getAuthor(metadata);
        String lyrics = MediaUtils.getLyrics(metadata);
        bundle.putString("mainText", title);
        bundle.putString("subText", artist);
        bundle.putString("lyrics", lyrics);
    }

    /**
     * 获取当前数据的bundle数据
     */
    public Bundle getBundle(boolean needProgress, CardClient.UpdateMediaCardReason reason) {
        Bundle bundle = new Bundle();
        // Checked before anything reads metadata.getDescription(), so the later steps can rely on
        // both being present.
        if (isMetadataEmpty()) {
            DraleRiaLog.warn(":MediaCardData ", "getBundle, Media description is null");
            bundle = MediaClientCardMgr.getInstance().createEmptyBundle(appInfo.getPackageName());
            return bundle;
        }
        // A lyrics update carries only the three text keys, with no image, card type, progress or
        // intent.
        if (reason == CardClient.UpdateMediaCardReason.UPDATE_LYRICS) {
            putTextInfo(bundle);
            return bundle;
        }
        bundle.putBoolean("needRecycle", false);
        bundle.putInt("backgroundStyle", 0);
        Bitmap icon = metadata.getDescription().getIconBitmap();
        // A missing or recycled icon falls back to a cached secondary bitmap. If the metadata also
        // carries an icon URL, the bundle passes it on with USE_URL true; without a URL, USE_URL
        // is not set at all.
        if (icon == null || icon.isRecycled()) {
            DraleRiaLog.warn(":MediaCardData ", "getBundle, icon is null!");
            icon = StatusCacheManager.getInstance().getSecondaryBitmap();

            String icon_url = metadata.getString("draleria.media.metadata.ICON_URL");
            if (!TextUtils.isEmpty(icon_url)) {
                bundle.putString("draleria.media.metadata.ICON_URL", icon_url);
                bundle.putBoolean("draleria.bundle.card.USE_URL", true);
            }
        } else {
            bundle.putBoolean("draleria.bundle.card.USE_URL", false);
        }
        bundle.putInt("infoImageStyle", 0);
        // The same bitmap is used as both the info image and the background.
        bundle.putParcelable("infoImage", icon);
        bundle.putParcelable("background", icon);
        // 设置卡片类型
        bundle.putInt("draleria.bundle.card.TYPE", CardTypeEnum.CARD_TYPE_ONGOING_MEDIA.getValue());
        // 设置文本信息
        putTextInfo(bundle);
        if (needProgress) {
            bundle.putInt("progress", progress);
            // Duration comes from getDuration, while progress is whatever setProgress last stored.
            bundle.putInt("duration", getDuration());
        }

        // The card intent is filled last, after all content keys are in place.
        MediaClientCardMgr.getInstance().fillCardIntent(appInfo, bundle, false, false);
        return bundle;
    }

    private boolean isMetadataEmpty() {
        return metadata == null || metadata.getDescription() == null;
    }

    /**
     * 获取appInfo
     *
     * @return AppInfo
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * 获取media时长
     *
     * @return media时长
     */
    public int getDuration() {
        // Returns 0 when no metadata is set; MediaMetadata.getLong also gives 0 when the duration
        // key is absent, and the long is narrowed to int.
        return metadata == null ? 0 : (int) metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
    }

    /**
     * 获取metadata
     *
     * @return 媒体元数据
     */
    public MediaMetadata getMetadata() {
        return metadata;
    }

    /**
     * 设置AppInfo
     *
     * @param appInfo AppInfo
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * 设置metadata
     *
     * @param metadata 媒体元数据
     */
    public void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * 设置播放进度
     *
     * @param position 进度
     */
    public void setProgress(int position) {
        progress = position;
    }
}
