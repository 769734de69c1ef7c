package app.ble;

import app.util3.DraleRiaLog;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for what a car sends over BLE.
 */
public final class BleUtils {
    private static final String TAG = "BleUtils ";

    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private static final int MAC_LENGTH = 6;

    private BleUtils() {
    }

    /**
     * Decrypt data that the car encrypted with AES-GCM under the SHA-256 of a shared input; the
     * data starts with its 12-byte IV.
     *
     * @param data the IV followed by the cipher text
     * @param keyInput the shared input of the key
     * @return the plain bytes, empty when the data does not decrypt
     */
    public static byte[] decryptWithDefaultKey(byte[] data, byte[] keyInput) {
        if (data == null || keyInput == null || data.length <= IV_LENGTH) {
            return new byte[0];
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(keyInput);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length));
        } catch (GeneralSecurityException e) {
            DraleRiaLog.error(TAG, "decrypt failed: " + e.getClass().getSimpleName());
            return new byte[0];
        }
    }

    /**
     * Write a 6-byte Bluetooth address as AA:BB:CC:DD:EE:FF.
     *
     * @param mac the address bytes
     * @return the address, empty when it is not 6 bytes
     */
    public static String bytesToMac(byte[] mac) {
        if (mac == null || mac.length != MAC_LENGTH) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(String.format(Locale.ENGLISH, "%02X", mac[i] & 0xFF));
        }
        return builder.toString();
    }
}
