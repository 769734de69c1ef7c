/*
 * Encrypts and decrypts short strings with one AES-GCM key kept in the Android keystore under a
 * fixed alias, and hashes values with salted SHA-256. encryptEntry and decryptData first search a
 * shared static list of plaintext, ciphertext-hex and IV-hex records. Only on a miss do they build
 * a KeystoreEncryptor or KeystoreDecryptor, each of which fetches the key through getKey, and the
 * result is then appended to the list. The list is read and changed only while holding LOCK, and
 * removeForDevice is the only code that removes entries.
 */
package app.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.util3.DraleRiaLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import com.huawei.hicar.common.CommonUtil;

public class CryptUtils {
    private static final String TAG = "CryptUtils ";

    /**
     * getKey reuses the key stored under this alias, or generates one there.
     */
    private static final String ALIAS = "com.huawei.draleria";

    // 缓存，避免加密明文或者解密密文重复操作
    private static List<CacheEntry> cache = new ArrayList<>(20);

    /**
     * The find helpers lock it again inside callers that already hold it, which works because Java
     * monitors are reentrant.
     */
    private static final Object LOCK = new Object();

    /**
     * The SHA-256 of the salt followed by the value, as lowercase hex; "" for an empty value.
     *
     * @param salt the salt, may be empty
     * @param value the value
     * @return the hash
     */
    public static String hashWithSalt(String salt, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // A null salt counts as empty; salt then value are hashed as UTF-8.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    ((salt == null ? "" : salt) + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking undoes sign extension: byte 0xA3 is -93, -93 >> 4 is -6, and -6 & 0xF is
                // 10, giving 'a', then 3 gives '3'; the 32 digest bytes become 64 lowercase hex
                // characters.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            DraleRiaLog.error(TAG, "hashWithSalt no SHA-256");
            return "";
        }
    }

    /**
     * A cache hit skips the keystore. On a miss a new KeystoreDecryptor decrypts, and its result
     * is cached even when it is the "" returned on failure, so the same pair then keeps returning
     * "" without retrying.
     */
    public static String decryptData(String hexStrEncrypted, String hexStrIv) {
        if (TextUtils.isEmpty(hexStrEncrypted) || TextUtils.isEmpty(hexStrIv)) {
            DraleRiaLog.info(TAG, "decryptData input param is invalid");
            return "";
        }

        synchronized (LOCK) {
            Optional<CacheEntry> cacheEntry = findEntry(hexStrEncrypted, hexStrIv);
            if (cacheEntry.isPresent()) {
                return cacheEntry.get().getPlainText();
            }

            KeystoreDecryptor decryptor = new KeystoreDecryptor();
            String result = decryptor.decrypt(CommonUtil.hexToBytes(hexStrEncrypted), CommonUtil.hexToBytes(hexStrIv));
            // Same layout as encryptEntry, so this plaintext is also found by findEntryByPlainText
            // on a later encryptEntry call.
            cache.add(new CacheEntry(result, hexStrEncrypted, hexStrIv));
            return result;
        }
    }

    /**
     * 从列表中把该设备的设备名称和设备id移除
     *
     * @param remoteId 车机信息
     */
    public static void removeForDevice(DeviceInfo remoteId) {
        if (remoteId == null) {
            return;
        }

        synchronized (LOCK) {
            // Each flag allows one match of its kind; once both are set the scan stops, so at most
            // two entries are removed.
            boolean hasRemoveId = false;
            boolean hasRemoveName = false;

            List<CacheEntry> removeEntries = new ArrayList<>(20);

            List<CacheEntry> entries = new ArrayList<>(20);
            // Matches are collected from a copy and removed afterwards, so cache is never changed
            // during the iteration.
            entries.addAll(cache);

            for (CacheEntry entry : entries) {
                if (hasRemoveId && hasRemoveName) {
                    break;
                }
                // An id match needs plaintext equal to the hashed id, second equal to the device
                // id and first equal to the id salt; the name test below mirrors it with the name
                // fields.
                if (!hasRemoveId && remoteId.getHashedDeviceId().equals(entry.getPlainText())
                        && remoteId.getDeviceId().equals(entry.getSecond()) && remoteId.getDeviceIdSalt().equals(entry.getFirst())) {
                    removeEntries.add(entry);
                    hasRemoveId = true;
                    continue;
                }
                if (!hasRemoveName && remoteId.getHashedDeviceName().equals(entry.getPlainText())
                        && remoteId.getDeviceName().equals(entry.getSecond()) && remoteId.getDeviceNameSalt().equals(entry.getFirst())) {
                    removeEntries.add(entry);
                    hasRemoveName = true;
                }
            }

            cache.removeAll(removeEntries);
        }
    }

    /**
     * Empty input, or a missing ciphertext or IV, gives an empty entry that fails isValid and is
     * not cached. A hit returns the cached object itself, so repeated calls with the same text
     * give the same ciphertext and IV rather than a new IV.
     */
    public static CacheEntry encryptEntry(String deviceInfo) {
        if (TextUtils.isEmpty(deviceInfo)) {
            return new CacheEntry();
        }

        synchronized (LOCK) {
            Optional<CacheEntry> cacheEntry = findEntryByPlainText(deviceInfo);
            if (cacheEntry.isPresent()) {
                return cacheEntry.get();
            }

            KeystoreEncryptor enc = new KeystoreEncryptor();
            Optional<String> encryptedOp = enc.encrypt(deviceInfo);
            // Read after encrypt, because the IV exists only once encrypt has initialised the
            // cipher.
            Optional<String> ivOp = enc.getIv();
            if (encryptedOp.isPresent() && ivOp.isPresent()) {
                CacheEntry result = new CacheEntry(deviceInfo, encryptedOp.get(), ivOp.get());
                cache.add(result);
                return result;
            }

            return new CacheEntry();
        }
    }

    /**
     * 获取到加密的密钥
     *
     * @return 如果获取到密钥，返回有值的Optional，否则返回空
     */
    public static Optional<SecretKey> getKey() {
        try {
            // 1-得到keystore
            KeyStore keystore = KeyStore.getInstance("AndroidKeyStore");
            keystore.load(null);

            // 2-产生Key
            if (hasAlias(keystore, ALIAS)) {
                KeyStore.Entry keyEntry = keystore.getEntry(ALIAS, null);
                // If the alias holds anything but a secret key, control falls through and a new
                // key is generated under the same alias.
                if (keyEntry instanceof KeyStore.SecretKeyEntry) {
                    final SecretKey key = ((KeyStore.SecretKeyEntry) keyEntry).getSecretKey();
                    return Optional.ofNullable(key);
                }
            }

            // AES in GCM mode without padding, matching the "AES/GCM/NoPadding" cipher that both
            // the encryptor and the decryptor request.
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGen.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            final SecretKey key = keyGen.generateKey();
            return Optional.ofNullable(key);
        } catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException | IOException |
                CertificateException | InvalidAlgorithmParameterException | NoSuchProviderException | ProviderException e) {
            // Any failure leaves callers with no key, so the encryptor and decryptor later return
            // empty results.
            DraleRiaLog.info(TAG, "getKey has an exception " + e.getCause());
            return Optional.empty();
        }
    }

    /**
     * Returns the first entry whose first and second fields equal the ciphertext hex and the IV
     * hex.
     */
    private static Optional<CacheEntry> findEntry(String encryptedString, String ivString) {
        synchronized (LOCK) {
            for (CacheEntry entry : cache) {
                if (encryptedString.equals(entry.getFirst()) && ivString.equals(entry.getSecond())) {
                    return Optional.ofNullable(entry);
                }
            }
        }

        return Optional.empty();
    }

    private static Optional<CacheEntry> findEntryByPlainText(String deviceInfo) {
        synchronized (LOCK) {
            for (CacheEntry entry : cache) {
                if (deviceInfo.equals(entry.getPlainText())) {
                    return Optional.ofNullable(entry);
                }
            }

            return Optional.empty();
        }
    }

    /**
     * A null store, an empty alias or a keystore error all count as absent, which sends getKey on
     * to key generation.
     */
    private static boolean hasAlias(KeyStore store, String alias) {
        if (store == null || TextUtils.isEmpty(alias)) {
            return false;
        }

        try {
            return store.containsAlias(alias);
        } catch (KeyStoreException e) {
            DraleRiaLog.warn(TAG, "hasAlias has an exception");
            return false;
        }
    }

    /**
     * Entries made in this class hold ciphertext hex in first and IV hex in second; the
     * no-argument form leaves all three fields null.
     */
    public static class CacheEntry {
        private String plainText;

        private String first;

        private String second;

        CacheEntry() {
        }

        CacheEntry(String plainText, String first, String second) {
            this.plainText = plainText;
            this.first = first;
            this.second = second;
        }

        public String getSecond() {
            return second;
        }

        public String getPlainText() {
            return plainText;
        }

        public String getFirst() {
            return first;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(plainText) && !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second);
        }
    }
}
