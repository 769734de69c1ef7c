/*
 * Shows the pictures whose paths arrive in the intent's "file_path" list as pages of a ViewPager,
 * one PictureFragment per picture, with a button labelled with the current page and the total.
 * loadPictures expands each existing path, where a directory contributes its direct entries, and
 * installs the adapter. If nothing loads, onCreate finishes the activity before the button is
 * looked up. Page scrolls refresh the label from the pager's current item.
 */
package com.huawei.hicar.seekcar.view;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.hicar.R;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util3.CollectionsUtil;
import app.util3.DraleRiaLog;

public class SeekViewPictureActivity extends SeekBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Filled by loadPictures and handed by reference to PictureAdapter, so the adapter's count and
     * the label's total both follow this list.
     */
    private final List<PictureFragment> pictures = new ArrayList<>();
    private ViewPager pager;
    private HwButton pageIndicator;

    @Override
    public String getTag() {
        return "SeekCar: SeekViewPictureActivity ";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_picture);
        pager = (ViewPager) findViewById(R.id.view_pager);
        this.pager.addOnPageChangeListener(this);
        if (loadPictures()) {
            DraleRiaLog.warn("SeekCar: SeekViewPictureActivity ", "isInitDataFail");
            finish();
            return;
        }
        pageIndicator = (HwButton) findViewById(R.id.button);
        updatePageIndicator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!CollectionsUtil.isListEmpty(pictures)) {
            pictures.clear();
        }
    }

    // Returns true when no picture could be loaded from the intent's paths
    private boolean loadPictures() {
        boolean isInitDataFail = false;
        // An empty extra fails at once, before pictures is cleared or the adapter is set.
        ArrayList<String> fileList = getIntent().getStringArrayListExtra("file_path");
        if (CollectionsUtil.isListEmpty(fileList)) {
            return true;
        }
        pictures.clear();
        Iterator<String> it = fileList.iterator();
        while (it.hasNext()) {
            String filename = it.next();
            // Empty names and paths that don't exist are skipped. Duplicates are kept, so the same
            // file listed twice gives two pages.
            if (!TextUtils.isEmpty(filename)) {
                File file = new File(filename);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        // Only the directory's direct entries are added, in the order listFiles
                        // returns them, with no filter on type. A null or empty listing adds
                        // nothing.
                        File[] files = file.listFiles();
                        if (files != null && files.length != 0) {
                            for (File file2 : files) {
                                pictures.add(PictureFragment.create(file2.getPath()));
                            }
                        }
                    } else {
                        pictures.add(PictureFragment.create(file.getPath()));
                    }
                }
            }
        }
        // Example: paths "" and one that does not exist add nothing, so this returns true and
        // onCreate finishes the activity.
        if (CollectionsUtil.isListEmpty(pictures)) {
            return true;
        }
        pager.setAdapter(new PictureAdapter(getSupportFragmentManager(), pictures));
        // isInitDataFail is never reassigned, so reaching this line reports success.
        return isInitDataFail;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called for each scroll frame, so the label follows getCurrentItem while paging.
        // onPageSelected and onPageScrollStateChanged do nothing.
        updatePageIndicator();
    }

    @Override
    public void onPageScrollStateChanged(int pointsOffset) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    private void updatePageIndicator() {
        if (!CollectionsUtil.isListEmpty(pictures)) {
            // Example: on the second of five pages the label reads "2/5", because positions are
            // zero-based and File.separator is "/" on Android.
            pageIndicator.setText((getCurrentPosition() + 1) + File.separator + pictures.size());
        }
    }

    private int getCurrentPosition() {
        ViewPager viewPager = this.pager;
        if (viewPager == null) {
            return 0;
        }
        return viewPager.getCurrentItem();
    }

    static class PictureAdapter extends FragmentPagerAdapter {
        private List<PictureFragment> fragments;

        PictureAdapter(FragmentManager fm, List<PictureFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for any position outside the list instead of throwing.
            if (position < 0 || CollectionsUtil.isListEmpty(fragments) || position >= fragments.size()) {
                return null;
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            List<PictureFragment> list = fragments;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are one-based, so position 0 is titled "1".
            return String.valueOf(position + 1);
        }
    }

}
