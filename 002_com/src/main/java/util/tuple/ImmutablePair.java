package util.tuple;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 不可变的双元素配对
 */
public final class ImmutablePair<L, R> extends Pair<L, R> {
    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 4954918890077093841L;
    /**
     * A shared pair whose left and right elements are both null.
     */
    private static final ImmutablePair EMPTY = of(null, null);

    /**
     * 配对元素
     */
    public final L left;
    public final R right;

    /**
     * Both references are final and stored as given; objects they point to may still change.
     */
    public ImmutablePair(L left, R right) {
        super();
        this.left = left;
        this.right = right;
    }

    /**
     * 获得左侧元素
     * @return 左侧元素
     */
    @Override
    public L getLeft() {
        return left;
    }

    /**
     * 获得右侧
     * @return 右侧元素
     */
    @Override
    public R getRight() {
        return right;
    }

    /**
     * 抛出{@code UnsupportedOperationException}。
     * @param value the value to set
     * @return never
     * @throws UnsupportedOperationException 总是
     */
    @Override
    public R setValue(final R value) {
        // Pair is a Map.Entry, and this override keeps the right element from being replaced
        // through it.
        throw new UnsupportedOperationException();
    }

    public static <L, R> ImmutablePair<L, R> of(L leftElement, R rightElement) {
        return new ImmutablePair<L, R>(leftElement, rightElement);
    }
}
