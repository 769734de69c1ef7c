package com.huawei.draleria.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.services.StandInCarSession;

import java.util.function.Predicate;

/**
 * The main screen's drive and mine pages as a user sees them on a 1080 x 2340 phone: each card scrolled into the
 * page's area and laid out, after the app's worker threads have done what the card started.
 */
final class MainScreenPages {
    private MainScreenPages() {
    }

    /**
     * The first card on the page that the test accepts, scrolled into view and laid out.
     *
     * @param page the page's card list
     * @param test which card
     * @return the card, or null when the page holds none
     */
    static View card(RecyclerView page, Predicate<View> test) {
        for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
            page.scrollToPosition(i);
            layOut(page);
            RecyclerView.ViewHolder holder = page.findViewHolderForAdapterPosition(i);
            if (holder != null && test.test(holder.itemView)) {
                // A card loads its apps and data when it is attached, and shows them on the next layout; the page
                // may rebind its cards meanwhile.
                for (int pass = 0; pass < 2; pass++) {
                    settle();
                    layOut(page);
                }
                assertTrue(holder.itemView.getHeight() > 0);
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * The first card of the type on the page.
     */
    static <T extends View> T card(RecyclerView page, Class<T> type) {
        return type.cast(card(page, type::isInstance));
    }

    /**
     * The text that a card shows in its view of that id.
     */
    static String text(View card, int id) {
        TextView view = card.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
        return view.getText().toString();
    }

    /**
     * Installs an app with a launcher activity.
     *
     * @return its launcher activity
     */
    static ComponentName installApp(Application app, String packageName) {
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
    static void settle() {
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
     * The mode-switch callbacks of a closed screen run on the app's notify thread; they finish within the test that
     * closed it, before the host resets the Application for the next test.
     */
    static void finishModeSwitchCallbacks() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ModeSwitchNotifyThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    private static void layOut(RecyclerView page) {
        // The page's area between the action bar and the tabs.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1900, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1900);
    }
}
