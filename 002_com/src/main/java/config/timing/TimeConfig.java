/*
 * Holds shared timing and retry limits as public static fields that are not final, so any code can
 * change them at runtime.
 */
package config.timing;

public final class TimeConfig {
    /**
     * 默认超时时间
     */
    public static int defaultTimeout = 60 * 1000;

    /**
     * 轮询间隔
     */
    public static int pollInterval = 1000;

    /**
     * 默认整体限制
     */
    public static int longTimeout = 2 * 60 * 1000;

    /**
     * 默认限制
     */
    public static int maxRetries = 100;
}
