package com.huawei.hicar.mobile.settings.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The update details, shown in a list one a row, numbered from 1.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDetailsAdapterTest {
    @Test
    public void listShowsEachDetailNumbered() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new UpdateDetailsAdapter(app, Arrays.asList("Fixes the map card", "Starts faster")));

        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 400);

        assertEquals(2, list.getChildCount());
        TextView second = list.getChildAt(1).findViewById(R.id.hwlistpattern_label_text);
        assertEquals("2.Starts faster", second.getText().toString());
    }
}
