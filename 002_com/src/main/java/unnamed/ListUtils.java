package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具类
 *
 */
public class ListUtils {
    private ListUtils() {
    }

    /**
     * 复制列表，之后对原列表的修改不影响副本
     *
     * @param list 原列表
     * @param <T> 元素类型
     * @return 副本
     */
    public static <T> List<T> copyOf(List<T> list) {
        return new ArrayList<>(list);
    }
}
