/*
 * Encrypts and decrypts strings with a native AES-CBC library. The library is loaded once when the
 * class is first initialized. encrypt4Aes produces the Base64 of a random 16-byte IV followed by
 * the Base64 of the ciphertext. decrypt4Aes splits its input at character 24 to reverse this.
 * Every failure, including a missing native library, is logged and returns an empty string.
 */
package com.huawei.hiassistant.platform.base.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.huawei.secure.android.common.util.SafeBase64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * WhiteboxCipher
 */
public final class WhiteboxCipher {
    private static final String TAG = "WhiteboxCipher";

    private static final String LOAD_FAILED = "load failed";

    private static final int IV_LENGTH = 16;

    /**
     * Length of the Base64 IV prefix: 16 bytes fill 6 groups of 3, which gives 24 characters with
     * padding, since NO_WRAP does not strip '='.
     */
    private static final int CONTENT_LENGTH = 24;

    static {
        // A failed load is only logged here. Later native calls then throw UnsatisfiedLinkError,
        // which both methods catch.
        try {
            System.loadLibrary("aeswb");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, LOAD_FAILED);
        } catch (SecurityException e) {
            Log.e(TAG, LOAD_FAILED);
        }
    }

    /**
     * 加密4密钥
     *
     * @param data 数据
     * @return 加密字符串
     */
    public static String encrypt4Aes(String data) {

        // 检查参数完整性
        if (TextUtils.isEmpty(data)) {
            Log.i(TAG, "encrypt failed because of source is empty");
            return "";
        }
        SecureRandom secureRandom = null;
        try {
            secureRandom = SecureRandom.getInstanceStrong();
            secureRandom = SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            KitLog.error(TAG, "get random failed.");
        }
        // Without a random source no IV can be made, so the method returns "".
        if (secureRandom == null) {
            return "";
        }
        // A fresh random IV is drawn for each call, so equal inputs give different outputs.
        byte[] ivarr = new byte[IV_LENGTH];
        secureRandom.nextBytes(ivarr);
        // The IV and the ciphertext are encoded separately and joined, so decryption can cut at a
        // fixed offset.
        try {
            // 加密
            byte[] encodeData = wb_aes_encrypt_cbc_stub(ivarr,
                    data.getBytes("UTF-8"));
            // 拼接iv+密文并返回
            return SafeBase64.encodeToString(ivarr, Base64.URL_SAFE | Base64.NO_WRAP)
                    + SafeBase64.encodeToString(encodeData, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "encrypt exception!");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, LOAD_FAILED);
        } catch (SecurityException e) {
            Log.e(TAG, LOAD_FAILED);
        }
        return "";
    }

    /**
     *  解密算法
     *
     * @param content 需要解密的内容
     * @return 解密后字符
     */
    public static String decrypt4Aes(String content) {
        // Input shorter than 24 characters cannot hold the IV prefix.
        if (TextUtils.isEmpty(content) || content.length() < CONTENT_LENGTH) {
            Log.i(TAG, "decrypt failed,content is illegal");
            return "";
        }
        // The first 24 characters decode back to the 16-byte IV, and the rest is the ciphertext.
        String iv = content.substring(0, CONTENT_LENGTH);
        String encodeContent = content.substring(CONTENT_LENGTH);
        try {
            byte[] ivarr = SafeBase64.decode(iv, Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] encodeData = SafeBase64.decode(encodeContent, Base64.URL_SAFE | Base64.NO_WRAP);
            if (ivarr == null || encodeData == null) {
                return "";
            }
            // A null result from the native call is treated as a decryption failure.
            byte[] decryptData = wb_aes_decrypt_cbc_stub(ivarr, encodeData);
            if (decryptData == null) {
                Log.e(TAG, "decryptedData is null");
                return "";
            }
            return new String(decryptData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "decrypt exception!");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException!");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, LOAD_FAILED);
        } catch (SecurityException e) {
            Log.e(TAG, LOAD_FAILED);
        }
        return "";
    }

    /**
     * Implemented in the native library; each call takes the IV and the input bytes and returns
     * the transformed bytes.
     */
    private static native byte[] wb_aes_encrypt_cbc_stub(final byte[] iv, final byte[] text);

    private static native byte[] wb_aes_decrypt_cbc_stub(final byte[] iv, final byte[] content);

    private WhiteboxCipher() {
    }
}
