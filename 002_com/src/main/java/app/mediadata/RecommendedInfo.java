/*
 * Wraps one MediaSession queue item that an external media app sends as a tab. It exposes the item
 * description's id, title, icon and extras, plus a layout code. The description is taken once in
 * the constructor, and each getter checks it for null and returns an empty value or a default
 * instead.
 */
package app.mediadata;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Parcelable;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 来自外部APP的媒体RecommentdInfo封装类
 */
public class RecommendedInfo {
    private MediaDescription mediaDescription;
    private MediaSession.QueueItem queueItem;

    public RecommendedInfo(MediaSession.QueueItem item) {
        queueItem = item;
        // A null item leaves mediaDescription null, so each getter returns its default.
        if (item != null) {
            mediaDescription = queueItem.getDescription();
        }
    }

    /**
     * 获取自定义数据
     *
     * @return 自定义数据
     */
    public Bundle getExtras() {
        if (mediaDescription == null) {
            DraleRiaLog.warn("RecommendedInfo ", "getExtra, mMediaDescription is null!");
            // A new empty Bundle is returned instead of null when there is no description.
            return new Bundle();
        }
        return mediaDescription.getExtras();
    }

    /**
     * 获取bitmap
     *
     * @return bitmap
     */
    public Optional<Bitmap> getIconBitmap() {
        if (mediaDescription != null) {
            return Optional.ofNullable(mediaDescription.getIconBitmap());
        }
        return Optional.empty();
    }

    /**
     * 获取mediaid
     *
     * @return MediaId
     */
    public String getMediaId() {
        if (mediaDescription == null || mediaDescription.getMediaId() == null) {
            return "";
        }
        return mediaDescription.getMediaId();
    }

    /**
     * 获取卡片样式
     *
     * @return 卡片样式
     */
    public String getPatternStyle() {
        if (mediaDescription == null) {
            DraleRiaLog.warn("RecommendedInfo ", "getPatternStyle, mMediaDescription is null!");
            // "00000" is the default layout code, used when the description or the PATTERN_STYLE
            // value is missing.
            return "00000";
        }
        Optional<Parcelable> optional =
                BundleUtils2.getParcelable(
                        mediaDescription.getExtras(), "draleria.media.bundle.PATTERN_STYLE");
        // The PATTERN_STYLE value must be a nested Bundle; any other Parcelable also gives the
        // default.
        if (!optional.isPresent() || !(optional.get() instanceof Bundle)) {
            return "00000";
        }
        Bundle data = (Bundle) optional.get();
        StringBuilder style = new StringBuilder();
        // The code joins five ints in this order, each defaulting to 0; for example 1, 0, 2, 0, 1
        // gives "10201", and a value of 10 or below 0 makes the string longer than five
        // characters.
        style.append(BundleUtils2.getInt(data, "draleria.media.bundle.IS_MUSIC", 0))
                .append(BundleUtils2.getInt(data, "draleria.media.bundle.HAS_CHILD", 0))
                .append(BundleUtils2.getInt(data, "draleria.media.bundle.GRIDLIST_STYLE", 0))
                .append(BundleUtils2.getInt(data, "draleria.media.bundle.INDEX_STYLE", 0))
                .append(BundleUtils2.getInt(data, "draleria.media.bundle.LINE_STYLE", 0));
        return style.toString();
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        if (mediaDescription == null || mediaDescription.getTitle() == null) {
            return "";
        }
        return mediaDescription.getTitle().toString();
    }
}
