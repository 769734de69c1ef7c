/*
 * Stand-in for the maker's local speech-synthesis engine: its log level.
 */
package com.huawei.tts.voicesynthesizer.utils;

/**
 * Engine log settings.
 */
public final class Logging {
    private static volatile int logLevel;

    private Logging() {
    }

    public static void setLogLvl(int level) {
        logLevel = level;
    }
}
