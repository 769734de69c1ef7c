/*
 * Encrypts a string with AES-GCM under the keystore key and exposes the ciphertext and the IV the
 * cipher chose, both as hex through LocalFileUtils.bytesToHex.
 */
package app.crypto;

import android.text.TextUtils;


import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import com.huawei.hicar.common.CommonUtil;

public class KeystoreEncryptor {
    private static final String TAG = "KeystoreEncryptor ";

    private SecretKey key;

    /**
     * Set on each call to encrypt that gets past cipher init, and read by getIv, so an instance
     * carries only the IV of its latest encryption.
     */
    private byte[] iv;

    public KeystoreEncryptor() {
        final Optional<SecretKey> keyOp = CryptUtils.getKey();
        if (keyOp.isPresent()) {
            key = keyOp.get();
        }
    }

    public Optional<String> encrypt(String deviceInfo) {
        if (TextUtils.isEmpty(deviceInfo) || key == null) {
            DraleRiaLog.warn(TAG, "data or mkey is null");
            return Optional.empty();
        }

        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 3-加密
            cipher.init(Cipher.ENCRYPT_MODE, key);
            iv = cipher.getIV();
            final byte[] del = cipher.doFinal(deviceInfo.getBytes(CommonUtil.UTF8));
            // The hex covers the ciphertext with the GCM tag that doFinal appends.
            return LocalFileUtils.bytesToHex(del);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            DraleRiaLog.info(TAG, "it has an exception " + e.getCause());
            return Optional.empty();
        }
    }

    /**
     * Empty until encrypt has initialised a cipher.
     */
    public Optional<String> getIv() {
        if (iv == null) {
            DraleRiaLog.info(TAG, "iv is null");
            return Optional.empty();
        }

        return LocalFileUtils.bytesToHex(iv);
    }
}
