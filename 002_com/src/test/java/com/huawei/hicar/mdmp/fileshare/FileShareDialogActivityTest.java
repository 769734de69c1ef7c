package com.huawei.hicar.mdmp.fileshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.dmsdpsdk2.hicar.StandInCarFiles;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mobile.SuperPerUtilActivity;
import com.huawei.hicar.R;
import com.huawei.hicar.mdmp.ConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pictures shared to the app from a gallery's provider while a car is connected go to the car: the share screen asks
 * for the storage permission and, once the user grants it, offers the pictures over the file-share control channel
 * under the car's name, the car accepts, the bytes reach the car while the dialog shows the progress, and the screen
 * closes when the car reports success.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareDialogActivityTest {
    /** Another app's provider, as a gallery shares its pictures: content links with a name and a type. */
    public static class GalleryProvider extends ContentProvider {
        static final Map<String, File> PICTURES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {PICTURES.get(uri.getLastPathSegment()).getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File picture = PICTURES.get(uri.getLastPathSegment());
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void disconnect() {
        ConnectionManager.getInstance().cleanupConnection();
    }

    @Test
    public void sharedPictureReachesTheCar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setAddress("My Car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        idleLoopers();
        StandInCar.connect("stand-in-car", 8);
        idleLoopers();
        assertTrue(StandInCarFiles.reportNetwork("127.0.0.1", "127.0.0.1"));

        Robolectric.setupContentProvider(GalleryProvider.class, "com.example.gallery");
        File gallery = app.getDir("gallery", Context.MODE_PRIVATE);
        byte[] picture = picture(Color.rgb(40, 120, 200));
        byte[] second = picture(Color.rgb(200, 60, 40));
        Files.write(new File(gallery, "parking.jpg").toPath(), picture);
        Files.write(new File(gallery, "garage.jpg").toPath(), second);
        GalleryProvider.PICTURES.put("11", new File(gallery, "parking.jpg"));
        GalleryProvider.PICTURES.put("12", new File(gallery, "garage.jpg"));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        Uri.parse("content://com.example.gallery/images/11"),
                        Uri.parse("content://com.example.gallery/images/12"))));
        share.setClass(app, FileShareDialogActivity.class);

        try (ActivityController<FileShareDialogActivity> controller =
                Robolectric.buildActivity(FileShareDialogActivity.class, share).setup()) {
            // The screen asks for the storage permission first; the user grants it.
            Intent ask = shadowOf(app).getNextStartedActivity();
            assertEquals(SuperPerUtilActivity.class.getName(), ask.getComponent().getClassName());
            try (ActivityController<SuperPerUtilActivity> permission =
                    Robolectric.buildActivity(SuperPerUtilActivity.class, ask).setup()) {
                String[] asked = shadowOf(permission.get()).getLastRequestedPermission().requestedPermissions;
                shadowOf(app).grantPermissions(asked);
                permission.get().onRequestPermissionsResult(200, asked, new int[asked.length]);
            }
            for (int i = 0; i < 1500 && !controller.get().isFinishing(); i++) {
                Thread.sleep(20);
                idleLoopers();
            }
            assertArrayEquals(picture, StandInCarFiles.receivedFile("parking.jpg"));
            assertArrayEquals(second, StandInCarFiles.receivedFile("garage.jpg"));
            assertTrue(controller.get().isFinishing());
            // While the car is asked, the dialog names it and shows no progress; while sending, the progress.
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            Dialog waiting = dialogs.get(0);
            assertEquals("Send to My Car", ((TextView) waiting.findViewById(R.id.title)).getText().toString());
            assertEquals(View.GONE, waiting.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.GONE, waiting.findViewById(R.id.button_positive).getVisibility());
            Dialog sending = dialogs.get(dialogs.size() - 1);
            ProgressBar progress = sending.findViewById(R.id.progress_bar);
            assertEquals(View.VISIBLE, ((View) progress.getParent()).getVisibility());
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(100, progress.getProgress());
            assertEquals("100%", ((TextView) sending.findViewById(R.id.progress_text)).getText().toString());
        }
    }

    private static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private static void idleLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            try {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            } catch (IllegalStateException quitMeanwhile) {
                // A teardown on the app's executor thread can quit a looper while it is being idled.
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
