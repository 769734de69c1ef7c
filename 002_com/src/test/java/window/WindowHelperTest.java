package window;

import static org.junit.Assert.assertEquals;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

/**
 * The phone's icon pager turns a page while a dragged icon is held at its left or right edge (as IconAppLayoutView
 * joins it): one page each time the icon comes to the edge, however many moves it makes there.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowHelperTest {
    private static DragEvent move(float x) {
        return DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setX(x).setY(500).build();
    }

    @Test
    public void iconHeldAtTheEdgeTurnsOnePage() {
        HwViewPager pager = new HwViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 1000);
        pager.setCurrentItem(3, false);
        WindowHelper windowHelper = new WindowHelper(pager);
        windowHelper.setMarginX(100);
        windowHelper.setMarginY(100);

        for (int i = 0; i < 3; i++) {
            windowHelper.onDrag(pager, move(10));
        }
        assertEquals(2, pager.getCurrentItem());
        windowHelper.onDrag(pager, move(500));
        windowHelper.onDrag(pager, move(10));
        assertEquals(1, pager.getCurrentItem());
    }
}
