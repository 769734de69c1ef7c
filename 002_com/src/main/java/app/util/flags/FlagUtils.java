package app.util.flags;

/**
 * 模组id的标识工具类
 *
 */
public final class FlagUtils {
    // 模块Id个数
    private static final int MODULE_NUM = 4;

    /**
     * 标识值是否符合单一性规则 仅有一个模组位被置位
     *
     * @param flags
     * flags
     * @return boolean
     */
    public static boolean hasSingleBit(int flags) {
        // Zero and negative values never pass.
        if (flags <= 0) {
            return false;
        }

        int singleBitNum = 0;
        // Only the low MODULE_NUM bits are counted: 4 passes, 5 fails, and 16 fails because its
        // bit is outside the range.
        for (int i = 0; i < MODULE_NUM; i++) {
            if ((flags & (1 << i)) > 0) {
                singleBitNum++;
            }
        }

        return singleBitNum == 1;
    }

    /**
     * flags是否在标识范围内
     *
     * @param flags
     * flags
     * @return boolean
     */
    public static boolean isInRange(int flags) {
        // 模组标识值[1, 2^MODULE_NUM-1]
        return flags > 0 && flags < (1 << MODULE_NUM);
    }
}
