/*
 * Encrypts and decrypts short strings with AES-GCM, using one 256-bit key kept in the Android
 * keystore under a fixed alias. Both public methods get the key from getSecretKey, which creates
 * and stores it on first use, so only text encrypted under that same stored key can be decrypted.
 * encrypt returns the Base64 IV and the Base64 ciphertext joined by '#', and decrypt splits that
 * form apart again. Every caught failure is logged and gives an empty string instead of an
 * exception.
 */
package com.huawei.hiai.tts.common.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * sdk secret crypto
 */
public class AesGcmAlg {
    private static final String TAG = "AesGcmAlg";

    /**
     * Used only in decrypt, as the GCM authentication tag length in bits, which means a 16-byte
     * tag.
     */
    private static final int IV_SIZE = 128;

    private static final int KEY_SIZE = 256;

    private static final String AES_MODE = "AES/GCM/NoPadding";

    private static final String CHAR_SET = "UTF-8";

    private static final String PROVIDER_ANDROID_STORE = "AndroidKeyStore";

    /**
     * The fewest '#'-separated parts decrypt accepts: the IV and the ciphertext.
     */
    private static final int CIPHER_TEXT_LENGTH = 2;

    /**
     * 固定密钥别名
     */
    private static final String KEY_ALIAS_AT = "key_alias_tts_at";

    private AesGcmAlg() {
    }

    /**
     * decrypt secret
     *
     * @param text Secret to be decrypted
     * @return Decrypted secret
     */
    public static String decrypt(String text) {
        // Null or empty input returns an empty string without touching the keystore.
        if (TextUtils.isEmpty(text)) {
            TLog.e(TAG, "decrypt text isEmpty");
            return "";
        }
        // A new key may be generated here if none is stored yet, and text encrypted under an
        // earlier key that is now gone then decrypts to an empty string.
        SecretKey secretKey = getSecretKey().orElse(null);
        if (secretKey == null) {
            TLog.e(TAG, "decrypt secretKey isNull");
            return "";
        }
        String clearText = "";
        // Base64 output never contains '#', so the first separator cleanly divides IV from
        // ciphertext; any parts after the second are ignored.
        String[] cipherTexts = text.split("#");
        if (cipherTexts.length < CIPHER_TEXT_LENGTH) {
            TLog.i(TAG, "decrypt cipherTexts size < " + CIPHER_TEXT_LENGTH);
            return "";
        }
        String iVCode = cipherTexts[0];
        String encodeWord = cipherTexts[1];
        try {
            byte[] iVDecode = Base64.decode(iVCode.getBytes(CHAR_SET), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // The IV must be the exact one that encrypt emitted, because GCM checks the tag
            // against the key, IV and ciphertext together.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(IV_SIZE, iVDecode));
            byte[] encodeBytes = Base64.decode(encodeWord.getBytes(CHAR_SET), Base64.DEFAULT);
            // A wrong key, a wrong IV or altered ciphertext fails the tag check with a
            // BadPaddingException subtype, which is caught below and leaves the result empty.
            byte[] clearBytes = cipher.doFinal(encodeBytes);
            clearText = new String(clearBytes, CHAR_SET);
            // Zeroes the decrypted byte copy once the String is built; the returned String still
            // holds the clear text.
            Arrays.fill(clearBytes, (byte) 0);
        } catch (NoSuchAlgorithmException e) {
            TLog.e(TAG, "decrypt,NoSuchAlgorithmException: " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            TLog.e(TAG, "decrypt,NoSuchPaddingException: " + e.getMessage());
        } catch (InvalidKeyException e) {
            TLog.e(TAG, "decrypt,InvalidKeyException: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            TLog.e(TAG, "decrypt,InvalidAlgorithmParameterException: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            TLog.e(TAG, "decrypt,UnsupportedEncodingException: " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            TLog.e(TAG, "decrypt,IllegalBlockSizeException: " + e.getMessage());
        } catch (BadPaddingException e) {
            TLog.e(TAG, "decrypt,BadPaddingException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            TLog.e(TAG, "decrypt IllegalArgumentException: " + e.getMessage());
        }
        return clearText;
    }

    /**
     * encrypt secret
     *
     * @param text Clear secret to be encrypted
     * @return Encrypted secret
     */
    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            TLog.e(TAG, "encrypt text isEmpty");
            // Unlike decrypt, this returns the input itself, so null stays null and empty stays
            // empty.
            return text;
        }
        SecretKey secretKey = getSecretKey().orElse(null);
        if (secretKey == null) {
            TLog.e(TAG, "encrypt secretKey isNull");
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            // No IV is passed: with a keystore key the cipher makes a fresh random IV on each
            // init, and it is read back after doFinal.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] paintTextBytes = text.getBytes(CHAR_SET);
            // The result is the ciphertext followed by the tag, so 3 plaintext bytes give 3 + 16 =
            // 19 bytes, which Base64 encodes to 28 characters plus the line break that
            // Base64.DEFAULT adds and decoding skips again.
            byte[] encryptedBytes = cipher.doFinal(paintTextBytes);
            String encodeWord = new String(Base64.encode(encryptedBytes, Base64.DEFAULT), CHAR_SET);
            Arrays.fill(encryptedBytes, (byte) 0);
            byte[] iv = cipher.getIV();
            // Without the IV the ciphertext could not be decrypted, so nothing is returned for it.
            if (iv == null) {
                return "";
            }
            String countCode = new String(Base64.encode(iv, Base64.DEFAULT), CHAR_SET);
            // This is the form decrypt reads: Base64 IV, then '#', then Base64 ciphertext with its
            // tag.
            return countCode + "#" + encodeWord;
        } catch (NoSuchAlgorithmException e) {
            TLog.e(TAG, "encrypt,NoSuchAlgorithmException: " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            TLog.e(TAG, "encrypt,NoSuchPaddingException: " + e.getMessage());
        } catch (InvalidKeyException e) {
            TLog.e(TAG, "encrypt,InvalidKeyException: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            TLog.e(TAG, "encrypt,UnsupportedEncodingException: " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            TLog.e(TAG, "encrypt,IllegalBlockSizeException: " + e.getMessage());
        } catch (BadPaddingException e) {
            TLog.e(TAG, "encrypt,BadPaddingException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            TLog.e(TAG, "encrypt,IllegalArgumentException: " + e.getMessage());
        }
        return "";
    }

    /**
     * create AES Key
     *
     * @return AES Key
     */
    private static Optional<SecretKey> getSecretKey() {
        if (TextUtils.isEmpty(KEY_ALIAS_AT)) {
            return Optional.empty();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER_ANDROID_STORE);
            // The Android keystore must be loaded, with no input stream, before any entry can be
            // read.
            keyStore.load(null);
            // Keystore entries here have no password, hence null.
            Key key = keyStore.getKey(KEY_ALIAS_AT, null);
            // If the entry is missing, or holds something other than a secret key, a new key is
            // generated under the same alias.
            SecretKey secretKey = (key instanceof SecretKey) ? (SecretKey) key : null;
            if (secretKey == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        PROVIDER_ANDROID_STORE);
                // The key is limited to encrypting and decrypting in GCM mode without padding,
                // which matches AES_MODE.
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS_AT,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setKeySize(KEY_SIZE)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                // Generating through the keystore provider stores the key under the alias, so
                // later calls find it instead of making another.
                secretKey = keyGenerator.generateKey();
            }
            return Optional.ofNullable(secretKey);
        } catch (NoSuchAlgorithmException e) {
            TLog.e(TAG, "getSecretKey,NoSuchAlgorithmException: " + e.getMessage());
        } catch (KeyStoreException e) {
            TLog.e(TAG, "getSecretKey,KeyStoreException: " + e.getMessage());
        } catch (ProviderException e) {
            TLog.e(TAG, "getSecretKey,ProviderException: " + e.getMessage());
        } catch (IOException e) {
            TLog.e(TAG, "getSecretKey,IOException: " + e.getMessage());
        } catch (CertificateException e) {
            TLog.e(TAG, "getSecretKey,CertificateException: " + e.getMessage());
        } catch (UnrecoverableEntryException e) {
            TLog.e(TAG, "getSecretKey,UnrecoverableEntryException: " + e.getMessage());
        } catch (NoSuchProviderException e) {
            TLog.e(TAG, "getSecretKey,NoSuchProviderException: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            TLog.e(TAG, "getSecretKey,InvalidAlgorithmParameterException: " + e.getMessage());
        }
        // Reached only after a logged failure; both callers treat this as having no key and return
        // an empty string.
        return Optional.empty();
    }

}
