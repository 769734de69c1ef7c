/*
 * Stand-in for the maker's network kit: header lines, handed on to OkHttp's.
 */
package com.huawei.hms.network.base.common;

/**
 * Header lines in order.
 */
public final class Headers {
    private final okhttp3.Headers delegate;

    private Headers(okhttp3.Headers delegate) {
        this.delegate = delegate;
    }

    /**
     * Headers from name and value pairs.
     *
     * @param namesAndValues name, value, name, value ...
     * @return the headers
     */
    public static Headers of(String... namesAndValues) {
        return new Headers(okhttp3.Headers.of(namesAndValues));
    }

    public String get(String name) {
        return delegate.get(name);
    }

    public int size() {
        return delegate.size();
    }

    public String name(int index) {
        return delegate.name(index);
    }

    public String value(int index) {
        return delegate.value(index);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    /**
     * Builder of headers.
     */
    public static final class Builder {
        private final okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public Headers build() {
            return new Headers(builder.build());
        }
    }
}
