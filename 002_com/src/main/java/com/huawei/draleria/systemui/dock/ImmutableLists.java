/*
 * Copies the items into a new list, throwing NullPointerException on any null, and returns an
 * unmodifiable view of it.
 */
package com.huawei.draleria.systemui.dock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableLists {
    public static <E> List<E> toUnmodifiableList(E... items) {
        List<E> list = new ArrayList<>(items.length);
        for (E item : items) {
            list.add(Objects.requireNonNull(item));
        }
        return Collections.unmodifiableList(list);
    }
}
