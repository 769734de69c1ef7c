/*
 * Shows phone apps as a grid of icon, name and checkbox cells, and keeps a set of selected package
 * names that clicks toggle. Each PhoneAppInfo bean is turned into an AppInfo by MoreAppManager at
 * bind time, and the cell is sized from CarAppLayoutAttr. When an app has no icon, Glide fetches
 * the bean's icon URL and the result is cached per package in iconCache. The row is then refreshed
 * with the KEY_ICON payload, so only the icon view is rebound. setData replaces the list and the
 * selected set but does not call any notify method itself.
 */
package com.huawei.draleria.externalapps.moreapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo.PhoneAppInfo;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.extraapp.view.DownloadAppInfo;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import app.display6.CarDisplayUtils;

import app.dpi.MoreAppManager;
import com.huawei.hicar.common.CommonUtil;

/**
 *外部应用适配器
 *
 */
public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.AppViewHolder>
        implements View.OnClickListener {
    /**
     * Payload marker passed to notifyItemChanged; the payload overload of onBindViewHolder updates
     * only the icon when the payloads contain it.
     */
    private static final String KEY_ICON = "icon";
    /**
     * App type whose clicks in onClick go through handleSelectWithDialog before the default
     * toggle.
     */
    private static final int TYPE_PHONE = 2;
    private static final String TAG = "MoreAppAdapter ";

    /**
     * Copy-on-write, so the scan in updateIconBitmap works on a snapshot and cannot fail with
     * ConcurrentModificationException if setData replaces the list meanwhile.
     */
    private final List<PhoneAppInfo> appList = new CopyOnWriteArrayList<>();
    private final Context context;
    /**
     * Live set read by updateCheckIcon and onClick, changed in place by setSelectState, replaced
     * wholesale by setData and returned uncopied by getSelectedPackages.
     */
    private final Set<String> selectedPackages = new CopyOnWriteArraySet<>();
    /**
     * Keyed by package name and filled from downloaded bitmaps; consulted before the default icon
     * is shown, and this class never removes entries.
     */
    private final Map<String, Drawable> iconCache = new ConcurrentHashMap<>();
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; icon refreshes
     * are skipped while it is null.
     */
    private RecyclerView recyclerView = null;
    private final int layoutId;
    private final CarAppLayoutAttr layoutAttr;

    MoreAppAdapter(Context context, int layoutId, CarAppLayoutAttr layoutAttr) {
        this.context = context;
        this.layoutId = layoutId;
        this.layoutAttr = layoutAttr;
    }

    /**
     * 异步加载应用图标
     *
     * @param packageName 包名
     * @param iconUrl     图标路径
     */
    private void loadIcon(String packageName, String iconUrl) {
        // With no URL nothing is requested and the placeholder set in onBindViewHolder stays.
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // Bound to the application context, so the request follows the application lifecycle
        // rather than any screen's.
        Glide.with(CarApplication.getAppContext())
                .asBitmap()
                .load(iconUrl)
                .dontAnimate()
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap,
                                                @Nullable Transition<? super Bitmap> transition) {
                        // The bitmap is matched back to a row by package name, not by position,
                        // because rows may have moved while loading.
                        MoreAppAdapter.this.updateIconBitmap(bitmap, packageName);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * 处理带确认框的选择逻辑
     *
     * @param viewHolder  当前ViewHolder
     * @param appInfo     应用信息
     * @param packageName 包名
     * @param selected    已选集合
     * @param isSelected  当前是否被选中
     * @return true表示已处理，false 表示继续执行默认
     */
    private boolean handleSelectWithDialog(AppViewHolder viewHolder, AppInfo appInfo,
                                           String packageName, Set<String> selected,
                                           boolean isSelected) {
        // This check runs first, so an app reported as navigating can be neither selected nor
        // deselected; the dialog is shown and the click is consumed.
        if (MoreAppManager.getInstance().isNavigatingApp(appInfo.getPackageName())) {
            MoreAppManager.getInstance().showNavigatingDialog();
            return true;
        }
        // Deselecting needs no confirmation: returning false makes onClick call setSelectState
        // with true, which removes the package.
        if (isSelected) {
            return false;
        } else {
            // Selecting waits for the dialog. The "left" button cancels, and any other button id
            // passes false to setSelectState, which marks the package as selected.
            MoreAppManager.getInstance().showConfirmDialog(new DialogWindowManager.DialogCallback() {
                @Override
                public void onButtonClick(String id, boolean isChecked, Bundle bundle) {
                    if (TextUtils.equals("left", id)) {
                        return;
                    }
                    setSelectState(false, viewHolder, selected, packageName);
                }
            }, appInfo.getmName());
            return true;
        }
    }

    /**
     * 下载类应用处理
     *
     * @param appInfo 应用信息
     * @return true表示已处理，false表示继续执行默认
     */
    private boolean handleDownloadApp(AppInfo appInfo) {
        // Only DownloadAppInfo of type 7 is handled here, the same type that onBindViewHolder
        // draws with the download icon.
        if (!(appInfo instanceof DownloadAppInfo)) {
            return false;
        }
        DownloadAppInfo downloadInfo = (DownloadAppInfo) appInfo;
        if (downloadInfo.getType() != 7) {
            return false;
        }
        // An absent intent is passed on as null.
        CarDisplayUtils.startActivitySafely(CarApplication.getAppContext(),
                downloadInfo.getIntent().orElse(null));
        DialogWindowManager.getInstance().showViewWithBundle(
                TAG, downloadInfo.getDialogBundle());
        return true;
    }

    /**
     * 刷新图标
     *
     * @param adapterPosition 适配器位置
     */
    private void refreshIconSafely(int adapterPosition) {
        // While detached the bitmap stays in iconCache and is shown at the next full bind.
        if (recyclerView == null) {
            return;
        }
        // RecyclerView throws if notified during layout computation. When it is busy or scrolling,
        // the refresh is posted to its message queue once, without checking the state again.
        if (!recyclerView.isComputingLayout()
                && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // 通知控件更新时，RecyclerView不能处于滚动状态
            TaskExecutor.runOnMainThread(() -> refreshIcon(adapterPosition));
        } else {
            recyclerView.post(() -> refreshIconPosted(adapterPosition));
        }
    }

    /**
     * 缓存下载的图标并刷新对应条目
     *
     * @param bitmap 图标
     * @param packageName 包名
     */
    private void updateIconBitmap(@NonNull Bitmap bitmap, String packageName) {
        // Checked despite the @NonNull annotation, so a null bitmap or an empty package name is
        // dropped.
        if (bitmap == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // Only the first matching row is refreshed. For example, if rows 2 and 5 share a package,
        // row 2 gets the payload, and row 5 picks up the cached icon at its next full bind.
        for (int i = 0; i < appList.size(); i++) {
            PhoneAppInfo bean = appList.get(i);
            if (packageName.equals(bean.getPkgName())) {
                Drawable drawable = new BitmapDrawable(
                        CarApplication.getAppContext().getResources(), bitmap);
                iconCache.put(packageName, drawable);
                refreshIconSafely(i);
                break;
            }
        }
    }

    /**
     * 更新选中状态
     *
     * @param isPreSelect 是否已选中
     * @param viewHolder  ViewHolder
     * @param selected    集合
     * @param packageName 包名
     */
    private void setSelectState(boolean isPreSelect, AppViewHolder viewHolder,
                                Set<String> selected, String packageName) {
        // true means the package is currently selected, so it is unselected.
        // handleSelectWithDialog passes false to force selection.
        if (isPreSelect) {
            AppViewHolder.getCheckView(viewHolder).setImageResource(
                    R.drawable.icon_checkbox_unselect);
            selected.remove(packageName);
        } else {
            AppViewHolder.getCheckView(viewHolder).setImageResource(
                    R.drawable.icon_checkbox_select);
            selected.add(packageName);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder viewHolder, int position) {
        // An out-of-range position or a null bean leaves the holder showing whatever it was last
        // bound to.
        if (position < 0 || position > appList.size() - 1 || appList.get(position) == null) {
            return;
        }
        if (viewHolder == null || viewHolder.itemView == null) {
            return;
        }

        PhoneAppInfo bean = appList.get(position);
        // An empty Optional also returns early, and the holder keeps its previous appInfo.
        Optional<AppInfo> optional = MoreAppManager.getInstance().createAppInfoFromBean(bean);
        if (!optional.isPresent()) {
            return;
        }

        AppInfo appInfo = optional.get();
        // Stored on the holder so that onClick, which reaches the holder through the view tag,
        // knows which app was tapped.
        viewHolder.setAppInfo(appInfo);

        AppViewHolder.getNameView(viewHolder).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                layoutAttr.getAppNameTextSize());
        // The top margin is applied only when the name sits in a LinearLayout; other parents keep
        // their layout margin.
        if (AppViewHolder.getNameView(viewHolder).getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) AppViewHolder.getNameView(viewHolder).getLayoutParams();
            layoutParams.topMargin = layoutAttr.getAppNameTextMarginTop();
            AppViewHolder.getNameView(viewHolder).setLayoutParams(layoutParams);
        }
        AppViewHolder.getNameView(viewHolder).setText(appInfo.getmName());

        ViewGroup.LayoutParams layoutParams = AppViewHolder.getIconView(viewHolder).getLayoutParams();
        // The icon is forced square at the configured size.
        layoutParams.height = layoutParams.width = layoutAttr.getIconSize();
        AppViewHolder.getIconView(viewHolder).setLayoutParams(layoutParams);

        // 应用无图标时使用缓存图标或默认图标
        if (appInfo.getmIcon() == null) {
            String packageName = bean.getPkgName();
            // On a cache hit, getOptimizedDrawable is used, or the raw cached drawable when it
            // yields nothing.
            if (iconCache.containsKey(packageName)) {
                Drawable drawable = iconCache.get(packageName);
                AppViewHolder.getIconView(viewHolder).setImageDrawable(CommonUtil.getOptimizedDrawable(drawable)
                        .orElse(drawable));
            } else {
                // The night or day placeholder is chosen from the theme at bind time, and is
                // replaced once the download lands in the cache.
                Drawable placeholderIcon = CarApplication.getAppContext().getDrawable(
                        ThemeConfigManager.getInstance().isDarkMode()
                                ? R.mipmap.icon_default_app_night : R.mipmap.icon_default_app);
                AppViewHolder.getIconView(viewHolder).setImageDrawable(placeholderIcon);
                // 异步加载应用图标
                loadIcon(packageName, bean.getAppIcon());
            }
        } else {
            AppViewHolder.getIconView(viewHolder).setImageDrawable(appInfo.getmIcon());
        }

        // Download rows use the check slot for the download icon and skip selection state
        // entirely.
        if (appInfo.getType() == 7) {
            AppViewHolder.getCheckView(viewHolder).setImageResource(R.drawable.app_download_icon);
            return;
        }

        updateCheckIcon(viewHolder);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads this is an ordinary full bind.
        if (CommonWrapperUtil.isListEmpty(payloads)) {
            onBindViewHolder(holder, position);
            return;
        }
        // Only the KEY_ICON payload is acted on, and only if the icon is cached; other payloads
        // are ignored.
        if (position < 0 || position >= appList.size()) {
            return;
        }
        String packageName = appList.get(position).getPkgName();
        if (payloads.contains(KEY_ICON)) {
            if (iconCache.containsKey(packageName)) {
                AppViewHolder.getIconView(holder).setImageDrawable(iconCache.get(packageName));
            }
        }
    }

    @NonNull
    @Override
    public MoreAppAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;

        // Without a parent or context nothing is inflated, and a bare View is used below instead.
        if (parent != null && parent.getContext() != null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(layoutId, parent, false);

            // The cell size comes from layoutAttr, overriding the layout XML, when the inflated
            // params are RecyclerView params.
            if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.width = layoutAttr.getItemWidth();
                layoutParams.height = layoutAttr.getItemHeight();
                view.setLayoutParams(layoutParams);
            }
        }

        // 防止view为null
        if (view == null) {
            view = new View(context);
        }

        AppViewHolder viewHolder = new AppViewHolder(view);
        // The holder is stored as the tag on both the cell and its checkbox. Both share this
        // listener, so onClick resolves the row from whichever was tapped.
        view.setTag(viewHolder);
        view.setOnClickListener(this);

        AppViewHolder.getCheckView(viewHolder).setTag(viewHolder);
        AppViewHolder.getCheckView(viewHolder).setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Any view without an AppViewHolder tag is ignored.
        Object tag = view.getTag();
        if (!(tag instanceof AppViewHolder)) {
            return;
        }

        AppViewHolder viewHolder = (AppViewHolder) tag;
        if (viewHolder.getAppInfo() == null) {
            return;
        }

        AppInfo appInfo = viewHolder.getAppInfo();
        // Download items are handled before the package-name check and never touch the selection.
        if (handleDownloadApp(appInfo)) {
            return;
        }

        String packageName = appInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        Set<String> selected = getSelectedPackages();
        // The state is taken before any dialog opens, and the dialog callback acts on this
        // snapshot.
        boolean isPreSelect = selected.contains(packageName);
        DraleRiaLog.info(TAG, "packageName : " + packageName + ", isPreSelect : " + isPreSelect);

        // Only TYPE_PHONE apps go through the navigating check and the confirmation; other types
        // toggle immediately.
        if (appInfo.getType() == TYPE_PHONE && handleSelectWithDialog(viewHolder, appInfo, packageName, selected, isPreSelect)) {
            return;
        }

        setSelectState(isPreSelect, viewHolder, selected, packageName);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * 设置应用列表和选中状态
     *
     * @param appData  所有应用列表
     * @param selected 已选中的应用包名集合
     */
    public void setData(List<PhoneAppInfo> appData, Set<String> selected) {
        // If either argument is null, both the current list and the selection are kept.
        if ((appData == null) || (selected == null)) {
            DraleRiaLog.warn(TAG, "data is null");
            return;
        }

        DraleRiaLog.info(TAG, " totalData :" + appData.size() + ", select :" + selected.size());

        // The list and set are changed in place, so callers holding getData or getSelectedPackages
        // see the new contents.
        appList.clear();
        appList.addAll(appData);

        selectedPackages.clear();
        selectedPackages.addAll(selected);
    }

    /**
     * 更新勾选图标
     *
     * @param viewHolder ViewHolder
     */
    void updateCheckIcon(AppViewHolder viewHolder) {
        if ((viewHolder == null) || (viewHolder.getAppInfo() == null)) {
            return;
        }
        // Unselected unless the bound app's package is in selectedPackages.
        int drawableRes = R.drawable.icon_checkbox_unselect;
        if (selectedPackages.contains(viewHolder.getAppInfo().getPackageName())) {
            drawableRes = R.drawable.icon_checkbox_select;
        }
        AppViewHolder.getCheckView(viewHolder).setImageResource(drawableRes);
    }

    /**
     * ViewHolder子类
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        /**
         * The child views stay null when the layout lacks these ids or the view has no context.
         */
        private HwImageView iconView;
        private HwTextView nameView;
        private HwImageView checkView;
        private AppInfo appInfo;

        AppViewHolder(View view) {
            super(view);

            if (view == null || view.getContext() == null) {
                return;
            }

            iconView = view.findViewById(R.id.more_app_icon);
            nameView = view.findViewById(R.id.more_app_name);
            checkView = view.findViewById(R.id.more_app_check_image);

            Context context = view.getContext();
            int outlineRadius = context.getResources().getDimensionPixelSize(
                    R.dimen.draleria_more_app_item_outline_radius);
            int checkRadius = context.getResources().getDimensionPixelSize(
                    R.dimen.draleria_more_app_item_check_outline_radius);
            setupFocusOutline(view, outlineRadius);
            setupFocusOutline(checkView, checkRadius);
        }

        private void setupFocusOutline(View targetView, int radius) {
            // The focus outline is drawn as the view's foreground, and the default focus highlight
            // is turned off so only the outline shows.
            HwFocusedOutlineDrawable outline =
                    new HwFocusedOutlineDrawable(targetView.getContext(), null, targetView,
                            targetView, false);
            outline.setWindowFocusSensitive(false);
            outline.setOutlineRadius(radius);
            targetView.setForeground(outline);
            targetView.setDefaultFocusHighlightEnabled(false);
        }

        /**
         * Static accessors used by the adapter to reach the holder's private views.
         */
        static HwImageView getCheckView(AppViewHolder viewHolder) {
            return viewHolder.checkView;
        }

        static HwImageView getIconView(AppViewHolder viewHolder) {
            return viewHolder.iconView;
        }

        static HwTextView getNameView(AppViewHolder viewHolder) {
            return viewHolder.nameView;
        }

        public AppInfo getAppInfo() {
            return appInfo;
        }

        public void setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }

    /**
     * Runs from the RecyclerView's posted queue when the list was busy at request time.
     */
    private void refreshIconPosted(int adapterPosition) {
        notifyItemChanged(adapterPosition, KEY_ICON);
    }

    /**
     * Runs on the main thread when the list was idle; it sends the same KEY_ICON payload as
     * refreshIconPosted.
     */
    private void refreshIcon(int adapterPosition) {
        notifyItemChanged(adapterPosition, KEY_ICON);
    }

    /**
     * Returns the live set, not a copy, so changes made by onClick show through here.
     */
    Set<String> getSelectedPackages() {
        return selectedPackages;
    }

    public List<PhoneAppInfo> getData() {
        return appList;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }
}
