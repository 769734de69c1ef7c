package com.huawei.draleria.externalapps.travel.life.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.draleria.R;
import com.huawei.hicar.externalapps.travel.life.view.TravelGridRecyclerView;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The travel home screen opens with its life and inflate tabs over the card grid.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelHomeActivityTest {
    @Test
    public void opensWithLifeAndInflateTabs() {
        try (ActivityController<TravelHomeActivity> controller =
                Robolectric.buildActivity(TravelHomeActivity.class).setup()) {
            TravelHomeActivity activity = controller.get();
            HwSubTabWidget tabs = activity.findViewById(R.id.travel_sub_tab_widget);

            assertEquals(2, tabs.getSubTabCount());
            assertEquals(activity.getString(R.string.life_title), tabs.getSubTabViewAt(0).getText().toString());
            assertEquals(activity.getString(R.string.inflate_title), tabs.getSubTabViewAt(1).getText().toString());
            assertTrue(activity.findViewById(R.id.travel_card_list) instanceof TravelGridRecyclerView);
        }
    }
}
