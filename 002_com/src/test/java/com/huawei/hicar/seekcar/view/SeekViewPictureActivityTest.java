package com.huawei.hicar.seekcar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.hicar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.PictureViewer;

/**
 * A track's picture marker opens, from its screen, the picture viewer with its paths; a folder among them shows each of
 * its files as a page, and the counter tells the page of the count.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SeekViewPictureActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picturesOfAFolderArePaged() throws IOException {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        File pictures = folder.newFolder("floor_b2");
        new File(pictures, "lift.jpg").createNewFile();
        new File(pictures, "exit.jpg").createNewFile();
        // The track layer opens the viewer from its screen.
        SeekRecordActivity screen = Robolectric.buildActivity(SeekRecordActivity.class).setup().get();
        PictureViewer.showPictures(screen, new ArrayList<>(List.of(pictures.getPath())));
        Intent intent = shadowOf(app).getNextStartedActivity();

        try (ActivityController<SeekViewPictureActivity> controller =
                Robolectric.buildActivity(SeekViewPictureActivity.class, intent).setup()) {
            SeekViewPictureActivity activity = controller.get();
            assertFalse(activity.isFinishing());
            assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
            assertEquals("1/2", ((TextView) activity.findViewById(R.id.button)).getText().toString());
        }
    }
}
