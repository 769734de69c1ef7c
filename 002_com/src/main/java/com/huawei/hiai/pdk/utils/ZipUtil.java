/*
 * Packs a map of named byte arrays into one in-memory ZIP archive, with one entry per key holding
 * that key's bytes, and returns the archive bytes.
 */
package com.huawei.hiai.pdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 *
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";

    private static final int EOF_FLAG = -1;

    private ZipUtil() {
        // private constructor
    }

    /**
     * 将大块数据压缩
     *
     * @param dataMap 数据块在map中的说明
     * @return 压缩后的数据
     */
    public static byte[] zipData(Map<String, byte[]> dataMap) {
        // A null or empty map gives a zero-length array, not an empty archive.
        if (dataMap == null || dataMap.size() == 0) {
            HiAILog.e(TAG, "dataMap is invalid");
            return new byte[0];
        }
        byte[] mirDataBytes;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // try-with-resources closes the ZipOutputStream before the catch and finally blocks run,
        // which writes the archive's closing directory, so the toByteArray call below sees a
        // finished archive.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream)) {
            for (Map.Entry<String, byte[]> entry : dataMap.entrySet()) {
                try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(entry.getValue())) {
                    zipOutputStream.putNextEntry(new ZipEntry(entry.getKey()));
                    // Copies one byte at a time until read returns EOF_FLAG.
                    int data = byteArrayInputStream.read();
                    while (data != EOF_FLAG) {
                        zipOutputStream.write(data);
                        data = byteArrayInputStream.read();
                    }
                }
            }
        } catch (IOException e) {
            HiAILog.e(TAG, "zipData occur IOException");
        } finally {
            // This runs on failure too, so an IOException yields whatever bytes were already
            // written rather than an empty array.
            mirDataBytes = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "byteArrayOutputStream occur IOException");
            }
        }

        return mirDataBytes;
    }

}
