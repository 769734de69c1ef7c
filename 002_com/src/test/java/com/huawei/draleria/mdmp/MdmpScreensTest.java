package com.huawei.draleria.mdmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.R;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.mdmp.ui.BanAppActivity;
import com.huawei.draleria.mdmp.ui.ForbiddenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The car-side prompts of the connection part, each opened from the intent that its starter sends: the ban notice
 * counts down and closes, the forbidden prompt shows the layout that its use type names.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MdmpScreensTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void banNoticeCountsDownAndCloses() {
        // ThirdPartyAppStatusManager's intent for an app that may not show on the car's screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BanAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnimManager.getInstance().putPageSwitchExtras(intent, "com.huawei.draleria");
        try (ActivityController<BanAppActivity> controller =
                Robolectric.buildActivity(BanAppActivity.class, intent).setup()) {
            BanAppActivity activity = controller.get();
            assertEquals(activity.getString(R.string.ban_app_activity_string_2),
                    text(activity.findViewById(R.id.ban_app_activity_title_text)));
            assertEquals(View.GONE, activity.findViewById(R.id.forbidden_activity_check_box).getVisibility());
            assertTrue(text(activity.findViewById(R.id.ban_app_activity_button)).contains("5"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertFalse(activity.isFinishing());
            assertTrue(text(activity.findViewById(R.id.ban_app_activity_button)).contains("3"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void forbiddenPromptShowsTheLayoutOfItsUseType() {
        List<String> dockClicks = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                dockClicks.add(received.getStringExtra("keyCodeExtra"));
            }
        }, new IntentFilter("com.huawei.draleria.ACTION_DOCK_CLICK"));
        // The intent that ActivityOrderControl keeps for the prompt carries the use type.
        Intent testUse = new Intent(RuntimeEnvironment.getApplication(), ForbiddenActivity.class)
                .putExtra("use_type", "Test use only");
        try (ActivityController<ForbiddenActivity> controller =
                Robolectric.buildActivity(ForbiddenActivity.class, testUse).setup()) {
            ForbiddenActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.forbidden_activity_test_layout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.forbidden_activity_normal_layout).getVisibility());
            assertEquals(activity.getString(R.string.forbidden_activity_home_button),
                    text(activity.findViewById(R.id.forbidden_activity_home_button)));
            assertFalse(text(activity.findViewById(R.id.ban_app_activity_title_text)).isEmpty());
            activity.findViewById(R.id.forbidden_activity_home_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("HOME"), dockClicks);
            assertTrue(activity.isFinishing());
        }
        Intent notAllowed = new Intent(RuntimeEnvironment.getApplication(), ForbiddenActivity.class)
                .putExtra("use_type", "Not allow use");
        try (ActivityController<ForbiddenActivity> controller =
                Robolectric.buildActivity(ForbiddenActivity.class, notAllowed).setup()) {
            ForbiddenActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.forbidden_activity_normal_layout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.forbidden_activity_test_layout).getVisibility());
            activity.findViewById(R.id.ban_app_activity_button).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
