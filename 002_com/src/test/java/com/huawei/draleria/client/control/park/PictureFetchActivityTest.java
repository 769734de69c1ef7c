package com.huawei.draleria.client.control.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The park card's photo: the screen opens the camera on a private file, and a taken photo is
 * handed to the park service with its file name before the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureFetchActivityTest {
    @Test
    public void opensTheCameraAndHandsTheTakenPhotoToTheParkService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureFetchActivity.class)
                .putExtra("action", 101);
        try (ActivityController<PictureFetchActivity> controller =
                Robolectric.buildActivity(PictureFetchActivity.class, intent).setup()) {
            PictureFetchActivity activity = controller.get();
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();

            assertNotNull(camera);
            assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
            assertEquals(CameraController.REQ_START_CAMERA, camera.requestCode);
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

            Intent park = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(ParkService.class.getName(), park.getComponent().getClassName());
            assertEquals(10, park.getIntExtra("action", 0));
            assertEquals("temp_picture.jpg", park.getStringExtra("filename"));
            assertTrue(activity.isFinishing());
        }
    }
}
