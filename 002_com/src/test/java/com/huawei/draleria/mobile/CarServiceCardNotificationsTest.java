package com.huawei.draleria.mobile;

import static com.huawei.draleria.mobile.MainScreenPages.card;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.carservice.CarServiceCardView;
import com.huawei.draleria.client.view.carservice.MaintenanceCardContentView;
import com.huawei.draleria.client.view.carservice.ServiceNotificationLayout;

import notification.data.NotificationItemData;
import notification2.BaseNotificationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/**
 * The notifications of the mine page's maintenance card, on a 1080 x 2340 phone: more than one shows folded to one
 * row, and the toggle unfolds and folds them, its label offering what a tap does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CarServiceCardNotificationsTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @After
    public void finishCallbacks() {
        MainScreenPages.finishModeSwitchCallbacks();
    }

    @Test
    public void notificationsFoldAndUnfold() {
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            RecyclerView page = controller.get().findViewById(R.id.my_recycler_view);
            View service = card(page, view -> view instanceof CarServiceCardView && view.findViewById(
                    R.id.car_service_card_content_view_icon_container) instanceof MaintenanceCardContentView);
            ServiceNotificationLayout notifications = service.findViewById(R.id.more_info_notification);
            RecyclerView rows = notifications.findViewById(R.id.notification_recycler_view);
            TextView toggle = notifications.findViewById(R.id.toggle_button);

            // Three notifications arrive: one row shows and the toggle offers more; each tap flips rows and label.
            NotificationItemData item = new NotificationItemData(new BaseNotificationInfo());
            notifications.updateNotifications(List.of(item, item, item));
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals("More", toggle.getText().toString());
            toggle.performClick();
            assertEquals(3, rows.getAdapter().getItemCount());
            assertEquals("Hide", toggle.getText().toString());
            toggle.performClick();
            assertEquals(1, rows.getAdapter().getItemCount());
            assertEquals("More", toggle.getText().toString());
        }
    }
}
