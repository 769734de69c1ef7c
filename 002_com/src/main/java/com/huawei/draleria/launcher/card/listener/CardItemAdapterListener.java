package com.huawei.draleria.launcher.card.listener;

/**
 * Callback through which an adapter applies item moves and removals, both by adapter position.
 */
public interface CardItemAdapterListener {

    /**
     * on item moved in adapter
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * on item removed in adapter
     */
    void onItemDismiss(int position);
}
