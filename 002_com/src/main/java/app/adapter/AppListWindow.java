/*
 * Shows a floating overlay listing the navigation or music apps, placed next to an anchor view or
 * beside the navigation bar. The list order comes from a remembered per-device order, and the
 * default or currently playing app is moved to the front. show registers the callbacks on first
 * use and builds the list through buildAppList and sortAppList. It then sizes the window from the
 * adapter content, positions it, and adds it with an open animation. close plays a close
 * animation, then removes the view and copies the adapter's order back into navAppList or
 * musicAppList. destroy writes both orders to per-device files, which loadAppOrders reads back.
 */
package app.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.config.ConfigurationStatusManager;
import app.devices.DeviceInfoManager;
import app.display6.CarDisplayUtils;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.view.FeatureUtil;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.app.tip.TipActivity;
import com.huawei.draleria.externalapps.media.MediaActivity;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.dock.AbsCarNavigationBarView;
import com.huawei.hicar.systemui.dock.CarDockBarManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.systemui.dock.switchapp.anim.AppListAnimTool;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Used as one lazily created instance. The change callbacks it implements (app add/remove, theme,
 * locale, layout direction, top activity, media finish) all end by calling close, so any such
 * change hides the window.
 */
public class AppListWindow
        implements LauncherModel.Callbacks, ThemeCallBack, ConfigurationCallbacks,
                TopActivityManager.TopActivityChangeCallback,
                MediaActivityManager.MediaFinishAllActivityCallback {
    /**
     * Keys passed to DeviceInfo.getDetail; the returned detail is used as the file name of that
     * device's stored order, one file for navigation and one for music.
     */
    private static final String CAR_APP_MUSIC_LIST_FILE_KEY = "applistMusicName";
    private static final String CAR_APP_NAV_LIST_FILE_KEY = "applistNavName";
    private static final String TAG = "AppListWindow ";
    /**
     * Type codes shared by show, buildAppList and the file helpers. Any value other than TYPE_NAVI
     * is treated as music everywhere except getDefaultApp, which finds no default for it.
     */
    private static final int TYPE_NAVI = 2;
    private static final int TYPE_MUSIC = 4;

    /**
     * Held only around the file read in readAppOrders.
     */
    private static final Object lock = new Object();
    /**
     * In-memory preferred orders (package names). loadAppOrders, refreshAppList and the close
     * animation replace them, buildAppList uses them as the starting order, and destroy saves
     * them.
     */
    private List<String> musicAppList = new ArrayList<>(MAX_APP_LIST_SIZE);
    private List<String> navAppList = new ArrayList<>(MAX_APP_LIST_SIZE);
    private static AppListWindow instance;
    private View anchorView;
    private Context context;
    private WindowManager windowManager;
    private View rootView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set true once attachWindow has added the view, and false after the close animation ends or
     * in destroy. While it is true, refreshAppList leaves the lists alone.
     */
    private boolean windowShown = false;
    private boolean initialized = false;
    private View listBackground;
    /**
     * Hashed id of the connected device, captured by show only while empty and cleared by destroy.
     * saveAppOrders looks the device up by it.
     */
    private String deviceId;
    /**
     * Type passed to the last show call; it decides which in-memory list receives the adapter's
     * order when the window closes.
     */
    private int displayType;
    /**
     * Raw display size, captured once in registerListeners and used to clamp the window size and
     * position.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Window size is the content size plus the shadow padding on both sides, capped at the screen
     * size (see attachWindow).
     */
    private int windowWidth;
    private int windowHeight;
    /**
     * Content size is computed by initAppListView from the adapter before the window is attached.
     */
    private int contentWidth;
    private int contentHeight;
    private BaseListRecyclerView appListView;

    private static final int MAX_APP_LIST_SIZE = 16;
    /**
     * False while the close animation runs, so another close call or outside touch cannot start a
     * second animation; reset when the animation ends or in destroy.
     */
    private boolean closable = true;
    private AppListAdapter adapter;
    private LauncherAppState launcherManager;
    /**
     * Comes from show's isTopOrBottom. It picks the positioning branch in calculateX/calculateY
     * and is passed to the open and close animations.
     */
    private boolean isNavBarSide;

    private AppListWindow() {}

    /**
     * Vertical scrolling is disabled; initAppListView sizes the window height to hold every item,
     * so the list is never meant to scroll.
     */
    private static class NoScrollLayoutManager extends LinearLayoutManager {
        NoScrollLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * Background-thread body used by saveAppOrders when it is called on the main thread.
     */
    private void applyAppOrders(List<String> navList, DeviceInfo deviceInfo, List<String> musicList) {
        writeAppOrders(navList, TYPE_NAVI, deviceInfo);
        writeAppOrders(musicList, TYPE_MUSIC, deviceInfo);
    }

    /**
     * Resolves the file name from the currently connected device, not from deviceId. Returns an
     * empty list when there is no device, when the file is missing or unreadable, or when the
     * stored object is not a List.
     */
    private List<String> readAppOrders(int appType) {
        DraleRiaLog.debug(TAG, "readAppOrdersFromLocal: " + appType);
        List<String> readList = new ArrayList<>(MAX_APP_LIST_SIZE);
        DeviceInfo curLinkDev = ConnectionManager.getInstance().getCurrentDevice();
        if (curLinkDev == null) {
            DraleRiaLog.warn(TAG, "readAppOrdersFromLocal: curLinkDev is null");
            return readList;
        }
        String name =
                curLinkDev.getDetail(
                        appType == TYPE_NAVI
                                ? CAR_APP_NAV_LIST_FILE_KEY
                                : CAR_APP_MUSIC_LIST_FILE_KEY);
        Object result = null;
        synchronized (lock) {
            try (ObjectInputStream obj =
                    new ObjectInputStream(CarApplication.getAppContext().openFileInput(name))) {
                result = obj.readObject();
            } catch (FileNotFoundException e) {
                DraleRiaLog.error(TAG, "readFromLocal FileNotFoundException");
            } catch (IOException e) {
                DraleRiaLog.error(TAG, "readFromLocal IOException");
            } catch (ClassNotFoundException e) {
                DraleRiaLog.error(TAG, "readFromLocal ClassNotFoundException");
            }
        }
        // Anything that deserialized to something other than a List, including a failed read that
        // left result null, falls back to the empty list.
        if (result instanceof List) {
            readList = (List<String>) result;
        } else {
            DraleRiaLog.warn(TAG, "get store list fail.");
        }
        return readList;
    }

    /**
     * After destroy the reference is dropped, so the next getInstance builds a fresh object whose
     * listeners are registered again on its first show.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * Used both after the close animation and directly in destroy; it only logs when the window
     * was never created.
     */
    private void removeWindowView() {
        if (windowManager != null && rootView != null) {
            ComponentUtils2.removeViewSafely(windowManager, rootView, false, false);
        } else {
            DraleRiaLog.warn(TAG, "removeView(): WindowManager or view is null");
        }
    }

    /**
     * Saves nothing unless a WindowManager was obtained since the last destroy and deviceId still
     * resolves to a known device. On the main thread the two file writes are handed to
     * TaskExecutor; on any other thread they run synchronously here.
     */
    private void saveAppOrders(List<String> navList, List<String> musicList) {
        if (windowManager == null) {
            DraleRiaLog.warn(TAG, "mWindowManager is null");
            return;
        }
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().findDeviceById(deviceId);
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null");
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            TaskExecutor.getInstance().execute(() -> applyAppOrders(navList, deviceInfo, musicList));
        } else {
            writeAppOrders(navList, TYPE_NAVI, deviceInfo);
            writeAppOrders(musicList, TYPE_MUSIC, deviceInfo);
        }
    }

    /**
     * Navigation files use the nav key and every other type uses the music key. The boolean result
     * of saveStringList is ignored by both callers.
     */
    private boolean writeAppOrders(List<String> appList, int type, DeviceInfo deviceInfo) {
        String name =
                deviceInfo.getDetail(
                        type == TYPE_NAVI
                                ? CAR_APP_NAV_LIST_FILE_KEY
                                : CAR_APP_MUSIC_LIST_FILE_KEY);
        return LocalFileUtils.saveStringList(CarApplication.getAppContext(), name, appList);
    }

    /**
     * Keeps only the apps that are currently available, in the stored order first, then appends
     * new ones in their given order. Example: stored [B, X, A], available [A, B, C] gives [B, A]
     * (X dropped), then [B, A, C]; if getDefaultApp returns C the result is [C, B, A]. An empty or
     * null available list yields an empty list whatever is stored.
     */
    private List<String> sortAppList(List<String> appsInStore, List<String> thirdPartyList,
            int appType) {
        if (thirdPartyList == null || thirdPartyList.isEmpty()) {
            DraleRiaLog.warn(TAG, "sortList, temp app list is empty");
            return new ArrayList<>(0);
        }
        // sort all third party app list
        List<String> finalList = new ArrayList<>(thirdPartyList.size());
        if (appsInStore != null) {
            for (String sortedPkg : appsInStore) {
                if (!thirdPartyList.contains(sortedPkg)) {
                    continue;
                }
                finalList.add(sortedPkg);
            }
        }
        for (String tempPkg : thirdPartyList) {
            if (!finalList.contains(tempPkg)) {
                finalList.add(tempPkg);
            }
        }
        // 将默认应用移到首位
        AppInfo defaultApp = getDefaultApp(appType);
        DraleRiaLog.debug(TAG, "defaultApp = " + (defaultApp == null ? "" : defaultApp.getPackageName()));
        // The default app is only moved when it is in the available list; remove(Object) drops its
        // current position before it is reinserted at index 0.
        if (defaultApp != null && finalList.contains(defaultApp.getPackageName())) {
            finalList.remove(defaultApp.getPackageName());
            finalList.add(0, defaultApp.getPackageName());
        }
        return finalList;
    }

    /**
     * Builds overlay layout params; TYPE_APPLICATION_OVERLAY needs the overlay permission checked
     * in createAndAddWindows. FLAG_WATCH_OUTSIDE_TOUCH delivers the ACTION_OUTSIDE events used by
     * onTouchOutside, and FLAG_NOT_TOUCH_MODAL lets other touches reach the windows behind.
     */
    private void attachWindow() {
        DraleRiaLog.debug(TAG, "attachAppListWindows");
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.token = new Binder();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.setTitle(TAG);
        // Example: content 300x400 and a shadow width of 12.5 px: padding ceil(12.5)=13, so the
        // window is 326x426 before clamping to the screen.
        int padding = (int) Math.ceil(context
            .getResources()
            .getDimension(R.dimen.app_list_shadow_width));
        windowWidth = contentWidth + 2 * padding;
        windowHeight = contentHeight + 2 * padding;
        if (windowWidth > screenWidth) {
            windowWidth = screenWidth;
        }
        if (windowHeight > screenHeight) {
            windowHeight = screenHeight;
        }
        // The width and height must be final before calculateY/calculateX, which use windowWidth
        // and windowHeight to center and clamp.
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.y = calculateY(isNavBarSide);
        layoutParams.x = calculateX(isNavBarSide);
        WindowManagerEx.LayoutParamsEx params = new WindowManagerEx.LayoutParamsEx(layoutParams);
        params.addHwFlags(128);
        if (FeatureUtil.isBlurFeatureEnabled()) {
            // enable window blur, style depends on the theme mode
            params.addHwFlags(33554432);
            params.setBlurStyle(ThemeConfigManager.getInstance().isDarkMode() ? 5 : 1);
        }
        // The view is added before the open animation starts. windowShown and the outside-touch
        // listener are set only after the add, so close does nothing until this point.
        ComponentUtils2.addWindowViewWithInsetsFit(windowManager, rootView, layoutParams, true);
        AnimatorSet openSet =
                AppListAnimTool.getStartAnimatorSet(
                        context,
                        listBackground,
                        getContainerWidth(),
                        getContainerHeight(),
                        isNavBarSide);
        openSet.start();
        windowShown = true;
        rootView.setOnTouchListener((v, event) -> this.onTouchOutside(v, event));
    }

    /**
     * Beside the navigation bar, the window starts at the bar's right edge on screen, or at 0 when
     * no bar view exists. Otherwise it is centered on the anchor and kept on screen. Example:
     * anchor at x=500, width 100, window 326, screen 1920 gives 500+50-163=387.
     */
    private int calculateX(boolean isTopOrBottom) {
        int x = 0;
        if (isTopOrBottom) {
            AbsCarNavigationBarView navBar =
                    CarDockBarManager.getInstance().getNavigationBarView().orElse(null);
            if (navBar != null) {
                x = navBar.getRightOnScreen();
            }
        } else {
            int[] lisLoc = new int[2];
            anchorView.getLocationOnScreen(lisLoc);
            DraleRiaLog.debug(TAG, "calculateX: " + lisLoc[0] + " : " + lisLoc[1]);
            x = lisLoc[0] + anchorView.getWidth() / 2 - windowWidth / 2;
            if (x < 0) {
                x = 0;
            } else if (x + windowWidth > screenWidth) {
                x = screenWidth - windowWidth;
            }
        }
        return x;
    }

    /**
     * Beside the navigation bar, the window is centered vertically on the anchor and clamped to
     * the screen. Otherwise its bottom edge sits on the anchor's top. Example: anchor top 1000 and
     * window height 426 give y=574.
     */
    private int calculateY(boolean isTopOrBottom) {
        int y = 0;
        int[] locOnScreen = new int[2];
        anchorView.getLocationOnScreen(locOnScreen);
        DraleRiaLog.debug(TAG, "calculateY: " + locOnScreen[0] + " : " + locOnScreen[1]);
        if (isTopOrBottom) {
            y = locOnScreen[1] + anchorView.getHeight() / 2 - windowHeight / 2;
            if (y < 0) {
                y = 0;
            } else if (y + windowHeight > screenHeight) {
                y = screenHeight - windowHeight;
            }
        } else {
            y = locOnScreen[1] - windowHeight;
        }
        return y;
    }

    /**
     * Nothing is shown when there is no car-display WindowManager, no overlay permission, a
     * non-ViewGroup layout, or an empty app list. rootView is assigned only after initAppListView
     * succeeds, so a failed attempt leaves the previous value.
     */
    private void createAndAddWindows() {
        DraleRiaLog.debug(TAG, "createAndAddWindows");
        windowManager =
                CarDisplayUtils.getWindowManager(context).orElse(null);
        if (windowManager != null && Settings.canDrawOverlays(context)) {
            View tempView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.app_list_window, null);
            if (!(tempView instanceof ViewGroup)) {
                DraleRiaLog.warn(TAG, "inflate view fail");
                return;
            }
            if (initAppListView(tempView)) {
                rootView = tempView;
                attachWindow();
            }
        } else {
            DraleRiaLog.warn(TAG, "get WindowManager fail");
        }
    }

    /**
     * Container size passed to the open and close animations; it adds twice the edge width and the
     * top height to the content height.
     */
    private int getContainerHeight() {
        return contentHeight
                + context.getResources().getDimensionPixelSize(R.dimen.app_list_edge_width) * 2
                + context.getResources().getDimensionPixelSize(R.dimen.app_list_top_height);
    }

    /**
     * Width counterpart for the animations: content width plus twice the begin padding plus the
     * top padding.
     */
    private int getContainerWidth() {
        return contentWidth
                + context.getResources().getDimensionPixelSize(R.dimen.app_list_begin_padding) * 2
                + context.getResources().getDimensionPixelSize(R.dimen.app_list_top_padding);
    }

    /**
     * Navigation uses the default map app and the third-party status manager's real package; music
     * uses the default media app and getTopAppPackage. When the foreground package differs from
     * the default and resolves to a known app, that app is returned instead, so the running app
     * goes first. Otherwise the default is returned, and it may be null.
     */
    private AppInfo getDefaultApp(int appType) {
        AppInfo app = null;
        String topActivityName = null;
        if (appType == TYPE_NAVI) {
            app = CarDefaultAppManager.getInstance().getDefaultMapApp();
            topActivityName = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        }
        if (appType == TYPE_MUSIC) {
            app = CarDefaultAppManager.getInstance().getDefaultMediaApp();
            topActivityName = getTopAppPackage(app);
        }
        if (TextUtils.isEmpty(topActivityName) || app == null) {
            DraleRiaLog.warn(TAG, "top activity name is null or default app is null.");
            return app;
        }
        if (topActivityName.equals(app.getPackageName())) {
            return app;
        }
        Optional<AppInfo> tempAppOpt =
                CarDefaultAppManager.getInstance().getAppByPackageName(topActivityName);
        return tempAppOpt.isPresent() ? tempAppOpt.get() : app;
    }

    /**
     * Checked in this order: a top TipActivity whose target is a known music app; then a top
     * MediaActivity playing the given default app; then the real package from the status manager.
     * When that package equals the one named below, the package of the top MediaActivity, if there
     * is one, replaces it.
     */
    private String getTopAppPackage(AppInfo music) {
        String topActivityName = null;
        Activity topActivity = TopActivityManager.getInstance().getTopCarActivity();
        if (topActivity instanceof TipActivity && TopActivityManager.getInstance().isCarActivityTop()) {
            String topActivityTemp = ((TipActivity) topActivity).getTargetPackage();
            if (!TextUtils.isEmpty(topActivityTemp)
                    && DockStateManager.getInstance()
                            .getMusicAppPackageNames()
                            .contains(topActivityTemp)) {
                return topActivityTemp;
            }
        }
        if (topActivity instanceof MediaActivity && TopActivityManager.getInstance().isCarActivityTop()) {
            String topActivityTemp = ((MediaActivity) topActivity).getMediaPackage();
            if (!TextUtils.isEmpty(topActivityTemp)
                    && music != null
                    && topActivityTemp.equals(music.getPackageName())) {
                return topActivityTemp;
            }
        }
        topActivityName = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        if ("com.huawei.hicar".equals(topActivityName)) {
            Optional<Activity> tempTopMediaActivity =
                    MediaActivityManager.getInstance().getTopActivity();
            if (!tempTopMediaActivity.isPresent()) {
                return topActivityName;
            }
            Activity tempActivity = tempTopMediaActivity.get();
            if (tempActivity instanceof MediaActivity) {
                topActivityName = ((MediaActivity) tempActivity).getMediaPackage();
            }
        }
        return topActivityName;
    }

    /**
     * Synchronized lazy creation, paired with releaseInstance.
     */
    public static synchronized AppListWindow getInstance() {
        if (instance == null) {
            instance = new AppListWindow();
        }
        return instance;
    }

    /**
     * Runs once per instance from show. The screen size read here is not refreshed on later shows.
     */
    private void registerListeners() {
        launcherManager = LauncherAppState.getInstance();
        if (launcherManager != null) {
            launcherManager.addCallbacks(this);
        }
        screenWidth = CarDisplayUtils.getRawWidth();
        screenHeight = CarDisplayUtils.getRawHeight();
        ThemeConfigManager.getInstance().addThemeCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
        TopActivityManager.getInstance().addCallback(this);
        MediaActivityManager.getInstance().addFinishAllCallback(this);
        initialized = true;
    }

    /**
     * Returns false when the built list is empty, so createAndAddWindows adds no window. Content
     * height is items * itemHeight + itemPadding + buttonHeight; for example 3 items of 80 px,
     * padding 8 and button 48 give 296.
     */
    private boolean initAppListView(View rootView) {
        DraleRiaLog.debug(TAG, "initAppListView");
        List<String> appList = buildAppList(displayType);
        adapter = new AppListAdapter(context, appList, displayType);
        if (adapter.getItemCount() <= 0) {
            return false;
        }
        appListView = rootView.findViewById(R.id.applist_recycler_content);
        listBackground = rootView.findViewById(R.id.applist_background);
        int backgroundRes =
                ThemeConfigManager.getInstance().isDarkMode()
                        ? R.drawable.applist_bar_container_bg_night
                        : R.drawable.applist_bar_container_bg_day;
        listBackground.setBackgroundResource(backgroundRes);
        appListView.setFocusable(false);
        appListView.setIsInterceptFocus(true);
        LinearLayoutManager layoutManager = new NoScrollLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appListView.setLayoutManager(layoutManager);
        appListView.setAdapter(adapter);

        int itemWidth = adapter.calculateItemWidth();
        contentWidth = itemWidth;
        int itemHeight =
            context.getResources().getDimensionPixelSize(R.dimen.app_list_item_height);
        int itemPadding =
            context.getResources().getDimensionPixelSize(R.dimen.app_list_item_padding);
        int buttonHeight =
            context.getResources().getDimensionPixelSize(R.dimen.applist_bar_button_height);
        contentHeight = adapter.getItemCount() * itemHeight + itemPadding + buttonHeight;
        return true;
    }

    /**
     * Closes only for ACTION_OUTSIDE while shown and not already closing; returning false leaves
     * the event unconsumed.
     */
    private boolean onTouchOutside(View view, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_OUTSIDE && windowShown) {
            if (closable) {
                close();
            }
        }
        return false;
    }

    /**
     * The display context is fetched again on every call. Listeners are registered only on the
     * first call, and deviceId is set only if still empty, then the window is built.
     */
    public void show(View anchor, int type, boolean isTopOrBottom) {
        Optional<Context> contextOptional =
                CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "Car context is null!");
            return;
        }
        isNavBarSide = isTopOrBottom;
        context = contextOptional.get();
        if (!initialized) {
            registerListeners();
        }
        if (context == null) {
            DraleRiaLog.warn(TAG, "display context is null.");
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            DeviceInfo curLinkDev = ConnectionManager.getInstance().getCurrentDevice();
            if (curLinkDev != null) {
                DraleRiaLog.debug(TAG, "get current device id");
                deviceId = curLinkDev.getHashedDeviceId();
            }
        }
        displayType = type;
        anchorView = anchor;
        createAndAddWindows();
    }

    /**
     * Replaces both in-memory orders with the files of the currently connected device; a failed
     * read yields an empty list.
     */
    public void loadAppOrders() {
        navAppList = readAppOrders(TYPE_NAVI);
        musicAppList = readAppOrders(TYPE_MUSIC);
    }

    /**
     * Skipped while the window is shown, so the order copied from the adapter on close is not
     * overwritten. Otherwise it re-filters the stored order against the apps currently available.
     */
    public void refreshAppList(int type) {
        if (isWindowShown()) {
            return;
        }
        if (type == TYPE_NAVI) {
            navAppList = buildAppList(type);
        } else {
            musicAppList = buildAppList(type);
        }
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> apps) {
        DraleRiaLog.debug(TAG, "bindAppInfosRemoved");
        close();
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        DraleRiaLog.debug(TAG, "bindAppsAddedOrUpdated");
        close();
    }

    /**
     * Acts only when the window is up, the adapter exists and no close is running. The animation
     * start blocks further closes. Its end removes the view, re-enables closing, and copies the
     * adapter's package order into the list for displayType. The set is started directly on the
     * main looper, otherwise posted to the main handler.
     */
    public void close() {
        DraleRiaLog.debug(TAG, "close");
        if (rootView != null && windowShown && adapter != null && closable) {
            AnimatorSet closeSet =
                    AppListAnimTool.getCloseAnimatorSet(
                            context,
                            listBackground,
                            getContainerWidth(),
                            getContainerHeight(),
                            isNavBarSide);
            closeSet.addListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            closable = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            removeWindowView();
                            windowShown = false;
                            closable = true;
                            // Called only after the window view has been removed and the flags
                            // reset.
                            adapter.handleItemClick();
                            if (displayType == TYPE_NAVI) {
                                navAppList = adapter.getPackageNames();
                            } else {
                                musicAppList = adapter.getPackageNames();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
            if (Looper.getMainLooper() == Looper.myLooper()) {
                closeSet.start();
            } else {
                TaskExecutor.getInstance()
                        .getMainHandler()
                        .post(() -> startAnimator(closeSet));
            }
        }
    }

    @Override
    public void onLayoutDirectionChanged(int direction) {
        DraleRiaLog.debug(TAG, "onLayoutDirectionChanged");
        close();
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.debug(TAG, "onLocalChanged");
        close();
    }

    /**
     * The context is refreshed before close so the close animation resolves its resources from the
     * current display context.
     */
    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        DraleRiaLog.debug(TAG, "onThemeModeChanged.");
        Optional<Context> contextOptional =
                CarDisplayUtils.getCarDisplayContext();
        if (contextOptional.isPresent()) {
            context = contextOptional.get();
        }
        close();
    }

    /**
     * After a shown window is torn down here, windowShown is false, so the close call below does
     * nothing. saveAppOrders must run before windowManager and deviceId are cleared, because it
     * returns early without them.
     */
    public void destroy() {
        DraleRiaLog.debug(TAG, "destroy");
        if (windowShown && adapter != null) {
            // Destroy does not wait for the close animation: the view is removed and the
            // adapter's order is copied now, so the save below uses it.
            removeWindowView();
            windowShown = false;
            if (displayType == TYPE_NAVI) {
                navAppList = adapter.getPackageNames();
            } else {
                musicAppList = adapter.getPackageNames();
            }
        }
        close();
        saveAppOrders(navAppList, musicAppList);
        windowManager = null;
        deviceId = null;
        closable = true;
        if (launcherManager != null) {
            launcherManager.removeCallbacks(this);
            launcherManager = null;
        }
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        TopActivityManager.getInstance().removeCallback(this);
        MediaActivityManager.getInstance().removeFinishAllCallback(this);
    }

    /**
     * Uses the in-memory order for the type as the preferred order and the dock's map or music
     * package names as the available set; any type other than TYPE_NAVI reads the music lists.
     */
    public List<String> buildAppList(int type) {
        List<String> thirdPartyList = new ArrayList<>(MAX_APP_LIST_SIZE);
        List<String> finalList = type == TYPE_NAVI ? navAppList : musicAppList;
        thirdPartyList.addAll(
                type == TYPE_NAVI
                        ? DockStateManager.getInstance().getMapAppPackageNames()
                        : DockStateManager.getInstance()
                                .getMusicAppPackageNames());
        return sortAppList(finalList, thirdPartyList, type);
    }

    /**
     * Static helper posted to the main handler by close when close runs off the main looper.
     */
    private static void startAnimator(AnimatorSet closeSet) {
        closeSet.start();
    }

    /**
     * Name reported to the configuration callback registry.
     */
    @Override
    public String getCurrentName() {
        return AppListWindow.class.getName();
    }

    /**
     * Empty, so no car-type filter is applied to this callback.
     */
    @Override
    public Optional<String> getFilterCarType() {
        return Optional.empty();
    }

    @Override
    public void onMediaFinishAllActivity() {
        close();
    }

    @Override
    public void topCarActivityChange() {
        close();
    }

    /**
     * Read by refreshAppList to skip rebuilding while the window is visible.
     */
    public boolean isWindowShown() {
        return windowShown;
    }
}
