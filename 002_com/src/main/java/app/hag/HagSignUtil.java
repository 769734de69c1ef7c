/*
 * Helpers for request signing: a SHA-256 hex digest of raw bytes, and a device id suffixed with
 * the current GMT time. Both return an empty string on null or unusable input instead of throwing.
 */
package app.hag;

import android.text.TextUtils;

import app.util3.StringUtils2;
import app.util3.DraleRiaLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HAG 协议标准签名工具类
 *
 */
public class HagSignUtil {
    /**
     * sha256Hex
     *
     * @param data 待计算摘要的数据
     * @return String
     */
    public static String sha256Hex(byte[] data) {
        // Null input returns the empty string without hashing, the same value a failed digest
        // yields.
        if (data == null) {
            DraleRiaLog.warn("--module_hag HagSignUtil ", "data is null.");
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            // digest() finishes the hash; the byte result is turned into text by
            // StringUtils2.toHexString.
            return StringUtils2.toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            DraleRiaLog.error("--module_hag HagSignUtil ", "SHA-256 algorithm NOT found.");
        }
        // Reached only when SHA-256 is unavailable; the result is an empty string.
        return "".toLowerCase(Locale.ROOT);
    }

    /**
     * buildTimestampedDeviceId
     *
     * @param baseDeviceId baseDeviceId
     * @return String
     */
    public static String buildTimestampedDeviceId(String baseDeviceId) {
        if (TextUtils.isEmpty(baseDeviceId)) {
            DraleRiaLog.warn("--module_hag HagSignUtil ", "deviceId is null.");
            return "";
        }
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        Calendar c = new GregorianCalendar(timeZone);
        // A single S prints milliseconds unpadded, so the suffix length varies: 7 ms adds one
        // digit, 345 ms adds three.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssS");
        format.setTimeZone(timeZone);
        return baseDeviceId + "-" + format.format(c.getTime());
    }
}
