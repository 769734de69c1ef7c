package com.huawei.draleria.mobile.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.split.cardview.contact.ContactPhoneCardView;
import com.huawei.hicar.mobile.split.cardview.CardPagerAdapter;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's split screen opens from the intent its launchers send and shows its card pager; with the contacts
 * permissions and a call log, the contact card lists the recent callers; the park, weather and introduce cards and
 * the dock show their texts and icons with no data present. An installed media app brings the media card; each
 * destroyed card page leaves its container.
 */
@RunWith(RobolectricTestRunner.class)
public class SplitWindowActivityTest {
    /** The phone's call log: two recent callers. */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Alice", "13800000001", 0L});
            cursor.addRow(new Object[] {"Bob", "13800000002", 0L});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    @Test
    public void splitScreenShowsItsCardsAndTheContactCardItsCallers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Intent intent = new Intent(app, SplitWindowActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try (ActivityController<SplitWindowActivity> controller =
                Robolectric.buildActivity(SplitWindowActivity.class, intent).setup()) {
            SplitWindowActivity activity = controller.get();
            HwViewPager pager = activity.findViewById(R.id.viewpager);
            assertNotNull(pager.getAdapter());
            assertTrue(pager.getAdapter().getCount() >= 3);

            List<View> cards = new ArrayList<>();
            for (int i = 0; i < 50 && cards.isEmpty(); i++) {
                pager.setCurrentItem(cards.size(), false);
                shadowOf(Looper.getMainLooper()).idle();
                collect(pager, ContactPhoneCardView.class, cards);
            }
            assertEquals(1, cards.size());
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 100 && !shown.contains("Bob"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                shown = texts(cards.get(0));
            }
            assertTrue(shown.toString(), shown.contains("Alice"));
            assertTrue(shown.toString(), shown.contains("Bob"));

            // With no park record and no weather yet, the other cards and the dock still show their texts and icons.
            List<String> cardTexts = new ArrayList<>();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                cardTexts.addAll(texts(pager));
            }
            assertTrue(cardTexts.toString(), cardTexts.containsAll(List.of("Recent contacts",
                    "No parking spot saved. Tap to record where you parked", "Driving mode", "Supported cars")));
            for (int id : new int[] {R.id.ivRefresh, R.id.background, R.id.voice_assistant_dock, R.id.voice_icon}) {
                assertNotNull(activity.getResources().getResourceEntryName(id),
                        ((ImageView) activity.findViewById(id)).getDrawable());
            }
        }
    }

    @Test
    public void installedMediaAppBringsTheMediaCard() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SplitWindowActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try (ActivityController<SplitWindowActivity> controller =
                Robolectric.buildActivity(SplitWindowActivity.class, intent).setup()) {
            HwViewPager pager = controller.get().findViewById(R.id.viewpager);
            int cards = pager.getAdapter().getCount();
            // A media app comes with a common app: the media card (card 0) is added, not the payment card.
            for (int id : new int[] {R.array.common_apps_package_name, R.array.media_app_spinner_entries}) {
                PackageInfo info = new PackageInfo();
                info.packageName = app.getResources().getStringArray(id)[0];
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            shadowOf(app.getSystemService(LauncherApps.class))
                    .notifyPackageAdded(app.getResources().getStringArray(R.array.media_app_spinner_entries)[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cards + 1, pager.getAdapter().getCount());
        }
    }

    @Test
    public void eachDestroyedCardPageLeavesItsContainer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SplitWindowActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try (ActivityController<SplitWindowActivity> controller =
                Robolectric.buildActivity(SplitWindowActivity.class, intent).setup()) {
            HwViewPager pager = controller.get().findViewById(R.id.viewpager);
            // A page instantiated twice has two views; destroying one takes that one out.
            CardPagerAdapter adapter = (CardPagerAdapter) pager.getAdapter();
            FrameLayout container = new FrameLayout(app);
            adapter.instantiateItem(container, 0);
            adapter.destroyItem(container, 0, adapter.instantiateItem(container, 0));
            assertEquals(1, container.getChildCount());
        }
    }
}
