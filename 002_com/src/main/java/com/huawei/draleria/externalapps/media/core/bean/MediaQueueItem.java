/*
 * Wraps one MediaSession.QueueItem for a playback queue list and turns its MediaDescription and
 * app-specific extras into display values. The description is taken from the queue item at
 * construction, and every getter reads from that copy. The text getters return "" when the
 * description or a field is missing, and they log a warning when the description is absent. A
 * selection flag and a queue index are kept alongside the item, and all four values travel through
 * a Parcel in a fixed order. The favorite count is shortened with units that depend on the app's
 * current language.
 */
package com.huawei.draleria.externalapps.media.core.bean;

import android.content.res.Configuration;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.music.MediaUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 *  播放队列Item
 */
public class MediaQueueItem implements Parcelable {
    /**
     * Rebuilds items through the protected Parcel constructor, so reads there must stay in step
     * with writeToParcel.
     */
    public static final Creator<MediaQueueItem> CREATOR = new Creator<MediaQueueItem>() {
        @Override
        public MediaQueueItem createFromParcel(Parcel inPar) {
            return new MediaQueueItem(inPar);
        }

        @Override
        public MediaQueueItem[] newArray(int size) {
            return new MediaQueueItem[size];
        }
    };

    private static final String TAG = "MediaQueueItem ";

    private MediaSession.QueueItem queueItem;

    /**
     * Set from queueItem.getDescription() when constructed from a queue item, but read as its own
     * value when restored from a Parcel.
     */
    private MediaDescription mediaDescription;

    private boolean selected = false;

    /**
     * Defaults to 1, and the two-argument constructor keeps that default for any index of zero or
     * below.
     */
    private int queueIndex = 1;

    public MediaQueueItem(@NonNull MediaSession.QueueItem item) {
        this(item, 1);
    }

    public MediaQueueItem(@NonNull MediaSession.QueueItem queueItem, int queueIndex) {
        this.queueItem = queueItem;
        // A null item leaves mediaDescription null, so every getter falls back to its empty or
        // default value.
        if (queueItem != null) {
            this.mediaDescription = queueItem.getDescription();
        }
        // Example: an index of 0 or -3 leaves queueIndex at 1, while 5 is stored as given.
        if (queueIndex > 0) {
            this.queueIndex = queueIndex;
        }
    }

    protected MediaQueueItem(Parcel in) {
        // With no parcel, the object keeps its field defaults: no item, no description, not
        // selected and index 1.
        if (in == null) {
            DraleRiaLog.warn(TAG, "MediaQueueItem, in is null");
            return;
        }
        // The read order (item, description, selected byte, index) must mirror the write order in
        // writeToParcel, or fields come back shifted or corrupt.
        queueItem = in.readParcelable(MediaSession.QueueItem.class.getClassLoader());
        mediaDescription = in.readParcelable(MediaDescription.class.getClassLoader());
        selected = in.readByte() != 0;
        queueIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            DraleRiaLog.warn(TAG, "writeToParcel, dest is null");
            return;
        }
        dest.writeParcelable(queueItem, flags);
        dest.writeParcelable(mediaDescription, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(queueIndex);
    }

    public String getItemId() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getItemId, mediaDescription is null!");
            return "";
        }
        if (mediaDescription.getMediaId() == null) {
            DraleRiaLog.warn(TAG, "getItemId, mediaDescription.getMediaId is null!");
            return "";
        }
        return mediaDescription.getMediaId();
    }

    public String getTitle() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getTitle, mMediaDescription is null!");
            return "";
        }
        if (mediaDescription.getTitle() == null) {
            DraleRiaLog.warn(TAG, "getTitle, mediaDescription.getTitle is null!");
            return "";
        }
        return mediaDescription.getTitle().toString();
    }

    public String getSubTitle() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getSubTitle, mediaDescription is null!");
            return "";
        }
        if (mediaDescription.getSubtitle() == null) {
            DraleRiaLog.warn(TAG, "getSubTitle, mediaDescription.getSubtitle is null!");
            return "";
        }
        return mediaDescription.getSubtitle().toString();
    }

    public String getDescription() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getDescription, mediaDescription is null!");
            return "";
        }
        if (mediaDescription.getDescription() == null) {
            DraleRiaLog.warn(TAG, "getDescription, mMediaDescription.getDescription is null!");
            return "";
        }
        return mediaDescription.getDescription().toString();
    }

    public String getIconUri() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getIconUri, mMediaDescription is null!");
            return "";
        }
        Uri uri = mediaDescription.getIconUri();
        if (uri == null) {
            DraleRiaLog.warn(TAG, "getIconUri, iconUri is null!");
            return "";
        }
        return uri.toString();
    }

    /**
     * 获取时长文本
     *
     * @return the duration that the app puts in the item's extras, as text such as "03:25"
     */
    public String getDuration() {
        // getExtras always supplies a bundle here, and a missing duration key becomes 0 before
        // formatting.
        return MediaUtils.formatTime(BundleUtils2.getLong(getExtras(), MediaMetadata.METADATA_KEY_DURATION, 0));
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public boolean isVip() {
        if (mediaDescription == null || mediaDescription.getExtras() == null) {
            DraleRiaLog.warn(TAG, "isVip, mMediaDescription is null!");
            return false;
        }
        // The VIP flag arrives as a string, so only text that parses to exactly 1 counts as VIP.
        String strVip = BundleUtils2.getString(mediaDescription.getExtras(), "draleria.media.metadata.VIP");
        if (TextUtils.isEmpty(strVip)) {
            return false;
        }
        int vip = 0;
        try {
            // Non-numeric text logs an error and leaves vip at 0, which yields false.
            vip = Integer.parseInt(strVip);
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "format vip info faileds!");
        }
        return vip == 1;
    }

    public boolean isCheckPayment() {
        if (mediaDescription == null || mediaDescription.getExtras() == null) {
            DraleRiaLog.warn(TAG, "isCheckPayment, mMediaDescription is null!");
            return false;
        }
        return BundleUtils2.getBoolean(
            mediaDescription.getExtras(), "draleria.media.metadata.CHECK_PAYMENT", false);
    }

    public Bundle getExtras() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getExtra, mMediaDescription is null!");
            return new Bundle();
        }
        Bundle bundle = mediaDescription.getExtras();
        // An empty Bundle stands in for absent extras so callers can read keys without a null
        // check.
        return bundle == null ? new Bundle() : bundle;
    }

    public boolean isShowPlayButton() {
        if (mediaDescription == null || mediaDescription.getExtras() == null) {
            DraleRiaLog.warn(TAG, "isShowPlayButton, mMediaDescription is null!");
            // With no extras, the play button defaults to shown, matching the default passed for a
            // missing key below.
            return true;
        }
        return BundleUtils2.getBoolean(
            mediaDescription.getExtras(), "draleria.media.metadata.SHOW_PLAY_BUTTON", true);
    }

    /**
     * 收藏数的显示，按照当前语言显示不同的单位，比如中文，超过1w就加上w单位，保留一位小数
     *
     * @return 返回初始化后的收藏数
     */
    public String getFavoriteNumber() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "favoriteNumber, mMediaDescription is null!");
            return "";
        }
        long favoriteNumber =
            BundleUtils2.getLong(mediaDescription.getExtras(), "draleria.media.metadata.FAVORITE_NUMBER", 0);
        // A missing key, zero or a negative count all produce an empty string rather than a
        // number.
        if (favoriteNumber <= 0) {
            return "";
        }
        Configuration configuration = CarApplication.getAppContext().getResources().getConfiguration();
        // Chinese uses units of ten thousand and one hundred million; every other language uses
        // thousand and million.
        if (configuration.locale.getLanguage().equals("zh")) {
            if (favoriteNumber < 10000) {
                return String.valueOf(favoriteNumber);
            } else if (favoriteNumber < 100000000) {
                // The single decimal digit is cut off, not rounded, and a zero digit is dropped.
                // Example: 123456 gives 123456/1000=123, then 123%10=3, shown as "12.3" plus the
                // unit. 10000 gives a digit of 0, shown as "1" plus the unit.
                int temp = (int) (favoriteNumber / 1000 % 10);
                String decimal = temp == 0 ? "" : "." + temp;
                return favoriteNumber / 10000 + "" +
                    decimal + CarApplication.getAppContext().getString(R.string.multimedia_media_favorite_unit_cn);
            } else {
                // Example: 250000000 gives 25%10=5 and 250000000/100000000=2, shown as "2.5" plus
                // the unit.
                int temp = (int) (favoriteNumber / 10000000 % 10);
                String decimal = temp == 0 ? "" : "." + temp;
                return favoriteNumber / 100000000 + "" +
                    decimal + CarApplication.getAppContext().getString(R.string.multimedia_media_favorite_unit_mi);
            }
        } else {
            if (favoriteNumber < 1000) {
                return String.valueOf(favoriteNumber);
            } else if (favoriteNumber < 1000000) {
                // Example: 1550 gives 15%10=5 and 1550/1000=1, shown as "1.5" plus the unit.
                // 999999 shows as "999.9", so this branch never reaches 1000 before the next one.
                int temp = (int) (favoriteNumber / 100 % 10);
                String decimal = temp == 0 ? "" : "." + temp;
                return favoriteNumber / 1000 + "" +
                    decimal + CarApplication.getAppContext().getString(R.string.multimedia_media_favorite_unit_k);
            } else {
                // Example: 2345678 gives 23%10=3 and 2345678/1000000=2, shown as "2.3" plus the
                // unit.
                int temp = (int) (favoriteNumber / 100000 % 10);
                String decimal = temp == 0 ? "" : "." + temp;
                return favoriteNumber / 1000000 + "" +
                    decimal + CarApplication.getAppContext().getString(R.string.multimedia_media_favorite_unit_m);
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The flag lives only on this object and in its parcel form; nothing here passes it to the
        // media session.
        this.selected = selected;
    }

    /**
     * 获取标签
     *
     * @return 标签
     */
    public List<String> getTags() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getTags, mMediaDescription is null!");
            return new ArrayList<>(0);
        }
        Bundle extras = mediaDescription.getExtras();
        if (extras == null) {
            return new ArrayList<>(0);
        }
        ArrayList<String> tags = BundleUtils2.getStringArrayList(extras, "draleria.media.bundle.TAGS");
        // Absent extras or a missing tag list both give a new empty list, so callers can iterate
        // without a null check.
        return tags == null ? new ArrayList<>(0) : tags;
    }

    /**
     * 获取额外消息
     *
     * @return 额外消息，没有则返回空字符串
     */
    public String getExtraMessage() {
        if (mediaDescription == null) {
            DraleRiaLog.warn(TAG, "getExtraMes, mMediaDescription is null!");
            return "";
        }
        String extraMessage = BundleUtils2.getString(mediaDescription.getExtras(),
                "draleria.media.metadata.EXTRA_MES");
        // A null or empty message is turned into "", so callers get the same value for both cases.
        return !TextUtils.isEmpty(extraMessage) ? extraMessage : "";
    }
}
