package com.huawei.draleria.mobile.split.icon.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.split.icon.IconAppDbHelper;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;
import com.huawei.uikit.hwsearchview.widget.HwSearchView;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import drivemode.ValueBean;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The add-app screen of the split screen's icon menu lists the installed apps kept for the menu; a search that
 * matches none of them shows the empty view instead of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {
    @Test
    public void listsTheMenuAppsAndSearchWithoutMatchShowsEmptyView() throws Exception {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
        IconAppDbHelper.addAppIconInfo(new AppIconInfo("Maps", 1, false, "com.example.maps"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAppActivity.class);
        try (ActivityController<AddAppActivity> controller =
                Robolectric.buildActivity(AddAppActivity.class, intent).setup()) {
            AddAppActivity activity = controller.get();
            HwRecyclerView list = activity.findViewById(R.id.recycler_view);
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getAdapter().getItemCount());

            HwSearchView search = activity.findViewById(R.id.split_icon_search_view);
            search.setQuery("Navigator", false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout_search).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
        }
    }

    @Test
    public void configChangeWhileSearchingKeepsTheSearchResults() throws Exception {
        for (String app : new String[] {"Maps", "Music"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + app.toLowerCase();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            IconAppDbHelper.addAppIconInfo(new AppIconInfo(app, 1, false, info.packageName));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAppActivity.class);
        try (ActivityController<AddAppActivity> controller =
                Robolectric.buildActivity(AddAppActivity.class, intent).setup()) {
            HwRecyclerView list = controller.get().findViewById(R.id.recycler_view);
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() != 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            HwSearchView search = controller.get().findViewById(R.id.split_icon_search_view);
            search.setQuery("Map", false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getItemCount());

            // The split-screen config changed (as PhoneWhiteConfigManager posts it) while the results show.
            ValueBean changed = new ValueBean();
            changed.setValue(2);
            EventBus.getDefault().post(changed);
            for (int i = 0; i < 25 && list.getAdapter().getItemCount() == 1; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getAdapter().getItemCount());
        }
    }
}
