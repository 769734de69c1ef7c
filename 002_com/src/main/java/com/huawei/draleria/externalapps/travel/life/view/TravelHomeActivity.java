/*
 * Home screen with two sub tabs, each showing a fragment in a ViewPager through a sub-tab pager
 * adapter, with side margins taken from the travel item margin. Once the tabs exist, key listeners
 * go on the first and last tab views to steer D-pad and rocker focus between the tabs and the
 * search view. Both key handlers act only on key-down events, and they consume a key by returning
 * true when they handle it.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.life.ui.InflateFragment;
import app.life.ui.LifeFragment;
import app.travel.TravelUtils;
import app.util3.DraleRiaLog;
import car.input.RockerUtils;

import com.huawei.draleria.R;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget.SubTabView;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;

/**
 * Activity for Car Life App.
 *
 */
public class TravelHomeActivity extends TravelBaseActivity {
    private static final String TAG = "TravelHomeActivity ";

    private ViewPager mViewPager;

    private HwSubTabWidget mSubTabWidget;


    /**
     * onCreate
     *
     * @param saveInstance saved instance state.
     */
    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_life_home);
        initViews();
        setupSubTabs();
        setFinishWithAnim("com.huawei.draleria.travel");
    }

    private void initViews() {
        mViewPager = findViewById(R.id.travel_view_pager);
        mSubTabWidget = findViewById(R.id.travel_sub_tab_widget);

        if (mSubTabWidget.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams =
                    (LinearLayout.LayoutParams) mSubTabWidget.getLayoutParams();
            int margin = TravelUtils.getItemMargin(this);
            // -1 means no item margin is configured; any other value is applied to both sides of
            // the tab bar.
            if (margin != -1) {
                linearParams.setMargins(margin, 0, margin, 0);
            }
        }
    }

    private void setupSubTabs() {
        HwSubTabFragmentPagerAdapter adapter = new HwSubTabFragmentPagerAdapter(
                getSupportFragmentManager(), mViewPager, mSubTabWidget);
        mViewPager.setAdapter(adapter);
        // Clears any tabs already in the widget, so the two added below are the only ones, at
        // indices 0 and 1.
        mSubTabWidget.removeAllSubTabs();

        HwSubTab campTab = mSubTabWidget.newSubTab(getString(R.string.life_title));
        adapter.addSubTab(campTab, new LifeFragment(), null, true);

        HwSubTab subTab = mSubTabWidget.newSubTab(getString(R.string.inflate_title));
        adapter.addSubTab(subTab, new InflateFragment(), null, false);

        // Tab views are fetched only after both tabs are added; each setup method checks for a
        // null view and just logs if one is missing.
        SubTabView firstSubTabView = mSubTabWidget.getSubTabViewAt(0);
        setSubTabKeyListener(firstSubTabView, campTab);

        // With two tabs the last index is 1, so this is the inflate tab's view.
        SubTabView lastSubTabView = mSubTabWidget.getSubTabViewAt(
                mSubTabWidget.getSubTabCount() - 1);
        setupFirstLastKeyListeners(lastSubTabView, firstSubTabView);
    }

    private void setupFirstLastKeyListeners(SubTabView lastSubTabView,
            SubTabView firstSubTabView) {
        if (lastSubTabView == null || firstSubTabView == null || mSubTabWidget == null) {
            DraleRiaLog.warn(TAG, "lastSubTabView or firstSubTabView is null.");
            return;
        }
        lastSubTabView.setOnKeyListener((v, keyCode, event) -> handleFocusKey(lastSubTabView, firstSubTabView, v,
                keyCode, event));
    }

    private boolean handleFocusKey(SubTabView lastSubTabView,
            SubTabView firstSubTabView, View v, int keyCode, KeyEvent event) {
        // Key-up and null events fall through, so each press is handled once.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // Down while the second tab is selected keeps focus on the last tab view and consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && mSubTabWidget.getSelectedSubTabPostion() == 1) {
            lastSubTabView.requestFocus();
            return true;
        }

        // First action icon when first tab
        View targetView = null;
        // Right while the first tab is selected jumps to the search view, and Left always returns
        // focus to the first tab view; other keys fall through with false.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && mSubTabWidget.getSelectedSubTabPostion() == 0) {
            targetView = findViewById(R.id.search);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            targetView = firstSubTabView;
        }

        if (targetView != null) {
            targetView.requestFocus();
            return true;
        }
        return false;
    }

    private void setSubTabKeyListener(SubTabView subTabView, HwSubTab subTab) {
        if (subTabView == null || subTab == null) {
            DraleRiaLog.warn(TAG, "subTabView or subTab is null.");
            return;
        }
        subTabView.setOnKeyListener((v, keyCode, event) -> handleSubTabKey(subTab, v, keyCode, event));
    }

    private boolean handleSubTabKey(HwSubTab subTab, View v, int keyCode, KeyEvent event) {
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        // Left on the first tab is consumed and handed to RockerUtils.moveRockerRight with a fixed
        // value instead of moving focus.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            RockerUtils.moveRockerRight(743);
            return true;
        }

        View targetView = null;
        // Center or Enter selects this tab first, then moves focus to the search view.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mSubTabWidget != null) {
                mSubTabWidget.selectSubTab(subTab);
            }
            targetView = findViewById(R.id.search);
        }

        // Keys not matched above return false so normal key handling proceeds.
        if (targetView != null) {
            targetView.requestFocus();
            return true;
        }
        return false;
    }
}
