package com.huawei.draleria.externalapps.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.draleria.R;
import com.huawei.draleria.common.carfocus.baseview.BaseSubTabRecyclerView;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The car theme gallery opens on its themes tab, with the favourites tab beside it. Offline it shows why nothing
 * loads, with no themes the empty state, and once loaded each tab's grid.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryHomeActivityTest {
    @Test
    public void opensOnTheThemesTab() {
        try (ActivityController<GalleryHomeActivity> controller =
                Robolectric.buildActivity(GalleryHomeActivity.class).setup()) {
            GalleryHomeActivity activity = controller.get();
            HwSubTabWidget tabs = activity.findViewById(R.id.theme_tab);

            assertEquals(2, tabs.getSubTabCount());
            assertEquals(activity.getString(R.string.theme_display_by_theme), tabs.getSubTabAt(0).getText().toString());
            assertEquals(activity.getString(R.string.theme_favorites), tabs.getSubTabAt(1).getText().toString());
            assertEquals(0, tabs.getSelectedSubTabPostion());
        }
    }

    @Test
    public void showsEachLoadingStateAndBothTabsGrids() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        try (ActivityController<GalleryHomeActivity> controller =
                Robolectric.buildActivity(GalleryHomeActivity.class).setup()) {
            GalleryHomeActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            // Offline the gallery's list can't be fetched: the failure shows, and a tap on it tries again.
            assertTrue(activity.findViewById(R.id.no_network_btn).isShown());
            assertEquals(activity.getString(R.string.theme_no_network),
                    ((TextView) activity.findViewById(R.id.car_theme_no_network_msg)).getText().toString());
            assertFalse(activity.findViewById(R.id.theme_pager).isShown());

            activity.updateLoadingState(105);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.findViewById(R.id.car_theme_empty_msg).isShown());
            assertFalse(activity.findViewById(R.id.no_network_btn).isShown());

            activity.updateLoadingState(101);
            shadowOf(Looper.getMainLooper()).idle();
            BaseSubTabRecyclerView themes = activity.findViewById(R.id.rv_theme);
            BaseSubTabRecyclerView favourites = activity.findViewById(R.id.rv_wallpaper);
            assertTrue(themes.isShown());
            assertTrue(themes.getLayoutManager() instanceof GridLayoutManager);
            assertTrue(favourites.getAdapter() != null);
            assertFalse(activity.findViewById(R.id.car_theme_empty_msg).isShown());
        }
    }
}
