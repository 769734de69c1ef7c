/*
 * Shows a non-scrolling list of recommended apps for one card. When dockType equals FIRST_PAGE it
 * shows the two primary packages, and otherwise the five secondary ones. onCreateView builds the
 * card IDs, fills placeholder entries from the static tables (or from apps already known), creates
 * the adapter and asks DownloadAppManager to load apps by card ID. Load and status results arrive
 * through the IAppGalleryView callbacks, which swap the placeholders for loaded entries and
 * refresh each package's status. Network callbacks pause downloads and queue paused tasks for a
 * dialog. EventBus DriveModeState events resume, pause or start downloads.
 */
package app.cardfragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.NavigationUtils;
import app.router.UiHelper;

import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.download.response.QueryTaskResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskInfo;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.externalapps.appgallery.agd.DraleRiaAgdProxy;
import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;
import com.huawei.draleria.externalapps.appgallery.view.GridSpacingDecoration;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.mobile.adapter.SelectMapViewRecyclerAdapter;
import com.huawei.draleria.mobile.split.PhoneDownloadDialogActivity;
import com.huawei.draleria.mobile.views.DownloadButton;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import app.mobile.MobileCommonManager;

import appgallery.AppGalleryDataManager;
import appgallery.AppGalleryInfo;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.BundleUtils2;
import app.util3.MobileAppWrapperUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import proxy.CommonFeatureProxy;

import app.display4.ScreenUtils;

import app.display3.DensityUtils;

import app.thread.TaskExecutor;

import carservice.DownloadAppManager;

import app.theme.ThemeManager;

import drivemode.DriveModeState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图通用化实时下载程序需求,用于承载列表
 *
 */
public class MapDownloadFragment extends Fragment
        implements IAppGalleryView, NetWorkManager.NetConnectedCallBack, ThemeCallBack {
    private static final String TAG = "MapDownloadFragment ";

    /**
     * Argument key read in onCreate; the int stored under it decides which app table the fragment
     * shows.
     */
    private static final String DOCK_TYPE = "dock_type";

    /**
     * Extra keys put on the intents that start PhoneDownloadDialogActivity; one carries the dialog
     * type, the other the number of queued apps.
     */
    private static final String ALERT_DIALOG_TYPE = "ALERT_DIALOG_TYPE";

    private static final String ALERT_DIALOG_APP_NUM = "ALERT_DIALOG_APP_NUM";

    /**
     * dockType value that selects the primary tables; any other value, including the default 0,
     * selects the secondary tables.
     */
    private static final int FIRST_PAGE = 1;

    /**
     * Package names of the secondary recommendations, added to secondaryPackages in this order.
     */
    private static final String HUAWEI_MUISC_APP_PKG_NAME = "com.huawei.music";
    private static final String NETEASE_CLOUD_MUISC_APP_PKG_NAME = "com.netease.cloudmusic";
    private static final String KUGOU_MUISC_APP_PKG_NAME = "com.kugou.android";
    private static final String XIMALAYA_APP_PKG_NAME = "com.ximalaya.ting.android";
    private static final String TENCENT_QQ_MUSIC_APP_PKG_NAME = "com.tencent.qqmusic";

    // 地图通用化
    private static final String BAIDU_MAP_APP_PKG_NAME = "com.baidu.BaiduMap";
    private static final String AMAP_RECOMMEND_APP_PKG_NAME = "com.autonavi.minimap";

    //地图通用化靠近窗口的两个推荐应用
    private final static List<Integer> primaryTitleIds = new ArrayList<>(2);

    /**
     * Parallel to primaryTitleIds and primaryPackages: index i of all three lists describes the
     * same app, and buildDefaultApps reads them by that shared index.
     */
    private final static List<Integer> primaryIconIds = new ArrayList<>(2);

    private final static List<String> primaryPackages = new ArrayList<>(2);

    static {
        // Index 0 and index 1 each get a title, an icon and a package in the same order, which
        // keeps the three lists aligned.
        primaryTitleIds.add(R.string.download_amap_title);
        primaryTitleIds.add(R.string.download_baidu_map_title);

        primaryIconIds.add(R.drawable.img_abbt_amap);
        primaryIconIds.add(R.drawable.img_abbt_baidumap);

        primaryPackages.add(AMAP_RECOMMEND_APP_PKG_NAME);
        primaryPackages.add(BAIDU_MAP_APP_PKG_NAME);
    }

    /**
     * Same index-aligned layout as the primary lists, sized for five apps; isNotMusicApp also uses
     * secondaryPackages as its filter.
     */
    private final static List<Integer> secondaryTitleIds = new ArrayList<>(5);

    private final static List<Integer> secondaryIconIds = new ArrayList<>(5);

    private final static List<String> secondaryPackages = new ArrayList<>(5);

    static {
        // Each group of three lines adds one app to all three lists at once, so entry i stays the
        // same app in every list.
        secondaryTitleIds.add(R.string.download_huawei_music_title);
        secondaryIconIds.add(R.drawable.img_abbt_huawei_music);
        secondaryPackages.add(HUAWEI_MUISC_APP_PKG_NAME);

        secondaryTitleIds.add(R.string.download_netease_cloud_music_title);
        secondaryIconIds.add(R.drawable.img_abbt_cloud_music);
        secondaryPackages.add(NETEASE_CLOUD_MUISC_APP_PKG_NAME);

        secondaryTitleIds.add(R.string.download_kugou_music_title);
        secondaryIconIds.add(R.drawable.img_abbt_kugou);
        secondaryPackages.add(KUGOU_MUISC_APP_PKG_NAME);

        secondaryTitleIds.add(R.string.download_ximalaya_title);
        secondaryIconIds.add(R.drawable.img_abbt_xima);
        secondaryPackages.add(XIMALAYA_APP_PKG_NAME);

        secondaryTitleIds.add(R.string.download_qq_music_title);
        secondaryIconIds.add(R.drawable.img_abbt_qq_music);
        secondaryPackages.add(TENCENT_QQ_MUSIC_APP_PKG_NAME);
    }

    /** 分割线留白 */
    private static final int PADDING_SPACE = -8;

    private final CommonUtil.EventRegistrar eventRegistry = new CommonUtil.EventRegistrar();

    /**
     * Created in initRecyclerView and null before that, which is why the callbacks check it before
     * use.
     */
    private SelectMapViewRecyclerAdapter adapter;

    /**
     * Custom non-scrolling manager built in initRecyclerView; applyTheme walks its attached
     * children.
     */
    private LinearLayoutManager layoutManager;

    private View rootView;

    private HwRecyclerView recyclerView;

    /** 卡片ID清单 */
    private final List<String> cardIds = new ArrayList<>(7);

    /** true: 应用已加载 false 应用未加载 */
    private boolean appsLoaded = false;

    private TextView titleView;

    private TextView subtitleView;

    /**
     * Wi-Fi state from the previous check; onNetChange compares it with the current state to
     * detect a transition, then overwrites it.
     */
    private boolean wifiConnected;

    // 离线下载队列
    private List<AppGalleryInfo> pendingDownloads;

    /**
     * Together with layoutDirection, this is the last locale seen; onConfigurationChanged reloads
     * only when one of them differs.
     */
    private String languageTag;

    // 布局方向
    private int layoutDirection;

    // 当前列表的应用包名
    private List<String> downloadPackageNames = new ArrayList<>(0);

    /**
     * True between onResume and onStop; isActivityResume returns it, and onAppDownloadFailed does
     * nothing while it is false.
     */
    private boolean resumed;

    // 用于页面创建的List,应用信息统一为AppEntity
    private List<AppInfo> appList;

    /**
     * Stays 0 unless set from the arguments or by setDockType; it is compared with FIRST_PAGE, and
     * updateTexts also checks it against 2.
     */
    private int dockType;

    @Override
    public String getCurrentName() {
        return MapDownloadFragment.class.getName();
    }

    /**
     * Reports the flag kept by onResume and onStop.
     */
    @Override
    public boolean isActivityResume() {
        return resumed;
    }

    /**
     * fragment不可见时调用的回调
     */
    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }
    /**
     * fragment可见时调用的回调
     */
    @Override
    public void onResume() {
        super.onResume();
        // 更新应用数据
        refreshStatuses();

        //刷新应用状态,探测当前下载应用情况,
        // 然后由onRefreshAppStatus刷新AppGalleryInfo信息
        DownloadAppManager.getInstance().queryDownloadTask();
        resumed = true;
    }

    /**
     * fragment销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate (network and theme), initData
        // (DownloadAppManager) and onCreateView (the event registry).
        DownloadAppManager.getInstance().removeAppGalleryView(this);
        NetWorkManager.getInstance().removeCallback(this);
        ThemeManager.getInstance().removeRegisterCallBack(this);
        eventRegistry.unregister(this);
    }

    /**
     * fragment创建时调用的回调
     *
     * @param savedInstanceState 容器
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get data from bundle
        final Bundle arguments = getArguments();
        // Without arguments dockType keeps its default 0, which selects the secondary table.
        if (!BundleUtils2.isEmpty(arguments)) {
            dockType = BundleUtils2.getInt(arguments, DOCK_TYPE);
        }

        // Paired with removeCallback and removeRegisterCallBack in onDestroy.
        NetWorkManager.getInstance().addCallback(this);
        ThemeManager.getInstance().addRegisterCallBack(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // If no locale can be resolved, the whole configuration change is ignored.
        Locale locale = DensityUtils.getLocale(newConfig).orElse(null);
        if (locale == null) {
            return;
        }

        String languageTagTemp = locale.toLanguageTag();
        int layoutDirectionTemp = TextUtils.getLayoutDirectionFromLocale(locale);
        // A reload is skipped only when both the tag and the direction match; for example,
        // switching from en-US to ar-EG changes both and triggers one.
        if (layoutDirectionTemp == layoutDirection
                && TextUtils.equals(languageTagTemp, languageTag)) {
            // locale not changed!
            return;
        }

        languageTag = languageTagTemp;
        layoutDirection = layoutDirectionTemp;

        // Re-reads the title and subtitle strings so they appear in the new language.
        updateTexts();

        // cardIds is filled only when empty, so a locale change reuses the IDs read at creation.
        if (CommonUtil.isCollectionEmpty(cardIds)) {
            initCardIds();
        }
        // Requests a fresh load for the same card IDs, with this fragment passed as the receiving
        // view.
        DownloadAppManager.getInstance().loadAppsByCardIds(cardIds, this);
    }

    @Override
    public void onAppsLoadFinish() {
        // Ignored until initRecyclerView has created the adapter; appsLoaded then stays false, so
        // onNetChange or onRefreshAppStatus can load again later.
        if (adapter != null) {
            appsLoaded = true;
            //刷新应用状态,探测当前下载应用情况,
            // 然后由onRefreshAppStatus刷新AppGalleryInfo信息
            DownloadAppManager.getInstance().queryDownloadTask();
            // Replaces the placeholder entries with the category list from loadAppList.
            adapter.replaceItems(loadAppList());
        }
    }

    @Override
    public void onAppsLoadFailed(int errCode) {
        // Lets the next onNetChange with isConnected true request the load again.
        appsLoaded = false;
    }

    @Override
    public void onRefreshAppStatus(String appPkgName) {
        // Packages outside the current table are ignored, so status updates for other apps never
        // reach this adapter.
        if (downloadPackageNames.contains(appPkgName)) {
            if (adapter != null) {
                DraleRiaLog.info(TAG, "onRefreshAppStatus appPkgName :" + appPkgName);
                // Fallback when no load result has filled the list: the first status refresh tries
                // loadAppList and marks it loaded only when that returns entries.
                if (!appsLoaded) {
                    List<AppInfo> list = loadAppList();
                    if (!CommonUtil.isCollectionEmpty(list)) {
                        appsLoaded = true;
                        adapter.replaceItems(list);
                    }
                }
                adapter.refreshAppStatus(appPkgName);
            }
        }
    }

    @Override
    public void onAppGalleryVersionChanged() {
        DraleRiaLog.info(TAG, "onAppGalleryVersionChanged :");
    }

    @Override
    public void onAppDownloadFailed(String appPkgName, int appState) {
        // app is not resumed, no operation!
        if (!resumed) {
            return;
        }
        // 不在当前列表中,不进行处理
        if (!downloadPackageNames.contains(appPkgName)) {
            return;
        }
        DraleRiaLog.info(TAG, "onAppDownloadFailed errCode :" + appState + "packageName : "
                + appPkgName);
        // Only two states are handled: 6 opens the market through MobileAppWrapperUtils and 15
        // shows dialog type 4. Any other state is only logged.
        switch (appState) {
            case 6:
                MobileAppWrapperUtils.startDraleRiaMarket();
                break;
            case 15:
                startDialogActivity(4);
                break;
            default:
                break;
        }
    }

    /**
     * Starts PhoneDownloadDialogActivity from the application context with the given dialog type.
     * FLAG_ACTIVITY_NEW_TASK is required because that context is not an Activity.
     */
    private void startDialogActivity(int dialogType) {
        Intent in = new Intent();
        in.putExtra(ALERT_DIALOG_TYPE, dialogType);
        in.setClass(CarApplication.getAppContext(), PhoneDownloadDialogActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), in);
    }

    @Override
    public void onConnectionFailed(int errCode) {
        DraleRiaLog.error(TAG, "onConnectionFailed errCode :" + errCode);
    }

    @Override
    public void onRollPollingSuccess(int type) {
        DraleRiaLog.info(TAG, "onRollPollingSuccess type :" + type);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        DraleRiaLog.info(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_map_download, container, false);
        eventRegistry.register(this);

        // Order matters: initData reads cardIds and sets appList, initRecyclerView builds the
        // adapter from appList, bindAdapterListener needs that adapter, and initLocale records the
        // baseline that onConfigurationChanged compares against.
        if (CommonUtil.isCollectionEmpty(cardIds)) {
            initCardIds();
        }
        initData();
        initRecyclerView();
        bindAdapterListener();
        initLocale();
        return rootView;
    }

    /**
     * 离线下载dialog点击回调事件
     *
     * @param driveModeState 弹窗触发信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadDialogAgree(DriveModeState driveModeState) {
        if (driveModeState == null) {
            return;
        }
        int type = driveModeState.getType();
        int page = driveModeState.getPage();
        // Type 2 events use only the page: page 1 resumes the queued pendingDownloads and page 2
        // pauses every download. Neither reads the label or the state.
        if (type == 2 && page == 1) {
            // pendingDownloads stays null until onTaskStatus has found qualifying tasks, so an
            // earlier page 1 event does nothing.
            if (pendingDownloads != null) {
                DownloadAppManager.getInstance().resumeDownloadAppList(pendingDownloads);
            }
            return;
        } else if ((type == 2 && page == 2)) {
            DownloadAppManager.getInstance().pauseAllDownload();
            return;
        }

        String packageName = driveModeState.getLabel();
        int state = driveModeState.getState();
        // Type 3 events use the label as a package name: state 0 starts a new download and state 2
        // resumes one. An empty label is skipped in both cases.
        if (type == 3 && state == 0) {
            if (TextUtils.isEmpty(packageName)) {
                DraleRiaLog.info(TAG, "downloadApp");
                return;
            }
            DownloadAppManager.getInstance().startDownload(packageName);
        } else if (type == 3 && state == 2) {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            DownloadAppManager.getInstance().resumeDownload(packageName);
        }
    }

    @Override
    public void onNetChange(boolean isConnected) {
        DraleRiaLog.info(TAG, "onNetChange isConnected :" + isConnected);
        // Wi-Fi and mobile state are read directly rather than taken from isConnected, which only
        // drives the reload at the end.
        boolean isWifiNetTurnOn =
                CommonFeatureProxy.getInstance().isWifiConnected(CarApplication.getAppContext());
        boolean isMobileNetTurnOn =
                CommonFeatureProxy.getInstance()
                .isMobileNetTurnOn(CarApplication.getAppContext());
        // Example: wifiConnected is true, Wi-Fi is now off and mobile data is on, so downloads are
        // paused and the task list is queried to fill the dialog's queue.
        if (wifiConnected && !isWifiNetTurnOn && isMobileNetTurnOn) {
            DraleRiaLog.info(TAG, "wifi is disconnected, mobile net is connected");
            pauseAndQueryDownloads();
        }
        // On a Wi-Fi off-to-on transition, a DriveModeState with its flag set is posted on the
        // default EventBus.
        if (!wifiConnected && isWifiNetTurnOn) {
            DraleRiaLog.info(TAG, "wifi is working fine");
            DriveModeState driveModeState = new DriveModeState();
            driveModeState.setFlag(true);
            EventBus.getDefault().post(driveModeState);
        }
        // Stored after both comparisons, so each transition is acted on once.
        wifiConnected = isWifiNetTurnOn;
        // Retries a failed or skipped load once the network is back.
        if (isConnected && !appsLoaded) {
            DownloadAppManager.getInstance().loadAppsByCardIds(cardIds, this);
        }
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        applyTheme(isDarkMode);
    }

    /**
     * 启动时初始化标识
     */
    private void initCardIds() {
        // The order of these IDs is the order passed to loadAppsByCardIds; all three are loaded
        // whatever the dockType is.
        cardIds.add(getString(R.string.card_fragment_select_map_id));
        cardIds.add(getString(R.string.card_fragment_download_map_id));
        cardIds.add(getString(R.string.card_fragment_download_music_id));
    }

    private void initData() {
        // setDockType also reaches this method, possibly before onCreateView; with no root view it
        // only logs and returns.
        if (rootView == null) {
            DraleRiaLog.warn(TAG, "initData mDownloadView is null!");
            return;
        }
        titleView = rootView.findViewById(R.id.download_title);
        // Offsets the title vertically by the status bar height.
        UiHelper.setVerticalMargins(titleView, ScreenUtils.getStatusBarHeight(
                CarApplication.getAppContext()), 0);
        subtitleView = rootView.findViewById(R.id.download_subtitle);
        updateTexts();
        applyTheme(ThemeManager.getInstance().isDarkMode());

        // 构建默认应用/已下载应用
        appList = buildDefaultApps();

        // The package filter must match the table chosen in buildDefaultApps, or status callbacks
        // for the shown apps would be dropped.
        if (dockType == FIRST_PAGE) {
            setPackageNames(primaryPackages);
        } else {
            setPackageNames(secondaryPackages);
        }
        // Registered before the load request and removed again in onDestroy.
        DownloadAppManager.getInstance().addAppGalleryView(this);

        // 加载应用
        DownloadAppManager.getInstance().loadAppsByCardIds(cardIds, this);

        // 无线网络是否已连接
        wifiConnected =
                CommonFeatureProxy.getInstance().isWifiConnected(CarApplication.getAppContext());
    }

    private void updateTexts() {
        titleView.setText(CarApplication.getAppContext().getString(R.string.download_title));
        int res;
        // The alternate subtitle is used only when dockType is 2 and MobileCommonManager's check
        // also passes; every other case uses the recommend subtitle.
        if (dockType == 2 && MobileCommonManager.shouldUseNeteaseMusic()) {
            res = R.string.download_reserved_subtitle_newstyle;
        } else {
            res = R.string.download_recommend_subtitle;
        }
        subtitleView.setText(CarApplication.getAppContext().getString(res));
    }

    private void applyTheme(boolean isDarkMode) {
        // Colors are resolved against the context ThemeManager returns for the requested mode, not
        // against the fragment's own context.
        Context applyThemeContext = ThemeManager.getInstance().createContextForMode(isDarkMode);
        // Each view is null-checked because onCreate registers for theme changes before
        // onCreateView creates these views.
        if (rootView != null) {
            rootView.setBackgroundResource(isDarkMode
                    ? R.drawable.bg_rounded_fillet_dark_gradient:
                    R.drawable.bg_rounded_fillet_light_gradient);
        }
        if (titleView != null) {
            titleView.setTextColor(ContextCompat.getColor(applyThemeContext,
                    isDarkMode ? R.color.title_text_cell_dark_color :
                            R.color.title_text_cell_light_color));
        }
        if (subtitleView != null) {
            subtitleView.setTextColor(ContextCompat.getColor(applyThemeContext,
                    isDarkMode ? R.color.subtitle_view_color_dark
                            : R.color.subtitle_view_color_light));
        }
        if (layoutManager == null || recyclerView == null) {
            return;
        }
        // Restyles each currently attached child whose holder is an AppViewHolder; holders of any
        // other type are skipped.
        IntStream.range(0, layoutManager.getChildCount())
                .mapToObj(this::childAt)
                .map(this::findViewHolder)
                .filter(this::hasHolder)
                .forEach(holder -> applyThemeToHolder(isDarkMode, holder));
    }

    private View childAt(int index) {
        return layoutManager.getChildAt(index);
    }

    /**
     * Wraps the type check in an Optional so the stream can drop holders of other types.
     */
    private Optional<SelectMapViewRecyclerAdapter.AppViewHolder> findViewHolder(View view) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof SelectMapViewRecyclerAdapter.AppViewHolder) {
            return Optional.of((SelectMapViewRecyclerAdapter.AppViewHolder) holder);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Also drops every holder while the adapter is null, because applyThemeToHolder calls the
     * adapter.
     */
    private boolean hasHolder(Optional<SelectMapViewRecyclerAdapter.AppViewHolder> holder) {
        return holder.isPresent() && adapter != null;
    }

    private void applyThemeToHolder(boolean isDarkMode,
            Optional<SelectMapViewRecyclerAdapter.AppViewHolder> holder) {
        adapter.applyThemeStyle(holder.get(), isDarkMode);
    }

    private List<AppInfo> buildDefaultApps() {
        // 应用是否已下载
        List<AppInfo> downloadedApps = loadAppList();

        // A non-empty loadAppList result wins; the static tables are used only when nothing is
        // known yet.
        if (!downloadedApps.isEmpty()) {
            // 已下载应用
            return downloadedApps;
        }
        // 根据不同的dockType构建默认应用列表
        List<AppInfo> list = new ArrayList<>();

        // These counts match the sizes of the primary and secondary tables; a larger count would
        // throw IndexOutOfBoundsException in get(i).
        final int mapItemCount = 2;
        final int musicItemCount = 5;

        List<String> pkgNames = (dockType == FIRST_PAGE) ? primaryPackages : secondaryPackages;
        List<Integer> titleIds = (dockType == FIRST_PAGE) ? primaryTitleIds : secondaryTitleIds;
        List<Integer> imageIds = (dockType == FIRST_PAGE) ? primaryIconIds : secondaryIconIds;

        int itemCount = (dockType == FIRST_PAGE) ? mapItemCount : musicItemCount;
        for (int i = 0; i < itemCount; i++) {
            String pkgName = pkgNames.get(i);
            String title = getString(titleIds.get(i));
            Drawable icon = ContextCompat.getDrawable(CarApplication.getAppContext(),
                    imageIds.get(i));

            // magic_rate: 已有默认应用时为0,否则为Long.MAX_VALUE
            long magicRateLimit = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName)
                    .isPresent() ? 0L : Long.MAX_VALUE;
            String magicRate = String.valueOf(magicRateLimit);
            // The other three string fields are empty; magicRate is either "0" or
            // "9223372036854775807".
            AppGalleryInfo appGalleryInfo = new AppGalleryInfo(title, pkgName, "", magicRate, "");
            appGalleryInfo.setIcon(icon);

            //添加到图标管理器中
            AppGalleryDataManager.getInstance().addAppInfo(appGalleryInfo);
            list.add(appGalleryInfo);
        }
        return list;
    }

    private List<AppInfo> loadAppList() {
        List<AppInfo> result = new ArrayList<>();
        // The primary dock reads category 101 directly. The secondary dock merges categories 102
        // and 103 and keeps only entries whose package is one of the five secondary packages.
        if (dockType == FIRST_PAGE) {
            // 获取地图类应用
            result = DownloadAppManager.getInstance().getAppInfoListByCategory(101);
        } else {
            // 获取应用列表中包含推荐音乐应用
            List<AppInfo> local = DownloadAppManager.getInstance()
                    .getAppInfoListByCategory(102);
            List<AppInfo> temp = DownloadAppManager.getInstance()
                    .getAppInfoListByCategory(103);
            result.addAll(local);
            result.addAll(temp);
            //过滤不是推荐音乐应用的应用
            result.removeIf(MapDownloadFragment::isNotMusicApp);
        }
        return result;
    }

    /**
     * Predicate for removeIf: it returns true, meaning remove, for any package outside
     * secondaryPackages.
     */
    private static boolean isNotMusicApp(AppInfo appEntity) {
        return !secondaryPackages.contains(appEntity.getPackageName());
    }

    /**
     * 初始化 RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.fragment_download_recycle_view);
        // The adapter is seeded with the appList from initData, so initData must run first.
        adapter = new SelectMapViewRecyclerAdapter(getContext(), appList);

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                false) {
            @Override
            public boolean canScrollVertically() {
                // 禁止滚动
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // An IndexOutOfBoundsException during layout is logged and swallowed instead of
                // propagating; that layout pass is left unfinished.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException ex) {
                    DraleRiaLog.error(TAG, "recyclerView onLayoutChildren error. ");
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        GridSpacingDecoration splitDividerItemDecoration = new GridSpacingDecoration(
                PADDING_SPACE, 0, 1);
        // 先删除第一个ItemDecoration再添加
        if (recyclerView.getItemDecorationCount() != 0) {
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
        }
        recyclerView.addItemDecoration(splitDividerItemDecoration);
        // Makes the list the default focus target and requests focus at once.
        recyclerView.setFocusedByDefault(true);
        recyclerView.requestFocus();
    }

    /**
     * 设置用于执行应用下载、更新的表格内容的onClickListener
     */
    private void bindAdapterListener() {
        // 设置对应应用的下载按钮监听
        adapter.setOnItemClickListener(MapDownloadFragment::onItemClick);
    }

    /**
     * 卡片应用click事件
     *
     * @param position  应用表格的位置
     * @param button  应用
     * @param appInfo 应用信息
     */
    private static void onItemClick(int position, DownloadButton button, AppGalleryInfo appInfo) {
        // Static, so the listener keeps no reference to the fragment and works only from the
        // button and appInfo it is given.
        if (button == null || appInfo == null) {
            DraleRiaLog.warn(TAG, "item click failed, something is null:" + position);
            return;
        }
        // 状态为3时打开应用,否则打开应用详情
        if (button.getState() == 3) {
            button.startApp();
        } else {
            NavigationUtils.openAppDetail(appInfo.getPackageName());
        }
    }

    /**
     * Dialog type 2 with the number of queued apps. It reads pendingDownloads, so it is only
     * posted after onTaskStatus has filled that list.
     */
    private void showDownloadDialog() {
        Intent intent = new Intent();
        intent.putExtra(ALERT_DIALOG_TYPE, 2);
        intent.putExtra(ALERT_DIALOG_APP_NUM, pendingDownloads.size());
        intent.setClass(CarApplication.getAppContext(), PhoneDownloadDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * 暂停所有下载项
     */
    private void pauseAndQueryDownloads() {
        // Pauses all downloads, then asks DraleRiaAgdProxy for the task list; the result is
        // handled in onTaskStatus.
        DownloadAppManager.getInstance().pauseAllDownload();
        DraleRiaAgdProxy.getInstance().queryTasks(status -> onTaskStatus(status));
    }

    private void onTaskStatus(Status status) {
        if (status == null || status.getResponse() == null) {
            return;
        }
        // The cast assumes queryTasks answers with a QueryTaskResponse.
        QueryTaskResponse response = (QueryTaskResponse) status.getResponse();
        Map<String, TaskInfo> taskInfos = response.getTaskList();
        if (taskInfos == null || taskInfos.isEmpty()) {
            return;
        }
        // A fresh list replaces any earlier queue each time a non-empty task map arrives.
        pendingDownloads = new ArrayList<>(0);
        for (Map.Entry<String, TaskInfo> entry : taskInfos.entrySet()) {
            String packageName = entry.getKey();
            TaskInfo taskInfo = entry.getValue();
            if (TextUtils.isEmpty(packageName) || taskInfo == null) {
                continue;
            }
            int appStatus = taskInfo.getAppStatusType();
            // Tasks with app status 0, and packages that AppGalleryDataManager does not know, are
            // skipped.
            if (appStatus == 0) {
                continue;
            }
            Optional<AppGalleryInfo> info =
                    AppGalleryDataManager.getInstance().getAppInfo(packageName);
            if (!info.isPresent()) {
                continue;
            }
            AppGalleryInfo appGalleryInfo = info.get();
            boolean isAvailable = appGalleryInfo.isAvailable();
            int downloadStatus = taskInfo.getStatus();
            // An app is queued only when its app status is 2, its download status is 6 and it is
            // not available; for example, app status 2 with download status 5 is left out.
            if (appStatus == 2 && downloadStatus == 6 && !isAvailable) {
                pendingDownloads.add(appGalleryInfo);
            }
        }
        if (!pendingDownloads.isEmpty()) {
            // Nothing is shown when no task qualified.
            postDownloadDialog();
        }
    }

    private void postDownloadDialog() {
        // The dialog start is posted to the main handler, so it runs on the main thread whatever
        // thread delivered the task result.
        TaskExecutor.getInstance().getMainHandler().post(() -> showDownloadDialog());
    }

    /**
     * 刷新当前相关应用状态，根据记录改为默认状态
     */
    private void refreshStatuses() {
        if (CommonUtil.isCollectionEmpty(appList)) {
            return;
        }
        for (AppInfo app : appList) {
            if (app == null || TextUtils.isEmpty(app.getPackageName())) {
                continue;
            }
            Optional<AppGalleryInfo> infoOptional =
                    AppGalleryDataManager.getInstance().getAppInfo(app.getPackageName());
            AppGalleryInfo appGalleryInfo = infoOptional.orElse(null);
            if (appGalleryInfo == null) {
                continue;
            }
            // Entries in status 2 are reset to status 0 with zero progress and discount, then
            // passed to onRefreshAppStatus. That method updates the adapter only for packages in
            // downloadPackageNames.
            if (appGalleryInfo.getStatus() == 2
                    && !TextUtils.isEmpty(appGalleryInfo.getPackageName())) {
                appGalleryInfo.setStatus(0);
                appGalleryInfo.setProgress(0);
                appGalleryInfo.setDiscount(0);
                onRefreshAppStatus(appGalleryInfo.getPackageName());
            }
        }
    }

    /**
     * Records the baseline locale for onConfigurationChanged; if no locale can be resolved, both
     * fields stay unset and the next resolvable change triggers a reload.
     */
    private void initLocale() {
        Locale locale = DensityUtils.getLocale(CarApplication.getAppContext().getResources()
                .getConfiguration()).orElse(null);
        if (locale == null) {
            return;
        }
        languageTag = locale.toLanguageTag();
        layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
    }

    /**
     * 设置卡片应用包名
     *
     * @param packageNames 卡片应用包名
     */
    public void setPackageNames(List<String> packageNames) {
        // Null or empty input keeps the previous list, so this call never leaves the status filter
        // empty.
        if (CommonUtil.isCollectionEmpty(packageNames)) {
            return;
        }
        downloadPackageNames = packageNames;
    }

    /**
     * setDockType
     *
     * @param newDockType int
     */
    public void setDockType(int newDockType) {
        // The same type does nothing. A new type makes initData redo the texts, the defaults and
        // the package filter and request a load, and then the adapter gets the new category list.
        if (dockType == newDockType) {
            return;
        }
        //根据类型加载fragment的应用数据
        dockType = newDockType;
        initData();
        if (adapter != null) {
            adapter.replaceItems(loadAppList());
        }
    }
}
