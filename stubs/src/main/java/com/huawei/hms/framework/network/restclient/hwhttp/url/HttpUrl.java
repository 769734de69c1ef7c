/*
 * Stand-in for the maker's REST client: a parsed URL.
 */
package com.huawei.hms.framework.network.restclient.hwhttp.url;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A parsed URL.
 */
public class HttpUrl {
    private final URL url;

    /**
     * Parses a URL.
     *
     * @param url the text
     * @throws IOException when it is not a URL
     */
    public HttpUrl(String url) throws IOException {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new IOException(e);
        }
    }

    public URL getURL() {
        return url;
    }
}
