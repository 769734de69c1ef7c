/*
 * Stand-in for the maker's secure-utility library: AES-GCM with a key that the Android key store
 * keeps under an alias. Data is hex of a 12-byte IV followed by the cipher text.
 */
package com.huawei.secure.android.common.encrypt.keystore.aes;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-GCM with a key-store key.
 */
public final class AesGcmKS {
    private static final String TAG = "AesGcmKS";

    private static final int IV_LENGTH = 12;

    private AesGcmKS() {
    }

    /**
     * Decrypts data with the key of an alias.
     *
     * @param alias key alias
     * @param hexData hex of IV and cipher text
     * @return the plain text, empty when there is no such key or the data does not decrypt
     */
    public static String decrypt(String alias, String hexData) {
        if (alias == null || hexData == null || hexData.length() <= IV_LENGTH * 2 || hexData.length() % 2 != 0) {
            return "";
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey(alias, null);
            if (key == null) {
                return "";
            }
            byte[] data = new byte[hexData.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hexData.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOf(data, IV_LENGTH)));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | java.io.IOException | NumberFormatException e) {
            Log.e(TAG, "decrypt: " + e.getClass().getSimpleName());
            return "";
        }
    }
}
