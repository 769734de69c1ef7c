/*
 * Stand-in for the maker's secure-utility library: SHA-256 of a text as lower-case hex.
 */
package com.huawei.secure.android.common.encrypt.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes.
 */
public final class SHA {
    private SHA() {
    }

    /**
     * SHA-256 of the UTF-8 bytes of a text.
     *
     * @param text the text
     * @return lower-case hex, empty for null
     */
    public static String sha256Encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
