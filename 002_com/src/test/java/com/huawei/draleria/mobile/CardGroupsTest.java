package com.huawei.draleria.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.control.park.PictureFetchActivity;
import com.huawei.draleria.client.view.bridera.BrideRaCardView;
import com.huawei.draleria.client.view.park.ParkViewContainer;
import com.huawei.draleria.client.view.payment.PaymentCardView;
import com.huawei.draleria.client.view.phone.ContactsCardView;
import com.huawei.draleria.client.view.recommenddownload.RecommendDownloadCardView;
import com.huawei.draleria.settings.SettingActivity;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards that the card clients hand to the main screen's drive and mine pages, laid out on a 1080 x 2340 phone:
 * each shows its title and content, and its own action works from its view.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CardGroupsTest {
    private static final String DIALER = "com.android.dialer";

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    /**
     * The mode-switch callbacks of a closed screen run on the app's notify thread; they finish within the test that
     * closed it, before the host resets the Application for the next test.
     */
    @After
    public void finishModeSwitchCallbacks() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ModeSwitchNotifyThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    @Test
    public void drivePageCardsShowAndAct() {
        // The Application starts on first use; the app keeps the first one as its context.
        RuntimeEnvironment.getApplication();
        Application app = (Application) CarApplication.getAppContext();
        installApp(app, "com.eg.android.AlipayGphone");
        // The phone's dialer, which the contacts card opens.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installApp(app, DIALER), dial);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(DIALER);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            LauncherActivity activity = controller.get();
            RecyclerView page = activity.findViewById(R.id.card_recycler_view);
            settle();

            // Car connect: no car yet, so the card invites to connect, and a tap opens the settings to add one.
            BrideRaCardView connect = card(page, BrideRaCardView.class);
            assertEquals(app.getString(R.string.bride_ra_card_view_string), text(connect, R.id.bridera_title));
            connect.findViewById(R.id.bridera_card).performClick();
            assertEquals(SettingActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Payment: the installed payment app is chosen, and scanning opens its scanner.
            PaymentCardView payment = card(page, PaymentCardView.class);
            assertEquals(app.getString(R.string.draleria_card_title_pay), text(payment, R.id.card_title_sub_text));
            payment.findViewById(R.id.scan_payment_layout).performClick();
            Intent scan = shadowOf(app).getNextStartedActivity();
            assertTrue(scan.getDataString().startsWith("alipays://platformapi/startapp?appId=10000007"));

            // Park: nothing recorded yet; its icon takes the photo of the parking place.
            ParkViewContainer park = card(page, ParkViewContainer.class);
            assertEquals(View.GONE, park.findViewById(R.id.park_detail_container).getVisibility());
            park.findViewById(R.id.main_card_title_icon).performClick();
            assertEquals(PictureFetchActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // Contacts: no recent contacts, so the card offers the voice-call chips; a tap opens the call log.
            ContactsCardView contacts = card(page, ContactsCardView.class);
            assertEquals(app.getString(R.string.home_card_contacts), text(contacts, R.id.card_title_sub_text));
            assertTrue(texts(contacts.findViewById(R.id.suggestion_view)).size() >= 2);
            contacts.findViewById(R.id.container_layout).performClick();
            assertEquals("vnd.android.cursor.dir/calls", shadowOf(app).getNextStartedActivity().getType());

            // Recommend download: its button opens the map app's page in the app market, and "not now" closes it.
            RecommendDownloadCardView download = card(page, RecommendDownloadCardView.class);
            assertEquals(app.getString(R.string.recommend_download_card_content,
                    app.getString(R.string.application_name)), text(download, R.id.recommend_download_content));
            download.findViewById(R.id.launch_btn).performClick();
            assertEquals("com.autonavi.minimap",
                    shadowOf(app).getNextStartedActivity().getStringExtra("APP_PACKAGENAME"));
            download.findViewById(R.id.delete_btn).performClick();
            settle();
            assertNull(card(page, RecommendDownloadCardView.class));
        }
    }

    private static ComponentName installApp(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * Lets the app's worker threads finish what the screen started and runs what they post.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StandInCarSession.idleLoopers();
        }
    }

    /**
     * Scrolls the page to each card in turn, laid out in the page's area of a 1080 x 2340 screen.
     */
    private static <T extends View> T card(RecyclerView page, Class<T> type) {
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            page.scrollToPosition(i);
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1900, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 1900);
            RecyclerView.ViewHolder holder = page.findViewHolderForAdapterPosition(i);
            if (holder != null && type.isInstance(holder.itemView)) {
                assertTrue(holder.itemView.getHeight() > 0);
                return type.cast(holder.itemView);
            }
        }
        return null;
    }

    private static String text(View card, int id) {
        TextView view = card.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        return view.getText().toString();
    }

    private static List<String> texts(View view) {
        return StandInCarSession.texts(view, new ArrayList<>());
    }
}
