/*
 * Holds three values fixed at construction and exposes them both as public final fields and
 * through the Triple getters.
 */
package util.tuple;

import org.apache.commons.lang3.tuple.Triple;

/**
 * 不可变的三元组，三个元素的配对
 */
public final class ImmutableTriple<L, M, R> extends Triple<L, M, R> {
    /** 序列化时的唯一ID */
    private static final long serialVersionUID = 1L;
    private static final ImmutableTriple EMPTY = of(null, null, null);

    /** 三个元组元素 */
    public final L left;
    public final M middle;
    public final R right;

    /**
     * Stores the references as given; any of them may be null.
     */
    public ImmutableTriple(L left, M middle, R right) {
        super();
        this.left = left;
        this.middle = middle;
        this.right = right;
    }

    /**
     * 获得左部元素
     *
     * @return 左部元素
     */
    @Override
    public L getLeft() {
        return left;
    }

    /**
     * 获得中部元素
     *
     * @return 中部元素
     */
    @Override
    public M getMiddle() {
        return middle;
    }

    /**
     * 获得右部元素
     *
     * @return 右部元素
     */
    @Override
    public R getRight() {
        return right;
    }

    /**
     * Static factory that does the same as the constructor and lets the compiler infer the three
     * type parameters.
     */
    public static <L, M, R> ImmutableTriple<L, M, R> of(L left, M middle, R right) {
        return new ImmutableTriple<L, M, R>(left, middle, right);
    }
}
