/*
 * Stand-in for the maker UI kit's tab pager adapter (com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter):
 * each tab has a fragment page; selecting a tab shows its page and turning a page selects its tab.
 */
package com.huawei.uikit.hwsubtab.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabFragmentPagerAdapter extends FragmentPagerAdapter
        implements HwSubTabListener, ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final HwSubTabWidget subTabWidget;
    private final List<Fragment> fragments = new ArrayList<>();

    public HwSubTabFragmentPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
            HwSubTabWidget subTabWidget) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.viewPager = viewPager;
        this.subTabWidget = subTabWidget;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /** Adds the tab with the fragment as its page, with the arguments, selected if asked. */
    public void addSubTab(HwSubTab subTab, Fragment fragment, Bundle arguments, boolean setSelected) {
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        subTab.setSubTabListener(this);
        fragments.add(fragment);
        notifyDataSetChanged();
        subTabWidget.addSubTab(subTab, setSelected);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onSubTabSelected(HwSubTab subTab, FragmentTransaction transaction) {
        int position = subTab.getPosition();
        if (position >= 0 && position < fragments.size() && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onSubTabUnselected(HwSubTab subTab, FragmentTransaction transaction) {
    }

    @Override
    public void onSubTabReselected(HwSubTab subTab, FragmentTransaction transaction) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        HwSubTab subTab = subTabWidget.getSubTabAt(position);
        if (subTab != null) {
            subTabWidget.selectSubTab(subTab);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
