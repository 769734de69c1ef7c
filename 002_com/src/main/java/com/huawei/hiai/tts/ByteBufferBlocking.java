/*
 * Bounded byte queue between one producer thread and one consumer thread, backed by a 1 MiB heap
 * ByteBuffer that stays in write mode between calls. put blocks until a whole chunk fits. take
 * hands out fixed-size frames and returns 0 until a full frame is buffered; it then flips the
 * buffer, copies one frame out and compacts back to write mode. The lock and both conditions are
 * static, so every instance shares them. init or clear must run before use; after release, put
 * does nothing and take returns BUFFER_NOT_INIT.
 */
package com.huawei.hiai.tts;

import com.huawei.hiai.tts.utils.TLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 作用: 使用全局的阻塞的ByteBuffer对象，生产者-消费者操作<br>
 * 原理: 一个读，一个写线程安全<br>
 */
public class ByteBufferBlocking {

    private static final String TAG = "ByteBufferBlocking";

    /**
     * Running totals of bytes accepted and handed out; they are only written to log messages.
     */
    private int saveLength;
    private int readLength;
    /**
     * Frame size used by the last take; a different length reallocates bufferOutBytes.
     */
    private int frameLength;

    private ByteBuffer byteBuffer;
    // 输出数组直接复用
    private byte[] bufferOutBytes;
    /**
     * Overwritten by every put call; once true, take drains what remains, including a final short
     * frame, and then reports END_OF_STREAM.
     */
    private boolean isPutEnd;

    /**
     * check params
     * 
     * @param length 申请的数据长度
     * @param outBuffer 输出ByteBuffer对象，外部声明
     * @return 参数有异常时返回对应的异常常量值; length为0时返回0; 参数正常返回null
     */
    private Integer checkParams(int length, ByteBuffer outBuffer) {
        // A null result means take should go on; a non-null result is take's return value. A null
        // outBuffer is reported as END_OF_STREAM rather than as an error code, and length 0 puts
        // an empty array (a no-op) and returns 0.
        if (byteBuffer == null) {
            TLog.e(TAG, "take byteBuffer not init");
            return BUFFER_NOT_INIT;
        }
        if (outBuffer == null) {
            TLog.e(TAG, "take outBuffer is null");
            return END_OF_STREAM;
        }
        if (length == 0) {
            TLog.i(TAG, "take outBuffer length 0");
            outBuffer.put(EMPTY_BUFFER);
            return 0;
        }
        return null;
    }

    /**
     * 清空byteBuffer
     */
    public void clear() {
        LOCK.lock();
        try {
            if (byteBuffer != null) {
                byteBuffer.clear();
            } else {
                // clear doubles as first-time setup when the buffer was never allocated or has
                // been released.
                byteBuffer = ByteBuffer.allocate(BYTE_BUFFER_ALLOCATE_CAPACITY);
            }
            saveLength = 0;
            readLength = 0;
            frameLength = 0;
            TLog.i(TAG, "clear byteBuffer success");
            // Wakes any blocked put or take so it re-checks against the emptied buffer.
            WRITE_BUFFER.signal();
            READ_BUFFER.signal();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * init ByteBuffer
     */
    public void init() {
        LOCK.lock();
        try {
            saveLength = 0;
            readLength = 0;
            frameLength = 0;
            byteBuffer = ByteBuffer.allocate(BYTE_BUFFER_ALLOCATE_CAPACITY);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 添加字节流
     * 
     * @param inputBytes 需要添加的字节流
     * @param isEnd 输入字节流是否结束
     */
    public void put(byte[] inputBytes, boolean isEnd) {
        if (byteBuffer == null) {
            TLog.e(TAG, "put byteBuffer not init");
            return;
        }
        // Recorded before the empty-input check, and an end marker carries no data, so bytes
        // passed together with isEnd true are discarded.
        isPutEnd = isEnd;
        if (isEnd) {
            TLog.i(TAG, "put byteBuffer isEnd");
            return;
        }
        if (inputBytes == null || inputBytes.length == 0) {
            TLog.w(TAG, "put inputBytes is empty");
            return;
        }
        try {
            LOCK.lockInterruptibly();
            // Loops because a wake-up may still leave too little room, and it signals the reader
            // before waiting so take can free space. A chunk larger than the 1 MiB capacity never
            // fits, so this loop then ends only through an interrupt.
            while (byteBuffer.remaining() < inputBytes.length) {
                TLog.d(TAG, "put WRITE_BUFFER await, byteBuffer position: " + byteBuffer.position() + " remain: " + byteBuffer.remaining()
                    + " expect saveLength: " + inputBytes.length);
                READ_BUFFER.signal();
                WRITE_BUFFER.await();
            }
            byteBuffer.put(inputBytes);
            saveLength += inputBytes.length;
            READ_BUFFER.signal();
        } catch (InterruptedException ignored) {
            TLog.e(TAG, "put InterruptedException: " + ignored.getMessage());
            // Restores the interrupt flag for the caller; the chunk is not stored.
            Thread.currentThread().interrupt();
        } finally {
            // lockInterruptibly can throw before the lock is acquired, so unlock only when it is
            // held.
            if (LOCK.isHeldByCurrentThread()) {
                LOCK.unlock();
            }
        }
    }

    /**
     * release
     */
    public void release() {
        LOCK.lock();
        try {
            saveLength = 0;
            readLength = 0;
            frameLength = 0;
            byteBuffer = null;
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 消费字节流
     * 
     * @param length 字节流长度
     * @param outBuffer 输出ByteBuffer对象，外部声明
     * @return 返回写入outBuffer的长度; 等于0,表示暂无足够数据; 等于END_OF_STREAM -1,表示结束了; 等于BUFFER_NOT_INIT
     *         -2,表示未初始化
     */
    public int take(int length, ByteBuffer outBuffer) {
        Integer err = checkParams(length, outBuffer);
        if (err != null) {
            return err;
        }
        // 帧长度不变时只new一次
        if (length != frameLength) {
            frameLength = length;
            bufferOutBytes = new byte[length];
            TLog.i(TAG, "take first new byte[frameLength] and malloc memory only once, frameLength: " + frameLength);
        }
        try {
            LOCK.lockInterruptibly();
            // End of stream needs both the end flag and an empty buffer in write mode: position 0
            // and remaining equal to the limit.
            if (isPutEnd && (byteBuffer.position() == 0) && (byteBuffer.remaining() == byteBuffer.limit())) {
                TLog.d(TAG, "take byteBuffer isEnd, saveLength: " + saveLength + " readLength: " + readLength);
                return END_OF_STREAM;
            }
            // Before the end is signalled, only whole frames are released. For example, with
            // frameLength 4096 and 1000 bytes buffered, take wakes the writer and returns 0.
            if (!isPutEnd && (byteBuffer.position() < frameLength)) {
                WRITE_BUFFER.signal();
                outBuffer.put(EMPTY_BUFFER);
                return 0;
            }
            // 转化为读操作
            byteBuffer.flip();
            // 剩余数据不足一帧时按剩余长度读取
            byte[] outBytes = bufferOutBytes;
            // After flip, remaining is the buffered byte count, which is below frameLength only
            // after the end is signalled. For example, 1500 bytes left with frameLength 4096 gives
            // a 1500-byte last frame.
            if (byteBuffer.remaining() < frameLength) {
                outBytes = new byte[byteBuffer.remaining()];
                TLog.i(TAG, "take last new byte[byteBuffer.remaining()] and malloc memory only once");
            }
            byteBuffer.get(outBytes);
            // outBuffer is cleared first and must hold a whole frame; its position is left after
            // the data and is not flipped.
            outBuffer.clear();
            outBuffer.put(outBytes);
            // 转化为写操作
            byteBuffer.compact();
            readLength += outBytes.length;
            WRITE_BUFFER.signal();
            return outBytes.length;
        } catch (InterruptedException ignored) {
            TLog.e(TAG, "take InterruptedException: " + ignored.getMessage());
            // An interrupt while acquiring the lock is reported to the caller as end of stream.
            return END_OF_STREAM;
        } finally {
            if (LOCK.isHeldByCurrentThread()) {
                LOCK.unlock();
            }
        }
    }

    /**
     * -1 byteBuffer 结束了
     */
    public static final int END_OF_STREAM = -1; // end
    /**
     * -2 byteBuffer no init
     */
    public static final int BUFFER_NOT_INIT = -2; // no init

    /**
     * 1 MiB, which is also the largest chunk a single put can ever add.
     */
    private static final int BYTE_BUFFER_ALLOCATE_CAPACITY = 1024 * 1024;
    /**
     * Static, so one lock and its two conditions serve every instance.
     */
    private static final ReentrantLock LOCK = new ReentrantLock(false);
    private static final Condition READ_BUFFER = LOCK.newCondition(); // 读线程Buffer
    private static final Condition WRITE_BUFFER = LOCK.newCondition(); // 写线程Buffer
    private static final byte[] EMPTY_BUFFER = new byte[] {};
}
