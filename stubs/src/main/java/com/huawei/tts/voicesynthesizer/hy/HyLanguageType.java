/*
 * Stand-in for the maker's local speech-synthesis engine: its languages.
 */
package com.huawei.tts.voicesynthesizer.hy;

/**
 * Synthesis languages.
 */
public enum HyLanguageType {
    ZH_CN,
    CT_CN
}
