/*
 * Stand-in for the maker UI kit's sub tab listener (com.huawei.uikit.hwsubtab.widget.HwSubTabListener).
 */
package com.huawei.uikit.hwsubtab.widget;

import androidx.fragment.app.FragmentTransaction;

public interface HwSubTabListener {
    /**
     * Called when the tab is selected.
     *
     * @param subTab the tab
     * @param transaction a fragment transaction to add work to, or null
     */
    void onSubTabSelected(HwSubTab subTab, FragmentTransaction transaction);

    /**
     * Called when the tab stops being selected.
     *
     * @param subTab the tab
     * @param transaction a fragment transaction to add work to, or null
     */
    void onSubTabUnselected(HwSubTab subTab, FragmentTransaction transaction);

    /**
     * Called when the selected tab is selected again.
     *
     * @param subTab the tab
     * @param transaction a fragment transaction to add work to, or null
     */
    void onSubTabReselected(HwSubTab subTab, FragmentTransaction transaction);
}
