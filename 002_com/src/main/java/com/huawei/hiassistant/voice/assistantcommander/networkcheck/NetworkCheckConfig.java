/*
 * Holds tunable settings for network checking: an on/off flag, a verbose flag, sample and retry
 * counts, a probe interval, strong and weak signal thresholds for Wi-Fi RSSI and cellular RSRP,
 * and an error counter. Callers read and write it through package-private getters and setters. The
 * sample count, retry count and interval setters clamp their input to fixed ranges; every other
 * setter stores its value as given.
 */
package com.huawei.hiassistant.voice.assistantcommander.networkcheck;

class NetworkCheckConfig {
    private boolean enabled = false;

    private boolean verbose = false;

    private int sampleCount = 10;

    private int retryCount = 4;

    private long intervalMillis = 200L;

    /**
     * Strong and weak thresholds pair up per radio; the defaults put strong above weak (-40 over
     * -85 for Wi-Fi, -95 over -110 for cellular), and the setters do not check that order.
     */
    private int wifiStrongRssi = -40;

    private int wifiWeakRssi = -85;

    private int cellStrongRsrp = -95;

    private int cellWeakRsrp = -110;

    /**
     * Only stored and returned here; nothing in this class changes it except setErrorCount.
     */
    private int errorCount = 0;

    boolean getEnabled() {
        return enabled;
    }

    boolean getVerbose() {
        return verbose;
    }

    int getSampleCount() {
        return sampleCount;
    }

    int getRetryCount() {
        return retryCount;
    }

    long getIntervalMillis() {
        return intervalMillis;
    }

    int getWifiStrongRssi() {
        return wifiStrongRssi;
    }

    int getWifiWeakRssi() {
        return wifiWeakRssi;
    }

    void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    void setWifiStrongRssi(int wifiStrongRssi) {
        this.wifiStrongRssi = wifiStrongRssi;
    }

    void setWifiWeakRssi(int wifiWeakRssi) {
        this.wifiWeakRssi = wifiWeakRssi;
    }

    void setCellStrongRsrp(int cellStrongRsrp) {
        this.cellStrongRsrp = cellStrongRsrp;
    }

    void setCellWeakRsrp(int cellWeakRsrp) {
        this.cellWeakRsrp = cellWeakRsrp;
    }

    void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Clamps to the range 4 to 60, for example 2 becomes 4, 100 becomes 60, and 30 is kept.
     */
    void setSampleCount(int sampleCount) {
        if (sampleCount < 4) {
            this.sampleCount = 4;
        } else if (sampleCount > 60) {
            this.sampleCount = 60;
        } else {
            this.sampleCount = sampleCount;
        }
    }

    /**
     * Clamps to the range 2 to 8, so 0 becomes 2 and 12 becomes 8.
     */
    void setRetryCount(int retryCount) {
        if (retryCount < 2) {
            this.retryCount = 2;
        } else if (retryCount > 8) {
            this.retryCount = 8;
        } else {
            this.retryCount = retryCount;
        }
    }

    /**
     * Clamps to the range 0 to 1000, so -5 becomes 0 and 1500 becomes 1000.
     */
    void setIntervalMillis(long intervalMillis) {
        if (intervalMillis < 0) {
            this.intervalMillis = 0;
        } else if (intervalMillis > 1000) {
            this.intervalMillis = 1000;
        } else {
            this.intervalMillis = intervalMillis;
        }
    }

    int getCellStrongRsrp() {
        return cellStrongRsrp;
    }

    int getCellWeakRsrp() {
        return cellWeakRsrp;
    }

    int getErrorCount() {
        return errorCount;
    }
}
