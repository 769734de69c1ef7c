package unnamed;

import android.os.SystemClock;

/**
 * 时间工具类
 *
 */
public class TimeUtils {
    private TimeUtils() {
    }

    /**
     * 把开机以来的毫秒数换算成时间戳
     *
     * @param bootTime 开机以来的毫秒数
     * @return 对应的时间戳，单位毫秒
     */
    public static long bootTimeToTimestamp(long bootTime) {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + bootTime;
    }

    /**
     * 开机以来的毫秒数
     *
     * @return 开机以来的毫秒数
     */
    public static long getBootTime() {
        return SystemClock.elapsedRealtime();
    }
}
