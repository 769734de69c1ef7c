package com.huawei.draleria.externalapps.travel.life.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * The travel home screen opens on the car's screen with its life and inflate tabs over the life page's card grid.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelHomeActivityTest {
    @Test
    public void opensWithLifeAndInflateTabs() {
        // The projection platform casts the car's screen as a display of its own and names it in this property.
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        try (ActivityController<TravelHomeActivity> controller =
                Robolectric.buildActivity(TravelHomeActivity.class).setup()) {
            TravelHomeActivity activity = controller.get();
            HwSubTabWidget tabs = activity.findViewById(R.id.travel_sub_tab_widget);

            assertEquals(2, tabs.getSubTabCount());
            assertEquals(activity.getString(R.string.life_title), tabs.getSubTabViewAt(0).getText().toString());
            assertEquals(activity.getString(R.string.inflate_title), tabs.getSubTabViewAt(1).getText().toString());
            // The life page's grid shows the opening-hours card.
            RecyclerView cards = activity.findViewById(R.id.side_overlay_recyclerView);
            assertEquals(1, cards.getAdapter().getItemCount());
        }
    }
}
