package com.huawei.draleria.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * The voice permission screen asks for the microphone through the permission screen and closes once that
 * screen answers.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePermissionRequestActivityTest {
    @Test
    public void asksForTheMicrophoneAndClosesOnTheAnswer() {
        VoicePermissionRequestActivity activity =
                Robolectric.buildActivity(VoicePermissionRequestActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(PermissionRequestActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(Collections.singletonList("android.permission.RECORD_AUDIO"),
                request.intent.getStringArrayListExtra("permissionList"));
        assertFalse(activity.isFinishing());

        // Only the answer to its own request (code 1) closes it.
        shadow.callOnActivityResult(request.requestCode + 1, Activity.RESULT_OK, new Intent());
        assertFalse(activity.isFinishing());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
    }
}
