package com.huawei.draleria.launcher.card.adapter;

/**
 * card state change listener
 */
public interface DrasaFenAdapterInterface {

    /**
     * Notify the state of the card.
     *
     * @param isCardActive whether the card is active
     */
    void onCardStateChange(boolean isCardActive);
}
