/*
 * Streams queued byte chunks as a request body, either into an HTTP OutputStream through writeTo
 * or over a websocket through writeToWebSocket. Producers call appendData, which queues a chunk
 * and wakes the writer. The writer holds the lock, drains the queue in order, and waits up to
 * three seconds whenever the queue is empty. close marks the stream as ended; the writer then
 * sends what is left and puts a token in finishQueue, and close waits briefly for that token. On a
 * TV device writeTo may then pause until onResponseSuccess is called.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request;

import android.os.SystemClock;

import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpConfig;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket.WssManager;
import com.huawei.hms.network.httpclient.RequestBody;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class StreamRequestBody extends RequestBody {
    private static final String TAG = "StreamRequestBody";
    /**
     * Monitor for closed and for both drain loops. The writer waits on it, and appendData and
     * close notify it so the writer wakes at once instead of after the three-second wait.
     */
    private final Object lock = new Object();
    private boolean closed = false;
    /**
     * Pending chunks in arrival order. It is a concurrent deque, so appendData adds to it without
     * holding lock.
     */
    private final LinkedBlockingDeque<byte[]> dataQueue = new LinkedBlockingDeque<>();
    /**
     * Capacity one: a writer adds a single token when it finishes, and close polls for it. A
     * second token while one is still queued makes add throw, which the writers catch and log.
     */
    private final ArrayBlockingQueue<Object> finishQueue = new ArrayBlockingQueue<>(1);

    /**
     * Chunks sent since the last close, used only in log lines.
     */
    private int sentChunks;

    /**
     * Created by blockIfStoppedTooFast and counted down by onResponseSuccess, which may run on
     * another thread.
     */
    private volatile CountDownLatch responseLatch;

    /**
     * Holds thread CPU time, so the writer's idle waits do not count toward the 100 ms log
     * throttle.
     */
    private long lastFlushTime = 0;

    private volatile boolean responseSuccess = false;

    /**
     * Runs only on a TV and only while no response has arrived. It waits up to 1000 ms for
     * onResponseSuccess and then sleeps 380 ms; on a timeout it returns without the sleep.
     */
    private void blockIfStoppedTooFast() {
        if (DeviceUtil.isTv() && !responseSuccess) {
            KitLog.info(TAG, "stop too fast need block");
            responseLatch = new CountDownLatch(1);
            try {
                // Rechecking responseSuccess catches a response that arrived after the outer test
                // but before this latch existed, since that countDown would have missed it.
                if (responseSuccess || responseLatch.await(1000L, TimeUnit.MILLISECONDS)) {
                    Thread.sleep(380L);
                }
            } catch (InterruptedException e) {
                KitLog.warn(TAG, "block error");
            }
        }
    }

    public boolean hasPendingData() {
        return dataQueue.peekFirst() != null;
    }

    /**
     * Only the first call sets closed and wakes the writer. It then waits at most 100 ms for the
     * finish token, so close can return before the remaining chunks are sent if the writer is slow
     * or has not started.
     */
    public void close() {
        synchronized (lock) {
            KitLog.info(TAG, "close in " + closed);
            if (closed) {
                return;
            }
            closed = true;
            lock.notifyAll();
        }
        try {
            finishQueue.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            KitLog.error(TAG, "transFinishedBlockingQueue InterruptedException");
        }
        sentChunks = 0;
        KitLog.debug(TAG, "close out");
    }

    public void onResponseSuccess() {
        KitLog.info(TAG, "reponse Success");
        responseSuccess = true;
        // Counts down only a latch that is still waiting. When no latch exists yet,
        // responseSuccess alone lets blockIfStoppedTooFast skip its wait.
        if (responseLatch != null && responseLatch.getCount() != 0) {
            responseLatch.countDown();
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (null == out) {
            return;
        }
        long beginTime = System.currentTimeMillis();
        KitLog.info(TAG, "writeTo begin");
        // The whole transfer runs under lock, so close can set closed only while the writer is
        // waiting, not in the middle of a write.
        synchronized (lock) {
            while (!closed) {
                byte[] data = dataQueue.pollFirst();
                if (data != null) {
                    out.write(data);
                    sentChunks++;
                    continue;
                }

                // The stream is flushed before every wait, while the sentChunks log is limited to
                // once per 100 ms of this thread's CPU time.
                if (SystemClock.currentThreadTimeMillis() - lastFlushTime >= 100) {
                    KitLog.info(TAG, "flush data sentChunks=" + sentChunks);
                    lastFlushTime = SystemClock.currentThreadTimeMillis();
                }
                out.flush();
                try {
                    lock.wait(3000L);
                } catch (InterruptedException e) {
                    KitLog.error(TAG, "InterruptedException");
                }
            }

            // Once closed, each chunk still queued is written and flushed on its own before the
            // finish token is posted.
            for (byte[] data : dataQueue) {
                if (data != null) {
                    out.write(data);
                    sentChunks++;
                    out.flush();
                }
            }
            KitLog.info(TAG, "writeTo finish, sentChunks=" + sentChunks);
            try {
                finishQueue.add(new Object());
            } catch (IllegalStateException e) {
                KitLog.error(TAG, "transFinishedBlockingQueue add IllegalStateException");
            }
            long time = System.currentTimeMillis() - beginTime;
            KitLog.info(TAG, "write to cost " + time);
        }
        // Called outside the lock, so appendData and close are not held up during the pause.
        blockIfStoppedTooFast();
    }

    public void appendData(byte[] data) {
        dataQueue.add(data);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Same drain loop as writeTo, but it sends over the websocket and has no flush step. A null
     * manager returns without draining.
     */
    public void writeToWebSocket(WssManager wssManager) {
        if (null == wssManager) {
            return;
        }
        synchronized (lock) {
            while (!closed) {
                byte[] data = dataQueue.pollFirst();
                if (data != null) {
                    wssManager.sendBytes(data);
                    sentChunks++;
                    continue;
                }

                if (SystemClock.currentThreadTimeMillis() - lastFlushTime >= 100) {
                    KitLog.info(TAG, "writeToWss flush data sentChunks=" + sentChunks);
                    lastFlushTime = SystemClock.currentThreadTimeMillis();
                }
                try {
                    lock.wait(3000L);
                } catch (InterruptedException e) {
                    KitLog.error(TAG, "writeToWss InterruptedException");
                }
            }
            // After close every remaining chunk is sent.
            byte[] data = dataQueue.pollFirst();
            while (data != null) {
                wssManager.sendBytes(data);
                sentChunks++;
                data = dataQueue.pollFirst();
            }
            KitLog.info(TAG, "writeToWss finish, sentChunks=" + sentChunks);
            // The websocket is destroyed before the finish token is posted, so close's wait also
            // covers the teardown.
            wssManager.destroy();
            try {
                finishQueue.add(new Object());
            } catch (IllegalStateException e) {
                KitLog.error(TAG, "writeToWss transFinishedBlockingQueue add IllegalStateException");
            }
        }
    }

    @Override
    public boolean isDuplex() {
        return false;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public String contentType() {
        return HttpConfig.MediaTypes.OCTET_STREAM.toString();
    }
}
