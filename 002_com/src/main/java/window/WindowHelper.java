package window;

import android.view.View;

import app.touchstate.TouchRecord;
import app.util3.DraleRiaLog;

import com.huawei.draleria.mobile.split.icon.DragListenerDispatcher;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

/**
 * The drag dispatcher of the phone icon pager: a drag held near the left or right edge turns
 * the page.
 */
public class WindowHelper extends DragListenerDispatcher<HwViewPager, TouchRecord> {
    private static final String TAG = "WindowHelper";

    private int marginX;

    private int marginY;

    private boolean isEdgeTurned;

    public WindowHelper(HwViewPager viewPager) {
        super(viewPager);
    }

    public void setMarginX(int marginX) {
        this.marginX = marginX;
    }

    public void setMarginY(int marginY) {
        this.marginY = marginY;
    }

    @Override
    protected void onDragMove(float x, float y) {
        HwViewPager pager = getHostView();
        if (pager != null && pager.getAdapter() != null && y >= marginY && y <= pager.getHeight() - marginY) {
            int current = pager.getCurrentItem();
            if (x < marginX && current > 0) {
                if (!isEdgeTurned) {
                    DraleRiaLog.info(TAG, "drag at the left edge, page " + (current - 1));
                    pager.setCurrentItem(current - 1, true);
                    isEdgeTurned = true;
                }
                return;
            }
            if (x > pager.getWidth() - marginX && current < pager.getAdapter().getCount() - 1) {
                if (!isEdgeTurned) {
                    DraleRiaLog.info(TAG, "drag at the right edge, page " + (current + 1));
                    pager.setCurrentItem(current + 1, true);
                    isEdgeTurned = true;
                }
                return;
            }
        }
        isEdgeTurned = false;
        super.onDragMove(x, y);
    }
}
