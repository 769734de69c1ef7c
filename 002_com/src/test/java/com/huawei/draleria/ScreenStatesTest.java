package com.huawei.draleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SearchView;
import android.widget.TextView;

import com.huawei.draleria.externalapps.appgallery.AppGalleryActivity;
import com.huawei.draleria.externalapps.travel.life.view.SearchLocationActivity;
import com.huawei.draleria.mobile.ExclusiveSearchActivity;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.voice.PhoneFloatWindowManager;
import com.huawei.draleria.mobile.voice.ui.FloatWindowView;
import com.huawei.hicar.client.control.nss.NssWebViewActivity;
import com.huawei.quamezo.VoiceAnimatorIdleLiteView;

import mode.ModeSwitchContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Screens whose states come from view stubs or from a window that their code inflates, opened as their starters open
 * them and laid out at a phone's size: the app store's failure page and its retry, the place searches' status when
 * location is off and when the map server can't be reached, the service web page's no-network page, and the phone's
 * voice window with its voice ball.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class ScreenStatesTest {
    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @Test
    public void appStoreThatCannotBeReachedShowsItsFailureAgainOnRetry() {
        // As the car's map card opens it for a map app that it could not download.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppGalleryActivity.class)
                .putExtra("DOWNLOAD_PACKAGE_NAME", "com.baidu.BaiduMap");
        AppGalleryActivity store = Robolectric.buildActivity(AppGalleryActivity.class, open).setup().get();
        idle();
        View failure = store.findViewById(R.id.failed_panel);
        assertTrue(failure.isShown());
        assertEquals(store.getString(R.string.app_gallery_load_failed), text(store, R.id.text_app_hint));
        assertFalse(store.findViewById(R.id.transparent_background).isShown());

        // The refresh icon tries again; the store still can't be reached, so the failure page comes back.
        store.findViewById(R.id.image_refresh).performClick();
        idle();
        assertTrue(failure.isShown());
        assertFalse(store.findViewById(R.id.transparent_background).isShown());
    }

    @Test
    public void placeSearchesSayWhyNothingIsFoundWhenLocationIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 0);

        SearchLocationActivity travel = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ((SearchView) travel.findViewById(R.id.search_view)).setQuery("coffee", true);
        idle();
        assertTrue(travel.findViewById(R.id.empty_hint).isShown());
        assertEquals(travel.getString(R.string.location_denied), text(travel, R.id.empty_hint));
        assertFalse(travel.findViewById(R.id.content).isShown());

        ExclusiveSearchActivity exclusive = Robolectric.buildActivity(ExclusiveSearchActivity.class).setup().get();
        ((SearchView) exclusive.findViewById(R.id.search_view)).setQuery("coffee", true);
        idle();
        assertTrue(exclusive.findViewById(R.id.text_status).isShown());
        assertEquals(exclusive.getString(R.string.ic_draleria_ls_locate_permission_guid),
                text(exclusive, R.id.text_status));
        assertFalse(exclusive.findViewById(R.id.list_layout).isShown());
    }

    @Test
    public void placeSearchesEndInNoResultWhenTheMapServerCannotBeReached() {
        // Location is on and the app may use it; the phone's GPS has a fix.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
        LocationManager gps = app.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The travel search locates the phone and sends the search, which fails for the unreachable map server.
        SearchLocationActivity travel = Robolectric.buildActivity(SearchLocationActivity.class,
                new Intent(app, SearchLocationActivity.class)).setup().get();
        ((SearchView) travel.findViewById(R.id.search_view)).setQuery("coffee", true);
        for (long end = System.currentTimeMillis() + 30_000L; System.currentTimeMillis() < end
                && travel.findViewById(R.id.empty_hint) == null; ) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.23);
            fix.setLongitude(121.47);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            idle();
        }
        assertTrue(travel.findViewById(R.id.empty_hint).isShown());
        assertEquals(travel.getString(R.string.no_search_result), text(travel, R.id.empty_hint));

        // The exclusive search, opened as the exclusive screen opens it, takes that fix while it is fresh (its own
        // network fix needs the map server too) and searches: no result.
        ExclusiveSearchActivity exclusive = Robolectric.buildActivity(ExclusiveSearchActivity.class,
                new Intent(app, ExclusiveSearchActivity.class)).setup().get();
        ((SearchView) exclusive.findViewById(R.id.search_view)).setQuery("coffee", true);
        for (long end = System.currentTimeMillis() + 30_000L; System.currentTimeMillis() < end
                && exclusive.findViewById(R.id.text_status) == null; ) {
            idle();
        }
        assertTrue(exclusive.findViewById(R.id.text_status).isShown());
        assertEquals(exclusive.getString(R.string.phone_garage_park_result_no_result),
                text(exclusive, R.id.text_status));
        assertFalse(exclusive.findViewById(R.id.list_layout).isShown());
    }

    @Test
    public void serviceWebPageOfflineShowsTheNoNetworkPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent page = new Intent(app, NssWebViewActivity.class).setData(Uri.parse("https://service.example.com/"));
        NssWebViewActivity web = Robolectric.buildActivity(NssWebViewActivity.class, page).setup().get();
        assertTrue(web.findViewById(R.id.empty_page).isShown());
        assertEquals(web.getString(R.string.phone_page_no_network), text(web, R.id.text));
        assertEquals(web.getString(R.string.wap_no_network), text(web, R.id.irc_button));
    }

    @Test
    public void phoneVoiceWindowShowsTheVoiceBallAndStartsItsAnimation() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // The phone's drive mode, as the split window enters it; then a card hands the voice assistant a text.
        ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);
        idle();
        PhoneFloatWindowManager.getInstance().handleTextRecognize("Call Anna");
        idle();

        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        FloatWindowView window = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof FloatWindowView) {
                window = (FloatWindowView) view;
            }
        }
        VoiceAnimatorIdleLiteView ball = window.getAnimationView().findViewById(R.id.voice_animator_view);
        assertTrue(ball.isShown());
        assertTrue(ball.getWidth() > 0 && ball.getHeight() > 0);
        assertFalse(ball.paused);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }
}
