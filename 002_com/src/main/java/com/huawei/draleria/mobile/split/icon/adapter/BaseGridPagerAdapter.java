package com.huawei.draleria.mobile.split.icon.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.touchstate.IntTriple;
import app.util3.DraleRiaLog;

import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list of icons into pages of rows by columns; each page is a grid.
 */
public abstract class BaseGridPagerAdapter extends BasePagerAdapter {
    private static final String TAG = "BaseGridPagerAdapter";

    protected final WeakReference<Context> mContextRef;

    protected final SparseArray<RecyclerView> mPages = new SparseArray<>();

    private List<AppIconInfo> allData;

    private final int rowCount;

    private final int columnCount;

    private final int bottomOffset;

    /**
     * The holder of one icon of a page.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        protected final int pageIndex;

        public BaseViewHolder(View view, int pageIndex) {
            super(view);
            this.pageIndex = pageIndex;
        }
    }

    /**
     * @param context the context
     * @param list the icons
     * @param intTriple rows, columns and the extra bottom offset of an icon
     */
    public BaseGridPagerAdapter(Context context, List<AppIconInfo> list, IntTriple intTriple) {
        mContextRef = new WeakReference<>(context);
        allData = list == null ? new ArrayList<>() : list;
        rowCount = Math.max(intTriple.getFirst(), 1);
        columnCount = Math.max(intTriple.getSecond(), 1);
        bottomOffset = intTriple.getThird();
    }

    /**
     * Make the adapter of one page.
     *
     * @param list the icons of the page
     * @param pageIndex the page
     * @param bottomOffset the extra bottom offset of an icon
     * @return the adapter
     */
    public abstract RecyclerView.Adapter<?> generateItemAdapter(@NonNull List<AppIconInfo> list, int pageIndex,
            int bottomOffset);

    public List<AppIconInfo> getAllData() {
        return allData;
    }

    /**
     * Replace all the icons.
     *
     * @param list the icons
     */
    public void setData(List<AppIconInfo> list) {
        allData = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /**
     * Remove an icon, the pages after it move up.
     *
     * @param info the icon
     */
    public void removePageData(AppIconInfo info) {
        if (allData.remove(info)) {
            notifyDataSetChanged();
        }
    }

    public int getPageContentSize() {
        return rowCount * columnCount;
    }

    @Override
    public int getCount() {
        return (allData.size() + getPageContentSize() - 1) / getPageContentSize();
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView page = new RecyclerView(container.getContext());
        page.setLayoutManager(new GridLayoutManager(container.getContext(), columnCount));
        int from = position * getPageContentSize();
        int to = Math.min(from + getPageContentSize(), allData.size());
        List<AppIconInfo> pageData = new ArrayList<>(from < to ? allData.subList(from, to) : new ArrayList<>());
        page.setAdapter(generateItemAdapter(pageData, position, bottomOffset));
        container.addView(page);
        mPages.put(position, page);
        DraleRiaLog.info(TAG, "page " + position + " with " + pageData.size() + " icons");
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (mPages.get(position) == object) {
            mPages.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are made again after a change, as their icons may have moved.
        return POSITION_NONE;
    }
}
