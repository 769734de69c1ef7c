package com.huawei.hicar.mdmp.iot.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.huawei.draleria.mdmp.iot.detail.AromaCardTap;
import com.huawei.hicar.R;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The aroma device's detail screen, opened with the device id that a tap on its car card carries, lists the
 * device's modes under their titles as the device reports them (on, in timer mode, so the timer shows).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AromaticCarDetailActivityTest {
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
    public void aromaDetailListsTheDeviceModes() {
        Intent tap = way.tap().setClass(RuntimeEnvironment.getApplication(), AromaticCarDetailActivity.class);
        try (ActivityController<AromaticCarDetailActivity> controller =
                Robolectric.buildActivity(AromaticCarDetailActivity.class, tap).setup()) {
            AromaticCarDetailActivity detail = controller.get();
            assertEquals("Car aroma diffuser", ((TextView) detail.findViewById(R.id.card_title)).getText().toString());
            assertEquals(List.of("Power", " 80%", "Intensity", "Light", "Medium", "Strong", "Mode", "Continuous",
                    "Cycles", "Timer", "Timer (minutes)", "10", "20", "30", "40", "50", "60"),
                    StandInCarSession.texts(detail.findViewById(R.id.detailed_list), new ArrayList<>()));
        }
    }
}
