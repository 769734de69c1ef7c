/*
 * Binds a list of app-store entries into rows with a title, an icon and a download button,
 * coloured for the current dark or light theme. Binding hands the view work to the main thread and
 * starts a Glide download for any missing icon. It also wires row clicks to the app detail page
 * and button clicks to the registered listener. Loaded icons are copied, stored on the matching
 * item and announced through a partial update with the icon payload, while refreshAppStatus sends
 * a status payload. Package names are mapped to positions through a cache that replaceItems
 * clears.
 */
package com.huawei.draleria.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.R;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.mobile.split.icon.adapter.BaseAppIconAdapter;
import com.huawei.draleria.mobile.views.DownloadButton;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import appgallery.AppGalleryInfo;

import app.thread.TaskExecutor;

import app.navigation.NavigationUtils;

import app.theme.ThemeManager;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class SelectMapViewRecyclerAdapter extends BaseAppIconAdapter<AppInfo, SelectMapViewRecyclerAdapter.AppViewHolder> {
    /**
     * Held only while the adapter is attached, so icon callbacks can check layout and scroll
     * state. After detach it is null, and loaded icons are then stored on the item without a row
     * refresh.
     */
    private RecyclerView recyclerView;
    protected OnItemClickListener itemClickListener;
    // Package name -> adapter position
    private final Map<String, Integer> positionCache = new ConcurrentHashMap(16);

    public interface OnItemClickListener {
        void onClick(int index, DownloadButton view, AppGalleryInfo appInfo);
    }

    /**
     * Looks up its three views once, at creation; the static getters are how the adapter reads
     * them.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private HwImageView iconView;
        private DownloadButton downloadButton;

        static DownloadButton getDownloadButton(AppViewHolder holder) {
            return holder.downloadButton;
        }

        static TextView getTitleView(AppViewHolder holder) {
            return holder.titleView;
        }

        static HwImageView getIconView(AppViewHolder holder) {
            return holder.iconView;
        }

        public AppViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.select_map_view_recycler_adapter_title_view);
            this.iconView = view.findViewById(R.id.select_map_view_recycler_adapter_icon_view);
            this.downloadButton = view.findViewById(R.id.select_map_view_recycler_adapter_download_button);
        }
    }

    public SelectMapViewRecyclerAdapter(Context context, List<AppInfo> dataList) {
        super(context, dataList);
    }

    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * The cache is cleared before the list changes, because old positions could point at different
     * items.
     */
    public void replaceItems(List<AppInfo> value) {
        this.positionCache.clear();
        super.replaceItems(value);
    }

    /**
     * Only AppGalleryInfo items are bound; other types leave the recycled holder showing whatever
     * it had. The button lambda captures position as it was at bind time. A missing icon starts a
     * download keyed by package name.
     */
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        Optional appInfoOptional = getAppInfoAt(position);
        if (appInfoOptional.isPresent()) {
            AppInfo mAppInfo = (AppInfo) appInfoOptional.get();
            if (mAppInfo instanceof AppGalleryInfo) {
                AppGalleryInfo appInfo = (AppGalleryInfo) mAppInfo;
                if (appInfo.getmIcon() == null) {
                    loadAppIcon(appInfo.getPackageName(), appInfo.getIconUrl());
                }
                bindAppInfoAsync(appInfo, holder);
                applyThemeStyle(holder, ThemeManager.getInstance().isDarkMode());
                holder.itemView.setOnClickListener(view -> launchAppOnClick(appInfo, view));
                AppViewHolder.getDownloadButton(holder).setOnClickListener(view -> onItemClicked(position, holder, appInfo, view));
                return;
            }
            return;
        }
        DraleRiaLog.warn("SelectMapViewRecyclerAdapter ", "getItemViewType, appInfo is null");
    }

    /**
     * Empty payloads fall back to the full bind. Otherwise each String payload is applied: status
     * refreshes the download button, icon resets the icon view, and any other payload is ignored.
     * Example: notifyItemChanged(3, "icon") arrives here and only row 3's icon is redrawn.
     */
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position, @NonNull List<Object> payloads) {
        DraleRiaLog.debug("SelectMapViewRecyclerAdapter ", "onBindViewHolder holder " + holder + "position");
        Optional<AppInfo> mAppInfoOptional = getAppInfoAt(position);
        if (mAppInfoOptional.isPresent()) {
            if (CommonWrapperUtil.isListEmpty(payloads)) {
                onBindViewHolder(holder, position);
                return;
            }
            for (Object mPayload : payloads) {
                if (mPayload instanceof String) {
                    String payload = (String) mPayload;
                    if (payload.equals("status")) {
                        refreshAppState(holder);
                    } else if (payload.equals("icon")) {
                        setAppIconView(holder, mAppInfoOptional.get());
                    }
                }
            }
            return;
        }
        DraleRiaLog.debug("SelectMapViewRecyclerAdapter ", "onBindViewHolder appInfoOptional is null");
    }

    private void refreshAppState(AppViewHolder holder) {
        DraleRiaLog.debug("SelectMapViewRecyclerAdapter ", "setAppState :");
        if (AppViewHolder.getDownloadButton(holder) != null) {
            AppViewHolder.getDownloadButton(holder).refreshState();
        }
    }

    @NonNull
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(mInflater.inflate(R.layout.select_map_view_recycler_adapter_layout, parent, false));
    }

    /**
     * Builds a context for the requested mode so the text colour resolves from the matching theme,
     * then sets the background, title colour and button drawable for the same mode.
     */
    public void applyThemeStyle(AppViewHolder holder, boolean isDarkMode) {
        Context mContext = ThemeManager.getInstance().createContextForMode(isDarkMode);
        holder.itemView.setBackgroundResource(isDarkMode ? R.drawable.select_map_view_recycler_adapter_background_resource_2 : R.drawable.select_map_view_recycler_adapter_background_resource);
        AppViewHolder.getTitleView(holder).setTextColor(ContextCompat.getColor(mContext, isDarkMode ? R.color.select_map_view_recycler_adapter_text_color_2 : R.color.select_map_view_recycler_adapter_text_color));
        AppViewHolder.getDownloadButton(holder).setButtonBackgroundDrawable(isDarkMode);
    }

    private static void launchAppOnClick(AppGalleryInfo appInfo, View view) {
        NavigationUtils.openAppDetail(appInfo.getPackageName());
    }

    private void onItemClicked(int position, AppViewHolder holder, AppGalleryInfo appInfo, View view) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onClick(position, AppViewHolder.getDownloadButton(holder), appInfo);
        }
    }

    /**
     * An empty URL means no download. The target copies the bitmap before passing it on, so the
     * stored icon is separate from the bitmap Glide manages; a null config falls back to
     * ARGB_8888.
     */
    private void loadAppIcon(final String packageName, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(this.mContext).asBitmap().load(url).dontAnimate().into(new CustomTarget<Bitmap>() {
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Bitmap.Config config = resource.getConfig() != null ? resource.getConfig() : Bitmap.Config.ARGB_8888;
                SelectMapViewRecyclerAdapter.this.onIconLoaded(resource.copy(config, false), packageName);
            }

            // Nothing to release here, since a copy of the bitmap has already been wrapped and
            // stored on the item.
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Looks the package up again because the list may have changed during the download. If the
     * package is gone (-1), the icon is dropped.
     */
    private void onIconLoaded(@NonNull Bitmap resource, String packageName) {
        if (resource != null) {
            final Drawable bitmapDrawable = new BitmapDrawable(this.mContext.getResources(), resource);
            int position = getItemPosition(packageName);
            if (position != -1) {
                getAppInfoAt(position).ifPresent(appInfo -> appInfo.setIcon(bitmapDrawable));
                if (this.recyclerView != null) {
                    // Payload updates must not be posted while the list is laying out or scrolling
                    if (this.recyclerView.isComputingLayout() || this.recyclerView.getScrollState() != 0) {
                        // Posting defers the refresh until after the current layout pass or scroll
                        // frame; a scroll state of 0 means idle.
                        this.recyclerView.post(new Runnable() {
                            public void run() {
                                SelectMapViewRecyclerAdapter.this.refreshIcon(packageName);
                            }
                        });
                    } else {
                        refreshIcon(packageName);
                    }
                }
            }
        }
    }

    /**
     * Bounds-checked read: out-of-range positions and null entries give empty, so callers never
     * index past the list.
     */
    private Optional<AppInfo> getAppInfoAt(int position) {
        if (position < 0 || position >= this.mDataList.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(this.mDataList.get(position));
    }

    /**
     * Fallbacks run in order: the item's own drawable first, then a bundled mipmap for a fixed set
     * of package names. Any other package sets a null drawable, which clears the icon the recycled
     * view was showing.
     */
    private void setAppIconView(AppViewHolder holder, AppInfo appInfo) {
        DraleRiaLog.debug("SelectMapViewRecyclerAdapter ", "setAppIcon :");
        if (AppViewHolder.getIconView(holder) == null) {
            return;
        }
        Drawable appIcon = appInfo.getmIcon();
        if (appIcon != null) {
            AppViewHolder.getIconView(holder).setImageDrawable(appIcon);
            return;
        }
        String packageName = appInfo.getPackageName();
        switch (packageName) {
            case "com.android.mediacenter":
            case "com.huawei.music":
                appIcon = this.mContext.getDrawable(R.mipmap.select_map_view_music_icon);
                break;
            case "com.tencent.qqmusic":
                appIcon = this.mContext.getDrawable(R.mipmap.select_map_view_music_icon_3);
                break;
            case "com.kugou.android":
                appIcon = this.mContext.getDrawable(R.mipmap.select_map_view_music_icon_2);
                break;
            case "com.ximalaya.ting.android":
                appIcon = this.mContext.getDrawable(R.mipmap.select_map_view_audio_icon);
                break;
            case "com.baidu.BaiduMap":
                appIcon = this.mContext.getDrawable(R.mipmap.select_map_view_map_icon);
                break;
            case "com.autonavi.minimap":
                appIcon = this.mContext.getDrawable(R.mipmap.select_map_view_map_icon_2);
                break;
            case "com.netease.cloudmusic":
                appIcon = this.mContext.getDrawable(R.mipmap.select_map_view_music_icon_4);
                break;
            default:
                break;
        }
        AppViewHolder.getIconView(holder).setImageDrawable(appIcon);
    }

    /**
     * Posts to the main thread, so the views fill in after onBindViewHolder returns. Null
     * arguments are only logged.
     */
    private void bindAppInfoAsync(AppGalleryInfo appInfo, AppViewHolder holder) {
        if (appInfo == null || holder == null) {
            DraleRiaLog.warn("SelectMapViewRecyclerAdapter ", "appInfo is null or presenter is null");
        } else {
            TaskExecutor.runOnMainThread(() -> bindAppInfo(appInfo, holder));
        }
    }

    /**
     * Names of two characters or fewer are replaced by a fixed string resource. For example, a
     * two-character name shows the resource text, while a three-character name is shown as is.
     */
    private void bindAppInfo(AppGalleryInfo appInfo, AppViewHolder holder) {
        Context context = this.mContext;
        setAppIconView(holder, appInfo);
        if (!(AppViewHolder.getTitleView(holder) == null || context == null)) {
            AppViewHolder.getTitleView(holder).setText(appInfo.getmName().length() > 2 ? appInfo.getmName() : context.getString(R.string.app_name_hwmusic));
        }
        if (AppViewHolder.getDownloadButton(holder) != null) {
            AppViewHolder.getDownloadButton(holder).setAppInfo(appInfo);
            AppViewHolder.getDownloadButton(holder).refreshState();
        }
    }

    /**
     * Checking presence first also fills the cache, so the lookup in notifyPayloadChanged becomes
     * a cache hit.
     */
    public void refreshAppStatus(String packageName) {
        if (getItemPosition(packageName) == -1) {
            DraleRiaLog.warn("SelectMapViewRecyclerAdapter ", "refreshAppStatus, appPkgName is invalid");
        } else {
            refreshStatus(packageName);
        }
    }

    /**
     * A cache hit returns at once. Otherwise the list is scanned from the start and the first
     * matching index is cached. The scan stops with -1 at the first null entry or the first item
     * that is not an AppGalleryInfo. Example: for the list [A, B, C], looking up C's package
     * checks positions 0 and 1, then caches and returns 2.
     */
    private int getItemPosition(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.warn("SelectMapViewRecyclerAdapter ", "getItemPosition, appPkgName is empty");
            return -1;
        } else if (this.positionCache.containsKey(appPkgName)) {
            return this.positionCache.get(appPkgName).intValue();
        } else {
            if (this.mDataList == null) {
                return -1;
            }
            int i = 0;
            while (i < this.mDataList.size()) {
                Optional<AppInfo> appInfoOptional = getAppInfoAt(i);
                if (appInfoOptional.isPresent()) {
                    AppInfo appInfo = appInfoOptional.get();
                    if (appInfo instanceof AppGalleryInfo) {
                        if (TextUtils.equals(appPkgName, ((AppGalleryInfo) appInfo).getPackageName())) {
                            this.positionCache.put(appPkgName, Integer.valueOf(i));
                            return i;
                        } else {
                            i++;
                            continue;
                        }
                    } else {
                        return -1;
                    }
                }
                DraleRiaLog.warn("SelectMapViewRecyclerAdapter ", "getItemPosition, appInfo is null");
                return -1;
            }
            return -1;
        }
    }

    private void refreshIcon(String appPkgName) {
        notifyPayloadChanged(appPkgName, "icon");
    }

    private void refreshStatus(String appPkgName) {
        notifyPayloadChanged(appPkgName, "status");
    }

    /**
     * The position is resolved now, but notifyItemChanged runs later on the main thread using that
     * index.
     */
    private void notifyPayloadChanged(String packageName, String payload) {
        int position = getItemPosition(packageName);
        if (position == -1) {
            DraleRiaLog.warn("SelectMapViewRecyclerAdapter ", "invalid appPkgName");
        } else {
            TaskExecutor.runOnMainThread(() -> notifyItemChanged(position, payload));
        }
    }

    /**
     * Replaces any previous listener. Passing null turns button clicks into no-ops, since
     * onItemClicked checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
