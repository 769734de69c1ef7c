/*
 * Gson bean for an external media app's state, split into the commands the app allows and its
 * playback state. Each part is filled from its JSON object through the SerializedName keys.
 */
package com.huawei.draleria.mdmp.cardata.metadata.metadatabean;

import com.google.gson.annotations.SerializedName;

/**
 * Built-in external media app information.
 */
public class MediaExAppInfo {
    /**
     * Both parts start as empty objects and have no setters, so their getters return non-null
     * values unless the JSON holds null for them.
     */
    @SerializedName("validCommands")
    private MediaValidCommands mMediaValidCommands = new MediaValidCommands();
    @SerializedName("playbackState")
    private MediaPlaybackState mMediaPlaybackState = new MediaPlaybackState();

    /**
     * The nested classes are inner, not static, so each instance belongs to an enclosing
     * MediaExAppInfo.
     */
    public MediaValidCommands getMediaValidCommands() {
        return mMediaValidCommands;
    }

    public MediaPlaybackState getMediaPlaybackState() {
        return mMediaPlaybackState;
    }

    /**
     * Media Meta Data playback state bean.
     */
    public class MediaPlaybackState {
        @SerializedName("isFavorite")
        private boolean isFavorite;

        /**
         * Kept as a raw int; this class gives its values no meaning.
         */
        @SerializedName("loopMode")
        private int loopMode;

        public boolean isFavorite() {
            return isFavorite;
        }

        public void setFavorite(boolean favorite) {
            isFavorite = favorite;
        }

        public int getLoopMode() {
            return loopMode;
        }

        public void setLoopMode(int loopMode) {
            this.loopMode = loopMode;
        }
    }

    /**
     * Media valid commands.
     */
    public class MediaValidCommands {
        /**
         * Each flag stays false when its key is absent from the JSON.
         */
        @SerializedName("isCanLoopMode")
        private boolean isCanLoopMode;

        /**
         * From here on, the field names differ from the JSON keys: isCanPlayPrevious fills
         * isPrevBtnEnable, isCanPlayNext fills isNextBtnEnable and isCanFavor fills
         * isLikeBtnEnable. Fields can be renamed, but the keys must stay as they are.
         */
        @SerializedName("isCanPlayPrevious")
        private boolean isPrevBtnEnable;

        @SerializedName("isCanPlayNext")
        private boolean isNextBtnEnable;

        @SerializedName("isCanFavor")
        private boolean isLikeBtnEnable;

        @SerializedName("isCanSeek")
        private boolean isCanSeek;

        public boolean isCanLoopMode() {
            return isCanLoopMode;
        }

        public void setCanLoopMode(boolean canLoopMode) {
            isCanLoopMode = canLoopMode;
        }

        public boolean isPrevBtnEnable() {
            return isPrevBtnEnable;
        }

        public void setPrevBtnEnable(boolean prevBtnEnable) {
            isPrevBtnEnable = prevBtnEnable;
        }

        public boolean isNextBtnEnable() {
            return isNextBtnEnable;
        }

        public void setNextBtnEnable(boolean nextBtnEnable) {
            isNextBtnEnable = nextBtnEnable;
        }

        public boolean isLikeBtnEnable() {
            return isLikeBtnEnable;
        }

        public void setLikeBtnEnable(boolean likeBtnEnable) {
            isLikeBtnEnable = likeBtnEnable;
        }

        public boolean isCanSeek() {
            return isCanSeek;
        }

        public void setCanSeek(boolean canSeek) {
            isCanSeek = canSeek;
        }
    }
}
