package app.util3;

import java.util.List;

/**
 * 集合工具类
 */
public final class CollectionsUtil {
    private CollectionsUtil() {
    }

    /**
     * 列表是否为空
     *
     * @param list 列表
     * @return 列表为null或没有元素时返回true
     */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
