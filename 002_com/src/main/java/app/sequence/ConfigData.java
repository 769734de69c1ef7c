/*
 * Static entry points for Kotlin Sequence operations, each forwarding its arguments unchanged to
 * one helper (StorageConfigStore, DrawableUtils or the superclass SignalIconUtils) and returning
 * that result as is.
 */
package app.sequence;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import kotlin.BuilderInference;
import kotlin.SinceKotlin;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;

import org.jetbrains.annotations.NotNull;

/**
 * 序列相关静态方法的统一入口
 */
public final class ConfigData extends SignalIconUtils {
    /**
     * Marked as available from Kotlin 1.3 and takes the builder lambda as an untyped Function2,
     * passing it straight to StorageConfigStore.
     */
    @SinceKotlin(version = "1.3")
    @NotNull
    public static Sequence buildSequence(@BuilderInference @NotNull Function2 function2) {
        return StorageConfigStore.buildSequence(function2);
    }

    @NotNull
    public static Sequence iteratorToSequence(@NotNull Iterator iterator) {
        return DrawableUtils.iteratorToSequence(iterator);
    }

    @NotNull
    public static Iterable toIterable(@NotNull Sequence sequence) {
        // Calls the superclass method explicitly by class name, although it is also inherited.
        return SignalIconUtils.toIterable(sequence);
    }

    @NotNull
    public static Sequence withCount(@NotNull Sequence sequence, int i) {
        // The count i is passed through with no range check here; any validation happens in
        // SignalIconUtils.
        return SignalIconUtils.withCount(sequence, i);
    }

    /**
     * All nine arguments, including the trailing int and Object, are forwarded in the same order,
     * and an IOException from the helper propagates to the caller.
     */
    public static String joinToString(Sequence sequence, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) throws IOException {
        return SignalIconUtils.joinToString(sequence, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }

    @NotNull
    public static Sequence mapSequence(@NotNull Sequence sequence, @NotNull Function1 function1) {
        return SignalIconUtils.mapSequence(sequence, function1);
    }

    @NotNull
    public static List toList(@NotNull Sequence sequence) {
        return SignalIconUtils.toList(sequence);
    }
}
