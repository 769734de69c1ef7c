package com.huawei.draleria.externalapps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.common.app.tip.TipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/**
 * A media app's pages on the car's screen, opened as MediaActivityManager opens them (the app's package, the page's
 * source and the app's own start intent): each shows itself loading while the media app is called, and a media app
 * that never answers ends on the media error tip.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MediaScreensTest {
    private static final String MUSIC = "com.example.music";

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    private static Intent realIntent() {
        return new Intent("com.huawei.hicar.Media.Permission").setPackage(MUSIC);
    }

    private static Intent pageIntent(Class<? extends Activity> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("packageName", MUSIC)
                .putExtra("startWhere", "MediaActivityManager").putExtra("realIntent", realIntent());
    }

    @Test
    public void pagesShowLoadingWhileTheMediaAppIsCalled() {
        MediaHomeActivity home = Robolectric.buildActivity(MediaHomeActivity.class, pageIntent(MediaHomeActivity.class)).setup().get();
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class, pageIntent(MediaListActivity.class)).setup().get();
        MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class, pageIntent(MediaPlayActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.media_home_loading_layout).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.media_app_loading_layout).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.media_play_load_layout).getVisibility());
        assertEquals(MUSIC, play.getMediaPackage());
        assertFalse(home.isFinishing() || list.isFinishing() || play.isFinishing());
    }

    @Test
    public void aMediaAppThatNeverAnswersEndsOnTheErrorTip() {
        MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class, pageIntent(MediaPlayActivity.class)).setup().get();
        // The media app is given 15 s to start its media session.
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(MUSIC, tip.getStringExtra("packageName"));
        assertTrue(play.isFinishing());
    }
}
