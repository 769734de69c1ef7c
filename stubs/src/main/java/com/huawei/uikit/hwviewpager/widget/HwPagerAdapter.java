/*
 * Stand-in for the maker UI kit's pager adapter (com.huawei.uikit.hwviewpager.widget.HwPagerAdapter): a plain
 * PagerAdapter.
 */
package com.huawei.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

public abstract class HwPagerAdapter extends PagerAdapter {
}
