/*
 * Growable byte store that returns chunks in the same sizes and order they were put, for handing
 * to a decoder. put appends to one array and records each chunk's length; get removes the oldest
 * length, copies that many bytes from the front and shifts the rest down. The array starts at 5
 * MiB after init or reset and grows in 5 MiB steps. release drops the array, after which put is a
 * no-op and get returns EMPTY_BUFF. A static lock guards every method, so all instances are
 * serialized against each other.
 */
package com.huawei.hiai.tts;

import com.huawei.hiai.tts.utils.TLog;

import java.util.ArrayList;
import java.util.List;

public class ByteBufferExpanding {

    private static final String TAG = "ByteBufferExpanding";

    private int saveLength;
    private int readLength;
    /**
     * Count of unread bytes, which always sit at the start of expandingBytes.
     */
    private int position;

    private byte[] expandingBytes;
    // 记录每次put进来的inputBytes长度
    private final List<Integer> inBytesLens = new ArrayList<>();
    // 解码输出缓冲，长度为1152时复用
    private final byte[] decodeOutputBytes = new byte[1152];

    /**
     * 扩容，每次增加BYTE_BUFFER_ALLOCATE_CAPACITY
     */
    private void expand2xByteBuffer() {
        if (expandingBytes == null) {
            return;
        }
        // Grows by a fixed step rather than doubling: 5 MiB becomes 10 MiB, then 15 MiB.
        byte[] expandingBytesNew = new byte[expandingBytes.length + BYTE_BUFFER_ALLOCATE_CAPACITY];
        System.arraycopy(expandingBytes, 0, expandingBytesNew, 0, expandingBytes.length);
        expandingBytes = expandingBytesNew;
        TLog.i(TAG, "expand2xByteBuffer expandingBytes length: " + expandingBytes.length);
    }

    /**
     * 消费字节流
     * 
     * @return 按put的顺序返回一段字节流; 未初始化或没有数据时返回EMPTY_BUFF
     */
    public byte[] get() {
        synchronized (LOCK) {
            if (expandingBytes == null) {
                return EMPTY_BUFF;
            }
            if ((position == 0) && inBytesLens.isEmpty()) {
                TLog.i(TAG, "get byteBuffer isEnd, saveLength: " + saveLength + " readLength: " + readLength);
                return EMPTY_BUFF;
            }
            // 把内部的数组copy出来给外部去解码
            int takeLength = inBytesLens.remove(0);
            byte[] outBytes = decodeOutputBytes;
            // Never copies more than position bytes. A 1152-byte chunk reuses decodeOutputBytes,
            // so its contents are overwritten by the next such get; other sizes get a fresh array.
            if (takeLength > position) {
                outBytes = new byte[position];
                TLog.i(TAG, "get outBytes new byte[] and malloc memory, length: " + position);
            } else if (takeLength != 1152) {
                outBytes = new byte[takeLength];
                TLog.i(TAG, "get outBytes new byte[] and malloc memory, length: " + takeLength);
            }

            System.arraycopy(expandingBytes, 0, outBytes, 0, outBytes.length);
            position -= outBytes.length;
            // 把后面的数组往前copy
            System.arraycopy(expandingBytes, outBytes.length, expandingBytes, 0, position);
            readLength += outBytes.length;
            return outBytes;
        }
    }

    /**
     * init ByteBuffer
     */
    public void init() {
        synchronized (LOCK) {
            TLog.i(TAG, "init");
            expandingBytes = new byte[BYTE_BUFFER_ALLOCATE_CAPACITY];
        }
    }

    /**
     * 添加字节流
     * 
     * @param inputBytes 需要添加的字节流
     */
    public void put(byte[] inputBytes) {
        synchronized (LOCK) {
            if (expandingBytes == null) {
                return;
            }
            if (inputBytes == null || inputBytes.length == 0) {
                return;
            }
            // Counted before copying; it is only used in a log message.
            saveLength += inputBytes.length;
            // Grows in 5 MiB steps until the chunk fits; for example, 100 bytes of room and a
            // 300-byte chunk take one step.
            while (position + inputBytes.length > expandingBytes.length) {
                expand2xByteBuffer();
            }
            for (byte inputByte : inputBytes) {
                expandingBytes[position++] = inputByte;
            }
            inBytesLens.add(inputBytes.length);
        }
    }

    /**
     * release
     */
    public void release() {
        synchronized (LOCK) {
            TLog.i(TAG, "release");
            inBytesLens.clear();
            saveLength = 0;
            readLength = 0;
            position = 0;
            expandingBytes = null;
        }
    }

    /**
     * reset ByteBufferExpanding Object
     */
    public void reset() {
        synchronized (LOCK) {
            TLog.i(TAG, "reset ByteBufferExpanding Object");
            inBytesLens.clear();
            saveLength = 0;
            readLength = 0;
            position = 0;
            // 内部如果数组为空或大小超过初始容量，则重新分配
            if ((expandingBytes == null) || (expandingBytes.length > BYTE_BUFFER_ALLOCATE_CAPACITY)) {
                expandingBytes = new byte[BYTE_BUFFER_ALLOCATE_CAPACITY];
            }
        }
    }

    private static final int BYTE_BUFFER_ALLOCATE_CAPACITY = 5 * 1024 * 1024;
    public static final byte[] EMPTY_BUFF = new byte[0];
    private static final Object LOCK = new Object();
}
