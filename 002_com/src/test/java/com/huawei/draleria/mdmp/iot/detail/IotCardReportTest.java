package com.huawei.draleria.mdmp.iot.detail;

import static org.junit.Assert.assertNotNull;

import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * An IoT device whose card is on the car's screen reports an empty value: the report is passed
 * over and the card stays. (A class of its own, since the way to the card runs once per process.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IotCardReportTest {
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
    public void anEmptyReportLeavesTheDeviceCard() {
        way.tap();
        way.report("");
        assertNotNull(StandInCarSession.carViewWithText("Aroma"));
    }
}
