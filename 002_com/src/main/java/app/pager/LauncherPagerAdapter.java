/*
 * Serves exactly the two views given to the constructor as pager pages. Each view is added to the
 * container when its page is created and removed when the page is destroyed.
 */
package app.pager;

import android.view.View;
import android.view.ViewGroup;

import app.util3.DraleRiaLog;

import com.huawei.hicar.launcher.adapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherPagerAdapter extends BasePagerAdapter {
    private List<View> views = new ArrayList<>(2);

    public LauncherPagerAdapter(View firstPage, View secondPage) {
        Collections.addAll(this.views, new View[]{firstPage, secondPage});
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container != null && (object instanceof View)) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position outside 0..size-1 (for example 2 with two pages) or a null container is
        // logged and gives null.
        if (position < 0 || position > this.views.size() - 1 || container == null) {
            DraleRiaLog.warn("LauncherPagerAdapter ", "index out of bounds page list size:" + this.views.size() + " index:" + position);
            return null;
        }
        View objectToInstantiate = this.views.get(position);
        container.addView(objectToInstantiate);
        return objectToInstantiate;
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the page View itself as its key
        // object.
        return view == object;
    }
}
