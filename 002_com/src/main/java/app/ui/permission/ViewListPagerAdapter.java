/*
 * Pager adapter over a fixed list of prebuilt views: a page is added to the container when
 * instantiated, removed when destroyed, and matched by identity with the object returned.
 */
package app.ui.permission;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 视图列表ViewPager适配器
 *
 */
public class ViewListPagerAdapter extends HwPagerAdapter {
    /**
     * Elements are copied in, so later changes to the caller's list leave the pages unchanged.
     */
    private final List<View> views = new ArrayList<>(3);

    public ViewListPagerAdapter(List<View> list) {
        views.addAll(list);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        if (position >= 0 && position < views.size() && viewGroup != null && object != null) {
            viewGroup.removeView(views.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        if (position >= 0 && position < views.size() && viewGroup != null) {
            viewGroup.addView(views.get(position));
            return views.get(position);
        }
        // Out-of-range positions or a null container add nothing and return an empty Optional.
        return Optional.empty();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Reference comparison works because instantiateItem returns the page view itself.
        return view == object;
    }
}
