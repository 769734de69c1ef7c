package com.huawei.draleria.externalapps.gallery.ui;

import static org.junit.Assert.assertEquals;

import com.huawei.draleria.R;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The car theme gallery opens on its themes tab, with the favourites tab beside it.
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
}
