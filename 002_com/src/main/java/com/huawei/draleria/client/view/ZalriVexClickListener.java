package com.huawei.draleria.client.view;

/**
 * Click event listener
 *
 */
public interface ZalriVexClickListener {
    /**
     * the interface for click event of Icon
     *
     * @param index Data at a position that can be clicked
     */
    void onIconClick(int index);
}
