package com.huawei.draleria.common.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map card's traffic strip, drawn into a bitmap the way the car's map card takes it, at the start of a route
 * for which the map app reports no road conditions yet.
 */
@RunWith(RobolectricTestRunner.class)
public class NavTrafficViewTest {
    @Test
    public void trafficStripDrawsAtTheRouteStartWithoutRoadConditions() {
        View strip = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.nav_client_card_mgr_layout, null, false);
        NavTrafficView traffic = strip.findViewById(R.id.nav_traffic_view);
        Bundle report = new Bundle();
        report.putInt("whole", 2000);
        report.putInt("current", 0);
        traffic.setTrafficMessage(report);
        traffic.measure(View.MeasureSpec.makeMeasureSpec(552, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        traffic.layout(0, 0, 552, 40);

        // No colour of the strip is known yet: the strip draws its route marker alone, and drawing does not throw.
        traffic.draw(new Canvas(Bitmap.createBitmap(552, 40, Bitmap.Config.ARGB_8888)));
    }
}
