/*
 * Runs the launcher's big map card: a frame that shows a loading view, a list of map apps to open
 * or download, or a picker for the start-up map app, and asks MapFreeFormCardManager to open the
 * chosen map in a free-form window. Nearly every path ends in showViewByState, which records
 * currentState, does nothing more while the card tip is showing, and then switches to one of the
 * three views and sets the padding. Events arrive through callbacks registered in
 * onAttachedToWindow and removed in onDetachedFromWindow, and through a local open-button
 * broadcast. The loading layout is looked up once inflation finishes. The list and picker come
 * from ViewStubs inflated on first use, so their fields stay null until then. Automatic map
 * selection at start-up is driven by bindAllApplications and is gated by firstStartUp.
 */
package com.huawei.draleria.launcher.mapwindowcard;

import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.carfocus.IOnNextFocusListener;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.appgallery.controll.AppGalleryViewManager;
import com.huawei.draleria.externalapps.appgallery.view.AppGalleryAdapter;
import com.huawei.draleria.externalapps.appgallery.view.AppGalleryRecyclerView;
import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;
import com.huawei.draleria.externalapps.appgallery.view.GridSpacingDecoration;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.settings.app.view.MapCardAppSelectLayout;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import appgallery.AppGalleryDataManager;
import appgallery.AppGalleryInfo;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

/**
 * 大地图卡片自由窗口父容器
 *
 */
public class BigMapCardView extends FrameLayout
        implements IAppGalleryView, DockCallback, NetWorkManager.NetConnectedCallBack, CardWindowStatusCallback,
        ConfigurationCallbacks, View.OnClickListener, LauncherModel.Callbacks,
        FreeFormTipMgr.OnFreeFormNoticeShowCallBack, CarMapController.NavStateChangeListener, ThemeCallBack,
        LauncherPageManager.LauncherPageChangeListener {
    private static final String TAG = "BigMapCardView ";
    /**
     * Package-name marker meaning "no single map package chosen; pick any supported map". It is
     * passed wherever a real package name could go, and TextUtils.equals checks tell the two
     * apart.
     */
    private static final String MULTI_MAP_PKG = "multiMapApp";
    private static final String ACTION_OPEN_BUTTON_CLICKED = "com.huawei.draleria.ACTION_MAP_CARD_OPEN_BUTTON_CLICKED";
    /**
     * Sort keys used by getMapPriority: a lower value sorts first, and packages missing from
     * MAP_PRIORITIES get Integer.MAX_VALUE.
     */
    private static final int PKG_PRIORITY_BAIDU = 0;
    private static final int PKG_PRIORITY_AMAP = 1;
    /**
     * Window in which bindAllApplications keeps the navigation-state listener registered, after
     * which removeNavListener drops it.
     */
    private static final int CARD_START_UP_TIME_MS = 5000;
    /**
     * Card states kept in currentState and dispatched by showViewByState; currentState starts at
     * -1, which showViewByState ignores apart from setting padding.
     */
    private static final int LAUNCHER_CARD_STATE_DEFAULT = 0;
    private static final int MAP_SHOW_LOADING = 1;
    private static final int LAUNCHER_CARD_STATE_SELECTION = 2;
    private static final int LAUNCHER_CARD_STATE_MAP_SELECTED = 3;
    /**
     * Category id passed to AppGalleryViewManager when reading the map entries for the list.
     */
    private static final int ATLAS_CATEGORY_TYPE = 101;
    /**
     * CARD_TITLE_RES_IDS, CARD_ICON_RES_IDS and MAP_PACKAGES are parallel lists: index i in each
     * describes the same built-in entry that getCardApps creates, so their order must match.
     */
    private static final List<Integer> CARD_TITLE_RES_IDS = new ArrayList<>(2);
    static {
        CARD_TITLE_RES_IDS.add(R.string.card_launcher_big_map_card_amap);
        CARD_TITLE_RES_IDS.add(R.string.card_launcher_big_map_card_baidu);
    }

    private static final List<Integer> CARD_ICON_RES_IDS = new ArrayList<>(2);
    static {
        CARD_ICON_RES_IDS.add(R.drawable.card_big_map_amap);
        CARD_ICON_RES_IDS.add(R.drawable.card_big_map_baidu);
    }

    private static final List<String> MAP_PACKAGES = new ArrayList<>(2);

    static {
        MAP_PACKAGES.add("com.autonavi.minimap");
        MAP_PACKAGES.add("com.baidu.BaiduMap");
    }

    private static final Map<String, Integer> MAP_PRIORITIES = new HashMap<>(2);

    static {
        MAP_PRIORITIES.put("com.baidu.BaiduMap", PKG_PRIORITY_BAIDU);
        MAP_PRIORITIES.put("com.autonavi.minimap", PKG_PRIORITY_AMAP);
    }

    // 加载状态的 loading 布局
    private LinearLayout loadingLayout;

    // 底图卡片选择界面
    private LinearLayout mapAppListLayout;

    /**
     * Header text of the map list; it is set only after initMapSelectView has inflated the list,
     * so it is null before that.
     */
    private HwTextView titleView;

    // 底图卡片选择应用界面
    private View appSelectView;

    // 底图卡片选择应用界面
    private View mapSelectView;

    // 底图应用选择列表布局
    private AppGalleryRecyclerView appRecyclerView;

    /**
     * Focus listener handed to the recycler view and the picker; it is kept here so views inflated
     * later get it too.
     */
    private IOnNextFocusListener nextFocusListener;

    // 底图应用列表
    private AppGalleryAdapter appAdapter;

    // 当前showLoading或showMapAppList的状态
    private int currentState = -1;

    /**
     * Gallery card ids to load. The list is empty until initAppList fills it with one id, and
     * later loads (network reconnect, showMapAppList) reuse the same list.
     */
    private List<String> cardIds = new ArrayList<>(1);

    /**
     * True once the gallery delivered apps for the list; while false, showMapAppList and
     * onNetChange retry the load.
     */
    private boolean appsLoaded = false;

    /**
     * Mirrors the free-form card window: set by onCardWindowShow and cleared by onCardWindowHide.
     * While it is true, the list is swapped for a loading view with no timeout.
     */
    private boolean cardWindowShown = false;

    /**
     * Stays true until markStartUpDone runs. It stops bindAllApplications from running a second
     * time, and it lets showStateForPkg go straight to loading without selecting the map again.
     */
    private boolean firstStartUp = true;

    /**
     * Guards the local broadcast registration, so repeated attach or detach calls register or
     * unregister only once.
     */
    private boolean receiverRegistered = false;

    /**
     * Package the list is filtered for. showMapAppList rebuilds the adapter list only when this
     * value changes.
     */
    private String currentPkgName = MULTI_MAP_PKG;

    /**
     * The local broadcast for the open button moves the card to loading, which also starts the
     * 5000 ms fallback timer in showLoadingView.
     */
    private BroadcastReceiver openButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                DraleRiaLog.warn(TAG, "Broadcast receiver intent is null");
                return;
            }

            if (ACTION_OPEN_BUTTON_CLICKED.equals(intent.getAction())) {
                DraleRiaLog.info(TAG, "open button is clicked, show loading view");
                currentState = MAP_SHOW_LOADING;
                showViewByState(currentState, "");
            }
        }
    };

    /**
     * Kept as a single instance so that removeCallbacks cancels the exact task posted earlier. A
     * new method reference passed each time would not match.
     */
    private Runnable loadingTimeoutRunnable = this::onLoadingTimeout;

    public BigMapCardView(Context context) {
        this(context, null);
    }

    public BigMapCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigMapCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void registerOpenReceiver() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OPEN_BUTTON_CLICKED);
        // Registered on the application context's LocalBroadcastManager, so only in-process
        // broadcasts reach it.
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(openButtonReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Ends the start-up phase here and in MapFreeFormCardManager, so later bindAllApplications
     * calls return early.
     */
    private void markStartUpDone() {
        firstStartUp = false;
        MapFreeFormCardManager.getInstance().setStarted(true);
    }

    private void removeNavListener() {
        CarMapController.getInstance().removeNavStateListener(this);
    }

    /**
     * Example: a package listed in MAP_PRIORITIES with value 0 gets 0; an app outside the map gets
     * Integer.MAX_VALUE, so it sorts after both listed maps.
     */
    private static int getMapPriority(AppInfo app) {
        return MAP_PRIORITIES.getOrDefault(app.getPackageName(), Integer.MAX_VALUE);
    }

    private static boolean isNotPackage(String packageName, AppInfo appInfo) {
        return !appInfo.getPackageName().equals(packageName);
    }

    /**
     * Works out which view the card should show from the stored start-up package and the default
     * map app, and shows it.
     */
    private void refreshCardState() {
        // Cancels any pending loading timeout, because the state chosen below replaces the one
        // that started it.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(loadingTimeoutRunnable);
        String pkgName = MapFreeFormCardManager.getInstance().getStartUpMapPkg(true);
        if (MapFreeFormCardManager.getInstance().isSingleMapMode()) {
            // In single-map mode the default map app decides. With none, the card shows the list
            // for all maps. If it is supported, the card shows loading. If it is unsupported, the
            // card shows the list filtered to that package.
            AppInfo lastMapApp = CarDefaultAppManager.getInstance().getDefaultMapApp();
            if (lastMapApp == null) {
                currentState = LAUNCHER_CARD_STATE_DEFAULT;
                pkgName = MULTI_MAP_PKG;
            } else if (MapFreeFormCardManager.isSupportedMapApp(lastMapApp.getPackageName())) {
                currentState = MAP_SHOW_LOADING;
                pkgName = "";
            } else {
                currentState = LAUNCHER_CARD_STATE_DEFAULT;
                pkgName = lastMapApp.getPackageName();
            }
            showViewByState(currentState, pkgName);
        } else {
            // Outside single-map mode the stored start-up package decides, through
            // showStateForPkg.
            showStateForPkg(pkgName);
        }
    }

    /**
     * Maps a start-up package to a view. An empty name opens the picker. MULTI_MAP_PKG uses
     * getSupportMap. Any other name must be both installed and supported, or the list filtered to
     * that name is shown.
     */
    private void showStateForPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            currentState = LAUNCHER_CARD_STATE_MAP_SELECTED;
            showViewByState(currentState, "");
        } else if (TextUtils.equals(MULTI_MAP_PKG, pkgName)) {
            Optional<AppInfo> appInfoOpt = getSupportMap();
            if (!appInfoOpt.isPresent()) {
                currentState = LAUNCHER_CARD_STATE_DEFAULT;
                showViewByState(currentState, MULTI_MAP_PKG);
            } else {
                // The default map app is compared by reference. If it is already the selected app,
                // or start-up is still running, the card only shows loading; otherwise
                // selectMapApp makes the found app the default and opens it.
                if (firstStartUp || CarDefaultAppManager.getInstance().getDefaultMapApp() == appInfoOpt.get()) {
                    showLoadedState();
                } else {
                    selectMapApp(appInfoOpt.get());
                }
            }
        } else {
            Optional<AppInfo> appInfoOpt = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName);
            if (!appInfoOpt.isPresent() || !MapFreeFormCardManager.isSupportedMapApp(pkgName)) {
                currentState = LAUNCHER_CARD_STATE_DEFAULT;
                showViewByState(currentState, pkgName);
            } else if (firstStartUp || CarDefaultAppManager.getInstance().getDefaultMapApp() == appInfoOpt.get()) {
                showLoadedState();
            } else {
                selectMapApp(appInfoOpt.get());
            }
        }
    }

    /**
     * Makes app the default map, shows loading with the 5000 ms timeout, clears the killed-package
     * record, and asks the free-form manager to show the app's intent (null if it has none).
     */
    private void selectMapApp(AppInfo app) {
        CarDefaultAppManager.getInstance().setDefaultApp(app);
        showLoadedState();
        MapFreeFormCardManager.getInstance().setKilledPkg("");
        MapFreeFormCardManager.getInstance().showFreeForm(false, app.getIntent().orElse(null));
    }

    /**
     * Requires loadingLayout, which initView looks up in onFinishInflate. When hasTimeOut is true,
     * any earlier timeout is removed before a new one is posted, so only one fallback is pending
     * at a time.
     */
    private void showLoadingView(boolean hasTimeOut) {
        DraleRiaLog.info(TAG, "showLoadingView: " + hasTimeOut);
        currentState = MAP_SHOW_LOADING;
        setVisibility(VISIBLE);
        if (mapAppListLayout != null) {
            mapAppListLayout.setVisibility(INVISIBLE);
        }
        if (appSelectView != null) {
            appSelectView.setVisibility(INVISIBLE);
        }

        loadingLayout.setVisibility(VISIBLE);
        ImageView imageView = findViewById(R.id.loading_img);
        // Shows the default map app's icon while loading, or a theme-dependent generic loading
        // drawable when no default map is set.
        AppInfo mapApp = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (mapApp == null) {
            int id = ThemeConfigManager.getInstance().isDarkMode() ? R.drawable.common_icon_loading_dark
                    : R.drawable.common_icon_loading_light;
            imageView.setImageDrawable(
                    CommonUtil.getOptimizedDrawable(getContext().getDrawable(id)).orElse(null));
        } else {
            imageView.setImageDrawable(mapApp.getmIcon());
        }
        if (hasTimeOut) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(loadingTimeoutRunnable);
            TaskExecutor.getInstance().getMainHandler().postDelayed(loadingTimeoutRunnable, 5000L);
        }
    }

    /**
     * 展示地图应用选择列表
     *
     */
    private void showMapAppList(int state, String pkgName) {
        // Shows the list of map apps. If the card window is open, the dock is not home, or the
        // launcher is off page 0, it shows loading without a timeout instead, so the list appears
        // only on the home page.
        if (currentState == MAP_SHOW_LOADING) {
            return;
        }

        setVisibility(VISIBLE);

        if (appSelectView != null) {
            appSelectView.setVisibility(INVISIBLE);
        }

        if (cardWindowShown
                || DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME
                || LauncherPageManager.getInstance().getCurrentPage() != 0) {
            showLoadingView(false);
            return;
        }

        // The list layout is inflated from its ViewStub on first use. initMapSelectView then fills
        // in the child views and the adapter, so later calls skip this.
        if (mapSelectView == null) {
            DraleRiaLog.info(TAG, "showMapAppList mapCardViewStub findViewById.");
            ViewStub mapCardViewStub = (ViewStub) findViewById(R.id.map_card_view_stub);
            if (mapCardViewStub != null) {
                DraleRiaLog.info(TAG, "showMapAppList mapCardViewStub inflate.");
                mapSelectView = mapCardViewStub.inflate();

                initMapSelectView();
            }
        }

        if (mapAppListLayout != null) {
            mapAppListLayout.setVisibility(VISIBLE);
        }

        if (appRecyclerView != null) {
            appRecyclerView.setVisibility(VISIBLE);
        }

        endLoading();
        int resId;
        if (state == LAUNCHER_CARD_STATE_DEFAULT) {
            resId = R.string.homescreen_map_tip;
        } else {
            resId = R.string.homescreen_map_select_tip;
        }
        titleView.setText(CarApplication.getAppContext().getString(resId));

        // Reloads the adapter only when the filter package changes. Example: going from
        // MULTI_MAP_PKG to a single package swaps the sorted full list for a one-entry list.
        if (appAdapter != null && !TextUtils.equals(currentPkgName, pkgName)) {
            currentPkgName = pkgName;
            appAdapter.setAppInfoList(getCardApps(pkgName));
        }

        // Retries the gallery load on each display until one succeeds, because onAppsLoadFinish is
        // what sets appsLoaded.
        if (!appsLoaded) {
            AppGalleryViewManager.getInstance().loadAppsByCardIds(cardIds, this);
        }
    }

    /**
     * Shows the start-up app picker. The ViewStub is inflated once; later calls only make it
     * visible again and return.
     */
    private void showMapSelectView() {
        setVisibility(VISIBLE);
        if (mapAppListLayout != null) {
            mapAppListLayout.setVisibility(INVISIBLE);
        }

        endLoading();

        if (appSelectView != null) {
            appSelectView.setVisibility(VISIBLE);
            return;
        }

        ViewStub atlasStub = (ViewStub) findViewById(R.id.atlas_card_view_stub);
        if (atlasStub == null) {
            return;
        }
        appSelectView = atlasStub.inflate();

        // The picker gets the focus listener, sets up its expanded layout, and sends its apply
        // button to onClick here.
        if (appSelectView instanceof MapCardAppSelectLayout) {
            ((MapCardAppSelectLayout) appSelectView).setOnNextFocusListener(nextFocusListener);
            ((MapCardAppSelectLayout) appSelectView).setupExpandedLayout();
            ((MapCardAppSelectLayout) appSelectView).setApplyBtnOnClickListener(this);
        }
    }

    /**
     * Falls back to the list. Outside single-map mode it is filtered to the stored start-up
     * package, and if that package is empty nothing is changed.
     */
    private void showDefaultState() {
        currentState = LAUNCHER_CARD_STATE_DEFAULT;
        String pkgName = MULTI_MAP_PKG;
        if (!MapFreeFormCardManager.getInstance().isSingleMapMode()) {
            pkgName = MapFreeFormCardManager.getInstance().getStartUpMapPkg(true);
        }
        if (TextUtils.isEmpty(pkgName)) {
            // show nothing if hasn't set start up map card app
            DraleRiaLog.warn(TAG, "show nothing if hasn't set start up map card app");
        } else {
            showViewByState(currentState, pkgName);
        }
    }

    /**
     * Shows the view for state, using pkgName only for list states. currentState is stored before
     * the tip check, so a state skipped while the tip shows is replayed later by
     * refreshOnCardHide.
     */
    private void showViewByState(int state, String pkgName) {
        DraleRiaLog.info(TAG, "showViewByState: " + state + ", pkgNameNeedDownload: " + pkgName);
        currentState = state;
        if (shouldSkipUpdateForTip()) {
            return;
        }

        switch (state) {
            case MAP_SHOW_LOADING:
                showLoadingView(true);
                break;

            case LAUNCHER_CARD_STATE_DEFAULT:
                showMapAppList(state, pkgName);
                break;

            case LAUNCHER_CARD_STATE_MAP_SELECTED:
                showMapSelectView();
                break;

            // The selection state shows the full list when map apps exist. Otherwise it falls back
            // to showDefaultState, which may apply a start-up package filter.
            case LAUNCHER_CARD_STATE_SELECTION:
                if (CommonUtil.isCollectionEmpty(CarDefaultAppManager.getInstance().getMapApps())) {
                    showDefaultState();
                } else {
                    showMapAppList(state, MULTI_MAP_PKG);
                }
                break;

            default:
                break;
        }

        // 地图应用按钮选择界面需要占满卡片，其余状态有留白边
        if (state == LAUNCHER_CARD_STATE_MAP_SELECTED) {
            setPadding(0, 0, 0, 0);
        } else {
            // Example: every state except the picker gets the card_padding dimension on all four
            // sides, so the picker alone fills the card.
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.card_padding);
            setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * Switches to loading through showViewByState, so the tip check, the 5000 ms timeout and the
     * padding all apply.
     */
    private void showLoadedState() {
        currentState = MAP_SHOW_LOADING;
        showViewByState(currentState, "");
    }

    private void unregisterOpenReceiver() {
        if (!receiverRegistered) {
            return;
        }

        // The flag is cleared before unregistering, so a second call returns early.
        receiverRegistered = false;
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(openButtonReceiver);
    }

    /**
     * Sizes the list to 75% of the usable screen width, at least map_card_min_width, and capped by
     * map_card_max_width and by the screen width minus padding on both sides.
     */
    private void updateCardWidth() {
        if (!(mapAppListLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        Rect screenRect = CarDisplayUtils.getUsableRect();
        if (screenRect == null) {
            return;
        }

        int screenWidth = screenRect.right - screenRect.left;
        int minCardWidth = getResources().getDimensionPixelSize(R.dimen.map_card_min_width);
        int maxCardWidth = getResources().getDimensionPixelSize(R.dimen.map_card_max_width);
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.card_padding);
        int maxRatioWidth = (int) (screenWidth * 0.75f);

        // Example with made-up sizes: for a usable width of 1000, a minimum of 600, a maximum of
        // 900 and padding of 24, max(750, 600) = 750 and min(900, 952) = 900, so the width is 750.
        // The cap wins when it is smaller than the lower bound.
        int cardWidth = Math.min(Math.max(maxRatioWidth, minCardWidth),
                Math.min(maxCardWidth, screenWidth - sidePadding * 2));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapAppListLayout.getLayoutParams();
        params.width = cardWidth;
        mapAppListLayout.setLayoutParams(params);
    }

    /**
     * 获取指定地图应用
     *
     * @return 当前是否有地图应用，如果以下两者都满足，则有：
     * 1、在可下载地图应用中
     * 2、当前收到的地图应用是支持的
     */
    private Optional<AppInfo> getSupportMap() {
        // Returns the default map app when it is supported. Otherwise it returns the first
        // installed, supported package in MAP_PACKAGES order. It returns empty when no default map
        // app exists at all, even if a listed package is installed.
        AppInfo defaultMap = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (defaultMap == null) {
            return Optional.empty();
        }
        if (MapFreeFormCardManager.isSupportedMapApp(defaultMap.getPackageName())) {
            return Optional.of(defaultMap);
        }
        for (String item : MAP_PACKAGES) {
            Optional<AppInfo> appInfoOpt = CarDefaultAppManager.getInstance().getAppByPackageName(item);
            if (appInfoOpt.isPresent() && MapFreeFormCardManager.isSupportedMapApp(item)) {
                return appInfoOpt;
            }
        }

        return Optional.empty();
    }

    /**
     * 关闭loading界面
     */
    private void endLoading() {
        DraleRiaLog.info(TAG, "endLoading");
        loadingLayout.setVisibility(INVISIBLE);
    }

    /**
     * 获取底图卡片应用
     *
     * @return 底图可供选择应用列表
     */
    private List<AppInfo> getCardApps(String pkgName) {
        // When the gallery has no map entries, a built-in entry is made for each index of the
        // parallel lists. It is registered with AppGalleryDataManager and appended to the returned
        // list.
        List<AppInfo> allApps = AppGalleryViewManager.getInstance().getAppInfoListByCategory(ATLAS_CATEGORY_TYPE);

        if (allApps.isEmpty()) {
            for (int i = 0; i < MAP_PACKAGES.size(); i++) {
                String packageName = MAP_PACKAGES.get(i);
                String title = CarApplication.getAppContext().getString(CARD_TITLE_RES_IDS.get(i));
                Drawable icon = getContext().getDrawable(CARD_ICON_RES_IDS.get(i));
                long installTime = 0L;
                // installTime is 0 for an installed package and Long.MAX_VALUE for a missing one,
                // stored as a decimal string in the entry.
                if (!CarDefaultAppManager.getInstance().getAppByPackageName(packageName).isPresent()) {
                    installTime = Long.MAX_VALUE;
                }

                AppGalleryInfo builtinApp = new AppGalleryInfo(title, packageName, "", installTime + "", "");
                builtinApp.setIcon(icon);
                AppGalleryDataManager.getInstance().addAppInfo(builtinApp);
                allApps.add(builtinApp);
            }
        }

        // Works on a copy, so the sort and filter below do not reorder or shrink the list that was
        // read from the gallery manager.
        List<AppInfo> cardApps = new ArrayList<>(allApps);
        if (TextUtils.equals(pkgName, MULTI_MAP_PKG)) {
            // ArrayList sorting is stable. Example: the priority-0 package comes first, then
            // priority 1, then all other entries in their original order.
            cardApps.sort(Comparator.comparingInt(BigMapCardView::getMapPriority));
        } else {
            // Keeps only entries whose package name equals pkgName. An unlisted name leaves an
            // empty list.
            cardApps.removeIf(appInfo -> isNotPackage(pkgName, appInfo));
        }

        return cardApps;
    }

    /**
     * 初始化底图选择应用列表
     */
    private void initAppList() {
        // Builds a one-column list with the full sorted map set and starts a gallery load for the
        // map card id.
        List<AppInfo> cardApps = getCardApps(MULTI_MAP_PKG);
        appAdapter = new AppGalleryAdapter(null, 1);
        appAdapter.setAppInfoList(cardApps);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(appAdapter);

        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(
                getContext().getResources().getDimensionPixelSize(R.dimen.choose_map_card_item_divide), 0, 1);
        // Removes the decoration at index 0 before adding a new one, so a repeated init (for
        // example from onLocalChanged) does not add the spacing twice.
        if (appRecyclerView.getItemDecorationCount() != 0) {
            appRecyclerView.removeItemDecoration(appRecyclerView.getItemDecorationAt(0));
        }
        appRecyclerView.addItemDecoration(gridSpacingDecoration);
        cardIds.clear();
        cardIds.add(getContext().getString(R.string.card_launcher_big_map_card_app_gallery_id));
        // 加载应用列表数据
        AppGalleryViewManager.getInstance().addAppGalleryView(this);
        // The view is registered with the gallery manager before the load is requested, so it
        // receives the load and status callbacks.
        AppGalleryViewManager.getInstance().loadAppsByCardIds(cardIds, this);
    }

    /**
     * 初始化底图选择界面
     */
    private void initMapSelectView() {
        // Returns without change until showMapAppList has inflated the list stub, so an early
        // onLocalChanged does nothing here.
        if (mapSelectView == null) {
            DraleRiaLog.warn(TAG, "initMapSelectView mMapCardSelectView is null.");
            return;
        }

        mapAppListLayout = mapSelectView.findViewById(R.id.map_list);
        titleView = mapSelectView.findViewById(R.id.title);
        appRecyclerView = mapSelectView.findViewById(R.id.recycler_view);
        // The recycler view itself does not take focus; focus goes to item buttons, whose
        // focusable flag setCardFocusable switches.
        appRecyclerView.setFocusable(false);
        appRecyclerView.setOnNextFocusListener(nextFocusListener);

        HwTextView tvView = mapSelectView.findViewById(R.id.launcher_map_setting);
        tvView.setText(CarApplication.getAppContext().getString(R.string.launcher_map_setting));
        updateCardWidth();
        initAppList();
    }

    /**
     * Runs from onFinishInflate and onLocalChanged. It looks up the loading layout and then
     * computes the state.
     */
    private void initView() {
        DraleRiaLog.info(TAG, "initView");
        loadingLayout = (LinearLayout) findViewById(R.id.loading_map_card_view);
        refreshCardState();
    }

    /**
     * While the free-form card tip is showing, this hides loading and reports true, so
     * showViewByState leaves the views alone.
     */
    private boolean shouldSkipUpdateForTip() {
        if (MapFreeFormCardManager.getInstance().isCardShowing()) {
            DraleRiaLog.info(TAG, "no need to update big map card view when tip show");
            endLoading();
            return true;
        }

        return false;
    }

    /**
     * Item buttons lose focus while the card window is open and get it back when the window hides.
     */
    private void setCardFocusable(boolean focusable) {
        if (appAdapter != null) {
            appAdapter.setButtonsFocusable(focusable);
        }
    }

    /**
     * Runs 5000 ms after loading starts. With the card window open it keeps loading without a new
     * timer; otherwise it falls back to the full selection list.
     */
    private void onLoadingTimeout() {
        if (cardWindowShown) {
            showLoadingView(false);
        } else {
            showViewByState(LAUNCHER_CARD_STATE_SELECTION, MULTI_MAP_PKG);
        }
    }

    /**
     * Both refresh methods replay the stored state and package, so the view matches again once the
     * card window changes.
     */
    private void refreshOnCardHide() {
        setCardFocusable(true);
        showViewByState(currentState, currentPkgName);
    }

    private void refreshOnCardShow() {
        setCardFocusable(false);
        showViewByState(currentState, currentPkgName);
    }

    /**
     * Hides the card while the free-form notice is visible. Any later showViewByState sets it
     * visible again.
     */
    private void hideCard() {
        setVisibility(INVISIBLE);
    }

    private void onHomeShown() {
        refreshCardState();
    }

    /**
     * Recolours the views from the car display context. It returns early when that context is
     * missing, so colours stay as they were.
     */
    @Override
    public void onThemeModeChanged(boolean isNightMode) {
        Optional<Context> contextOpt = CarDisplayUtils.getCarDisplayContext();
        if (!contextOpt.isPresent()) {
            DraleRiaLog.warn(TAG, "car context is null");
            return;
        }

        DraleRiaLog.info(TAG, "theme changed");
        Context carContext = contextOpt.get();

        if (appSelectView != null && appSelectView instanceof MapCardAppSelectLayout) {
            ((MapCardAppSelectLayout) appSelectView).updateTheme(carContext);
        }
        // mapAppListLayout is set only after mapSelectView has been inflated, so this check also
        // ensures mapSelectView is not null. The adapter is rebuilt so the item views are inflated
        // again with the new theme.
        if (mapAppListLayout != null) {
            ((HwTextView) mapSelectView.findViewById(R.id.launcher_map_setting))
                    .setTextColor(carContext.getColor(R.color.emui_color_primary));
            titleView.setTextColor(carContext.getColor(R.color.emui_color_text_primary));
            List<AppInfo> appInfos = getCardApps(currentPkgName);
            appAdapter = new AppGalleryAdapter(null, 1);
            appAdapter.setAppInfoList(appInfos);
            appRecyclerView.setAdapter(appAdapter);
        }

        // The loading background is recoloured separately because it exists from the moment
        // inflation finishes, even if the list was never inflated.
        if (loadingLayout != null) {
            loadingLayout.setBackgroundColor(carContext.getColor(R.color.launcher_background_color));
        }
    }

    /**
     * Always reports not resumed.
     */
    @Override
    public boolean isActivityResume() {
        return false;
    }

    @Override
    public void onAppGalleryVersionChanged() {
    }

    @Override
    public void onAppsLoadFailed(int errorCode) {
        appsLoaded = false;
    }

    /**
     * Marks the apps loaded and refreshes the list with the current filter. Results that arrive
     * before initAppList made the adapter are ignored, and appsLoaded stays false.
     */
    @Override
    public void onAppsLoadFinish() {
        if (appAdapter == null) {
            return;
        }

        appsLoaded = true;
        AppGalleryViewManager.getInstance().queryDownloadTask();
        List<AppInfo> cardApps = getCardApps(currentPkgName);
        appAdapter.setAppInfoList(cardApps);
    }

    @Override
    public void onConnectionFailed(int errorCode) {
        // do nothing
    }

    @Override
    public String getCurrentName() {
        return getClass().getName();
    }

    /**
     * Every registration here has a matching removal in onDetachedFromWindow. The navigation
     * listener is the exception: it is added only by bindAllApplications.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "onAttachedToWindow");
        registerOpenReceiver();
        NetWorkManager.getInstance().addCallback(this);
        MapFreeFormCardManager.getInstance().addCardWindowCallback(this);
        ConfigurationStatusManager.getInstance().registerCallback(this);
        LauncherAppState.getInstance().addCallbacks(this);
        DockStateManager.getInstance().registerDockCallback(this);
        ThemeConfigManager.getInstance().addThemeCallback(this);
        MapFreeFormCardManager.getInstance();
        MapFreeFormCardManager.setFreeFormNoticeCallback(this);
        CardMotionBlurManager.getInstance().bindView(this, BlurConstant$ClientType.WINDOW_CARD.toString());
        LauncherPageManager.getInstance().addPageChangeListener(this);
    }

    @Override
    public void onCardWindowHide() {
        DraleRiaLog.info(TAG, "onCardWindowHide");
        cardWindowShown = false;
        // Callbacks may come from another thread, so the view update is posted to the main thread.
        // cardWindowShown is set first, so that update sees the new value.
        TaskExecutor.runOnMainThread(BigMapCardView.this::refreshOnCardHide);
    }

    @Override
    public void onCardWindowShow(String topCardPkg) {
        DraleRiaLog.info(TAG, "onCardWindowShow");
        cardWindowShown = true;
        TaskExecutor.runOnMainThread(BigMapCardView.this::refreshOnCardShow);
    }

    /**
     * Only a navigation start with a package name counts. It ends start-up, switches to single-map
     * mode, selects a supported map and removes this listener, so it runs at most once per
     * registration.
     */
    @Override
    public void onChangeNavState(boolean isStartNav, String pkgName) {
        DraleRiaLog.info(TAG, "onChangeNavState: " + isStartNav + ", " + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (isStartNav) {
            markStartUpDone();
            MapFreeFormCardManager.getInstance().setSingleMapMode(true);
            getSupportMap().ifPresent(this::selectMapApp);
            CarMapController.getInstance().removeNavStateListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // On the picker's apply button, the picker handles the click first and stores the choice;
        // the stored start-up package is then read back to pick the map to open.
        if (view.getId() == R.id.apply_map_app_button) {
            if (appSelectView != null) {
                appSelectView.setVisibility(INVISIBLE);
                if (appSelectView instanceof MapCardAppSelectLayout) {
                    ((MapCardAppSelectLayout) appSelectView).onClick(view);
                }

                String pkgName = MapFreeFormCardManager.getInstance().getStartUpMapPkg(true);
                // A named package is opened only if it is installed and supported. MULTI_MAP_PKG
                // uses getSupportMap. In both cases, when nothing can be opened, refreshCardState
                // picks the view again.
                if (!TextUtils.equals(MULTI_MAP_PKG, pkgName)) {
                    Optional<AppInfo> appInfoOpt = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName);
                    if (!appInfoOpt.isPresent() || !MapFreeFormCardManager.isSupportedMapApp(pkgName)) {
                        refreshCardState();
                    } else {
                        selectMapApp(appInfoOpt.get());
                    }
                } else {
                    Optional<AppInfo> appInfoOpt = getSupportMap();
                    if (appInfoOpt.isPresent()) {
                        selectMapApp(appInfoOpt.get());
                    } else {
                        refreshCardState();
                    }
                }
                return;
            }
        }
        DraleRiaLog.warn(TAG, "mMapCardSettingView = " + appSelectView);
    }

    @Override
    protected void onDetachedFromWindow() {
        DraleRiaLog.info(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Undoes the registrations from onAttachedToWindow and also removes the navigation
        // listener, in case the start-up window has not yet expired.
        DockStateManager.unregisterDockCallback(this);
        AppGalleryViewManager.getInstance().removeAppGalleryView(this);
        NetWorkManager.getInstance().removeCallback(this);
        MapFreeFormCardManager.removeCardCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        LauncherAppState.getInstance().removeCallbacks(this);
        ThemeConfigManager.getInstance().removeThemeCallback(this);
        unregisterOpenReceiver();
        MapFreeFormCardManager.setFreeFormNoticeCallback(null);
        CarMapController.getInstance().removeNavStateListener(this);
        CardMotionBlurManager.getInstance().unbindView(this, BlurConstant$ClientType.WINDOW_CARD.toString());
        LauncherPageManager.getInstance().removePageChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only once inflation finishes, so initView must run here and not in the
        // constructors.
        initView();
    }

    @Override
    public void onFreeFormNoticeViewShow() {
        DraleRiaLog.info(TAG, "onFreeFormNoticeViewShow");
        TaskExecutor.runOnMainThread(BigMapCardView.this::hideCard);
    }

    /**
     * After a locale change the state is computed again and, if the list exists, its texts, width
     * and adapter are rebuilt from the new resources.
     */
    @Override
    public void onLocalChanged() {
        initView();
        initMapSelectView();
    }

    @Override
    public void onNetChange(boolean isConnected) {
        // Retries the gallery load only when the network comes back and no load has succeeded yet.
        if (!isConnected || appsLoaded) {
            return;
        }

        AppGalleryViewManager.getInstance().loadAppsByCardIds(cardIds, this);
    }

    /**
     * Only listed map packages are handled. If the gallery now has map entries that were not yet
     * counted as loaded, the list is rebuilt before the status of that one app is refreshed.
     */
    @Override
    public void onRefreshAppStatus(String appName) {
        if (!MAP_PACKAGES.contains(appName) || appAdapter == null) {
            return;
        }

        if (!appsLoaded && !CommonUtil.isCollectionEmpty(
                AppGalleryViewManager.getInstance().getAppInfoListByCategory(ATLAS_CATEGORY_TYPE))) {
            appsLoaded = true;
            List<AppInfo> cardApps = getCardApps(currentPkgName);
            appAdapter.setAppInfoList(cardApps);
        }

        appAdapter.refreshAppStatus(appName);
    }

    @Override
    public void onRollPollingSuccess(int testNum) {
        // do nothing
    }

    /**
     * Leaving the home dock state shows loading without a timeout. Coming back runs the full state
     * computation on the main thread.
     */
    @Override
    public void onStateChanged(DockState state) {
        if (state != DockState.CAR_HOME) {
            showLoadingView(false);
        } else {
            TaskExecutor.runOnMainThread(BigMapCardView.this::onHomeShown);
        }
    }

    /**
     * 设置焦点移动监听
     *
     * @param listener listener
     */
    public void setOnNextFocusListener(IOnNextFocusListener listener) {
        // The listener is stored for views not yet inflated and passed straight to any that
        // already exist.
        nextFocusListener = listener;
        if (appRecyclerView != null) {
            appRecyclerView.setOnNextFocusListener(nextFocusListener);
        }
        if (appSelectView instanceof MapCardAppSelectLayout) {
            ((MapCardAppSelectLayout) appSelectView).setOnNextFocusListener(nextFocusListener);
        }
    }

    /**
     * 如果当前focus view 是子容器，则返回 子容器中第一个 focusView
     *
     * @return 第一个 focusView
     */
    public Optional<View> getFirstFocusView() {
        // Focus goes to a visible picker first, then a visible list, and otherwise to this card
        // itself.
        if (appSelectView instanceof MapCardAppSelectLayout && appSelectView.getVisibility() == View.VISIBLE) {
            return ((MapCardAppSelectLayout) appSelectView).getFirstFocusView();
        }
        if (appRecyclerView != null && appRecyclerView.getVisibility() == VISIBLE) {
            return appRecyclerView.getFirstFocusView();
        } else {
            return Optional.of(this);
        }
    }

    /**
     * 如果当前focus view 是子容器，则返回子容器中最后一个 focusView
     *
     * @return 最后一个 focusView
     */
    public Optional<View> getLastFocusView() {
        // Uses the same order as getFirstFocusView so that moving focus both ways agrees.
        if (appSelectView instanceof MapCardAppSelectLayout && appSelectView.getVisibility() == View.VISIBLE) {
            return ((MapCardAppSelectLayout) appSelectView).getLastFocusView();
        }
        if (appRecyclerView != null && appRecyclerView.getVisibility() == VISIBLE) {
            return appRecyclerView.getLastFocusView();
        } else {
            return Optional.of(this);
        }
    }

    /**
     * When a listed map fails to download while the dock is home, this opens the app gallery
     * activity with the package in DOWNLOAD_PACKAGE_NAME.
     */
    @Override
    public void onAppDownloadFailed(String packageName, int errorCode) {
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME
                && MAP_PACKAGES.contains(packageName)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.draleria",
                    "com.huawei.draleria.externalapps.appgallery.AppGalleryActivity"));
            // NEW_TASK lets the activity start even when the view's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DOWNLOAD_PACKAGE_NAME", packageName);
            CarDisplayUtils.startActivitySafely(getContext(), intent);
        }
    }

    @Override
    public void bindAllApplications(List<AppInfo> apps) {
        // Start-up runs only until markStartUpDone is called. The MULTI_MAP_PKG path marks it done
        // only when a supported map exists, so otherwise a later bind can run start-up again.
        if (!firstStartUp) {
            DraleRiaLog.warn(TAG, "map free form has been start up, no need start up again");
            return;
        }
        // For CARD_START_UP_TIME_MS after the first bind, a navigation start can still choose the
        // map through onChangeNavState. The background handler removes the listener when that time
        // is up.
        CarMapController.getInstance().addNavStateListener(this);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(this::removeNavListener, CARD_START_UP_TIME_MS);
        String pkgName = MapFreeFormCardManager.getInstance().getStartUpMapPkg(true);
        // An empty start-up package means none has been chosen. Start-up ends and the picker is
        // shown.
        if (TextUtils.isEmpty(pkgName)) {
            currentState = LAUNCHER_CARD_STATE_MAP_SELECTED;
            markStartUpDone();
            showViewByState(currentState, "");
            return;
        }

        // The no-map-app path, and the no-match paths below, leave firstStartUp true, so the next
        // bind runs start-up again.
        if (CommonUtil.isCollectionEmpty(CarDefaultAppManager.getInstance().getMapApps())) {
            currentState = LAUNCHER_CARD_STATE_DEFAULT;
            // With no map apps the list offers downloads: all maps in single-map mode, or only the
            // stored start-up package otherwise.
            pkgName = MapFreeFormCardManager.getInstance().isSingleMapMode()
                    ? MULTI_MAP_PKG
                    : MapFreeFormCardManager.getInstance().getStartUpMapPkg(true);
            showViewByState(currentState, pkgName);
            return;
        }

        if (TextUtils.equals(MULTI_MAP_PKG, pkgName)) {
            getSupportMap().ifPresent(app -> {
                markStartUpDone();
                selectMapApp(app);
            });
            return;
        }
        // A named start-up package is opened only if it is installed and supported; otherwise the
        // view is left unchanged.
        Optional<AppInfo> appInfoOpt = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName);
        if (appInfoOpt.isPresent() && MapFreeFormCardManager.isSupportedMapApp(pkgName)) {
            markStartUpDone();
            selectMapApp(appInfoOpt.get());
        }
    }

    /**
     * When the last map app is removed, the card falls back to the download list.
     */
    @Override
    public void bindAppInfosRemoved(final List<AppInfo> apps) {
        if (CommonUtil.isCollectionEmpty(CarDefaultAppManager.getInstance().getMapApps())) {
            showDefaultState();
        }
    }

    /**
     * Opens a newly installed or updated map only when the card is idle on the home page: the card
     * window is closed, the picker is not shown, the dock is home, the page is 0 and the tip is
     * hidden.
     */
    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        DraleRiaLog.info(TAG, "bindAppsAddedOrUpdated");
        if (CommonUtil.isCollectionEmpty(apps) || cardWindowShown
                || currentState == LAUNCHER_CARD_STATE_MAP_SELECTED
                || (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME)
                || (LauncherPageManager.getInstance().getCurrentPage() != 0)) {
            return;
        }

        if (MapFreeFormCardManager.getInstance().isCardShowing()) {
            DraleRiaLog.warn(TAG, "don't show new map app if tip view is showing");
            return;
        }
        for (AppInfo item : apps) {
            // Only items whose type is 2 are considered.
            if (item.getType() != 2) {
                continue;
            }
            String packageName = item.getPackageName();
            // A match is the package the list is filtered for or, when the list shows all maps,
            // any listed map package. Only the first match is selected.
            if (packageName.equals(currentPkgName) || (MAP_PACKAGES.contains(packageName)
                    && MULTI_MAP_PKG.equals(currentPkgName))) {
                selectMapApp(item);
                return;
            }
        }
    }

    /**
     * Returning to page 0 computes the card state again; other pages are left to showMapAppList's
     * page check.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        if (pageIndex == 0) {
            refreshCardState();
        }
    }
}
