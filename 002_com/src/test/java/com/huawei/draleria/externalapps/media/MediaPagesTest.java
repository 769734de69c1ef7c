package com.huawei.draleria.externalapps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.content.pm.SigningInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.TextView;

import app.display6.CarDisplayUtils;

import com.huawei.dmsdpsdk2.hicar.StandInCar;
import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.oobe.DisclaimerOobePage;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.services.CarService;
import com.huawei.hicar.services.StandInCarSession;
import com.huawei.uikit.car.hwbottomnavigationview.widget.HwBottomNavigationView;
import com.tencent.qqmusic.third.api.QQMusicApiService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The media plug-in's pages on a connected car: the car launcher's icon of the plug-in (the intent that
 * PluginManager.createPluginAppInfo gives it, which the plug-in apk's signature check withholds here) opens
 * MediaBaseActivity, which routes to the content page on the car's screen; the plug-in is started through
 * ProxyService and its media session joins the media centre through the system's active sessions. The content page
 * shows the music app's tabs and playlist (a tab not yet opened shows its loading state), the playlist page its songs,
 * and a tapped song plays in the music app and shows on the play page. An empty playlist shows the page's empty state,
 * and offline its no-network state.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = {SystemMediaSessions.Service.class, SystemMediaSessions.Controller.class})
public class MediaPagesTest {
    private static final String MUSIC = "com.tencent.qqmusic";

    private ServiceController<CarService> car;

    private QQMusicApiService.MusicApi musicApp;

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        car.destroy();
    }

    @Test
    public void pluginPagesShowTheMusicAppsContentAndATappedSongPlays() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        musicApp = installMusicApp(app);
        // The user agreed to the car's disclaimer on an earlier connect: the car launcher loads.
        new DisclaimerOobePage().setAgreeByUser(true);
        connectCar();
        // ProxyService is created and bound from the manifest, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");

        Intent launcherIcon = new Intent(CarDisplayUtils.getCarDisplayContext().get(), MediaBaseActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                .putExtra("packageName", MUSIC).putExtra("realIntent", new Intent());
        assertTrue(Robolectric.buildActivity(MediaBaseActivity.class, launcherIcon).setup().get().isFinishing());
        Intent homeIntent = nextStarted(app, MediaHomeActivity.class);
        assertEquals(MUSIC, homeIntent.getStringExtra("packageName"));
        assertEquals("MediaActivityManager", homeIntent.getStringExtra("startWhere"));

        MediaHomeActivity home = Robolectric.buildActivity(MediaHomeActivity.class, homeIntent).setup().get();
        waitFor(() -> find(home, "Road Trip") != null);
        assertEquals(View.GONE, home.findViewById(R.id.media_home_loading_layout).getVisibility());
        // The next tab's page shows its loading state until that tab is opened.
        assertNotNull(find(home, home.getString(R.string.media_loading)));
        for (String tab : new String[] {"Playlists", "Charts", "Mine"}) {
            assertNotNull(tab, find(home, tab));
        }

        find(home, "Road Trip").performClick();
        MediaListActivity list = Robolectric.buildActivity(MediaListActivity.class,
                nextStarted(app, MediaListActivity.class)).setup().get();
        waitFor(() -> find(list, "Last Exit") != null);
        for (String song : new String[] {"Morning Drive", "City Lights", "Neon Rain"}) {
            assertNotNull(song, find(list, song));
        }

        View songRow = find(list, "City Lights");
        while (songRow.getId() != R.id.song_container) {
            songRow = (View) songRow.getParent();
        }
        songRow.performClick();
        MediaPlayActivity play = Robolectric.buildActivity(MediaPlayActivity.class,
                nextStarted(app, MediaPlayActivity.class)).setup().get();
        waitFor(() -> play.mediaClient != null && play.mediaClient.getPlayStateData().getState() == 3);
        assertEquals(4, musicApp.execute("getPlaybackState", null).getInt("data"));
        assertEquals("City Lights", new JSONObject(musicApp.execute("getCurrentSong", null).getString("data"))
                .getString("title"));
        // The play page shows the song's album, artist and length, as the media session publishes them.
        assertEquals("Open Road", ((TextView) play.findViewById(R.id.music_title)).getText().toString());
        assertEquals("Ana Ruiz", ((TextView) play.findViewById(R.id.music_artist)).getText().toString());
        assertNotNull(find(play, "03:24"));

        // Back on the content page, the Mine tab's empty Favourites opens on the playlist page's empty state;
        // offline, that page shows its no-network state.
        MediaHomeActivity again = Robolectric.buildActivity(MediaHomeActivity.class, homeIntent).setup().get();
        waitFor(() -> find(again, "Mine") != null);
        ((HwBottomNavigationView) again.findViewById(R.id.media_home_tab)).setItemChecked(3);
        waitFor(() -> find(again, "Favourites") != null);
        find(again, "Favourites").performClick();
        Intent favourites = nextStarted(app, MediaListActivity.class);
        MediaListActivity empty = Robolectric.buildActivity(MediaListActivity.class, favourites).setup().get();
        waitFor(() -> find(empty, empty.getString(R.string.media_no_content)) != null);
        assertNotNull(find(empty, empty.getString(R.string.media_no_content)));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MediaListActivity offline = Robolectric.buildActivity(MediaListActivity.class, favourites).setup().get();
        waitFor(() -> offline.findViewById(R.id.media_list_activity_no_network_layout) != null);
        assertTrue(offline.findViewById(R.id.media_list_activity_no_network_layout).isShown());
    }

    private static Intent nextStarted(Application app, Class<? extends Activity> page) {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && page.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + page.getSimpleName());
    }

    private static View find(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The music app, preinstalled, and its API service that the plug-in binds to. */
    public static QQMusicApiService.MusicApi installMusicApp(Application app) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = MUSIC;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = MUSIC;
        packageInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        packageInfo.signingInfo = new SigningInfo(3, Collections.singletonList(signature), Collections.emptyList(),
                Collections.singletonList(signature));
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(MUSIC, MUSIC + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Intent musicBind = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService").setPackage(MUSIC);
        IBinder music = Robolectric.setupService(QQMusicApiService.class).onBind(musicBind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(musicBind,
                new ComponentName(MUSIC, QQMusicApiService.class.getName()), music);
        return (QQMusicApiService.MusicApi) music;
    }

    /** A stand-in car connects, its screen is cast as a display, and the platform binds CarService. */
    private void connectCar() {
        ConnectionManager manager = ConnectionManager.getInstance();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("stand-in-car");
        device.setAddress("Stand-in car");
        device.setStatus(1);
        assertTrue(manager.startConnect(device));
        StandInCarSession.idleLoopers();
        manager.notifyAuthResult(true, new byte[] {1, 2, 3}, null);
        StandInCarSession.idleLoopers();
        StandInCar.connect("stand-in-car", 8);
        StandInCarSession.idleLoopers();
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        car = Robolectric.buildService(CarService.class).create().bind();
        StandInCarSession.idleLoopers();
    }

    /** Runs the app's threads and clock on until the condition holds, or for at most 20 s of the app's time. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StandInCarSession.idleLoopers();
            // The music app answers on a thread of its own.
            Thread.sleep(5);
        }
    }
}
