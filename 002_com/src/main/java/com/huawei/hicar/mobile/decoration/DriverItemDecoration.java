/*
 * Variant of the base decoration that treats the item at adapter position 0 specially. That item
 * keeps the side margins but gets no top offset and a bottom offset read from a dimension
 * resource. All other items keep the base's side margins and gutter above and below.
 */
package com.huawei.hicar.mobile.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;

/**
 * 车联第一张卡距离
 *
 */
public class DriverItemDecoration extends BaseItemDecoration {
    private static final String TAG = "DriverItemDecoration ";

    public DriverItemDecoration(int startMargin, int gutter) {
        super(startMargin, gutter);
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        if (outRect == null) {
            DraleRiaLog.error(TAG, "getItemOffsets fail, params are null");
            return;
        }
        // A view without an adapter position yields NO_POSITION (-1), so it takes the ordinary
        // branch.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(
                    startMargin,
                    0,
                    startMargin,
                    view
                            .getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.driver_item_decoration_dimen));
        } else {
            outRect.set(startMargin, gutter, startMargin, gutter);
        }
    }
}
