/*
 * Exposes a static lazy factory that passes the initializer to DrawableUtils.lazy and returns its
 * Lazy.
 */
package lanvinia;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * LazyKt
 *
 */
public final class LazyKt extends LazyBase {
    @NotNull
    public static Lazy lazy(@NotNull Function0 initializer) {
        return DrawableUtils.lazy(initializer);
    }

}
