/*
 * Decoration for foldable devices that, like the driver variant, gives the first item no top
 * offset and a bottom offset from a dimension resource. It uses firstItemMargin for that item's
 * sides and also clears the start and end margins of a known child inside it. Other items get
 * startMargin and gutter. The only constructor is protected and passes zeros, so these offsets
 * stay 0 unless a subclass assigns them.
 */
package com.huawei.hicar.mobile.decoration;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;

/**
 * 可折叠设备专属的item边距
 *
 */
public class FoldableDriverItemDecoration extends BaseItemDecoration {
    private static final String TAG = "FoldableDriverItemDecoration ";

    /**
     * Not assigned in this class, so it stays 0 unless a subclass sets it; the first item then has
     * no side offsets.
     */
    private int firstItemMargin;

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
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(
                    firstItemMargin,
                    0,
                    firstItemMargin,
                    view
                            .getContext()
                            .getResources()
                            .getDimensionPixelSize(R.dimen.driver_item_decoration_dimen));
            View child = view.findViewById(R.id.foldable_driver_item_decoration_child);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // Margins are cleared only when the child sits in a LinearLayout; setLayoutParams
            // applies the change on the next layout pass.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.setMarginStart(0);
                linearLayoutParams.setMarginEnd(0);
                child.setLayoutParams(linearLayoutParams);
            }
        } else {
            outRect.set(startMargin, gutter, startMargin, gutter);
        }
    }

    protected FoldableDriverItemDecoration() {
        super(0, 0);
    }
}
