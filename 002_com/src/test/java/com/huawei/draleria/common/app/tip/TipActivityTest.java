package com.huawei.draleria.common.app.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.R;
import com.huawei.draleria.base.systemui.dock.DockState;

import app.router.ExternalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The media error tip, as ExternalUtils opens it: the page shows the error text and an "I know" button (no
 * checkbox), and the button tells the tip's listeners which tip was answered and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {
    @Test
    public void mediaErrorTipShowsItsTextAndTheButtonAnswersAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        ExternalUtils.startTipActivity(app, DockState.CAR_MUSIC, "com.example.absent.player");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), intent.getComponent().getClassName());

        TipActivity activity = Robolectric.buildActivity(TipActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.media_error_context),
                ((TextView) activity.findViewById(R.id.content_text)).getText().toString());
        TextView button = activity.findViewById(R.id.tip_btn);
        assertEquals(app.getString(R.string.cs_i_know), button.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.checkbox).getVisibility());
        assertEquals("com.example.absent.player", activity.getTargetPackage());

        List<Intent> answers = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent answer) {
                answers.add(answer);
            }
        }, new IntentFilter("com.huawei.draleria.tipactivity.click.button.action"));
        button.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertEquals("media_error_tip_id", answers.get(0).getStringExtra("tipId"));
        assertTrue(activity.isFinishing());
    }
}
