/*
 * Binds a mixed list of header entries and updatable app entries to a RecyclerView, choosing a
 * header holder or an app-row holder by item type and passing the presenter to each app row.
 * setRecycleData replaces the list, clears the package-to-position cache and starts an icon fetch
 * for each app entry. Later changes to one app are sent as partial updates: the package name is
 * resolved to a position through the cache, then notifyItemChanged is called with a "status" or
 * "icon" payload, posted to the main thread when called from another thread. The payload overload
 * of onBindViewHolder then refreshes only that part of the row.
 */
package com.huawei.hicar.externalapps.appgallery.view;

import com.huawei.draleria.externalapps.appgallery.view.AppGalleryItemView;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.base.util.AppUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.bitmap.BitmapManager;
import com.huawei.hicar.externalapps.appgallery.bean.AppGalleryHeaderInfo;
import com.huawei.hicar.externalapps.appgallery.bean.AppGalleryUpdateAppInfo;
import com.huawei.hicar.externalapps.appgallery.presenter.IAppGalleryPresenter;
import com.huawei.hicar.externalapps.appgallery.util.AppGalleryScaleUtil;
import com.huawei.hicar.externalapps.appgallery.util.AppGalleryScaleUtil.ScaleInfo;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwsubheader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import app.thread.TaskExecutor;

/**
 * RecyclerView Adapter
 */
public class AppGalleryItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AppGalleryItemAdapter ";

    /**
     * Payload key that makes a row refresh only its status; it is matched in the payload overload
     * of onBindViewHolder.
     */
    private static final String PAYLOAD_STATUS = "status";

    private static final String PAYLOAD_ICON = "icon";

    // 列表项类型：Header
    private static final int VIEW_HEADER = 1;

    // 列表项类型：更新项
    private static final int VIEW_APP_ITEM = 2;

    private IAppGalleryPresenter presenter;

    private List<AppInfo> appInfoList = new ArrayList<>(0);

    /**
     * Cache from package name to list position. getItemPosition fills it lazily, and
     * setRecycleData clears it whenever a new list is installed.
     */
    private final Map<String, Integer> packagePositions = new HashMap<>(0);

    private ScaleInfo scaleInfo;

    public AppGalleryItemAdapter(IAppGalleryPresenter presenter, ScaleInfo scaleInfo) {
        this.presenter = presenter;
        // A null scale is replaced by a default ScaleInfo, so both view holders always receive an
        // instance.
        this.scaleInfo = scaleInfo == null ? new AppGalleryScaleUtil.ScaleInfo() : scaleInfo;
    }

    public void setRecycleData(List<AppInfo> infoList) {
        if (infoList == null) {
            DraleRiaLog.d(TAG, "appInfoList is null");
            return;
        }

        // The list is kept by reference, not copied, so later changes the caller makes to it are
        // seen by the adapter.
        appInfoList = infoList;
        // Positions cached for the old list would point at the wrong rows, so the cache is emptied
        // before any lookup runs on the new list.
        packagePositions.clear();
        for (AppInfo appInfo : infoList) {
            if (!(appInfo instanceof AppGalleryUpdateAppInfo)) {
                continue;
            }
            AppGalleryUpdateAppInfo updateAppInfo = (AppGalleryUpdateAppInfo) appInfo;
            // Headers never reach this call because of the type check above, and entries with an
            // empty icon URL are dropped inside loadIcon.
            loadIcon(updateAppInfo.getPackageName(), updateAppInfo.getIconUrl());
        }
    }

    @Override
    public int getItemViewType(int position) {
        Optional<AppInfo> appInfoOptional = getAppInfo(position);
        if (!appInfoOptional.isPresent()) {
            DraleRiaLog.d(TAG, "getItemViewType, appInfo is null");
            // Returning 0 matches neither VIEW_HEADER nor VIEW_APP_ITEM, so onCreateViewHolder
            // falls through to its default branch.
            return 0;
        }

        AppInfo info = appInfoOptional.get();
        if (info instanceof AppGalleryHeaderInfo) {
            return VIEW_HEADER;
        } else if (info instanceof AppGalleryUpdateAppInfo) {
            return VIEW_APP_ITEM;
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows where an item sits rather than which app it
        // is.
        return position;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_HEADER:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(com.huawei.hicar.R.layout.item_appgallery_header, parent, false);
                holder = new HeaderViewHolder(headerView, scaleInfo);
                break;
            case VIEW_APP_ITEM:
                View appInfoView = LayoutInflater.from(parent.getContext())
                        .inflate(com.huawei.hicar.R.layout.item_appgallery_more, parent, false);
                holder = new AppItemViewHolder(appInfoView, scaleInfo);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        Optional<AppInfo> appInfoOptional = getAppInfo(position);
        if (!appInfoOptional.isPresent()) {
            DraleRiaLog.d(TAG, "getItemViewType, appInfo is null");
            return;
        }

        // The type is recomputed from the same entry. Each branch then re-checks both the entry
        // class and the holder class before casting, and returns silently on any mismatch.
        switch (getItemViewType(position)) {
            case VIEW_HEADER:
                if (!(appInfoOptional.get() instanceof AppGalleryHeaderInfo)) {
                    return;
                }
                AppGalleryHeaderInfo headerInfo = (AppGalleryHeaderInfo) appInfoOptional.get();
                if (!(holder instanceof HeaderViewHolder)) {
                    return;
                }
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.titleView.setText(headerInfo.getTitle());
                break;
            case VIEW_APP_ITEM:
                if (!(appInfoOptional.get() instanceof AppGalleryUpdateAppInfo)) {
                    return;
                }
                AppGalleryUpdateAppInfo appItemInfo = (AppGalleryUpdateAppInfo) appInfoOptional.get();
                if (!(holder instanceof AppItemViewHolder)) {
                    return;
                }
                AppItemViewHolder appItemViewHolder = (AppItemViewHolder) holder;
                if (!(appItemViewHolder.contentView instanceof AppGalleryItemView)) {
                    return;
                }
                AppGalleryItemView contentView = (AppGalleryItemView) appItemViewHolder.contentView;
                // The row view receives both the app entry and the presenter; all per-app display
                // is done by bindData.
                contentView.bindData(appItemInfo, presenter);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which is what RecyclerView passes when no
        // payload was given.
        if (AppUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
            return;
        }

        // Only app rows take partial updates, so a header that receives payloads is left
        // unchanged.
        if (!(holder instanceof AppItemViewHolder)) {
            return;
        }
        AppItemViewHolder viewHolder = (AppItemViewHolder) holder;
        if (!(viewHolder.contentView instanceof AppGalleryItemView)) {
            return;
        }
        AppGalleryItemView rowItem = (AppGalleryItemView) viewHolder.contentView;
        // Several payloads can arrive together, so each one is applied in turn; non-string
        // payloads and unknown keys are ignored.
        for (Object payload : payloads) {
            if (!(payload instanceof String)) {
                continue;
            }
            switch ((String) payload) {
                case PAYLOAD_STATUS:
                    rowItem.refreshStatus();
                    break;
                case PAYLOAD_ICON:
                    rowItem.refreshIcon();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the icon payload for the given package, so only refreshIcon runs on that row.
     */
    final void notifyItemIconChanged(String pkgName) {
        notifyAppItemChanged(pkgName, PAYLOAD_ICON);
    }

    private void notifyItemStatusChanged(String pkgName) {
        notifyAppItemChanged(pkgName, PAYLOAD_STATUS);
    }

    @Override
    public int getItemCount() {
        return appInfoList.size();
    }

    private void notifyAppItemChanged(String pkgName, String payloads) {
        // A result of -1 covers both an empty package name and a package that is not in the list.
        final int updatePosition = getItemPosition(pkgName);
        if (updatePosition == -1) {
            DraleRiaLog.d(TAG, "invalid appPkgName");
            return;
        }

        // RecyclerView change notifications belong on the main thread, so a call from any other
        // thread is posted to the main handler instead of notifying directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyItemChanged(updatePosition, payloads);
        } else {
            // The position is computed before posting, so the posted update uses the position
            // found at call time.
            TaskExecutor.getInstance().getMainHandler().post(() -> notifyItemChanged(updatePosition, payloads));
        }
    }

    private void loadIcon(final String pkgName, String url) {
        // An empty or null URL skips the fetch entirely.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BitmapManager.getInstance().fetchBitmap(url, new IconLoadCallback(this, pkgName), 1);
    }

    public void refreshAppStatus(String appPkgName) {
        // Resolving the position here also fills the cache, so the lookup inside
        // notifyAppItemChanged becomes a map hit.
        final int updatePosition = getItemPosition(appPkgName);
        if (updatePosition == -1) {
            DraleRiaLog.d(TAG, "refreshAppStatus, appPkgName is invalid");
            return;
        }
        notifyItemStatusChanged(appPkgName);
    }

    final int getItemPosition(String appPkgName) {
        if (TextUtils.isEmpty(appPkgName)) {
            DraleRiaLog.d(TAG, "getItemPosition, appPkgName is empty");
            return -1;
        }
        // A cached package returns without scanning the list.
        if (packagePositions.containsKey(appPkgName)) {
            return packagePositions.get(appPkgName);
        }
        // On a miss the list is scanned from the start and the first match is cached. For example,
        // with [header, appA, appB], asking for appB scans positions 0 to 2 and stores 2, and the
        // next call returns 2 straight from the map.
        for (int position = 0; position < appInfoList.size(); position++) {
            if (appPkgName.equals(appInfoList.get(position).getPackageName())) {
                packagePositions.put(appPkgName, position);
                return position;
            }
        }
        return -1;
    }

    private Optional<AppInfo> getAppInfo(int position) {
        // Out-of-range positions and null entries both give an empty Optional, which callers treat
        // as a row to skip.
        if (position >= 0 && position < appInfoList.size()) {
            return Optional.ofNullable(appInfoList.get(position));
        }
        return Optional.empty();
    }

    /**
     * Holder for an app row. The inflated root is kept as the content view, and it receives the
     * scale settings when it is an AppGalleryItemView.
     */
    private static class AppItemViewHolder extends RecyclerView.ViewHolder {
        private View contentView;

        AppItemViewHolder(@NonNull View itemView, ScaleInfo scale) {
            super(itemView);
            this.contentView = itemView;

            if (contentView instanceof AppGalleryItemView) {
                ((AppGalleryItemView) contentView).setScaleInfo(scale);
            }
        }
    }

    /**
     * ViewHolder for the header.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;

        HeaderViewHolder(@NonNull View itemView, ScaleInfo scale) {
            super(itemView);
            titleView = itemView.findViewById(R.id.hwsubheader_title_left);

            // The title text and the header icon are resized by the same ratio, and only when
            // scaling is needed.
            if (scale != null && scale.isNeedScale()) {
                float coe = scale.getScaleRatio();
                AppGalleryScaleUtil.scaleTextView(titleView, coe);

                AppGalleryScaleUtil.scaleView(itemView.findViewById(com.huawei.hicar.R.id.header_icon), coe);
            }

            // The nested view in the header layout is made non-focusable, so it cannot take focus
            // itself.
            itemView.findViewById(com.huawei.uikit.car.hwsubheader.R.id.hwsubheader_recyclerview).setFocusable(false);
        }
    }
}
