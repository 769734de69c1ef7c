/*
 * Feeds a RecyclerView from a flat list of AppInfo entries, drawing category-title rows (view type
 * 1) and app rows (view type 2) through two holder classes that apply the scale settings once,
 * when the holder is created. If a row has no icon when it is bound, the icon is fetched by URL
 * with Glide. When the bitmap arrives it is stored on the matching AppInfo, and an "icon" payload
 * change is posted; the payload bind overload turns that into a partial refresh of the item view
 * instead of a full rebind. Package names map to positions through a cache, which setAppInfoList
 * clears when it replaces the list. The RecyclerView reference exists only between attach and
 * detach, and the view-touching methods return early outside that window.
 */
package com.huawei.draleria.externalapps.appgallery.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import appgallery.AppGalleryCategoryTitle;
import appgallery.AppGalleryInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.display6.CarDisplayUtils;

import app.display2.ScaleUtils;
import app.display2.ScaleUtils.ScaleSpec;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RecyclerView适配器用于展示分类标题和应用项
 *
 */
public class AppGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AppGalleryItemAdapter ";

    /**
     * The index in this list is the adapter position; setAppInfoList stores the caller's list
     * object itself, so the caller's later in-place edits show up here without any notify.
     */
    private List<AppInfo> appInfoList = new ArrayList<>(16);
    /**
     * Maps a package name to its adapter position; getItemPosition fills it lazily, and only
     * setAppInfoList clears it, so in-place edits to the list leave stale entries.
     */
    private final Map<String, Integer> positionCache = new ConcurrentHashMap<>(16);
    /**
     * Forwarded unchanged to every AppViewHolder, which hands it to
     * AppGalleryItemView.setViewType.
     */
    private int spanCount = 0;
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; every method that
     * uses it checks for null first.
     */
    private RecyclerView recyclerView = null;
    private ScaleSpec scaleConfig;

    /**
     * 构造函数：初始化适配器配置
     *
     * @param scaleSpec 缩放规格配置
     * @param spanCount 传给应用条目视图的视图类型
     */
    public AppGalleryAdapter(ScaleSpec scaleSpec, int spanCount) {
        // Never null after construction, so the holders always receive a spec, even if it is the
        // default one.
        this.scaleConfig = scaleSpec == null ? new ScaleSpec() : scaleSpec;
        this.spanCount = spanCount;
    }

    /**
     * 分类标题的ViewHolder
     *
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;

        HeaderViewHolder(@NonNull View itemView, ScaleSpec scaleSpec) {
            super(itemView);
            titleView = itemView.findViewById(com.huawei.uikit.hwsubheader.R.id.hwsubheader_title_left);
            // Scaling runs once per holder at creation, so every later bind reuses the already
            // scaled title views.
            if (scaleSpec != null && scaleSpec.isScaled()) {
                float scale = scaleSpec.getScale();
                ScaleUtils.scaleTextAndView(titleView, scale);
                ScaleUtils.scaleView(itemView.findViewById(R.id.ll_title), scale);
            }
            // Turns off focus on the header's nested list, so focus navigation does not stop on
            // it.
            itemView.findViewById(com.huawei.uikit.car.hwsubheader.R.id.hwsubheader_recyclerview).setFocusable(false);
        }
    }

    /**
     * AppViewHolder，并处理缩放逻辑
     *
     */
    private static class AppViewHolder extends RecyclerView.ViewHolder {
        private View itemContainer;

        /**
         * 构造函数，初始化AppViewHolder
         *
         * @param itemView ViewHolder的itemView
         * @param scaleSpec 缩放规格
         * @param spanCount 应用条目视图的视图类型
         */
        AppViewHolder(@NonNull View itemView, ScaleSpec scaleSpec, int spanCount) {
            super(itemView);
            this.itemContainer = itemView;
            // Only AppGalleryItemView roots get scale and view-type settings; any other root is
            // left as it is, and onBindViewHolder later skips it.
            if (itemView instanceof AppGalleryItemView) {
                ((AppGalleryItemView) itemView).setScaleInfo(scaleSpec);
                ((AppGalleryItemView) itemView).setViewType(spanCount);
            }
        }
    }

    /**
     * 根据应用包名异步加载应用图标
     *
     * @param pkgName 应用包名
     * @param iconUrl 图标网络地址
     */
    private void loadIcon(String pkgName, String iconUrl) {
        // With no URL no request is made, and the model's icon stays null, so each later full bind
        // tries again.
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // The bitmap is copied into a BitmapDrawable on the model and not kept by this target, so
        // onLoadCleared has nothing to release.
        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                @Nullable Transition<? super Bitmap> transition) {
                applyIcon(resource, pkgName);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        // Using the application context ties the request to the application's lifecycle rather
        // than to a screen.
        Glide.with(CarApplication.getAppContext()).asBitmap().load(iconUrl).dontAnimate()
                .into(target);
    }

    /**
     * 获取指定位置的应用信息
     *
     * @param position 列表中的位置索引
     * @return 应用信息可选值，若位置无效则返回空
     */
    private Optional<AppInfo> getAppInfo(int position) {
        // Out-of-range positions and null list elements both yield an empty Optional.
        if (position < 0 || position >= appInfoList.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(appInfoList.get(position));
    }

    /**
     * 根据应用包名获取在列表中的位置信息
     *
     * @param appPkgName 应用包名
     * @return 应用在列表中的位置，若未找到则返回-1
     */
    private int getItemPosition(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn(
                    TAG,
                    "getItemPosition, appPkgName is empty");
            return -1;
        }
        // A cache hit returns the stored index without checking that the list still holds that
        // package at that index.
        if (positionCache.containsKey(appPkgName)) {
            return positionCache.get(appPkgName);
        }
        // Linear scan in which the first match wins; for example, with [title, A, B], looking up
        // "B" returns 2 and caches it. Duplicate package names always resolve to the earliest one.
        for (int i = 0; i < appInfoList.size(); i++) {
            if (appPkgName.equals(appInfoList.get(i).getPackageName())) {
                positionCache.put(appPkgName, i);
                return i;
            }
        }
        // Misses are not cached, so an unknown package is searched again on every call.
        return -1;
    }

    /**
     * Acts only on a row that is currently laid out as an AppGalleryItemView, and pauses its
     * download.
     */
    private void refreshItemView(int position) {
        if (recyclerView == null) {
            return;
        }
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (!(view instanceof AppGalleryItemView)) {
            return;
        }
        ((AppGalleryItemView) view).pauseDownload();
    }

    /**
     * Called from Glide's onResourceReady. It finds the row by package name, stores the icon on
     * the model, and then requests an "icon" payload refresh for that row.
     */
    private void applyIcon(@NonNull Bitmap bitmap, String pkgName) {
        if (bitmap == null) {
            return;
        }
        Drawable icon = new BitmapDrawable(CarApplication.getAppContext().getResources(), bitmap);
        int position = getItemPosition(pkgName);
        if (position == -1) {
            return;
        }
        // The model is updated first, so a later full bind finds the icon and does not load it
        // again.
        getAppInfo(position).ifPresent(appInfo -> setItemIcon(icon, appInfo));

        if (recyclerView == null) {
            return;
        }
        // RecyclerView throws if it is notified while computing layout, so during layout or
        // scrolling the refresh is posted to a later turn of the main loop.
        if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            refreshIcon(pkgName);
        } else {
            recyclerView.post(() -> refreshIconDeferred(pkgName));
        }
    }

    private static void setItemIcon(Drawable icon, AppInfo appInfo) {
        appInfo.setIcon(icon);
    }

    private void refreshIconDeferred(String appPkgName) {
        refreshIcon(appPkgName);
    }

    /**
     * The position is resolved on the calling thread, but the notify always runs on the main
     * thread.
     */
    private void postPayloadChange(final String appPkgName, final String payload) {
        int position = getItemPosition(appPkgName);
        if (position == -1) {
            DraleRiaLog.warn(TAG, "invalid appPkgName");
            return;
        }
        TaskExecutor.runOnMainThread(() -> notifyItemPayloadChanged(position, payload));
    }

    private void notifyItemPayloadChanged(int position, String payload) {
        // Passing a payload makes RecyclerView call the three-argument onBindViewHolder with this
        // string in its payload list.
        notifyItemChanged(position, payload);
    }

    private void refreshIcon(String appPkgName) {
        postPayloadChange(appPkgName, "icon");
    }

    private void refreshStatus(String appPkgName) {
        postPayloadChange(appPkgName, "status");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return appInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and AppInfo subclasses other than the two known types give 0, a
        // type for which onCreateViewHolder builds no holder.
        Optional<AppInfo> optionalAppInfo = getAppInfo(position);
        if (!optionalAppInfo.isPresent()) {
            DraleRiaLog.warn(TAG, "getItemViewType, appInfo is null");
            return 0;
        }
        AppInfo appInfo = optionalAppInfo.get();
        if (appInfo instanceof AppGalleryCategoryTitle) {
            return 1;
        } else if (appInfo instanceof AppGalleryInfo) {
            return 2;
        }
        return 0;
    }

    /**
     * 滚动到指定的应用位置
     *
     * @param appPkgName 应用的包名
     */
    public void scrollToApp(String appPkgName) {
        // There are three cases. A laid-out item view only has its download paused and the method
        // returns. An off-screen row is scrolled to first. A row of another view type gets no
        // scroll. Both of the last two cases then schedule the delayed pause.
        if (recyclerView == null) {
            return;
        }
        int position = getItemPosition(appPkgName);
        if (position == -1) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view instanceof AppGalleryItemView) {
            ((AppGalleryItemView) view).pauseDownload();
            return;
        }
        if (view == null) {
            recyclerView.scrollToPosition(position);
        }
        // The 300 ms delay gives the scroll time to lay the row out; if the row is still not an
        // AppGalleryItemView by then, refreshItemView does nothing.
        recyclerView.postDelayed(
                () -> refreshItemView(position), 300);
    }

    /**
     * 刷新应用状态
     *
     * @param appPkgName 应用的包名
     */
    public void refreshAppStatus(String appPkgName) {
        // The position is checked here, and refreshStatus looks it up again, normally hitting the
        // cache filled by this call.
        int position = getItemPosition(appPkgName);
        if (position == -1) {
            DraleRiaLog.warn(TAG, "refreshAppStatus, appPkgName is invalid");
            return;
        }
        refreshStatus(appPkgName);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // Every fully bound holder is marked non-recyclable, so RecyclerView keeps it out of
            // its recycle pool and creates new holders for rows that scroll in.
            holder.setIsRecyclable(false);
        }
        Optional<AppInfo> optionalAppInfo = getAppInfo(position);
        if (!optionalAppInfo.isPresent()) {
            DraleRiaLog.warn(TAG, "getItemViewType, appInfo is null");
            return;
        }
        // The type is derived again from the model, and the instanceof checks below stop a holder
        // of the wrong class from being bound with this data.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                if (!(optionalAppInfo.get() instanceof AppGalleryCategoryTitle)) {
                    return;
                }
                AppGalleryCategoryTitle title = (AppGalleryCategoryTitle) optionalAppInfo.get();
                if (!(holder instanceof HeaderViewHolder)) {
                    return;
                }
                ((HeaderViewHolder) holder).titleView.setText(title.getCategoryName());
                break;
            case 2:
                if (!(optionalAppInfo.get() instanceof AppGalleryInfo)) {
                    return;
                }
                AppGalleryInfo info = (AppGalleryInfo) optionalAppInfo.get();
                // The icon fetch starts before the holder checks, so it runs even if the holder
                // turns out not to fit; its result comes back through applyIcon as an "icon"
                // payload.
                if (info.getmIcon() == null) {
                    loadIcon(info.getPackageName(), info.getIconUrl());
                }
                if (!(holder instanceof AppViewHolder)) {
                    return;
                }
                if (!(((AppViewHolder) holder).itemContainer instanceof AppGalleryItemView)) {
                    return;
                }
                AppGalleryItemView pageView = (AppGalleryItemView) ((AppViewHolder) holder).itemContainer;
                pageView.setAppInfo(info);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder = null;
        // The view types must match getItemViewType: 1 builds a title row and 2 builds an app row.
        switch (viewType) {
            case 1:
                itemView =
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.appgallery_category_title_item, parent, false);
                ((LinearLayout) itemView.findViewById(R.id.ll_title)).setBackgroundResource(
                        com.huawei.draleria.deviceai.R.color.emui_color_subbg);
                holder = new HeaderViewHolder(itemView, scaleConfig);
                break;
            case 2:
                itemView =
                        LayoutInflater.from(CarDisplayUtils.getCarDisplayContext().orElseGet(parent::getContext))
                                .inflate(R.layout.appgallery_item, parent, false);
                holder = new AppViewHolder(itemView, scaleConfig, spanCount);
                break;
            default:
                break;
        }
        // Stays null for any view type other than 1 or 2.
        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * 设置所有应用条目的进度按钮是否可获取焦点
     *
     * @param isFocus 是否可获取焦点
     */
    public void setButtonsFocusable(boolean isFocus) {
        if (recyclerView == null) {
            return;
        }
        // Only children attached at this moment are updated; rows bound later are not changed
        // here.
        for (int viewPosition = 0; viewPosition < recyclerView.getChildCount(); viewPosition++) {
            View childView = recyclerView.getChildAt(viewPosition);
            if (childView instanceof AppGalleryItemView) {
                ((AppGalleryItemView) childView).setProgressButtonFocusable(isFocus);
            }
        }
    }

    /**
     * 替换列表数据并在主线程刷新
     *
     * @param list 新的应用信息列表
     */
    public void setAppInfoList(List<AppInfo> list) {
        if (list == null) {
            DraleRiaLog.warn(TAG, "appInfoList is null");
            return;
        }
        // The list and the cache are swapped on the calling thread, so the old positions can never
        // leak into the new list, while the full refresh itself is posted to the main thread.
        this.appInfoList = list;
        this.positionCache.clear();
        TaskExecutor.runOnMainThread(this::notifyDataSetChanged);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, which goes to the two-argument overload.
        if (CommonWrapperUtil.isListEmpty(payloads)) {
            onBindViewHolder(holder, position);
            return;
        }

        // Payloads affect only app rows; title rows ignore them.
        if (!(holder instanceof AppViewHolder)) {
            return;
        }
        if (!(((AppViewHolder) holder).itemContainer instanceof AppGalleryItemView)) {
            return;
        }
        AppGalleryItemView pageView = (AppGalleryItemView) ((AppViewHolder) holder).itemContainer;

        // Several payloads can arrive merged in one call; for example, ["icon", "status"]
        // refreshes the icon and then the progress, in that order. Non-string and unknown payloads
        // are skipped.
        for (Object object : payloads) {
            if (!(object instanceof String)) {
                continue;
            }
            switch ((String) object) {
                case "icon":
                    pageView.refreshIcon();
                    break;
                case "status":
                    pageView.refreshProgress();
                    break;
                default:
                    break;
            }
        }
    }
}
