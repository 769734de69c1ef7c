/*
 * Pager adapter that serves fragments in the order they were passed to addFragment; the page count
 * is the number added.
 */
package com.huawei.hicar.mobile.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>(5);

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * 往adapter里面添加一个fragment
     *
     * @param fragment 要添加的fragment
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to size - 1 yield null instead of throwing.
        return position < 0 || position >= fragments.size() ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
