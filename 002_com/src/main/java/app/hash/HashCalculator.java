/*
 * Computes SHA-256 hashes of text and renders them as uppercase hexadecimal, using one lazily
 * created MessageDigest that all callers share. hashText encodes the input, then digests and
 * resets inside a lock on that digest so concurrent callers don't mix their bytes, then passes the
 * result to toHex.
 */
package app.hash;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashCalculator {
    private static final String TAG = "HashCalculatorManager ";

    private static HashCalculator instance;

    /**
     * Stays null when SHA-256 is unavailable, and then hashText returns an empty string.
     */
    private MessageDigest digest = null;

    private HashCalculator() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            DraleRiaLog.error(TAG, "hashCalculator NoSuchAlgorithmException fail");
        }
    }

    public static synchronized HashCalculator getInstance() {
        if (HashCalculator.instance == null) {
            HashCalculator.instance = new HashCalculator();
        }
        return HashCalculator.instance;
    }

    private static final char[] mChars = {'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    //字节数组转大写十六进制字符串
    public String toHex(byte[] data, int start, int len) {
        // Each byte becomes two characters, high nibble first; the mask after the unsigned shift
        // drops the sign-extended bits of negative bytes. start + len must stay within data.
        StringBuilder tmp = new StringBuilder(2048);
        for (int i = start; i < start + len; i++) {
            byte b = data[i];
            tmp.append(mChars[(b >>> 4) & 0xf]).append(mChars[b & 0xf]);
        }
        return tmp.toString();
    }

    public String hashText(String input) {
        //空文本直接返回空字符串
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        //对象异常则返回空字符串
        if (digest == null) {
            DraleRiaLog.warn(TAG, "getSignatureTextHash fail, mMessageDigest null");
            return "";
        }
        byte[] digestBytes;
        synchronized (digest) {
            // Encoding uses the platform default charset, so the hash of the same text depends on
            // that setting.
            digest.update(input.getBytes(Charset.defaultCharset()));
            digestBytes = digest.digest();
            digest.reset();
        }
        return toHex(digestBytes, 0, digestBytes.length);
    }
}
