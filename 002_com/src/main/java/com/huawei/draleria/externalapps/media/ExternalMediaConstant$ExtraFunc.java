package com.huawei.draleria.externalapps.media;

/**
 * 定义应用信息流附加按钮调用的功能
 *
 */
public enum ExternalMediaConstant$ExtraFunc {
    FAVORITE(0),
    PLAYMODE(1),
    MORE(2);

    private final int value;

    /**
     * Constructs the enum item with the given ID values
     *
     * @param value ID values
     */
    ExternalMediaConstant$ExtraFunc(int value) {
        this.value = value;
    }

    /**
     * get enum item by ID value
     *
     * @param id ID values
     */
    public static ExternalMediaConstant$ExtraFunc getExtraFunc(int id) {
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
