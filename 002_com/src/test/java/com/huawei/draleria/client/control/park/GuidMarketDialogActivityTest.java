package com.huawei.draleria.client.control.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.park.LocationHelper;
import app.util3.MobileAppWrapperUtils;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The park card's guide to the app market: confirming opens the market and closes the dialog
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidMarketDialogActivityTest {
    @Test
    public void guidesToTheMarketAndOpensItOnConfirm() {
        LocationHelper.startGuideMarketDialog(1);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<GuidMarketDialogActivity> controller =
                Robolectric.buildActivity(GuidMarketDialogActivity.class, request).setup()) {
            GuidMarketDialogActivity activity = controller.get();
            AlertDialog dialog = activity.getDialog();
            TextView message = dialog.findViewById(android.R.id.message);

            assertEquals(activity.getString(R.string.draleria_market), message.getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MobileAppWrapperUtils.getAppGalleryIntent().getData(), market.getData());
            assertTrue(activity.isFinishing());
        }
    }
}
