/*
 * Stand-in for the maker's network kit: a media type, handed on to OkHttp's.
 */
package com.huawei.hms.network.base.common;

/**
 * A media type.
 */
public final class MediaType {
    private final okhttp3.MediaType delegate;

    private MediaType(okhttp3.MediaType delegate) {
        this.delegate = delegate;
    }

    /**
     * Parses a media type.
     *
     * @param text the text
     * @return the type
     * @throws IllegalArgumentException when the text is no media type
     */
    public static MediaType get(String text) {
        return new MediaType(okhttp3.MediaType.get(text));
    }

    /**
     * Parses a media type.
     *
     * @param text the text
     * @return the type, or null when the text is no media type
     */
    public static MediaType parse(String text) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(text);
        return parsed == null ? null : new MediaType(parsed);
    }

    public String type() {
        return delegate.type();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
