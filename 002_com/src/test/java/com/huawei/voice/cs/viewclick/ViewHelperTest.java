package com.huawei.voice.cs.viewclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A voice click on a list row that is not focused runs the row's action once.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {
    @Test
    public void voiceClickOnListRowClicksOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        List<Integer> clicks = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);

        assertTrue(ViewHelper.handleTvClick(new View(activity), row));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), clicks);
    }
}
