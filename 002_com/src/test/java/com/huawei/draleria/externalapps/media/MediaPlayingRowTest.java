package com.huawei.draleria.externalapps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.huawei.draleria.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * A chart's song tapped on the car plays on the play page; going back to the chart list while it plays, the
 * playing song's row shows its progress bar.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {SystemMediaSessions.Service.class, SystemMediaSessions.Controller.class})
public class MediaPlayingRowTest {
    private final PluginOnCar plugin = new PluginOnCar();

    @After
    public void tearDown() {
        plugin.close();
    }

    @Test
    public void theChartListShowsThePlayingSongsProgress() throws Exception {
        plugin.open();
        // The tab's item view takes the tap.
        ((View) PluginOnCar.find(plugin.home, "Charts").getParent()).performClick();
        PluginOnCar.waitFor(() -> PluginOnCar.find(plugin.home, "Hot Songs") != null);
        PluginOnCar.find(plugin.home, "Hot Songs").performClick();
        ActivityController<MediaListActivity> chart = Robolectric.buildActivity(MediaListActivity.class,
                PluginOnCar.nextStarted(MediaListActivity.class)).setup();
        PluginOnCar.waitFor(() -> PluginOnCar.find(chart.get(), "Slow River") != null);

        songRow(chart.get(), "Morning Drive").performClick();
        chart.pause().stop();
        MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class,
                PluginOnCar.nextStarted(MediaPlayActivity.class)).setup().get();
        PluginOnCar.waitFor(() -> play.mediaClient != null && play.mediaClient.getPlayStateData().getState() == 3);

        play.findViewById(R.id.media_back_action_layout).performClick();
        assertTrue(play.isFinishing());
        chart.restart().start().resume();
        // The bar shows at the row's bind; its progress comes with the player's next time update.
        PluginOnCar.waitFor(() -> songRow(chart.get(), "Morning Drive")
                .findViewById(R.id.hw_png_progressbar_style_fourth).isShown()
                && ((ProgressBar) songRow(chart.get(), "Morning Drive")
                .findViewById(R.id.hw_png_progressbar_style_fourth)).getProgress() > 0);
        ProgressBar progress = songRow(chart.get(), "Morning Drive").findViewById(R.id.hw_png_progressbar_style_fourth);
        assertTrue(progress.getProgress() > 0);
        assertEquals(View.GONE, songRow(chart.get(), "Slow River")
                .findViewById(R.id.hw_png_progressbar_style_fourth).getVisibility());
    }

    private static View songRow(MediaListActivity list, String song) {
        View row = PluginOnCar.find(list, song);
        while (row.getId() != R.id.song_container) {
            row = (View) row.getParent();
        }
        return row;
    }
}
