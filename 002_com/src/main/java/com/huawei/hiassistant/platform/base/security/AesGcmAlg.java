package com.huawei.hiassistant.platform.base.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hiassistant.platform.base.util.KitLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.ProviderException;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts the platform's stored secrets (uid, access tokens) with AES/GCM under a key of the
 * Android key store, one key per alias. The stored form is base64(iv) + "#" + base64(ciphertext).
 */
public class AesGcmAlg {
    private static final String TAG = "AesGcmAlg";

    private static final int TAG_LENGTH = 128;

    private static final int KEY_SIZE = 256;

    private static final String AES_MODE = "AES/GCM/NoPadding";

    private static final String PROVIDER_ANDROID_STORE = "AndroidKeyStore";

    private AesGcmAlg() {
    }

    /**
     * Decrypts a stored secret
     *
     * @param text the stored form
     * @param keyAlias the alias of the key it was encrypted under
     * @return the secret, or "" when it is empty or can't be decrypted
     */
    public static String decrypt(String text, String keyAlias) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String[] parts = text.split("#");
        Optional<SecretKey> secretKey = getSecretKey(keyAlias);
        if (parts.length < 2 || !secretKey.isPresent()) {
            KitLog.warn(TAG, "decrypt: no key or malformed text");
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, secretKey.get(),
                    new GCMParameterSpec(TAG_LENGTH, Base64.decode(parts[0], Base64.DEFAULT)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            KitLog.error(TAG, "decrypt " + e.getClass().getSimpleName());
            return "";
        }
    }

    /**
     * Encrypts a secret
     *
     * @param text the secret
     * @param keyAlias the alias of the key to encrypt under
     * @return the stored form; the text as it is when empty, "" when it can't be encrypted
     */
    public static String encrypt(String text, String keyAlias) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Optional<SecretKey> secretKey = getSecretKey(keyAlias);
        if (!secretKey.isPresent()) {
            KitLog.warn(TAG, "encrypt: no key");
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey.get());
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + "#"
                    + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            KitLog.error(TAG, "encrypt " + e.getClass().getSimpleName());
            return "";
        }
    }

    /**
     * The key of an alias, made on first use.
     */
    private static Optional<SecretKey> getSecretKey(String keyAlias) {
        if (TextUtils.isEmpty(keyAlias)) {
            return Optional.empty();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER_ANDROID_STORE);
            keyStore.load(null);
            Key key = keyStore.getKey(keyAlias, null);
            if (key instanceof SecretKey) {
                return Optional.of((SecretKey) key);
            }
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    PROVIDER_ANDROID_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setKeySize(KEY_SIZE)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return Optional.of(keyGenerator.generateKey());
        } catch (GeneralSecurityException | IOException | ProviderException e) {
            KitLog.error(TAG, "getSecretKey " + e.getClass().getSimpleName());
            return Optional.empty();
        }
    }
}
