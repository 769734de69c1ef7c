package com.huawei.draleria.launcher.card.listener;

/**
 * Callback a card item uses to report that it was selected at a position or cleared.
 */
public interface CardItemViewHolderListener {

    /**
     * on item selected in cardItem
     */
    void onItemSelected(int position);

    /**
     * on item clear in cardItem
     */
    void onItemClear();
}
