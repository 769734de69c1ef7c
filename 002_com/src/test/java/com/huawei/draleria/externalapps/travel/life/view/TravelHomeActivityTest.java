package com.huawei.draleria.externalapps.travel.life.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.SystemProperties;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowInputManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The travel home screen opens on the car's screen with its life and inflate tabs over the life page's card grid;
 * a left press on a tab is handed on as a key press on the car's screen.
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

    @Test
    @Config(shadows = TravelHomeActivityTest.InjectedKeys.class)
    public void leftOnATabPressesTheKeyOnTheCarScreen() throws Exception {
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        try (ActivityController<TravelHomeActivity> controller =
                Robolectric.buildActivity(TravelHomeActivity.class).setup()) {
            TravelHomeActivity activity = controller.get();
            // The maker's phone grants the app the permission to inject input events.
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo app = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            app.requestedPermissions = new String[] {"com.huawei.permission.HW_INJECT_EVENTS"};
            app.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
            shadowOf(packageManager).installPackage(app);
            HwSubTabWidget tabs = activity.findViewById(R.id.travel_sub_tab_widget);

            assertTrue(tabs.getSubTabViewAt(0).dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
            assertEquals(2, InjectedKeys.EVENTS.size());
            for (InputEvent event : InjectedKeys.EVENTS) {
                assertEquals(carDisplayId, event.getDisplayId());
                assertEquals(InputDevice.SOURCE_KEYBOARD, event.getSource());
            }
        }
    }

    /**
     * The phone's input manager, which takes the injected events.
     */
    @Implements(InputManager.class)
    public static class InjectedKeys extends ShadowInputManager {
        static final List<InputEvent> EVENTS = new ArrayList<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            EVENTS.add(event);
            return true;
        }
    }
}
