/*
 * Offers static comparison helpers that forward to NaturalOrder using raw Comparable and
 * Comparator types.
 */
package util.compare;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Comparable的工具类.
 *
 */
public final class ComparableUtil extends CompareBase {
    /**
     * compare
     *
     * @param pFirstComparable pFirstComparable
     * @param pSecondComparable pSecondComparable
     * @return int
     */
    public static int compare(
            @Nullable Comparable pFirstComparable, @Nullable Comparable pSecondComparable) {
        // Either argument is annotated as nullable and is passed through unchanged, so
        // NaturalOrder decides how nulls are ordered.
        return NaturalOrder.compare(pFirstComparable, pSecondComparable);
    }

    /**
     * naturalOrder
     *
     * @return Comparator
     */
    @NotNull
    public static Comparator naturalOrder() {
        return NaturalOrder.naturalOrder();
    }
}
