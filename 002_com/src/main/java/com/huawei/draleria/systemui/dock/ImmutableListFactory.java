/*
 * Returns an unmodifiable two-element list, rejecting null elements.
 */
package com.huawei.draleria.systemui.dock;

import java.util.List;

public final class ImmutableListFactory {
    public static <E> List<E> createPairList(E a, E b) {
        return ImmutableLists.toUnmodifiableList(a, b);
    }
}
