/*
 * Mutable holder for client credentials, logging, gzip and SSL flags, endpoint host and path, and
 * a cache switch.
 */
package com.huawei.hianalytics;

public class CacheConfig {
    public String clientId;
    public String clientSecret;
    public boolean loggingEnabled;
    public boolean gzipEnabled;
    public boolean sslEnabled;
    public String host;
    public String path;
    public boolean cacheEnabled;
}
