/*
 * Static entry points for creating and intercepting coroutine continuations. Each method passes
 * its arguments unchanged to ContinuationBuilder or CoroutinesBase and returns that result, adding
 * no logic of its own.
 */
package coroutine;

import kotlin.SinceKotlin;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class CoroutinesKt extends CoroutinesBase {
    @SinceKotlin(version = "1.3")
    @NotNull
    public static <T> Continuation<Unit> createCoroutineFromLambda(@NotNull Function1<? super Continuation<? super T>, ? extends Object> lambda, @NotNull Continuation<? super T> completion) {
        Continuation<Unit> created;
        created = ContinuationBuilder.create(lambda, completion);
        return created;
    }

    @SinceKotlin(version = "1.3")
    @NotNull
    public static <R, T> Continuation<Unit> createCoroutineWithReceiver(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, @NotNull Continuation<? super T> completion) {
        Continuation<Unit> created;
        created = ContinuationBuilder.createWithReceiver(function2, r, completion);
        return created;
    }

    @NotNull
    public static Object getCOROUTINE_SUSPENDED() {
        Object suspended;
        suspended = CoroutinesBase.getSuspendedMarker();
        return suspended;
    }

    @SinceKotlin(version = "1.3")
    @NotNull
    public static <T> Continuation<T> intercepted(@NotNull Continuation<? super T> continuation) {
        Continuation<T> intercepted;
        intercepted = ContinuationBuilder.intercept(continuation);
        return intercepted;
    }
}
