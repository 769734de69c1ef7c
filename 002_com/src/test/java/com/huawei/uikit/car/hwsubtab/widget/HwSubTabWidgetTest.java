package com.huawei.uikit.car.hwsubtab.widget;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car's sub tab bar, moved by its start and end paddings in a left-to-right layout.
 */
@RunWith(RobolectricTestRunner.class)
public class HwSubTabWidgetTest {
    @Test
    public void startPaddingGoesOnTheStartSide() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        HwSubTabWidget bar = new HwSubTabWidget(parent.getContext());
        parent.addView(bar, new FrameLayout.LayoutParams(1000, 80));

        bar.setSubTabPadding(40, 60);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(40, params.leftMargin);
        assertEquals(60, params.rightMargin);
    }
}
