package com.huawei.draleria.mobile;

import static com.huawei.draleria.mobile.MainScreenPages.card;
import static com.huawei.draleria.mobile.MainScreenPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cardfragment.MyCardFragment;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.client.view.carcontrol.CarControlCardView;
import com.huawei.draleria.client.view.carservice.CarServiceCardView;
import com.huawei.draleria.client.view.carservice.InsuranceCardContentView;
import com.huawei.draleria.client.view.carservice.MaintenanceCardContentView;
import com.huawei.draleria.client.view.iot.IotServiceCardView;
import com.huawei.draleria.mdmp.iot.detail.AromaCardTap;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.hicar.services.StandInCarSession;

import notification.data.CardItemData;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the main screen's mine page, laid out on a 1080 x 2340 phone: maintenance and insurance offer their
 * kind of app, the card of a smart-home device in range of the connected car shows its buttons and status, a button
 * controls the device and the card opens it in the smart-home app, and the car-control card shows its car.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MinePageCardsTest {
    private final AromaCardTap aroma = new AromaCardTap();

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @After
    public void disconnectTheCar() {
        aroma.disconnect();
        MainScreenPages.finishModeSwitchCallbacks();
    }

    @Test
    public void minePageCardsShowAndAct() {
        // An aroma diffuser of the home is in range and the car has connected (the user tapped its card on the car).
        aroma.tap();
        Application app = (Application) CarApplication.getAppContext();
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            RecyclerView page = controller.get().findViewById(R.id.my_recycler_view);

            // No maintenance or insurance app on the phone: each card offers its kind of app, whose page a tap opens
            // in the app market.
            for (Class<?> content : List.of(MaintenanceCardContentView.class, InsuranceCardContentView.class)) {
                boolean maintenance = content == MaintenanceCardContentView.class;
                View service = card(page, view -> view instanceof CarServiceCardView
                        && content.isInstance(view.findViewById(R.id.car_service_card_content_view_icon_container)));
                assertEquals(app.getString(maintenance ? R.string.car_service_card_view_title_text
                        : R.string.car_service_card_view_title_text_2), text(service, R.id.card_title_sub_text));
                RecyclerView offers = service.findViewById(R.id.recycler_card);
                assertEquals(2, offers.getChildCount());
                offers.getChildAt(0).performClick();
                assertEquals(app.getResources().getStringArray(maintenance ? R.array.car_maintenance_download
                        : R.array.car_insurance_download)[0],
                        shadowOf(app).getNextStartedActivity().getStringExtra("APP_PACKAGENAME"));
            }

            // The diffuser's card names it and shows its buttons; when its aroma runs low, its status says so.
            IotServiceCardView device = card(page, IotServiceCardView.class);
            assertEquals("Aroma", text(device, R.id.title_view_text));
            RecyclerView buttons = device.findViewById(R.id.iot_grid_recycler_view);
            assertEquals(List.of("Power", "On", "Intensity", "Light"),
                    StandInCarSession.texts(buttons, new ArrayList<>()));
            aroma.report("{\"services\":[{\"sid\":\"aroma\",\"data\":{\"leftPercentage\":10,\"aromaAlarm\":1}}]}");
            device = card(page, IotServiceCardView.class);
            assertEquals("Aroma running low", text(device, R.id.value_text));
            assertEquals("10% aroma left, replace it soon", text(device, R.id.mall_text));

            // A tap on the power button turns the diffuser off.
            buttons.getChildAt(0).findViewById(R.id.zalri_vex_grid_adapter_icon_view).performClick();
            device = card(page, IotServiceCardView.class);
            assertEquals(List.of("Power", "Off", "Intensity", "Light"),
                    StandInCarSession.texts(device.findViewById(R.id.iot_grid_recycler_view), new ArrayList<>()));

            // A tap on the card opens the device in the smart-home app.
            device.performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals("com.huawei.smarthome", open.getPackage());
            assertTrue(open.getDataString().contains("devId=aroma-1"));

            // The car-control card, as its client hands it when a car-control app is on the phone, shows the car.
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MyCardFragment) {
                    ((MyCardFragment) fragment).createCard(new CardItemData("CarControlCard",
                            ConstantUtils.CardType.CAR_CONTROL,
                            CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.CAR_CONTROL),
                            ConstantUtils.PageType.ME));
                }
            }
            CarControlCardView carControl = card(page, CarControlCardView.class);
            assertTrue(carControl.findViewById(R.id.car_info_image).isShown());
            assertTrue(carControl.findViewById(R.id.card_title_icon).isShown());
        }
    }
}
