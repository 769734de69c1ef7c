/*
 * Pages a prebuilt list of weather layouts in a ViewPager. instantiateItem adds the layout at a
 * position to the container and returns that same view as the page key. isViewFromObject matches
 * keys by identity, and destroyItem removes the view again.
 */
package com.huawei.hicar.externalapps.weather.ui.layout.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.util3.DraleRiaLog;
import com.huawei.draleria.externalapps.weather.ui.layout.view.BaseWeatherLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气组件适配器
 *
 */
public class WeatherViewPagerAdapter extends PagerAdapter {
    /**
     * Replaced by the constructor argument, which may be null; getCount treats null as zero pages.
     */
    private List<BaseWeatherLayout> layouts = new ArrayList<>(2);

    public WeatherViewPagerAdapter(List<BaseWeatherLayout> list) {
        this.layouts = list;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only a View key is removed, since instantiateItem returns views or null.
        boolean isContainerValid = (container != null) && (object instanceof View);
        if (isContainerValid) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return layouts == null ? 0 : layouts.size();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With 2 layouts, positions 0 and 1 pass and 2 fails because 2 > 1. An invalid position or
        // null container returns null instead of throwing.
        boolean isPositionInValid = (position < 0) || (position > (layouts.size() - 1)) || (container == null);
        if (isPositionInValid) {
            DraleRiaLog.warn(":WeatherPagerAdapter ", "index out of bounds page list size:" + layouts.size() + " index:" + position);
            return null;
        }
        View view = layouts.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because the key returned by instantiateItem is the layout view itself.
        return view == object;
    }
}
