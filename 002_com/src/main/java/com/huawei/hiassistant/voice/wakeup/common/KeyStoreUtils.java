/*
 * Encrypts and decrypts byte arrays held in an AesInfoBean with a 256-bit AES key kept in the
 * Android keystore under the alias client_cipher. One shared instance opens the keystore on first
 * use, loads the key or creates it if absent, and caches it in mSecretKey. encrypt fills the
 * bean's encrypted data and IV from its origin data, and decrypt needs both of those back.
 * Failures are only logged and leave the bean's outputs as they were, so callers must check the
 * fields.
 */
package com.huawei.hiassistant.voice.wakeup.common;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.wakeup.bean.AesInfoBean;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyStoreUtils {

    private static final String TAG = "KeyStoreUtils";

    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    private static final String CLIENT_CIPHER = "client_cipher";

    /**
     * Set once under the class lock in getInstance; volatile so threads that skip the lock see a
     * fully built instance.
     */
    private static volatile KeyStoreUtils sInstance;

    /**
     * Must match the block mode and padding the key was generated with, or the keystore rejects
     * the key at init; GCM appends a 16-byte tag, so 10 bytes of plaintext give 26 bytes of
     * ciphertext.
     */
    private static final String AES_MODE = "AES/GCM/NoPadding";

    private static final int KEY_SIZE = 256;

    /**
     * Tag length in bits used to rebuild the GCM parameters when decrypting; it equals the default
     * length encrypt gets when it initializes without parameters.
     */
    private static final int AUTHENTICATION_TAG_LENGTH = 128;

    /**
     * Stays null when initialization failed; isFunctionAvailable then makes encrypt and decrypt
     * return without touching the bean.
     */
    private SecretKey mSecretKey;

    private KeyStore mKeyStore;

    /**
     * The keystore is opened only here, and getInstance keeps returning this instance, so a failed
     * initialization is not retried.
     */
    private KeyStoreUtils() {
        initKeyStore();
    }

    public static KeyStoreUtils getInstance() {
        if (sInstance == null) {
            synchronized (KeyStoreUtils.class) {
                if (sInstance == null) {
                    sInstance = new KeyStoreUtils();
                }
            }
        }

        return sInstance;
    }

    private void initKeyStore() {
        try {
            KitLog.info(TAG, "initKeyStore begin");
            mKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            if (mKeyStore == null) {
                KitLog.error(TAG, "ANDROID_KEYSTORE is null");
                return;
            }

            // The Android keystore takes no stream or password, but load must still run before
            // getKey or getKey throws KeyStoreException.
            mKeyStore.load(null);

            // 获取key
            Key key = mKeyStore.getKey(CLIENT_CIPHER, null);

            // key不存在时生成一个
            if (key == null) {
                // generateKey stores the key inside the keystore under CLIENT_CIPHER rather than
                // handing it back, so it is read again by alias.
                generateKey();
                key = mKeyStore.getKey(CLIENT_CIPHER, null);
            }

            if (key == null) {
                KitLog.error(TAG, "not exist key:" + CLIENT_CIPHER);
                return;
            }

            if (key instanceof SecretKey) {
                mSecretKey = (SecretKey) key;
            } else {
                KitLog.error(TAG, "key is not SecretKey");
            }
            KitLog.info(TAG, "initKeyStore end");
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException exception) {
            KitLog.error(TAG, "initKeyStore exception");
        } catch (CertificateException | IOException exception) {
            KitLog.error(TAG, "load keyStore exception");
        }
    }

    /**
     * Builds a 256-bit AES key allowed only for GCM encryption and decryption with no padding.
     * Errors are logged and leave the alias empty, which initKeyStore then reports.
     */
    private void generateKey() {
        if (mKeyStore == null) {
            return;
        }

        try {
            KitLog.info(TAG, "generateKey begin");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
            if (keyGenerator == null) {
                KitLog.error(TAG, "keyGenerator is null");
                return;
            }
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(CLIENT_CIPHER,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(KEY_SIZE)
                    .build();
            keyGenerator.init(keyGenParameterSpec);
            SecretKey secretKey = keyGenerator.generateKey();
            if (secretKey == null) {
                KitLog.error(TAG, "secretKey is null");
                return;
            }
            KitLog.info(TAG, "generateKey end, secretKey:" + secretKey.getAlgorithm());
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException exception) {
            KitLog.error(TAG, "generateKey exception");
        }
    }

    /**
     * Encryption needs only non-empty origin data; the IV comes from the cipher.
     */
    private boolean isEncryptInfoValid(AesInfoBean aesInfoBean) {
        if (aesInfoBean == null) {
            KitLog.error(TAG, "encrypt Info not Valid, bean is null");
            return false;
        }

        if (aesInfoBean.getOriginData() == null || aesInfoBean.getOriginData().length <= 0) {
            KitLog.error(TAG, "encrypt Info not Valid, origin data is empty");
            return false;
        }

        return true;
    }


    /**
     * Both the ciphertext and the IV saved by encrypt are needed, since the GCM parameters are
     * rebuilt from the IV.
     */
    private boolean isDecryptInfoValid(AesInfoBean aesInfoBean) {
        if (aesInfoBean == null) {
            KitLog.error(TAG, "decrypt Info not Valid, bean is null");
            return false;
        }

        if (aesInfoBean.getEncryptedData() == null || aesInfoBean.getEncryptedData().length <= 0) {
            KitLog.error(TAG, "decrypt Info not Valid, encrypted Data is empty");
            return false;
        }

        if (aesInfoBean.getAesIv() == null || aesInfoBean.getAesIv().length <= 0) {
            KitLog.error(TAG, "decrypt Info not Valid, AesIv Data is empty");
            return false;
        }

        return true;
    }

    private boolean isFunctionAvailable() {
        if (mKeyStore == null || mSecretKey == null) {
            KitLog.error(TAG, "function is not available!");
            return false;
        }

        return true;
    }

    /**
     * Initializing without parameters lets the keystore choose a fresh random IV on each call; it
     * is read back after doFinal and stored beside the ciphertext. The elapsed time is logged even
     * when the method returns early.
     */
    public void encrypt(AesInfoBean aesInfoBean) {
        long startTime = System.currentTimeMillis();
        try {
            if (!isFunctionAvailable()) {
                return;
            }

            if (!isEncryptInfoValid(aesInfoBean)) {
                return;
            }

            KitLog.info(TAG, "start encrypt");

            Cipher cipher = Cipher.getInstance(AES_MODE);
            if (cipher == null) {
                KitLog.error(TAG, "encrypt cipher is null");
                return;
            }

            cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
            aesInfoBean.setEncryptedData(cipher.doFinal(aesInfoBean.getOriginData()));
            aesInfoBean.setAesIv(cipher.getIV());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException exception) {
            KitLog.error(TAG, "encrypt exception");
        }
        KitLog.info(TAG, "encrypt cost time:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * doFinal decrypts and checks the tag; an altered ciphertext or IV, or data from another key,
     * throws a BadPaddingException subtype that is caught, so origin data keeps its old value.
     */
    public void decrypt(AesInfoBean aesInfoBean) {
        long startTime = System.currentTimeMillis();
        try {
            if (!isFunctionAvailable()) {
                return;
            }

            if (!isDecryptInfoValid(aesInfoBean)) {
                return;
            }

            KitLog.info(TAG, "start decrypt");

            Cipher cipher = Cipher.getInstance(AES_MODE);
            if (cipher == null) {
                KitLog.error(TAG, "decrypt cipher is null");
                return;
            }

            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(AUTHENTICATION_TAG_LENGTH,
                    aesInfoBean.getAesIv());
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, gcmParameterSpec);
            aesInfoBean.setOriginData(cipher.doFinal(aesInfoBean.getEncryptedData()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException exception) {
            KitLog.error(TAG, "decrypt exception");
        }
        KitLog.info(TAG, "decrypt cost time:" + (System.currentTimeMillis() - startTime));
    }

}
