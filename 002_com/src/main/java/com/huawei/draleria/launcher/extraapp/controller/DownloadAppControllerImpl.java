/*
 * Switches the launcher between its normal app page and the extra more-apps page inside the
 * application root view, and forwards app add and remove events to the more page. Download support
 * is read once in the constructor, and all public actions except removal, the name lookup and the
 * support query do nothing when it is off. A switch is posted to the main thread, where it toggles
 * visibility and descendant focusability of the two page containers and then moves focus.
 * isOpenMoreAppView reads that same focusability pair back as its state. Once registered, a dock
 * callback returns to the normal page on any dock state other than CAR_HOME.
 */
package com.huawei.draleria.launcher.extraapp.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.launcher.app.adapter.AppIconAdapter;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.extraapp.view.DownLoadUtils;
import com.huawei.hicar.launcher.extraapp.view.MoreAppLayoutView;
import com.huawei.draleria.systemui.dock.DockStateManager;

import h3.BackgroundExecutor;

import app.util3.DraleRiaLog;
import i3.SupportUtils;

import java.util.List;
import java.util.Optional;

import pg.DisplayUtils;

import u5.CarDisplayUtil;

public class DownloadAppControllerImpl implements IDownloadAppController {
    private static final String TAG = "DownloadAppController ";
    private ViewGroup mParentView;
    private View mMoreView;
    /**
     * Result of SupportUtils.isSupported() taken at construction and never re-read, so a later
     * change in support has no effect on this controller.
     */
    private boolean mIsSupportDownloadApp = false;
    /**
     * Kept in a field so the same callback instance is passed to both registerDockCallback and
     * unregisterDockCallback.
     */
    private DockCallback mDockCallback;

    DownloadAppControllerImpl() {
        mDockCallback = state -> changeDockStateCloseMoreApp(state);
        mIsSupportDownloadApp = isSupport();
    }

    /**
     * For CAR_HOME the current page is kept. Any other state switches back to the normal page, but
     * only when a car display context exists and reports more than zero displays.
     */
    private void changeDockStateCloseMoreApp(DockState state) {
        if (state == DockState.CAR_HOME) {
            return;
        }
        Optional<Context> optional = CarDisplayUtil.getCarDisplayContext();
        if (!optional.isPresent()) {
            return;
        }
        int displayCount = DisplayUtils.getDisplayCount(optional.get());
        if (displayCount <= 0) {
            return;
        }
        switchLauncherType(LauncherType.NORMAL_TYPE);
    }

    /**
     * Runs on the main thread through switchLauncherType. Both page containers must be found under
     * the root view as ViewGroups, or nothing changes. A null type is treated as NORMAL_TYPE.
     */
    private void changeLauncherType(final LauncherType launcherType) {
        if (!mIsSupportDownloadApp) {
            DraleRiaLog.info(TAG, "switchLauncherType, not support");
            return;
        }
        Optional<View> optional = CarApplication.getRootView();
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "switchLauncherView, rootViewOptional is not present");
            return;
        }
        View launcherLayout = optional.get().findViewById(R.id.root_page_view);
        View extraLayout = optional.get().findViewById(R.id.more_page_view);
        if (!(launcherLayout instanceof ViewGroup) || !(extraLayout instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "switchLauncherView, extraLayout or launcherLayout is null");
            return;
        }
        DraleRiaLog.info(TAG, "switchLauncherType, launcherType: " + launcherType);
        LauncherType changedLauncherType = launcherType == null ? LauncherType.NORMAL_TYPE : launcherType;
        boolean needNotifyAdapterChanged = false;
        // MORE_TYPE shows the extra page and blocks focus from the launcher page's children, and
        // every other value does the reverse. The focusability pair set here is the state that
        // isOpenMoreAppView checks.
        switch (changedLauncherType) {
            case MORE_TYPE:
                launcherLayout.setVisibility(View.INVISIBLE);
                extraLayout.setVisibility(View.VISIBLE);
                ((ViewGroup) launcherLayout).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                ((ViewGroup) extraLayout).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                setMoreLayoutViewFocus(extraLayout);
                break;
            default:
                // Focus is restored on the launcher grid only when the more page was visible
                // before this call, that is, on a real return from it. Switching to normal while
                // already normal leaves focus alone.
                if (extraLayout.getVisibility() == View.VISIBLE) {
                    needNotifyAdapterChanged = true;
                }
                launcherLayout.setVisibility(View.VISIBLE);
                extraLayout.setVisibility(View.INVISIBLE);
                ((ViewGroup) extraLayout).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                ((ViewGroup) launcherLayout).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                if (needNotifyAdapterChanged) {
                    setLauncherLayoutViewFocus(launcherLayout);
                }
                break;
        }
    }

    /**
     * Focuses the grid item whose package name is the literal "DownloadPackage", or position 0
     * when none matches. If any step fails (no RecyclerView, not an AppIconAdapter, no layout
     * manager, item not laid out or its window lacking focus), the whole launcher container takes
     * focus instead.
     */
    private void setLauncherLayoutViewFocus(View launcherLayout) {
        View rootView = launcherLayout.findViewById(R.id.app_grid);
        if (!(rootView instanceof RecyclerView)) {
            launcherLayout.requestFocus();
            return;
        }
        RecyclerView.Adapter adapter = ((RecyclerView) rootView).getAdapter();
        if (!(adapter instanceof AppIconAdapter)) {
            launcherLayout.requestFocus();
            return;
        }
        List<AppInfo> appInfos = ((AppIconAdapter) adapter).getAppInfos();
        int size = appInfos.size();
        int focusPosition = 0;
        for (int i = 0; i < size; i++) {
            AppInfo appInfo = appInfos.get(i);
            if (appInfo != null && "DownloadPackage".equals(appInfo.getPackageName())) {
                focusPosition = i;
                break;
            }
        }
        RecyclerView.LayoutManager lm = ((RecyclerView) rootView).getLayoutManager();
        if (lm == null) {
            launcherLayout.requestFocus();
            return;
        }
        // findViewByPosition returns null for a position that is not currently laid out, such as
        // an item scrolled off screen.
        View view = lm.findViewByPosition(focusPosition);
        if (view == null || !view.hasWindowFocus()) {
            launcherLayout.requestFocus();
            return;
        }
        view.requestFocus();
    }

    /**
     * The grid gets focus only if it is an AppIconAdapter-backed RecyclerView with at least one
     * item. An empty grid has nothing to focus, so the container takes focus instead.
     */
    private void setMoreLayoutViewFocus(View moreLayout) {
        View view = moreLayout.findViewById(R.id.more_page_app_grid);
        if (!(view instanceof RecyclerView)) {
            moreLayout.requestFocus();
            return;
        }
        RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
        if (!(adapter instanceof AppIconAdapter)) {
            moreLayout.requestFocus();
            return;
        }
        if (adapter.getItemCount() == 0) {
            moreLayout.requestFocus();
            return;
        }
        view.requestFocus();
    }

    /**
     * View changes must happen on the UI thread, so the switch is posted there and this can be
     * called from other threads. The support check runs when the posted task runs.
     */
    @Override
    public void switchLauncherType(final LauncherType launcherType) {
        BackgroundExecutor.runOnMainThread(() -> changeLauncherType(launcherType));
    }

    @Override
    public void addMoreAppLayoutView(ViewGroup parentView, Context moreAppContext) {
        if (!mIsSupportDownloadApp) {
            DraleRiaLog.info(TAG, "addMoreAppLayoutView, not support");
            return;
        }
        if (parentView == null || moreAppContext == null) {
            return;
        }
        // Parent and view are recorded only when a view is actually created, so
        // removeMoreAppLayoutView removes exactly what was added. The view starts invisible.
        MoreAppLayoutView.create(moreAppContext).ifPresent(view -> {
            this.mParentView = parentView;
            this.mMoreView = view;
            view.setVisibility(View.INVISIBLE);
            this.mParentView.addView(this.mMoreView);
        });
    }

    /**
     * Pair with unregisterDockCallback. Both calls do nothing when download apps are unsupported.
     */
    public void registerDockCallback() {
        if (!mIsSupportDownloadApp) {
            return;
        }
        DockStateManager.getInstance().registerDockCallback(mDockCallback);
    }

    public void unregisterDockCallback() {
        if (!mIsSupportDownloadApp) {
            return;
        }
        DockStateManager.unregisterDockCallback(mDockCallback);
    }

    @Override
    public void removeMoreAppLayoutView() {
        // Both references are cleared after removal, so a repeat call, or a call when nothing was
        // added, does nothing.
        if (mParentView != null && mMoreView != null) {
            mParentView.removeView(mMoreView);
            mParentView = null;
            mMoreView = null;
        }
    }

    /**
     * The more page container must implement IMoreAppViewOperate, or the update is dropped with a
     * warning.
     */
    @Override
    public void appsAddedOrUpdated(List<AppInfo> appInfos) {
        if (!mIsSupportDownloadApp) {
            DraleRiaLog.info(TAG, "appsAddedOrUpdated, not support");
            return;
        }
        Optional<View> optional = CarApplication.getRootView();
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "appsAddedOrUpdated, rootViewOptional is not present");
            return;
        }
        View moreAppView = optional.get().findViewById(R.id.more_page_view);
        if (!(moreAppView instanceof IMoreAppViewOperate)) {
            DraleRiaLog.warn(TAG, "appsAddedOrUpdated, extraLayout not instance IMoreAppViewOperate");
            return;
        }
        IMoreAppViewOperate operate = (IMoreAppViewOperate) moreAppView;
        operate.onAppsAddedOrUpdated(appInfos);
    }

    /**
     * Same lookup as appsAddedOrUpdated, but forwards the list as removals.
     */
    @Override
    public void appsRemoved(List<AppInfo> appInfos) {
        if (!mIsSupportDownloadApp) {
            DraleRiaLog.info(TAG, "appsRemoved, not support");
            return;
        }
        Optional<View> optional = CarApplication.getRootView();
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "appsRemoved, rootViewOptional is not present");
            return;
        }
        View moreAppView = optional.get().findViewById(R.id.more_page_view);
        if (!(moreAppView instanceof IMoreAppViewOperate)) {
            DraleRiaLog.warn(TAG, "appsRemoved, extraLayout not instance IMoreAppViewOperate");
            return;
        }
        IMoreAppViewOperate operate = (IMoreAppViewOperate) moreAppView;
        operate.onAppsRemoved(appInfos);
    }

    @Override
    public String getMoreAppName() {
        return DownLoadUtils.getMoreAppName();
    }

    @Override
    public boolean isSupportDownloadApp() {
        return mIsSupportDownloadApp;
    }

    /**
     * Judges the more page open by the focusability pair that changeLauncherType sets for
     * MORE_TYPE, not by visibility. When unsupported, or when the root or containers are missing,
     * the result is false.
     */
    @Override
    public boolean isOpenMoreAppView() {
        if (!mIsSupportDownloadApp) {
            DraleRiaLog.info(TAG, "switchLauncherType, not support");
            return false;
        }
        Optional<View> optional = CarApplication.getRootView();
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "switchLauncherView, rootViewOptional is not present");
            return false;
        }
        View launcherLayout = optional.get().findViewById(R.id.root_page_view);
        View extraLayout = optional.get().findViewById(R.id.more_page_view);
        if (!(launcherLayout instanceof ViewGroup) || !(extraLayout instanceof ViewGroup)) {
            DraleRiaLog.warn(TAG, "switchLauncherView, extraLayout or launcherLayout is null");
            return false;
        }
        return ((ViewGroup) extraLayout).getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS
                && ((ViewGroup) launcherLayout).getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }

    private boolean isSupport() {
        return SupportUtils.isSupported();
    }
}
