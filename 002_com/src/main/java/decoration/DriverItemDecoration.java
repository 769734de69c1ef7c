/*
 * Changes the uniform spacing for one item: the item at adapter position 0 gets no top offset and
 * a bottom offset read from a dimension resource, while every other item keeps the inherited
 * margin and gutter.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import com.huawei.hicar.R;

/**
 * driver item decoration
 */
public class DriverItemDecoration extends BaseItemDecoration {
    public DriverItemDecoration(int startMargin, int gutter) {
        super(startMargin, gutter);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
        @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (outRect == null) {
            DraleRiaLog.warn("DriverItemDecoration ", "getItemOffsets fail, params are null");
            return;
        }
        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view that is not
        // bound to the adapter, so such a view takes the normal gutter branch.
        if (parent.getChildAdapterPosition(view) == 0) {
            int bottom = view.getContext().getResources()
                .getDimensionPixelSize(R.dimen.driver_layout_bottom_margin);
            outRect.set(startMargin, 0, startMargin, bottom);
        } else {
            outRect.set(startMargin, gutter, startMargin, gutter);
        }
    }
}
