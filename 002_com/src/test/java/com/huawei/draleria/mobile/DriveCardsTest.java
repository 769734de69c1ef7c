package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.chips.HeaderChipsCardView;
import com.huawei.draleria.client.view.navigation.NavigationCardView;
import com.huawei.draleria.client.view.recommenddownload.RecommendDownloadCardView;
import com.huawei.hicar.voicemodule.action.MemoDirectiveGroupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Collections;

/**
 * The main screen's drive page, laid out on a 1080 x 2340 phone, shows the navigation card; the user binds it to
 * the installed map app and taps its home shortcut, and the map app starts the route to the home address that the
 * phone's profile store keeps. The drive page's other card tests (media, header chips) lay the screen out with the
 * helpers here, each in its own class: the app keeps its first Application as its context, so one test a class can
 * see what the app starts from it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DriveCardsTest {
    private static final String MAP_APP = "com.autonavi.minimap";

    @Test
    public void homeShortcutOfTheNavigationCardStartsTheRouteInTheMapApp() {
        // A phone with the car-projection mode, on a current ROM.
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_12.0.0");
        Application app = RuntimeEnvironment.getApplication();
        installPreinstalledMapApp(app);
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.requestedPermissions = new String[] {"com.huawei.ziri.profile.profileData.permission.READ",
            "com.huawei.ziri.profile.profileData.permission.WRITE"};
        self.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED,
            PackageInfo.REQUESTED_PERMISSION_GRANTED};
        Robolectric.setupContentProvider(MemoDirectiveGroupTest.Profile.class, "com.huawei.ziri.profile")
                .row.put("homeAddress", "{\"mName\":\"Home\",\"mLatitude\":\"52.52\",\"mLongitude\":\"13.40\"}");

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        NavigationCardView card = findCard(activity, NavigationCardView.class);
        // First use: the card offers the map apps; the installed one can be bound.
        assertTrue(card.findViewById(R.id.card_title_sub_text).isShown());
        assertTrue(card.findViewById(R.id.carousal_gaode_app_item_layout).isShown());

        card.findViewById(R.id.carousal_gaode_app_item_layout).performClick();
        // The bound map app retires the recommend-download card, and the page lays its cards out anew.
        card = findCard(activity, NavigationCardView.class);
        View home = card.findViewById(R.id.homeLay);
        assertTrue(home.isShown());
        home.performClick();
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MAP_APP, started.getPackage());
        assertTrue(started.getDataString(),
            started.getDataString().startsWith("amapuri://route/plan/?dlat=52.52&dlon=13.40&dname=Home&"));
        // The retired card is the recommend-download card alone: the header chips stay on the page.
        RecyclerView page = activity.findViewById(R.id.card_recycler_view);
        assertNull(MainScreenPages.card(page, RecommendDownloadCardView.class));
        assertNotNull(MainScreenPages.card(page, HeaderChipsCardView.class));
    }

    /** Lays the main screen out on the phone's 1080 x 2340 screen and returns the drive page's card of the class. */
    static <T extends View> T findCard(LauncherActivity activity, Class<T> cardClass) {
        layOut();
        View screen = activity.getWindow().getDecorView();
        assertEquals(1080, screen.getWidth());
        assertEquals(2340, screen.getHeight());
        RecyclerView cards = activity.findViewById(R.id.card_recycler_view);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cardClass.isInstance(cards.getChildAt(i))) {
                return cardClass.cast(cards.getChildAt(i));
            }
        }
        throw new AssertionError("no " + cardClass.getSimpleName() + " on the drive page");
    }

    /** Runs the app's loopers and the screen's frames. */
    static void layOut() {
        for (int i = 0; i < 3; i++) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void idle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The map app, preinstalled, with its launcher and car-map activities. */
    private static void installPreinstalledMapApp(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = MAP_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAP_APP;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        info.signingInfo = new SigningInfo(3, Collections.singletonList(signature), Collections.emptyList(),
            Collections.singletonList(signature));
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(MAP_APP, MAP_APP + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        IntentFilter carMap = new IntentFilter("huawei.intent.action.draleria.MAP");
        carMap.addCategory("huawei.intent.category.draleria.MAP");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, carMap);
    }
}
