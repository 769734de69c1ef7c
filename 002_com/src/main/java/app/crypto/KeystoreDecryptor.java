/*
 * Decrypts AES-GCM ciphertext with the keystore key from CryptUtils.getKey and returns the
 * plaintext as a UTF-8 string.
 */
package app.crypto;


import app.util3.DraleRiaLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import com.huawei.hicar.common.CommonUtil;

public class KeystoreDecryptor {
    private static final String TAG = "KeystoreDecryptor ";

    /**
     * Stays null when getKey returns empty, and decrypt then returns "" on every call.
     */
    private SecretKey key;

    public KeystoreDecryptor() {
        final Optional<SecretKey> keyOp = CryptUtils.getKey();
        if (keyOp.isPresent()) {
            key = keyOp.get();
        }
    }

    /**
     * Expects the ciphertext with its 16-byte authentication tag appended, as doFinal produces in
     * KeystoreEncryptor, together with the IV from that encryption. Returns "" on null input, a
     * missing key or any caught cipher error, including a tag mismatch, which GCM reports as an
     * AEADBadTagException, a BadPaddingException subclass.
     */
    public String decrypt(byte[] encryptData, byte[] iv) {
        if (encryptData == null || iv == null || key == null) {
            DraleRiaLog.warn(TAG, "inparameter is invalid");
            return "";
        }

        String result = "";

        try {

            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits.
            final GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            final byte[] del = cipher.doFinal(encryptData);
            result = new String(del, CommonUtil.UTF8);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException |
                NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            DraleRiaLog.info(TAG, " decryptData end, it has an exception " + e.getCause());
        }

        return result;
    }
}
