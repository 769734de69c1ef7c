package com.huawei.draleria.mdmp.iot.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.huawei.draleria.R;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on an IoT device's card on the car's screen opens the device's detail screen, which lists the device's
 * controls as the device reports them: on, with its battery, in timer mode (so the timer shows, not the cycles).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IotCarDetailActivityTest {
    private final AromaCardTap way = new AromaCardTap();

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @After
    public void disconnectTheCar() {
        way.disconnect();
    }

    @Test
    public void tapOnTheDeviceCardOpensItsDetail() {
        Intent tap = way.tap();
        assertEquals(IotCarDetailActivity.class.getName(), tap.getComponent().getClassName());
        try (ActivityController<IotCarDetailActivity> controller =
                Robolectric.buildActivity(IotCarDetailActivity.class, tap).setup()) {
            IotCarDetailActivity detail = controller.get();
            assertEquals("Aroma",
                    ((TextView) detail.findViewById(R.id.iot_car_detail_activity_title_view)).getText().toString());
            assertEquals(List.of("On", "Battery 80%", "Intensity", "Light", "Medium", "Strong", "Mode", "Continuous",
                    "Cycles", "Timer", "Timer (minutes)", "10", "20", "30", "40", "50", "60"),
                    StandInCarSession.texts(detail.findViewById(R.id.iot_car_detail_activity_recycler_view),
                            new ArrayList<>()));
        }
    }
}
