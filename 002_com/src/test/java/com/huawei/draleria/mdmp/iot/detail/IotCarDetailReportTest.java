package com.huawei.draleria.mdmp.iot.detail;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The device shown on the detail screen is turned off, as its BLE link reports on its own thread: the list keeps
 * the rows it shows until the UI thread takes the new list, then shows the device off. (A class of its own, since
 * the way to the card runs once per process.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IotCarDetailReportTest {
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
    public void aReportFromTheLinkThreadChangesTheListOnTheUiThread() throws InterruptedException {
        try (ActivityController<IotCarDetailActivity> controller =
                Robolectric.buildActivity(IotCarDetailActivity.class, way.tap()).setup()) {
            RecyclerView list = controller.get().findViewById(R.id.iot_car_detail_activity_recycler_view);
            way.reportFromLinkThread("{\"services\":[{\"sid\":\"switch\",\"data\":{\"on\":0}}]}");
            assertEquals(list.getChildCount(), list.getAdapter().getItemCount());
            StandInCarSession.idleLoopers();
            assertEquals("Off", StandInCarSession.texts(list, new ArrayList<>()).get(0));
        }
    }
}
