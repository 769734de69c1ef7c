/*
 * Gives every RecyclerView item the same offsets: the start margin on both the left and right
 * sides and the gutter on both the top and bottom, so two neighbouring items end up two gutters
 * apart.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

/**
 * base item decoration
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {
    protected int startMargin;
    protected int gutter;

    /**
     * Constructor.
     *
     * @param startMargin start margin
     * @param gutter      gutter
     */
    public BaseItemDecoration(int startMargin, int gutter) {
        this.startMargin = startMargin;
        this.gutter = gutter;
        DraleRiaLog.info("BaseItemDecoration ", "startMargin: " + startMargin
                + "  gutter: " + gutter);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (outRect == null) {
            DraleRiaLog.warn("BaseItemDecoration ", "getItemOffsets failed, outRect is null");
            return;
        }
        // Rect.set takes left, top, right, bottom, so startMargin goes on both horizontal sides
        // and gutter on both vertical sides.
        outRect.set(startMargin, gutter, startMargin, gutter);
    }
}
