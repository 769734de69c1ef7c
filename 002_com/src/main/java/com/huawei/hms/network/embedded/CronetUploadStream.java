/*
 * Turns upload writes into byte chunks of at most 8192 bytes and puts them on a shared blocking
 * queue for whoever drains it. Every write overload funnels into the offset-and-length form, which
 * splits and enqueues first and then reports interruption as an InterruptedIOException.
 */
package com.huawei.hms.network.embedded;

import androidx.annotation.NonNull;

import com.huawei.hms.framework.common.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class CronetUploadStream extends OutputStream {
    public final static String TAG = "CronetOutputStream";
    /**
     * Kept as a double so the chunk-count division in splitAndEnqueue is done in floating point
     * before rounding up.
     */
    public final static double CHUNK_SIZE = 8 * 1024.0;
    public final LinkedBlockingQueue<Object> queue;

    public CronetUploadStream(LinkedBlockingQueue<Object> queue) {
        this.queue = queue;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b});
    }

    @Override
    public void write(@NonNull byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        splitAndEnqueue(b, off, len);
        // splitAndEnqueue restores the interrupt flag when put is interrupted, so this check turns
        // that into an exception. Chunks queued before the interruption stay on the queue.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Interrupted while enqueuing upload data.");
        }
    }

    // Splits the data into chunks of at most CHUNK_SIZE bytes and puts them on the queue
    private void splitAndEnqueue(byte[] b, int off, int len) {
        int num;
        int size = len;
        double count = (double)size;
        try {
            // For example, len 20000 gives ceil(2.44) = 3 chunks covering bytes 0–8192, 8192–16384
            // and 16384–20000 relative to off. len 0 gives 0 chunks and nothing is enqueued.
            num = (int)Math.ceil(count / CHUNK_SIZE);
            byte[][] chunks = new byte[num][];
            for (int i = 0; i < num; i++) {
                    int start = (int)(i * CHUNK_SIZE);
                    int end = (int)(start + CHUNK_SIZE);
                    if (end > size) {
                        end = size;
                    }
                    // Each chunk is a fresh copy, so the caller may reuse its buffer once write
                    // returns.
                    chunks[i] = Arrays.copyOfRange(b, off + start, off + end);
                    queue.put(chunks[i]);
            }
        } catch (InterruptedException e) {
            Logger.w(TAG, "An error occurred when cronet upload data or split byte.");
            Thread.currentThread().interrupt();
        }
    }
}
