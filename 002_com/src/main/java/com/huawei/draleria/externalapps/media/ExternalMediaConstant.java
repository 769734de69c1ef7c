package com.huawei.draleria.externalapps.media;

/**
 * The constants of the external media apps: play mode, rate, favourite state, play state change,
 * album list loading state, play page layout and the extra functions.
 *
 */
public final class ExternalMediaConstant {
    private ExternalMediaConstant() {
    }

    /**
     * 定义媒体的播放模式
     *
     */
    public enum MediaPlayMode {
        LOOP_ALL(0),
        LOOP_SINGLE(1),
        SHUFFLE(2),
        ORDER(3),
        EXTRA_ONE(4),
        EXTRA_TWO(5),
        EXTRA_THREE(6);

        private final int mValue;

        /**
         * Constructs the enum item with the given ID values
         *
         * @param value ID values
         */
        MediaPlayMode(int value) {
            mValue = value;
        }

        /**
         * get play mode enum item by input ID values
         *
         * @param playMode ID values
         * @return play mode
         */
        public static MediaPlayMode getPlayMode(int playMode) {
            // Ids 0 to 6 map one to one. Any other id, e.g. 7 or -1, yields SHUFFLE rather than
            // LOOP_ALL.
            switch (playMode) {
                case 0:
                    return LOOP_ALL;
                case 1:
                    return LOOP_SINGLE;
                case 2:
                    return SHUFFLE;
                case 3:
                    return ORDER;
                case 4:
                    return EXTRA_ONE;
                case 5:
                    return EXTRA_TWO;
                case 6:
                    return EXTRA_THREE;
                default:
                    return SHUFFLE;
            }
        }

        /**
         * get enum item value by item
         *
         * @return ID values
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 定义媒体的播放倍速
     *
     */
    public enum MediaPlayRate {
        RATE_SLOW(0),
        RATE_NORMAL(1),
        RATE_FAST(2);

        private final int mValue;

        /**
         * Constructs the enum item with the given ID values
         *
         * @param value ID values
         */
        MediaPlayRate(int value) {
            mValue = value;
        }

        /**
         * get play rate enum item by input ID values
         *
         * @param playRate ID values
         * @return play rate
         */
        public static MediaPlayRate getPlayRate(int playRate) {
            // Out-of-range ids such as 3 or -1 fall back to RATE_NORMAL, so a bad value never selects
            // slow or fast.
            switch (playRate) {
                case 0:
                    return RATE_SLOW;
                case 1:
                    return RATE_NORMAL;
                case 2:
                    return RATE_FAST;
                default:
                    return RATE_NORMAL;
            }
        }

        /**
         * get enum item value by item
         *
         * @return ID values
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 定义媒体喜欢状态枚举类
     *
     */
    public enum MediaFavoriteState {
        /**
         * NONE is 0 and LIKE is 1. There is no int-to-constant lookup here.
         */
        NONE(0),
        LIKE(1);

        private final int mValue;

        /**
         * Constructs the enum item with the given ID values
         *
         * @param value ID values
         */
        MediaFavoriteState(int value) {
            mValue = value;
        }

        /**
         * get enum item value by item
         *
         * @return ID values
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 定义播放页的状态变化类型
     *
     */
    public enum MediaPlayStateChangeType {
        /**
         * CHANGE_ALL sits beside the single-field change types. Ids are explicit, so reordering the
         * constants does not change getValue.
         */
        CHANGE_PLAY_BACK(0),
        CHANGE_PLAY_MODE(1),
        CHANGE_PLAY_RATE(2),
        CHANGE_ALL(3);

        private final int mValue;

        /**
         * Constructs the enum item with the given ID values
         *
         * @param value ID values
         */
        MediaPlayStateChangeType(int value) {
            mValue = value;
        }

        /**
         * get enum item value by item
         *
         * @return ID values
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 定义专辑列表加载状态枚举类
     *
     */
    public enum MediaAlbumListLoadingState {
        /**
         * Ids match declaration order. This enum offers no lookup from an int back to a constant.
         */
        LOADING(0),
        NO_NETWORK(1),
        LOADING_SUCCESS(2),
        NO_CONTENT(3);

        private final int mValue;

        /**
         * Constructs the enum item with the given ID values
         *
         * @param value ID values
         */
        MediaAlbumListLoadingState(int value) {
            mValue = value;
        }

        /**
         * get enum item value by item
         *
         * @return ID values
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 定义音乐播放页面的布局状态
     *
     */
    public enum MediaPlayPageLayoutState {
        /**
         * Ids are explicit and follow declaration order. Only constant-to-int conversion is defined.
         */
        PORT(0),
        LAND(1),
        NEW_LAND(2);

        private final int value;

        /**
         * Constructs the enum item with the given ID values
         *
         * @param value ID values
         */
        MediaPlayPageLayoutState(int value) {
            this.value = value;
        }

        /**
         * get enum item value by item
         *
         * @return ID values
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * 定义应用信息流附加按钮调用的功能
     *
     */
    public enum ExtraFunc {
        FAVORITE(0),
        PLAYMODE(1),
        MORE(2);

        private final int value;

        /**
         * Constructs the enum item with the given ID values
         *
         * @param value ID values
         */
        ExtraFunc(int value) {
            this.value = value;
        }

        /**
         * get enum item by ID value
         *
         * @param id ID values
         */
        public static ExtraFunc getExtraFunc(int id) {
            // Unknown ids, including negatives, fall back to FAVORITE, so getValue returns the same id
            // only for 0 to 2.
            switch (id) {
                case 1:
                    return PLAYMODE;
                case 2:
                    return MORE;
                case 0:
                default:
                    return FAVORITE;
            }
        }

        /**
         * get enum item value by item
         *
         * @return ID values
         */
        public int getValue() {
            return value;
        }
    }
}
