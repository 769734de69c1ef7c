package com.huawei.draleria.base.listener.voice;

/**
 * Told when the comparison of recognized and spoken text turns AI listening off.
 *
 */
public interface AsrTtsCompareListener {
    /**
     * AI listening is to be disabled.
     */
    void onDisableAiListen();
}
