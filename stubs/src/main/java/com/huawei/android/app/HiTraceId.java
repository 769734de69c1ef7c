/*
 * Stand-in for the maker's trace id (com.huawei.android.app.HiTraceId).
 */
package com.huawei.android.app;

import java.nio.ByteBuffer;

public class HiTraceId {
    private final long chainId;
    private final String name;
    private final int flags;

    HiTraceId(long chainId, String name, int flags) {
        this.chainId = chainId;
        this.name = name;
        this.flags = flags;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    /** Returns the id as bytes: the chain id, then the flags. */
    public byte[] toBytes() {
        return ByteBuffer.allocate(Long.BYTES + Integer.BYTES).putLong(chainId).putInt(flags).array();
    }
}
