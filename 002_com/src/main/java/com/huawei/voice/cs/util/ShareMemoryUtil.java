/*
 * Moves bitmap data through Android shared memory. writeToMemory compresses a bitmap into a
 * MemoryFile and returns a duplicated ParcelFileDescriptor, and readFromMemory reads all bytes
 * from such a descriptor. Both return an empty Optional on null input or on a logged IO failure
 * rather than throwing. bitmap2Rgba copies raw pixels into a byte array.
 */
package com.huawei.voice.cs.util;

import android.graphics.Bitmap;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import com.huawei.voice.match.util.VoiceLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

public class ShareMemoryUtil {
    private static final String TAG = "ShareMemoryUtil";
    private static final int QUALITY = 100;

    /**
     * Copies raw pixels in the bitmap's own config layout into a buffer sized by getByteCount; a
     * null bitmap throws.
     */
    public static byte[] bitmap2Rgba(Bitmap bitmap) {
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buf);
        return buf.array();
    }

    /**
     * Compresses the bitmap into named shared memory and returns a duplicated descriptor; empty on
     * null arguments or failure. Capacity is the compressed size.
     */
    public static Optional<ParcelFileDescriptor> writeToMemory(String name, Bitmap.CompressFormat compressFormat, Bitmap bitmap) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        if (name == null || bitmap == null || compressFormat == null) {
            return Optional.empty();
        }
        MemoryFile memoryFile = null;
        OutputStream outputStream = null;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Compresses at quality 100; a false result returns empty, and the finally block still
            // runs.
            if (!bitmap.compress(compressFormat, QUALITY, byteStream)) {
                return Optional.empty();
            }
            byte[] compressed = byteStream.toByteArray();
            // Sized to exactly the compressed length, e.g. 10,240 compressed bytes give a
            // 10,240-byte region.
            memoryFile = new MemoryFile(name, compressed.length);
            outputStream = memoryFile.getOutputStream();
            outputStream.write(compressed);

            // getFileDescriptor is not public on MemoryFile, so it is looked up and invoked by
            // reflection; if it is absent, the exception is logged and empty is returned.
            Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            method.setAccessible(true);//可访问非公有的自定义方法，如：private、protected修饰的
            Object descriptor = method.invoke(memoryFile);
            if (descriptor instanceof FileDescriptor) {
                // Duplicating gives an independent descriptor that stays open after
                // memoryFile.close() in the finally block.
                parcelFileDescriptor = ParcelFileDescriptor.dup((FileDescriptor) descriptor);
            }
        } catch (IOException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            VoiceLogUtil.error(TAG, "writeToMemory Exception: " + e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    VoiceLogUtil.error(TAG, "writeToMemory outputStream.close Exception: " + e.getMessage());
                }
            }
            // This releases only this side; the caller owns the returned duplicate.
            if (memoryFile != null) {
                memoryFile.close();
            }
        }
        return parcelFileDescriptor == null ? Optional.empty() : Optional.of(parcelFileDescriptor);
    }

    public static Optional<byte[]> readFromMemory(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor == null) {
            return Optional.empty();
        }
        byte[] bytes = null;
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        // Reads from the descriptor's current position to the end of the stream.
        FileInputStream inputStream = new FileInputStream(fileDescriptor);
        try {
            bytes = IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            VoiceLogUtil.error(TAG, "readFromMemory Exception: " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                VoiceLogUtil.error(TAG, "readFromMemory Exception: " + e.getMessage());
            }
        }
        // bytes stays null only when reading threw, which gives empty.
        return Optional.ofNullable(bytes);
    }

    private ShareMemoryUtil() {
    }
}
