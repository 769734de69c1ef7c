package com.huawei.kit.tts.security;

import android.text.TextUtils;
import android.util.Base64;

import com.huawei.kit.tts.utils.Log;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class WhiteboxEncryption {
    static {
        try {
            // A load failure is only logged. Any later native call then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("ttsaeswb");
        } catch (UnsatisfiedLinkError e) {
            Log.error("WhiteboxEncryption", "load library error");
        }
    }

    public static native byte[] wb_aes_encrypt_cbc_stub(byte[] input, byte[] source);

    public static native byte[] wb_aes_decrypt_cbc_stub(byte[] input, byte[] source);

    /**
     * Encrypt data with the native whitebox AES-CBC.
     *
     * @param source to be encrypted
     * @return Base64 iv followed by the Base64 encrypted data, or empty string on failure.
     */
    public static String encryptAes(String source) {
        if (TextUtils.isEmpty(source)) {
            Log.warn("WhiteboxEncryption", "encrypt4AES failed because of source is empty");
            return "";
        }
        Log.debug("WhiteboxEncryption", "to be encrypted, length: " + source.length());
        // Generate iv byte, and convert to Base64 String.
        final int intIVLen = 16;
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[intIVLen];
        random.nextBytes(iv);
        String pyKey = "";
        try {
            byte[] p = source.getBytes("UTF-8");
            // The IV is passed first and the UTF-8 plaintext second.
            byte[] dec = wb_aes_encrypt_cbc_stub(iv, p);
            if (dec != null) {
                pyKey = Base64.encodeToString(dec, Base64.URL_SAFE | Base64.NO_WRAP);
                String tmpIVBase64Key = Base64.encodeToString(iv, Base64.URL_SAFE | Base64.NO_WRAP);
                Log.debug("WhiteboxEncryption", "encrypted ivString: " + tmpIVBase64Key);
                Log.debug("WhiteboxEncryption", "encrypted: " + tmpIVBase64Key + pyKey);
                // The result is the IV in Base64 followed by the ciphertext in Base64. Sixteen IV
                // bytes always encode to 24 characters, two of them padding, which is the fixed
                // prefix length decryptAes cuts off.
                pyKey = tmpIVBase64Key + pyKey;
            } else {
                Log.warn("lttest", "position 4");
                return "";
            }
        } catch (UnsupportedEncodingException e) {
            Log.error("WhiteboxEncryption", e.getMessage());
            return "";
        }
        return pyKey;
    }

    /**
     * Decrypt data with the native whitebox AES-CBC.
     *
     * @param content The data to be decrypted consists of two parts.
     *                The length of the first part (iv Byte) after Base64 encoding is 24 characters.
     *                The second part is the encrypted data of aes-cbc.
     * @return decrypted data, or empty string on failure.
     */
    public static String decryptAes(String content) {
        // Under 24 characters cannot hold the IV prefix. Exactly 24 leaves an empty ciphertext
        // part.
        if (TextUtils.isEmpty(content) || content.length() < 24) {
            Log.warn("WhiteboxEncryption", "decrypt4AES failed because of content is illegal");
            return "";
        }
        final int intIVLen = 24;
        String decryptedData = "";
        String ivBase64 = content.substring(0, intIVLen);
        String encryptedData = content.substring(intIVLen);
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not caught here.
        byte[] ivByte = Base64.decode(ivBase64, Base64.URL_SAFE | Base64.NO_WRAP);
        byte[] mbstData = Base64.decode(encryptedData, Base64.URL_SAFE | Base64.NO_WRAP);

        // Decrypt data with the native whitebox AES-CBC.
        if (ivByte == null || mbstData == null) {
            return "";
        }
        try {
            byte[] dec = wb_aes_decrypt_cbc_stub(ivByte, mbstData);
            // A null or empty native result returns "", the same value as failure.
            if (dec != null && dec.length != 0) {
                Log.debug("WhiteboxEncryption", "decrypted, length: " + dec.length);
                decryptedData = new String(dec, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.error("WhiteboxEncryption", e.getMessage());
            return "";
        }

        return decryptedData;
    }
}
