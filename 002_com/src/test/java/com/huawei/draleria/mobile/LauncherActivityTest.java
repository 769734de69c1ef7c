package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.mobile.views.BottomTabView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen starts with the drive and mine tabs, and a tap on a tab shows its page; the exit broadcast closes
 * it, a dock click does not.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The mode-switch callbacks of a closed screen run on the app's notify thread; they finish within the test that
     * closed it, before the host resets the Application for the next test.
     */
    @After
    public void finishModeSwitchCallbacks() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ModeSwitchNotifyThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    private static List<View> tabItems(BottomTabView tabs) {
        List<View> items = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i) instanceof BottomTabView.BottomTabItemView) {
                items.add(tabs.getChildAt(i));
            }
        }
        return items;
    }

    @Test
    public void startShowsDriveAndMineTabsOnDrivePage() {
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            LauncherActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            BottomTabView tabs = activity.findViewById(R.id.tab_layout);
            assertNotNull(pager.getAdapter());
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(2, tabItems(tabs).size());
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void exitBroadcastClosesTheMainScreen() {
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(CarApplication.getAppContext());
            broadcasts.sendBroadcast(new Intent("com.huawei.draleria.ACTION_DOCK_CLICK"));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(controller.get().isFinishing());
            broadcasts.sendBroadcast(new Intent("com.huawei.draleria.ACTION_EXIT"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void tapOnMineTabShowsMinePage() {
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            LauncherActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.view_pager);
            BottomTabView tabs = activity.findViewById(R.id.tab_layout);
            tabItems(tabs).get(1).performClick();
            assertEquals(1, pager.getCurrentItem());
        }
    }
}
