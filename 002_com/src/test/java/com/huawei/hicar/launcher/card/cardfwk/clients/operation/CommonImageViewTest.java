package com.huawei.hicar.launcher.card.cardfwk.clients.operation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A card's image view made in code, with no attributes, keeps the 16:9 shape.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonImageViewTest {
    @Test
    public void viewMadeInCodeKeepsSixteenByNine() {
        CommonImageView image = new CommonImageView(RuntimeEnvironment.getApplication());

        image.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));

        assertEquals(1422, image.getMeasuredWidth());
        assertEquals(800, image.getMeasuredHeight());
    }
}
