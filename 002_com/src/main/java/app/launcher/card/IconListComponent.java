/*
 * Shows the launcher's paged grid of app icons and keeps it in step with app list changes, driving
 * mode, theme, wallpaper and the app on top. init inflates the layout, builds the RecyclerView
 * with its adapter, paging layout manager and page indicator, then registers with the app model,
 * auth, top-app, driving-mode, theme, wallpaper and animation sources. App lists arrive through
 * the bind methods into LauncherAppsManager, whose listener hands each loaded list to
 * onAppsLoaded. While suppressNotify is set, loaded data marks the adapter as loading, and a later
 * notifyBackToLauncher or top-app change flushes one full refresh on the main thread. destroy
 * detaches the adapter, unregisters the component and releases the apps manager.
 */
package app.launcher.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cardata.CarDataChannelManager;
import app.display.DisplayInfo;
import app.display6.CarDisplayUtils;
import app.exception.CarChannelNotFoundException;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import com.huawei.hicar.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.animinterface.IAnimLayoutHelper;
import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.draleria.common.layout.CarAppLayoutAttrImpl;
import com.huawei.draleria.common.layout.CarLayoutBaseAttrImpl;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.launchercomponent.ILauncherComponent;
import com.huawei.hicar.launcher.rebound.ReboundManager;
import com.huawei.draleria.launcher.util.HorizontalLayoutManager;
import com.huawei.draleria.launcher.util.PageScrollHelper;
import com.huawei.draleria.launcher.views.LauncherIndicator;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.DrivingModeCallBack;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import launcher.grid.AppGridAdapter;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

/**
 * 应用组件
 *
 */

public class IconListComponent implements ILauncherComponent, LauncherModel.Callbacks,
        DrivingModeCallBack, TopAppCallback, ThemeCallBack, WallpaperMgr.WallpaperLoadCallback,
        IAnimLayoutHelper {
    private static final String TAG = "IconListComponent ";

    private Context context;
    private View launcherRootView;
    private View iconListView;
    private RecyclerView recyclerView;
    private HorizontalLayoutManager layoutManager;
    /**
     * Stays null until initRecyclerView runs, and init skips that when the root view is null; the
     * theme, wallpaper and driving-mode callbacks check for null first.
     */
    private AppGridAdapter adapter = null;
    private LauncherAppsManager appsManager = new LauncherAppsManager();
    private LauncherAppState launcherManager;
    /**
     * Looked up in the launcher root view, not in the inflated icon list, and registered as a
     * page-change listener so it follows page scrolling.
     */
    private LauncherIndicator indicator = null;
    private int indicatorBottomMargin;
    private CarAppLayoutAttr layoutAttr;
    /**
     * Set by setTopActivityApp and cleared by notifyBackToLauncher or a different top task;
     * onAppsLoaded reads it to hold the grid refresh back.
     */
    private final AtomicBoolean suppressNotify = new AtomicBoolean(false);

    public IconListComponent(@NonNull Context context, @NonNull DisplayInfo info,
            @NonNull View rootView) {
        // The layout attributes are built from the display info and initialized before init reads
        // the row count, the column count or the dock size.
        this.layoutAttr = new CarAppLayoutAttrImpl(new CarLayoutBaseAttrImpl(info));
        this.layoutAttr.init();
        this.context = context;
        this.launcherManager = LauncherAppState.getInstance();
        this.launcherRootView = rootView;
    }

    @Override
    public void bindAllApplications(List<AppInfo> list) {
        this.appsManager.bindAllApplications(list);
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> list) {
        this.appsManager.bindAppInfosRemoved(list);
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> list) {
        this.appsManager.bindAppsAddedOrUpdated(list);
    }

    /**
     * 销毁组件
     *
     */
    @Override
    public void destroy() {
        this.launcherManager.removeCallbacks(this);
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
        }
        AnimManager.getInstance().removeLayoutHelper(this);
        this.appsManager.release();
        // The layout manager and indicator exist only if init got as far as initRecyclerView, so
        // this step is skipped otherwise.
        if (this.layoutManager != null) {
            this.layoutManager.removePageChangeListener(this.indicator);
        }
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        // Unregistering goes through the same helper as registering, so it also rewrites the
        // ACCEPT_PARKING_ITEM setting.
        registerDrivingModeCallback(false);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        WallpaperMgr.getInstance().unregisterCallback(this);
    }

    @Override
    public String getCurrentName() {
        return IconListComponent.class.getName();
    }

    @Override
    public Optional<String> getFilterCarType() {
        return CommonUtil.getOptionalStr();
    }

    @Override
    public Optional<View> getAnimViewByPkgName(String pkg, int animType) {
        // Returns empty until the grid is built and holds items, so the caller gets no icon view
        // to animate from.
        if (this.recyclerView == null || this.adapter == null || this.layoutManager == null
                || CommonUtil.isCollectionEmpty(this.adapter.getItems())) {
            return Optional.empty();
        }
        RecyclerView.LayoutManager recyclerviewLayoutManager = this.recyclerView.getLayoutManager();
        if (recyclerviewLayoutManager == null) {
            return Optional.empty();
        }
        // Searches for the first item whose package equals pkg; TextUtils.equals treats two nulls
        // as equal, and position stays -1 when nothing matches.
        List<AppInfo> items = this.adapter.getItems();
        int position = -1;
        int index = 0;
        while (true) {
            if (index < items.size()) {
                if (TextUtils.equals(items.get(index).getPackageName(), pkg)) {
                    position = index;
                    break;
                }
                index++;
            } else {
                break;
            }
        }
        if (position == -1 || position >= this.adapter.getItemCount()) {
            DraleRiaLog.warn(TAG, "quit app not found");
            return Optional.empty();
        }
        // This holds the number of items per page. Example: 16 per page on page 2 gives offset 32,
        // so positions 32 through 47 pass the check below.
        int currentPage = this.layoutManager.getPageSize();
        int offset = currentPage * this.layoutManager.getCurrentPage();
        if (position < offset || position >= currentPage + offset) {
            DraleRiaLog.warn(TAG, "item view not in current page, do page quit anim");
            return Optional.empty();
        }
        // The match is turned into an index within the page before the child is looked up; with
        // offset 32, position 35 asks for child 3.
        return getAnimViewByPosition(position - offset);
    }

    @Override
    public Optional<View> getAnimViewByPosition(int index) {
        RecyclerView.LayoutManager iLayoutManager = this.layoutManager;
        // The layout manager's getChildAt returns null for an index past its attached views, and
        // the check below turns that into empty.
        if (iLayoutManager == null || index < 0 || index > iLayoutManager.getItemCount()) {
            return Optional.empty();
        }
        View view = this.layoutManager.getChildAt(index);
        if (view == null) {
            DraleRiaLog.warn(TAG, "item view illegal");
            return Optional.empty();
        }
        return Optional.of(view);
    }

    @Override
    public LauncherIndicator getIndicator() {
        return this.indicator;
    }

    @Override
    public LaunchMode getMode() {
        return LaunchMode.ICON;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * 初始化
     *
     */
    @Override
    public void init() {
        this.launcherManager.addCallbacks(this);
        int row = layoutAttr.getRowNum();
        int col = layoutAttr.getColumnNum();
        DraleRiaLog.debug(TAG, "mIconRowsXmIconCols=" + row + "X" + col);

        // Inflated without a parent; the caller adds it to the screen through getView.
        this.iconListView = LayoutInflater.from(this.context).inflate(R.layout.icon_scroll_layout,
                null);
        // Without a root view, init stops here: the model callback added above stays registered,
        // but the adapter, paging and the registrations below are never set up.
        if (this.launcherRootView == null) {
            DraleRiaLog.warn(TAG, "launcherRootView IS NULL");
            return;
        }
        initRecyclerView();
        PageScrollHelper pageScrollHelper = new PageScrollHelper();
        pageScrollHelper.attachToRecyclerView(this.recyclerView);
        // Such as  4*4 screen, fly page action only be used the column number,
        // it will be set 4 not 16
        pageScrollHelper.setSwipeDivisor(col);
        // Each list the apps manager finishes preparing is passed on to onAppsLoaded.
        this.appsManager.setAppInfoListener(
                appInfos -> IconListComponent.this.onAppsLoaded(appInfos));
        LauncherAppState appState = LauncherAppState.getInstance();
        // If the model has already finished loading, the current app list is bound at once rather
        // than waiting for the next bind call.
        if (appState != null && appState.getModel() != null && appState.getModel().isLoadFinished()) {
            this.appsManager.bindAllApplications(CarDefaultAppManager.getInstance().getAllApps());
        }
        ReboundManager.attach(this.recyclerView);

        ThirdAppAuthMgr.getInstance().addInitCompletedListener(this.appsManager);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        registerDrivingModeCallback(true);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        WallpaperMgr.getInstance().registerCallback(this);
        AnimManager.getInstance().addLayoutHelper(this);
    }

    @Override
    public void notifyBackToLauncher(int state, int id) {
        // State 20 keeps updates held back; any other state clears the flag and flushes a pending
        // refresh.
        if (state == 20) {
            return;
        }
        this.suppressNotify.set(false);
        flushPendingUpdate();
    }

    @Override
    public void onDrivingModeChanged(int mode) {
        DraleRiaLog.debug(TAG, "onDrivingModeChanged, drivingMode : " + mode);
        // Mode 0 rechecks the top app and sets the adapter to mode 0; mode 1 sets it to mode 1.
        // Both changes are posted to the main handler, and mode 1 is posted only when the adapter
        // exists.
        switch (mode) {
            case 0:
                handleDrivingMode();
                return;
            case 1:
                if (this.adapter != null) {
                    TaskExecutor.getInstance().getMainHandler()
                            .post(() -> IconListComponent.this.onDrivingModeRefresh());
                    return;
                }
                return;
            default:
                DraleRiaLog.debug(TAG, "invalid mode:" + mode);
                return;
        }
    }

    @Override
    public void onThemeModeChanged(boolean isNightMode) {
        if (this.adapter == null) {
            DraleRiaLog.warn(TAG, "IconAdapter is null.");
            return;
        }
        DraleRiaLog.debug(TAG, "theme changed");
        // A theme change rebinds every item in the grid instead of tracking which items changed.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onWallpaperLoadFinish(Bitmap bitmap) {
        if (this.adapter == null) {
            DraleRiaLog.warn(TAG, "IconAdapter is null.");
            return;
        }
        DraleRiaLog.debug(TAG, "wall paper load finish");
        // Like a theme change, a finished wallpaper load rebinds the whole grid.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void setTopActivityApp(String packageName, int flag) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "Turn off the entertainment app package is null");
            return;
        }
        // When DraleRia itself is on top, flag is the task id looked up in getTaskPackageMap();
        // updates stay held while that entry is the moreapp package.
        if ("com.huawei.hicar".equals(packageName)) {
            Map<Integer, String> topPackages = ThirdPartyAppStatusManager.getInstance().getTaskPackageMap();
            // The value is true when the entry for task flag matches the package checked here. For
            // example, a matching entry sets the flag and nothing is flushed, while any other
            // entry, or no entry at all, clears the flag and flushes a pending refresh.
            boolean flush = "com.huawei.hicar.moreapp".equals(
                    topPackages.get(flag));
            this.suppressNotify.set(flush);
            if (!flush) {
                flushPendingUpdate();
                return;
            }
            return;
        }
        // Any other top app is checked against the parking-only rule instead.
        checkAppForDriving(packageName);
    }

    @Override
    public void update() {
    }

    @Override
    public View getView() {
        return this.iconListView;
    }

    private void handleDrivingMode() {
        // The top package is read on the calling thread, and the refresh that uses it runs later
        // on the main thread.
        String currentApp = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        DraleRiaLog.debug(TAG, "handleDrivingMode, current top app : " + currentApp);
        TaskExecutor.getInstance().getMainHandler()
                .post(() -> IconListComponent.this.refreshTopApp(currentApp));
    }

    private void checkAppForDriving(String packageName) {
        try {
            IDrivingModeMgr drivingModeMgr =
                    CarDataChannelManager.getInstance().getDrivingModeMgr();
            // Nothing is hidden unless the parking-only restriction is on and the mode is 0.
            if (!drivingModeMgr.isOnlyParkAllow() || drivingModeMgr.getDrivingMode() != 0) {
                DraleRiaLog.debug(TAG, "Non driving state");
                return;
            }
        } catch (CarChannelNotFoundException e) {
            // If the manager cannot be found, the early return is skipped and the loop below still
            // runs.
            DraleRiaLog.error(TAG, "not found IDrivingModeMgr");
        }
        // 行驶中顶层应用为仅停车时可用的应用时，隐藏所有应用
        for (AppInfo appInfo : CarDefaultAppManager.getInstance().getAllApps()) {
            // The first app of type 6 whose package matches triggers hiding, and the loop stops
            // there.
            if (appInfo != null && appInfo.getType() == 6 && packageName.equals(
                    appInfo.getPackageName())) {
                ThirdPartyAppStatusManager.getInstance().hideAllApps();
                break;
            }
        }
    }

    private void registerDrivingModeCallback(boolean isRegister) {
        // A stored value other than 2 is reset to 0 on both register and unregister, while a
        // stored 2 is kept.
        if (DraleRiaSettings.getInstance().getInt("ACCEPT_PARKING_ITEM", 0) != 2) {
            DraleRiaSettings.getInstance().putInt("ACCEPT_PARKING_ITEM", 0);
        }
        try {
            if (isRegister) {
                CarDataChannelManager.getInstance().getDrivingModeMgr().registerCallback(this);
            } else {
                CarDataChannelManager.getInstance().getDrivingModeMgr().unRegisterCallback(this);
            }
        } catch (CarChannelNotFoundException e) {
            // The error is only logged, so the component runs on without driving-mode updates.
            DraleRiaLog.error(TAG, "getDrivingModeManger failed.");
        }
    }

    /**
     * RecyclerView初始化
     *
     */
    private void initRecyclerView() {
        this.indicator =
                (LauncherIndicator) this.launcherRootView.findViewById(R.id.indicator_icon);
        this.indicatorBottomMargin =
                this.context.getResources().getDimensionPixelSize(R.dimen.indicator_bottom);
        adjustIndicatorLayout(this.indicator);
        this.recyclerView = (RecyclerView) this.iconListView.findViewById(R.id.icon_scroll_list);
        // A cache size of 0 keeps no off-screen item views, so scrolling back to an item binds it
        // again through the adapter.
        this.recyclerView.setItemViewCacheSize(0);
        this.recyclerView.setHasFixedSize(true);
        // The item layout is chosen by screen orientation: one grid layout for landscape and
        // another for portrait.
        int item = CarDisplayUtils.isLandscape()
                ? R.layout.car_icon_item_grid : R.layout.car_icon_item_grid_port;
        this.adapter = new AppGridAdapter(this.context, item, null, layoutAttr);
        this.adapter.registerCallback();
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new HorizontalLayoutManager(layoutAttr);
        // The indicator follows page changes from here until destroy removes it.
        this.layoutManager.addPageChangeListener(this.indicator);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setFocusable(false);
    }

    private void refreshTopApp(String currentApp) {
        if (!TextUtils.isEmpty(currentApp)) {
            checkAppForDriving(currentApp);
        }
        AppGridAdapter iconAdapter = this.adapter;
        if (iconAdapter != null) {
            // Mode 0 is applied even when no top app is known.
            iconAdapter.setDrivingMode(0);
        }
    }

    private void onAppsLoaded(List<AppInfo> appInfos) {
        if (this.suppressNotify.get()) {
            DraleRiaLog.debug(TAG, "setSuppressNotifyDataSetChanged");
            // The adapter is marked loading before the new data arrives, so a later
            // flushPendingUpdate knows a refresh was held back.
            this.adapter.setLoading(true);
        }
        this.adapter.setGridData(appInfos);
    }

    private void notifyAdapterChanged() {
        RecyclerView.Adapter iconAdapter = this.adapter;
        if (iconAdapter == null) {
            return;
        }
        iconAdapter.notifyDataSetChanged();
    }

    private void flushPendingUpdate() {
        AppGridAdapter iconAdapter = this.adapter;
        // The flush runs only when a refresh was held back, so calling it again with no new held
        // data does nothing.
        if (iconAdapter != null && iconAdapter.isLoading()) {
            this.adapter.setLoading(false);
            // The loading flag is cleared at once, and the notify is run on the main thread.
            TaskExecutor.runOnMainThread(
                    () -> IconListComponent.this.notifyAdapterChanged());
        }
    }

    private void adjustIndicatorLayout(LauncherIndicator view) {
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        // Only FrameLayout params are adjusted; under any other parent the indicator keeps its
        // layout.
        if (layoutParam instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParam = (FrameLayout.LayoutParams) layoutParam;
            // The indicator spans the full raw width. In landscape the dock size becomes left
            // padding; in portrait it is added to the bottom margin, so a dock of 80 and a margin
            // of 24 give 104.
            frameLayoutParam.width = CarDisplayUtils.getRawWidth();
            if (CarDisplayUtils.isLandscape()) {
                view.setPadding(this.layoutAttr.getDockSize(), 0, 0, 0);
                frameLayoutParam.bottomMargin = this.indicatorBottomMargin;
            } else {
                frameLayoutParam.bottomMargin =
                        this.layoutAttr.getDockSize() + this.indicatorBottomMargin;
            }
            view.setLayoutParams(frameLayoutParam);
        }
    }

    private void onDrivingModeRefresh() {
        // This runs on the main thread, posted from onDrivingModeChanged only after the adapter
        // was seen to exist.
        this.adapter.setDrivingMode(1);
    }
}
