package com.huawei.draleria.externalapps.media;

/**
 * 定义媒体的播放模式
 *
 */
public enum ExternalMediaConstant$MediaPlayMode {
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
    ExternalMediaConstant$MediaPlayMode(int value) {
        mValue = value;
    }

    /**
     * get play mode enum item by input ID values
     *
     * @param playMode ID values
     * @return play mode
     */
    public static ExternalMediaConstant$MediaPlayMode getPlayMode(int playMode) {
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
