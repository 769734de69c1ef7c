/*
 * Returns an unmodifiable two-element list; null elements throw.
 */
package com.huawei.draleria.systemui.dock;

import java.util.List;

public final class ImmutableListPair {
    public static <E> List<E> createPairList(E a, E b) {
        return ImmutableLists.toUnmodifiableList(a, b);
    }
}
