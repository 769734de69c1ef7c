package com.huawei.draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;

import com.huawei.draleria.externalapps.moreapp.IFloatBackOutInterface;
import com.huawei.draleria.externalapps.moreapp.ui.FloatBackOutView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The float window of a full-screen app inflates its layout from the resources that aapt built,
 * with each view that its code looks up, of the class that the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflateTest {
    @Test
    public void floatBackOutViewInflatesTheViewsItsCodeUses() {
        FloatBackOutView view = new FloatBackOutView(RuntimeEnvironment.getApplication(), new IFloatBackOutInterface() {
            @Override
            public void onClickBack() {
            }

            @Override
            public void onLongBack() {
            }

            @Override
            public void onClickDpi() {
            }

            @Override
            public void onUpdateDpi(float appDpi) {
            }

            @Override
            public void onMoveView(int dx, int dy) {
            }
        });
        assertTrue(view.findViewById(R.id.float_back_dpi_top) instanceof HwTextView);
        assertTrue(view.findViewById(R.id.dpi_value) instanceof HwTextView);
        for (int id : new int[] {R.id.back_navi_button, R.id.dpi_increase, R.id.dpi_decrease, R.id.dpi_confirme}) {
            assertTrue(view.findViewById(id) instanceof ImageView);
        }
        View normal = view.findViewById(R.id.float_back_normal);
        View dpi = view.findViewById(R.id.float_back_dpi);

        // The scale mode shows the scale group in place of the normal one; + steps the scale.
        view.setAppDpiValue(1.5f);
        view.setMode(IFloatBackOutInterface.FLOAT_BUTTON_STATE_DPI);
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(View.VISIBLE, dpi.getVisibility());
        assertTrue(view.findViewById(R.id.dpi_increase).performClick());
        assertEquals("1.6x", ((HwTextView) view.findViewById(R.id.dpi_value)).getText().toString());

        view.setMode(IFloatBackOutInterface.FLOAT_BUTTON_STATE_NORMAL);
        assertFalse(dpi.getVisibility() == View.VISIBLE);
        assertEquals("1.5x", ((HwTextView) view.findViewById(R.id.dpi_value)).getText().toString());
    }
}
