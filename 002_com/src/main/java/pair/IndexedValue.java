package pair;

/**
 * 带索引的值
 *
 * @param <T> 泛型
 */
public class IndexedValue<T> {
    private int index;

    private T value;

    /**
     * Fields are set only here and have no setters, so an instance never changes.
     */
    public IndexedValue(int index, T value) {
        this.index = index;
        this.value = value;
    }

    /**
     * 获取value
     *
     * @return 存储的值
     */
    public T getValue() {
        return value;
    }

    /**
     * 获取存储的位置
     *
     * @return 所在存储结构中的索引
     */
    public int getIndex() {
        return index;
    }
}
