package com.huawei.draleria.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import app.mobile.SettingsHelper;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The disclaimer shows its texts with agree disabled; agree, once checked, clears the first-run flag and opens the
 * next start screen; cancel closes it and leaves the flag.
 */
@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {
    @Test
    public void checkedAgreeClearsFirstRunAndOpensNextScreen() {
        try (ActivityController<DisclaimerActivity> controller =
                Robolectric.buildActivity(DisclaimerActivity.class).setup()) {
            DisclaimerActivity activity = controller.get();
            assertFalse(((TextView) activity.findViewById(R.id.first_text)).getText().toString().isEmpty());
            assertFalse(((TextView) activity.findViewById(R.id.fifth_text)).getText().toString().isEmpty());
            assertFalse(activity.findViewById(R.id.agree).isEnabled());
            ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
            assertTrue(activity.findViewById(R.id.agree).isEnabled());
            activity.findViewById(R.id.agree).performClick();
            assertFalse(SettingsHelper.getBoolean("firstrun", true));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(next);
            assertFalse(DisclaimerActivity.class.getName().equals(next.getComponent().getClassName()));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void cancelClosesAndKeepsFirstRun() {
        try (ActivityController<DisclaimerActivity> controller =
                Robolectric.buildActivity(DisclaimerActivity.class).setup()) {
            DisclaimerActivity activity = controller.get();
            activity.findViewById(R.id.cancel).performClick();
            assertTrue(activity.isFinishing());
            assertTrue(SettingsHelper.getBoolean("firstrun", true));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
