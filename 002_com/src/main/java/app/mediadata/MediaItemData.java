/*
 * Reads display and control values from the MediaMetadata that an external media app last passed
 * to updateMediaMetadata. Each getter first guards against metadata not yet being set. In that
 * case it returns a neutral default: 0, an empty string, an empty Optional, or false for state
 * flags, while the button and progress flags default to true. Text fields are read through
 * MediaUtils. Custom flags are string-valued metadata keys that are compared as text or parsed as
 * integers.
 */
package app.mediadata;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

import androidx.annotation.NonNull;

import com.huawei.draleria.externalapps.media.ExternalMediaConstant;

import app.music.MediaUtils;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 来自外部APP的媒体信息封装类
 */
public class MediaItemData {
    /**
     * Null until the first updateMediaMetadata call, then replaced whole on each update and never
     * merged.
     */
    private MediaMetadata metadata;

    /**
     * 获取媒体时长
     *
     * @return 媒体时长
     */
    public long getDuration() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "getDuration, mMediaMetadata is null!");
            return 0;
        }
        // A missing duration key gives the MediaMetadata default of 0, the same value as the null
        // case.
        return metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
    }

    /**
     * 获取专辑名
     *
     * @return 专辑名
     */
    public String getTitle() {
        // The text getters pass metadata through unchecked, so their handling of a null value
        // depends on MediaUtils.
        return MediaUtils.getAlbum(metadata);
    }

    /**
     * 获取艺人
     *
     * @return 艺人
     */
    public String getSubtitle() {
        return MediaUtils.getAuthor(metadata);
    }

    /**
     * 获取歌词&电台名
     *
     * @return 歌词&电台名
     */
    public String getThirdTitle() {
        return MediaUtils.getLyrics(metadata);
    }

    /**
     * 获取拓展展示字段—专辑，电台名，书名等
     *
     * @return 拓展展示字段
     */
    public String getAlbumTitle() {
        return MediaUtils.getTitle2(metadata);
    }

    /**
     * 获取专辑图片
     *
     * @return 专辑图片
     */
    public Optional<Bitmap> getIcon() {
        // The icon comes from the bitmap of the metadata's MediaDescription; a description without
        // a bitmap also yields an empty Optional.
        if (metadata == null || metadata.getDescription() == null) {
            DraleRiaLog.warn("MediaItemData ", "getIcon, mMediaMetadata is null!");
            return Optional.empty();
        }
        return Optional.ofNullable(metadata.getDescription().getIconBitmap());
    }

    /**
     * 获取专辑图片icon url
     *
     * @return 专辑图片url
     */
    public String getIconUrl() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "getIconUrl, mMediaMetadata is null!");
            return "";
        }
        // A missing ICON_URL key yields an empty string, so this method never returns null.
        if (metadata.getString("draleria.media.metadata.ICON_URL") == null) {
            DraleRiaLog.warn("MediaItemData ", "getIconUrl, mMediaMetadata has no icon url!");
            return "";
        }
        return metadata.getString("draleria.media.metadata.ICON_URL");
    }

    /**
     * 获取媒体id
     *
     * @return 媒体id
     */
    public String getMediaId2() {
        // Only the description's media id is used; a missing description and a null id both map to
        // an empty string.
        if (metadata == null || metadata.getDescription() == null) {
            DraleRiaLog.warn("MediaItemData ", "getMediaId, mMediaMetadata is null!");
            return "";
        }
        if (metadata.getDescription().getMediaId() == null) {
            DraleRiaLog.warn("MediaItemData ", "the mediaId from remote is null");
            return "";
        }
        return metadata.getDescription().getMediaId();
    }

    /**
     * 获取父节点id
     *
     * @return 父节点id
     */
    public String getParentId() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "getParentId failed! MediaMetadata is null");
            return "";
        }
        String parentId = metadata.getString("draleria.media.metadata.PARENT_ID");
        if (parentId == null) {
            DraleRiaLog.warn("MediaItemData ", "the parentId from remote is null");
            return "";
        }
        return parentId;
    }

    /**
     * 是否显示拓展播放模式
     *
     * @return 是否显示
     */
    public boolean isEnableExtraPlayMode() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isEnableExtraPlayMode, mMediaMetadata is null!");
            return false;
        }
        String key = "draleria.media.metadata.ENABLE_EXTRA_PLAY_MODE";
        // Only the exact text "true" enables the extra play mode; "TRUE", any other text or a
        // missing key all give false.
        return "true".equals(metadata.getString(key));
    }

    /**
     * 是否显示拓展播放速率
     *
     * @return 是否显示
     */
    public boolean isEnableExtraPlayRate() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isEnableExtraPlayRate, mMediaMetadata is null!");
            return false;
        }
        String key = "draleria.media.metadata.ENABLE_EXTRA_PLAY_RATE";
        // Same rule as the play mode flag: only "true" enables the extra play rate.
        return "true".equals(metadata.getString(key));
    }

    /**
     * 解析外部APP媒体会话中的收藏状态
     *
     * @return 收藏的状态
     */
    public boolean isFavorite() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isFavorite, mMediaMetadata is null!");
            return false;
        }
        String favoriteState = metadata.getString("draleria.media.metadata.FAVORITE_STATE");
        if (favoriteState == null) {
            DraleRiaLog.warn("MediaItemData ", "the favorite info from remote is null");
            return false;
        }
        int favoriteRealState;
        try {
            // The favorite state arrives as text, so "2" parses to 2, and the method returns true
            // only when that equals the LIKE value.
            favoriteRealState = Integer.parseInt(favoriteState);
        } catch (NumberFormatException numberException) {
            // Unparsable text such as "like" falls back to the NONE state value before the
            // comparison with LIKE.
            favoriteRealState = ExternalMediaConstant.MediaFavoriteState.NONE.getValue();
            DraleRiaLog.error("MediaItemData ", "isFavorite,parse favorite state failed!");
        }
        return favoriteRealState == ExternalMediaConstant.MediaFavoriteState.LIKE.getValue();
    }

    /**
     * 获取功能区是否显示
     *
     * @return true显示
     */
    public boolean isFunctionBtnEnable() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isFunctionBtnEnable, mMediaMetadata is null!");
            return true;
        }
        // These visibility flags are opt-out: the control stays shown unless the key holds exactly
        // "false", so a missing key or "no" still returns true.
        return !"false".equals(
                metadata.getString("draleria.media.metadata.PLAY_FUNCTION_BUTTON_ENABLE"));
    }

    /**
     * 是否显示我喜欢按钮
     *
     * @return true显示
     */
    public boolean isLikeBtnEnable() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isLikeBtnEnable, mMediaMetadata is null!");
            return true;
        }
        // Opt-out like the function button flag: only "false" hides the like button.
        return !"false".equals(
                metadata.getString("draleria.media.metadata.LIKE_BUTTON_ENABLE"));
    }

    /**
     * 是否显示下一首按钮
     *
     * @return true显示
     */
    public boolean isNextBtnEnable() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isNextBtnEnable, mMediaMetadata is null!");
            return true;
        }
        return !"false".equals(
                metadata.getString("draleria.media.metadata.NEXT_BUTTON_ENABLE"));
    }

    /**
     * 是否显示上一首按钮
     *
     * @return true显示
     */
    public boolean isPrevBtnEnable() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isPrevBtnEnable, mMediaMetadata is null!");
            return true;
        }
        return !"false".equals(
                metadata.getString("draleria.media.metadata.PREV_BUTTON_ENABLE"));
    }

    /**
     * 是否显示进度条
     *
     * @return true显示
     */
    public boolean isProgressbarEnable() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isProgressbarEnable, mMediaMetadata is null!");
            return true;
        }
        // Opt-out as well: only "false" hides the progress bar.
        return !"false".equals(
                metadata.getString("draleria.media.metadata.PROGRESS_ENABLE"));
    }

    /**
     * 判断功能区右侧按钮的显示内容是播放模式还是播放倍速
     *
     * @return 显示播放模式
     */
    public boolean isRightBtnPlayMode() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "isRightBtnPlayMode, mMediaMetadata is null!");
            return true;
        }
        // The right button shows play mode unless PLAY_FUNCTION is exactly "playRate"; a missing
        // key or any other value also selects play mode.
        return !"playRate".equals(
                metadata.getString("draleria.media.metadata.PLAY_FUNCTION"));
    }

    /**
     * 是否为vip
     *
     * @return true为vip
     */
    public boolean isMediaVip() {
        if (metadata == null) {
            DraleRiaLog.warn("MediaItemData ", "get media VIP info failed! MediaMetadata is null");
            return false;
        }
        String vipStatus = metadata.getString("draleria.media.metadata.VIP");
        if (vipStatus == null) {
            DraleRiaLog.warn("MediaItemData ", "the vip info from remote is null");
            return false;
        }
        int vipStatusValue;
        try {
            // VIP is true only when the text parses to 1. "1" gives true, "0" or "2" give false,
            // and unparsable text counts as 0, which is also false.
            vipStatusValue = Integer.parseInt(vipStatus);
        } catch (NumberFormatException numberException) {
            vipStatusValue = 0;
            DraleRiaLog.error("MediaItemData ", "format vip info faileds!");
        }
        return vipStatusValue == 1;
    }

    /**
     * 更新媒体数据
     *
     * @param mediaMetadata 媒体数据
     */
    public void updateMediaMetadata(@NonNull MediaMetadata mediaMetadata) {
        // Despite the NonNull annotation, a null argument is checked and ignored, and the previous
        // metadata is kept.
        if (mediaMetadata == null) {
            DraleRiaLog.warn("MediaItemData ", "updateMediaMetadata, mediaMetadata is null!");
            return;
        }
        metadata = mediaMetadata;
    }
}
