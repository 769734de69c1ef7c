/*
 * Stand-in for the maker's call-chain tracing (com.huawei.android.app.HiTrace): one trace id per thread.
 */
package com.huawei.android.app;

import java.util.concurrent.atomic.AtomicLong;

public class HiTrace {
    private static final AtomicLong NEXT_CHAIN_ID = new AtomicLong(1);
    private static final ThreadLocal<HiTraceId> CURRENT = new ThreadLocal<>();

    private HiTrace() {
    }

    /** Begins a trace of the name and makes it the thread's current one. */
    public static HiTraceId begin(String name, int flags) {
        HiTraceId id = new HiTraceId(NEXT_CHAIN_ID.getAndIncrement(), name, flags);
        CURRENT.set(id);
        return id;
    }

    /** Ends the trace: the thread has no current one after it. */
    public static void end(HiTraceId id) {
        if (id != null && id == CURRENT.get()) {
            CURRENT.remove();
        }
    }

    /** Makes the id the thread's current one. */
    public static void setId(HiTraceId id) {
        CURRENT.set(id);
    }

    /** Returns the thread's current id, or null. */
    public static HiTraceId getId() {
        return CURRENT.get();
    }
}
