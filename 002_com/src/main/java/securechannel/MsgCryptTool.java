/*
 * Encrypts and decrypts messages with AES-GCM under a 16-byte session key. A packed message is a
 * 12-byte IV followed by the ciphertext and its 128-bit tag. pack lets the cipher choose a fresh
 * IV and prepends it to the output. unpack splits the IV off, stores it in a field and decrypts
 * the rest. Each failure is reported by returning an empty array rather than throwing. The IV
 * fields are instance state written by each pack or unpack call.
 */
package securechannel;

import app.util3.DraleRiaLog;


import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import com.huawei.hicar.common.CommonUtil;

/**
 * Message encrypt/decrypt tool
 */
public class MsgCryptTool {
    private static final String TAG = "MsgCryptTool ";
    private static final int MIN_INDEX = 0;
    /**
     * Used as the AES key length in bytes and, in unpack, as the smallest ciphertext length, which
     * is the size of one GCM tag.
     */
    private static final int MASK_INDEX = 16;
    /**
     * GCM tag length in bits. 128 bits adds 16 bytes to each ciphertext.
     */
    private static final int TAG_LENGTH = 128;
    /**
     * Number of IV bytes at the front of every packed message. 12 bytes is the standard GCM nonce
     * size.
     */
    private static final int IV_LENGTH = 12;
    private static final String GCM_ALGORITHM = "AES/GCM/NoPadding";
    private static final String AES_ALGORITHM = "AES";

    private byte[] iv;

    private byte[] encryptIv;

    private SecretKeySpec secretKey;

    private byte[] keyBytes = new byte[16];

    /**
     * MsgCryptTool construction method
     *
     * @param session session
     */
    public MsgCryptTool(byte[] session) {
        // A null session, or one of any length other than 16 bytes, leaves secretKey unset.
        if (session != null && session.length == MASK_INDEX) {
            System.arraycopy(session, MIN_INDEX, this.keyBytes, MIN_INDEX, MASK_INDEX);
            this.secretKey = new SecretKeySpec(this.keyBytes, AES_ALGORITHM);
        }
    }

    /**
     * use AES's GCM mode to decrypt
     *
     * @param data data to be decrypted
     * @return decrypted data
     */
    private byte[] decrypt(byte[] data) {
        // The IV comes from the preceding unpack call, which is the only caller and sets it first.
        if (data == null || this.keyBytes == null || this.iv == null) {
            DraleRiaLog.warn(TAG, "data or session or iv is null");
            return new byte[MIN_INDEX];
        }
        try {
            Cipher cipher = Cipher.getInstance(GCM_ALGORITHM);
            GCMParameterSpec spec = new GCMParameterSpec(TAG_LENGTH, this.iv);
            cipher.init(Cipher.DECRYPT_MODE, this.secretKey, spec);
            // A tag mismatch surfaces as AEADBadTagException, a subclass of BadPaddingException,
            // so altered data also produces an empty array.
            return cipher.doFinal(data);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            DraleRiaLog.error(TAG, "decrypt error");
            return new byte[MIN_INDEX];
        }
    }

    /**
     * encrypt after applying AES's GCM mode
     *
     * @param data data to be encrypted
     * @return encrypted data
     */
    private byte[] encrypt(byte[] data) {
        if (data == null || this.keyBytes == null) {
            DraleRiaLog.warn(TAG, "data or session is null");
            return new byte[MIN_INDEX];
        }
        try {
            Cipher encryptCipher = Cipher.getInstance(GCM_ALGORITHM);
            // Initialising without a parameter spec lets the cipher generate a random IV, which is
            // read back right away so that pack can prepend it.
            encryptCipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
            this.encryptIv = encryptCipher.getIV();
            byte[] cipherContent = encryptCipher.doFinal(data);
            return cipherContent;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            DraleRiaLog.error(TAG, "encrypt error");
            return new byte[MIN_INDEX];
        }
    }

    /**
     * package response messages
     *
     * @param data message
     * @return package message
     */
    public byte[] pack(byte[] data) {
        // Example: a 20-byte message encrypts to 36 bytes (20 plus the 16-byte tag), so the result
        // is 48 bytes: 12 IV bytes followed by 36 ciphertext bytes.
        byte[] encryptData = encrypt(data);
        if (CommonUtil.isEmptyBytes(encryptData) || this.encryptIv == null) {
            DraleRiaLog.warn(TAG, "iv is null");
            return new byte[MIN_INDEX];
        }
        byte[] packResult = new byte[encryptData.length + IV_LENGTH];
        System.arraycopy(this.encryptIv, MIN_INDEX, packResult, MIN_INDEX, IV_LENGTH);
        System.arraycopy(encryptData, MIN_INDEX, packResult, IV_LENGTH, encryptData.length);
        return packResult;
    }

    /**
     * unpack request message
     *
     * @param msg the message to be unpacked
     * @return unpacked message
     */
    public byte[] unpack(byte[] msg) {
        // 28 bytes is the smallest valid frame: a 12-byte IV plus a 16-byte tag over an empty
        // plaintext.
        if (msg == null || msg.length < MASK_INDEX + IV_LENGTH) {
            DraleRiaLog.warn(TAG, "msg is not enough");
            return new byte[MIN_INDEX];
        }
        byte[] iv = new byte[IV_LENGTH];
        byte[] content = new byte[msg.length - IV_LENGTH];
        System.arraycopy(msg, MIN_INDEX, iv, MIN_INDEX, IV_LENGTH);
        System.arraycopy(msg, IV_LENGTH, content, MIN_INDEX, msg.length - IV_LENGTH);
        // Stored in the field because decrypt reads the IV from there.
        this.iv = iv;
        return decrypt(content);
    }
}
