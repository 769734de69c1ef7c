package com.huawei.draleria.launcher.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display.DisplayInfo;

import com.huawei.draleria.common.layout.CarAppLayoutAttrImpl;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's icon pages: a list with a dock's padding at its start shows its second page, once scrolled by
 * the list's width as the car's keys and swipes scroll it, at the same place as its first.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalLayoutManagerTest {
    @Test
    public void laterPagesLineUpWithTheFirstWhenTheListHasPadding() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CarAppLayoutAttrImpl layoutAttr = new CarAppLayoutAttrImpl(
                new CarLayoutBaseAttrImpl(new DisplayInfo(1920, 720, 1.0f)));
        layoutAttr.init();
        HorizontalLayoutManager manager = new HorizontalLayoutManager(layoutAttr);
        int pageSize = manager.getPageSize();
        RecyclerView list = new RecyclerView(activity);
        list.setPadding(80, 0, 0, 0);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View icon = new View(parent.getContext());
                icon.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(icon) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2 * pageSize;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(1000, 600));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
        int firstPageLeft = manager.findViewByPosition(0).getLeft();

        list.scrollBy(list.getWidth(), 0);

        assertEquals(1, manager.getCurrentPage());
        assertEquals(firstPageLeft, manager.findViewByPosition(pageSize).getLeft());
    }
}
