package com.huawei.draleria.externalapps.moreapp.ui;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher's more-apps screen opens with its app list and closes from its cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppListActivityTest {
    @Test
    public void opensWithTheAppListAndClosesOnCancel() {
        try (ActivityController<MoreAppListActivity> controller =
                Robolectric.buildActivity(MoreAppListActivity.class).setup()) {
            MoreAppListActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.moreAppListView);

            assertTrue(list.getAdapter() instanceof MoreAppAdapter);
            activity.findViewById(R.id.second_left_button).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
