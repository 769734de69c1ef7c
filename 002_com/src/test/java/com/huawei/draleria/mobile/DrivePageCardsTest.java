package com.huawei.draleria.mobile;

import static com.huawei.draleria.mobile.MainScreenPages.card;
import static com.huawei.draleria.mobile.MainScreenPages.installApp;
import static com.huawei.draleria.mobile.MainScreenPages.settle;
import static com.huawei.draleria.mobile.MainScreenPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.park.ParkInfoManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.control.park.PictureFetchActivity;
import com.huawei.draleria.client.view.bridera.BrideRaCardView;
import com.huawei.draleria.client.view.park.ParkViewContainer;
import com.huawei.draleria.client.view.payment.PaymentCardView;
import com.huawei.draleria.client.view.phone.ContactsCardView;
import com.huawei.draleria.client.view.recommenddownload.RecommendDownloadCardView;
import com.huawei.draleria.services.provider.ParkInfo;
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
 * The cards that the card clients hand to the main screen's drive page, laid out on a 1080 x 2340 phone: car
 * connect, payment, park, contacts and recommend-download each show their title and content, and each card's own
 * action works from its view.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DrivePageCardsTest {
    private static final String DIALER = "com.android.dialer";

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @After
    public void finishModeSwitchCallbacks() {
        MainScreenPages.finishModeSwitchCallbacks();
    }

    @Test
    public void drivePageCardsShowAndAct() throws InterruptedException {
        // The Application starts on first use; the app keeps the first one as its context. On the phone: a payment
        // app and the default dialer; the user allowed location and contacts, and location is on.
        RuntimeEnvironment.getApplication();
        Application app = (Application) CarApplication.getAppContext();
        installApp(app, "com.eg.android.AlipayGphone");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installApp(app, DIALER), dial);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(DIALER);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        try (ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class).setup()) {
            LauncherActivity activity = controller.get();
            RecyclerView page = activity.findViewById(R.id.card_recycler_view);

            // Car connect: no car yet, so the card invites to connect, and a tap opens the settings to add one.
            BrideRaCardView connect = card(page, BrideRaCardView.class);
            assertEquals(app.getString(R.string.bride_ra_card_view_string), text(connect, R.id.bridera_title));
            connect.findViewById(R.id.bridera_card).performClick();
            assertEquals(SettingActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // Payment: the installed payment app is chosen, the title's list offers the others, and scanning opens
            // the chosen app's scanner.
            PaymentCardView payment = card(page, PaymentCardView.class);
            assertEquals(app.getString(R.string.draleria_card_title_pay), text(payment, R.id.card_title_sub_text));
            payment.findViewById(R.id.card_title_pic_container).performClick();
            RecyclerView otherApps = payment.findViewById(R.id.title_recycle_view);
            assertTrue(otherApps.isShown());
            assertEquals(1, otherApps.getAdapter().getItemCount());
            payment.findViewById(R.id.scan_payment_layout).performClick();
            Intent scan = shadowOf(app).getNextStartedActivity();
            assertTrue(scan.getDataString().startsWith("alipays://platformapi/startapp?appId=10000007"));

            // Park: nothing recorded yet; its icon takes the photo of the parking place.
            ParkViewContainer park = card(page, ParkViewContainer.class);
            assertEquals(View.GONE, park.findViewById(R.id.park_detail_container).getVisibility());
            park.findViewById(R.id.main_card_title_icon).performClick();
            assertEquals(PictureFetchActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // The park service saves the time of parking on its worker: the card shows it, and "clear" forgets it.
            ParkInfo place = new ParkInfo();
            place.setParkTime(System.currentTimeMillis());
            Thread parkService = new Thread(() -> ParkInfoManager.getInstance().saveParkInfo(place));
            parkService.start();
            parkService.join();
            settle();
            park = card(page, ParkViewContainer.class);
            assertEquals(View.GONE, park.findViewById(R.id.place_holder_container).getVisibility());
            assertFalse(text(park, R.id.tv_p_time_number).isEmpty());
            park.findViewById(R.id.stop_clear).performClick();
            settle();
            park = card(page, ParkViewContainer.class);
            assertEquals(View.GONE, park.findViewById(R.id.park_detail_container).getVisibility());

            // Contacts: the recent caller shows, and a tap beside the callers opens the call log.
            ContactsCardView contacts = card(page, ContactsCardView.class);
            assertEquals(app.getString(R.string.home_card_contacts), text(contacts, R.id.card_title_sub_text));
            assertEquals(List.of("Alice"),
                    StandInCarSession.texts(contacts.findViewById(R.id.contacts_recycler_view), new ArrayList<>()));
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

    /**
     * The phone's call log, as its provider answers the card's query: one call from Alice.
     */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String order) {
            MatrixCursor calls = new MatrixCursor(projection);
            calls.addRow(new Object[] {"Alice", "+44 20 7946 0000", 0L});
            return calls;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
