/*
 * Stand-in for the maker's network kit: immutable bytes, handed on to Okio's.
 */
package com.huawei.hms.network.base.common.trans;

/**
 * Immutable bytes.
 */
public final class ByteString {
    private final okio.ByteString delegate;

    private ByteString(okio.ByteString delegate) {
        this.delegate = delegate;
    }

    public static ByteString encodeUtf8(String text) {
        return new ByteString(okio.ByteString.encodeUtf8(text));
    }

    public String utf8() {
        return delegate.utf8();
    }
}
