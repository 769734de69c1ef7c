package com.huawei.draleria.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.huawei.draleria.R;

import app.dialog.AppChangeDialogFragment;
import app.status.ScreenSwitchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The phone's tips page, as ScreenSwitchManager opens it to move an app onto the car screen, shows the
 * switch confirmation with its tip; asked for a dialog it does not know, it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsDialogActivityTest {
    @Test
    public void showsTheScreenSwitchConfirmationAndClosesOnAnUnknownDialog() {
        Context app = RuntimeEnvironment.getApplication();
        ScreenSwitchManager.getInstance().changeScreen("com.example.video");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TipsDialogActivity.class.getName(), intent.getComponent().getClassName());

        TipsDialogActivity activity = Robolectric.buildActivity(TipsDialogActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        assertTrue(shown instanceof AppChangeDialogFragment);
        assertTrue(shown.getDialog().isShowing());
        assertEquals(app.getString(R.string.app_change_screen_dialog_tip),
                ((TextView) shown.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());

        intent.putExtra("intent_key_dialog_name", "OtherDialog");
        assertTrue(Robolectric.buildActivity(TipsDialogActivity.class, intent).setup().get().isFinishing());
    }
}
