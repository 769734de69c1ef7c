/*
 * Stand-in for the maker's nearby-connection SDK: one open channel to a nearby device, as a pair
 * of streams.
 */
package com.huawei.nearbysdk;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A nearby channel.
 */
public class NearbySocket {
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public NearbySocket(InputStream inputStream, OutputStream outputStream) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Closes both streams.
     */
    public void close() {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            return;
        }
    }
}
