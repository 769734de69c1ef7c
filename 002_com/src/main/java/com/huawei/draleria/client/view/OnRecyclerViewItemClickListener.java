package com.huawei.draleria.client.view;

/**
 * The RecyclerView item click-event callback
 */
public interface OnRecyclerViewItemClickListener {
    /**
     * Used to detect whether an item in the RecyclerView is clicked. If the item is clicked,
     * you need to specify the click event to be triggered when the item is clicked.
     *
     * @param position the clicked item position
     * @return the click result
     */
    boolean onItemClick(int position);
}
