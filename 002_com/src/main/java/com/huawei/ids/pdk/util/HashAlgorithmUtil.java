/*
 * Computes a file's SHA-256 digest by streaming the file through MessageDigest in 4 KB chunks, and
 * returns the digest as lowercase hex. Any failure to open, read or hash yields an empty Optional
 * instead of an exception.
 */
package com.huawei.ids.pdk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * 哈希算法处理工具类
 */
public class HashAlgorithmUtil {
    private static final String TAG = "HashAlgorithmUtil";

    private static final String SHA256 = "SHA-256";

    private static final int HEX_VALUE = 0xFF;

    private static final int BUFFER_SIZE = 1024 * 4;

    private HashAlgorithmUtil() {
    }

    private static String bufferToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            // 把字节转换成16进制数
            String hex = Integer.toHexString(HEX_VALUE & aByte);
            // A single digit gets a leading zero so each byte takes exactly two characters, for
            // example 10 gives "a", which becomes "0a". A 32-byte digest therefore becomes 64
            // characters.
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * 计算文件的SHA256值
     *
     * @param filePath 文件路径
     * @return 计算文件的SHA256值
     */
    public static Optional<String> getFileSha256(String filePath) {
        IdsLog.i(TAG, "encryptFile");
        String result = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(SHA256);
            fileInputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // read returns -1 at end of file, and with a non-empty buffer it never returns 0, so
            // the loop ends only there.
            while ((len = fileInputStream.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            byte[] bytes = messageDigest.digest();
            result = bufferToHex(bytes);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            IdsLog.e(TAG, "encryptFile NoSuchAlgorithmException is ");
        } catch (IOException ioException) {
            IdsLog.e(TAG, "encryptFile IOException is ");
        } finally {
            // Closing in finally releases the stream on both success and failure. A close error is
            // only logged, and any digest already computed is still returned.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ioException) {
                    IdsLog.e(TAG, "close File IOException.");
                }
            }
        }
        return result == null ? Optional.empty() : Optional.of(result);
    }
}
