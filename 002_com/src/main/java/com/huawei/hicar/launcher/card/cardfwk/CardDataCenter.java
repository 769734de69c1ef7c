/*
 * Keeps the launcher's registry of card data clients, keyed by card id: it builds a client for
 * each registered card from a per-package type config, updates or removes it, and passes each
 * change to the DrasaFenListener list. Public entry points post their work to a main-looper
 * Handler, so map changes and listener callbacks for those requests happen on the main thread.
 * After startCenter, registrations get stored, typed clients, and the center follows display,
 * dock, page and blur events to decide when views refresh and when blur preloading is ready.
 * Before startCenter, or after stopCenter, each registration or update gets a throwaway UNKNOWN
 * client that is never stored. The constructor (through getInstance) wires package and disconnect
 * callbacks, and releaseInstance removes them.
 */
package com.huawei.hicar.launcher.card.cardfwk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.BroadcastUtil;
import app.navcard.NavigationCardDataClient;
import app.drasafen.DrasaFenUtil;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.ui.motionblur.CardMotionBlurManager;
import com.huawei.hicar.common.ui.motionblur.IMotionBlurListener;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.CarLauncherUi;
import com.huawei.draleria.launcher.LauncherElementController;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenView;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractMultiDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.calendar.CalendarCardDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.edit.EditDrasaFenClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.incall.InCallDrasaFenClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.iot.IotDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.music.MusicDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.other.OtherDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.smarthome.SmartHomeCardDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.tips.TipsCardDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.travel.TravelDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.weather.WeatherDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.connect.interfaces.DisplayStatusChangeCallback;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import drowsiness.DrowsinessDetectionClient;
import app.card.airgesture.AirGestureCardClient;
import selnonia.IntelligentDrasaFenDataClient;
import talvavia.TalvaViaCardClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.huawei.hicar.common.ui.motionblur.BlurConstant$ClientType;

/**
 * 远程卡片数据管理类
 */
public class CardDataCenter implements LauncherAppsCompat.OnAppsChangedCallbackCompat, DisplayStatusChangeCallback,
        DockCallback, LauncherPageManager.LauncherPageChangeListener, IMotionBlurListener {
    /**
     * True when cards use style one; set from isFloatSupported by startCenter and
     * refreshStyleFlag, set to style == 1 by setStyleType, and cleared by stopCenter.
     */
    private boolean styleOne = false;

    /**
     * Created lazily by the synchronized getInstance and set back to null by releaseInstance, so
     * the next getInstance builds a fresh center that registers its callbacks again.
     */
    private static CardDataCenter instance;

    /**
     * Set by registerListeners and cleared by destroyCenter, so each of the two runs its work once
     * per center.
     */
    private boolean initialized;

    // true: 中心已启动，创建正式client；false: 创建临时client
    private boolean active;

    /**
     * Ensures disconnectReceiver is registered with LocalBroadcastManager once, and unregistered
     * only if it was registered.
     */
    private boolean receiverRegistered;

    /**
     * Last result of updateViewState; starts true, and clients are told to redraw only when it
     * flips from false to true.
     */
    private boolean updateView = true;

    /**
     * Set once tryPreloadBlur finds enough showable clients including a navigation one; stopCenter
     * resets it so the next start checks again.
     */
    private boolean preloaded;

    /**
     * Tracked from onDisplayPause and onDisplayResume; one of the three conditions updateViewState
     * needs before views refresh.
     */
    private boolean displayResumed = true;

    // 远程卡片映射表
    private final Map<Integer, AbstractDrasaFenDataClient> cardClients = new ConcurrentHashMap<>(1);

    // 远程卡片变化通知监听器列表
    private CopyOnWriteArrayList<DrasaFenListener> listeners = new CopyOnWriteArrayList<>();

    // 配置的各app的备选卡片类型
    private Map<String, List<String>> cardTypeConfig = new HashMap<>(1);

    /**
     * Maps a configured card type to the constructor of its client. FLIGHT and TODAYREMINDER share
     * one constructor, and UNKNOWN, RECENTAPPS and MAP_IDLE_ROAD have no entry, so
     * createClientForCard returns empty for them.
     */
    private static final Map<DrasaFenClientType, Supplier<AbstractDrasaFenDataClient>> clientFactories =
            new LinkedHashMap<>(1);

    /**
     * Created in registerListeners and set to null in destroyCenter; every posting method returns
     * quietly when it is null, so requests after release are dropped.
     */
    private Handler mainHandler;

    /**
     * Kept as one instance so scheduleRefresh can check hasCallbacks on it and merge repeated
     * events into a single pending refresh.
     */
    private Runnable refreshRunnable = () -> refreshCards();

    static {
        clientFactories.put(DrasaFenClientType.NAVIGATION, NavigationCardDataClient::new);
        clientFactories.put(DrasaFenClientType.MEDIA, MusicDrasaFenDataClient::new);
        clientFactories.put(DrasaFenClientType.WEATHER, WeatherDrasaFenDataClient::new);
        clientFactories.put(DrasaFenClientType.OTHER, OtherDrasaFenDataClient::new);
        clientFactories.put(DrasaFenClientType.INCALL, InCallDrasaFenClient::new);
        clientFactories.put(DrasaFenClientType.TIPS, TipsCardDataClient::new);
        clientFactories.put(DrasaFenClientType.DROWSINESSDETECTION, DrowsinessDetectionClient::new);
        clientFactories.put(DrasaFenClientType.TRAVEL, TravelDrasaFenDataClient::new);
        clientFactories.put(DrasaFenClientType.FLIGHT, IntelligentDrasaFenDataClient::new);
        clientFactories.put(DrasaFenClientType.TODAYREMINDER, IntelligentDrasaFenDataClient::new);
        clientFactories.put(DrasaFenClientType.TALVAVIA, TalvaViaCardClient::new);
        clientFactories.put(DrasaFenClientType.IOT, IotDrasaFenDataClient::new);
        clientFactories.put(DrasaFenClientType.CALENDAR, CalendarCardDataClient::new);
        clientFactories.put(DrasaFenClientType.SMARTHOME, SmartHomeCardDataClient::new);
        clientFactories.put(DrasaFenClientType.AIRGESTURE, AirGestureCardClient::new);
        clientFactories.put(DrasaFenClientType.EDIT, EditDrasaFenClient::new);
    }

    /**
     * Only the LAUNCHER_CARD blur client triggers a new preload check; other client names are just
     * logged.
     */
    @Override
    public void onBlurGenerated(String clientName, List<Bitmap> blurList) {
        DraleRiaLog.info("CardDataCenter ", "initBlurClientEnd clientName:" + clientName);

        if (TextUtils.equals(clientName, BlurConstant$ClientType.LAUNCHER_CARD.name())) {
            tryPreloadBlur();
        }
    }

    // 卡片类型
    public enum DrasaFenClientType {
        /**
         * Each constant carries an int value; getClientsByType and checkReplaceClient compare
         * these values, and config entries must use the constant names because createClientForCard
         * resolves them with valueOf.
         */
        UNKNOWN(-1),
        OTHER(0),
        NAVIGATION(1),
        MEDIA(2),
        WEATHER(3),
        SMARTHOME(4),
        DROWSINESSDETECTION(5),
        RECENTAPPS(6),
        INCALL(7),
        TIPS(8),
        TRAVEL(9),
        FLIGHT(10),
        TODAYREMINDER(11),
        TALVAVIA(12),
        IOT(13),
        CALENDAR(14),
        AIRGESTURE(15),
        MAP_IDLE_ROAD(16),
        EDIT(17);

        private int mValue;

        DrasaFenClientType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Builds and stores the client for a new card. For a configured package, only the first listed
     * type is used, and its factory client is initialised with the card's data. If that client is
     * a multi client whose getRealityClient is present, the concrete client is checked and stored
     * instead of the wrapper; otherwise the created client itself is checked. The result is empty
     * when the package's list is empty, the type has no factory, or checkReplaceClient refuses.
     */
    private Optional<AbstractDrasaFenDataClient> createClientForCard(int cardId, String pkgName, Bundle extras) {
        AbstractDrasaFenDataClient client;

        // The config is cleared by stopCenter and destroyCenter, so the first registration after
        // either one reloads it.
        if (cardTypeConfig.isEmpty()) {
            cardTypeConfig = DrasaFenUtil.loadAppConfig();
        }

        // A package with no config entry always gets an OtherDrasaFenDataClient. It is stored
        // without the single-instance check, which is harmless because OTHER is not a
        // single-instance type.
        if (cardTypeConfig == null || !cardTypeConfig.containsKey(pkgName)) {
            DraleRiaLog.warn("CardDataCenter ", "initCardClient fail");

            client = new OtherDrasaFenDataClient();
            client.init(cardId, pkgName, extras);

            cardClients.put(cardId, client);

            return Optional.ofNullable(client);
        }

        // A package that is configured with an empty list gets no client at all, unlike a package
        // with no entry.
        List<String> cardList = cardTypeConfig.get(pkgName);
        if (CommonWrapperUtil.isListEmpty(cardList)) {
            return Optional.empty();
        }

        // Only the first configured type name is used, and it must match a DrasaFenClientType
        // constant name exactly, because valueOf throws for any other string.
        DrasaFenClientType clientType = DrasaFenClientType.valueOf(cardList.get(0));
        if (!clientFactories.containsKey(clientType)) {
            DraleRiaLog.info("CardDataCenter ", "This is card type not find");
            return Optional.empty();
        }

        Supplier<AbstractDrasaFenDataClient> supplier = clientFactories.get(clientType);
        if (supplier == null) {
            return Optional.empty();
        }

        client = supplier.get();
        client.init(cardId, pkgName, extras);
        // The reality client goes through the single-instance check itself, so a multi client that
        // resolves to, say, MEDIA competes with the existing MEDIA card.
        if (client instanceof AbstractMultiDrasaFenDataClient) {
            Optional<AbstractDrasaFenDataClient> realityClient =
                    ((AbstractMultiDrasaFenDataClient) client)
                            .getRealityClient();
            if (realityClient.isPresent()) {
                if (!checkReplaceClient(realityClient.get())) {
                    return Optional.empty();
                }

                cardClients.put(cardId, realityClient.get());

                return Optional.ofNullable(realityClient.get());
            }
        }

        // checkReplaceClient may already have removed and destroyed an older client of the same
        // single-instance type before this put.
        if (checkReplaceClient(client)) {
            cardClients.put(cardId, client);
            return Optional.ofNullable(client);
        }

        return Optional.empty();
    }

    /**
     * The package and disconnect callbacks, along with mainHandler, exist from the first
     * getInstance call, before startCenter.
     */
    private CardDataCenter() {
        registerListeners();
    }

    /**
     * 获取远程卡片数据管理实例
     *
     * @return CardDataCenter实例
     */
    public static synchronized CardDataCenter getInstance() {
        if (instance == null) {
            instance = new CardDataCenter();
        }
        return instance;
    }

    /**
     * For INCALL, NAVIGATION and MEDIA, checkReplaceClient makes a newly created client displace
     * the stored one of the same type.
     */
    private Set<DrasaFenClientType> singleInstanceTypes = Stream.of(DrasaFenClientType.INCALL,
            DrasaFenClientType.NAVIGATION, DrasaFenClientType.MEDIA).collect(Collectors.toSet());

    /**
     * Returns the first stored client of a single-instance type, or empty for any other type or
     * when none is stored.
     */
    private Optional<AbstractDrasaFenDataClient> findSingleInstanceClient(DrasaFenClientType clientType) {
        if (clientType == null || !singleInstanceTypes.contains(clientType)) {
            return Optional.empty();
        }

        List<AbstractDrasaFenDataClient> clients = getClientsByType(clientType);
        if (CommonWrapperUtil.isListEmpty(clients)) {
            return Optional.empty();
        }

        return Optional.ofNullable(clients.get(0));
    }

    private void registerListeners() {
        if (initialized) {
            return;
        }

        initialized = true;
        mainHandler = new Handler(Looper.getMainLooper());
        // Passing mainHandler makes package add, change and remove callbacks arrive on the main
        // looper.
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).addOnAppsChangedCallback(this, mainHandler);

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.draleria.launcher.ACTION_APP_DISCONNECT");
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(disconnectReceiver,
                    filter);
            receiverRegistered = true;
        }
    }

    /**
     * Marks card blur preloading as done once four things hold: the theme config has finished
     * initialising, the launcher UI exists, the preload count for LAUNCHER_CARD is not zero, and
     * the showable clients include at least that many cards with one of them NAVIGATION or
     * MAP_IDLE_ROAD. Example: with a count of 2 and showable weather, media and navigation
     * clients, the counter reaches 2 at media and the loop breaks at navigation. With only weather
     * and media it returns unmarked and waits for a later call.
     */
    private void tryPreloadBlur() {
        if (preloaded) {
            return;
        }

        if (!ThemeConfigManager.getInstance().isInitCompleted()) {
            return;
        }

        CarLauncherUi activity = CarApplication.getLauncherUi();
        int preloadCount = CardMotionBlurManager.getInstance()
                .getPreloadBlurSize(BlurConstant$ClientType.LAUNCHER_CARD.toString());
        if (activity == null || preloadCount == 0) {
            DraleRiaLog.warn("CardDataCenter ", "preload card blur list is empty");
            return;
        }

        boolean isNavigation = false;
        int generatedCount = 0;
        List<AbstractDrasaFenDataClient> clients = getAllClients();

        for (AbstractDrasaFenDataClient client : clients) {
            if (client == null || !client.canShow()) {
                continue;
            }

            // MAP_IDLE_ROAD counts as a navigation card for this readiness test.
            if (!isNavigation && (client.getClientType() == DrasaFenClientType.NAVIGATION || client.getClientType() == DrasaFenClientType.MAP_IDLE_ROAD)) {
                isNavigation = true;
            }

            // The counter stops at preloadCount so the scan can keep looking for a navigation
            // client without going past the target.
            if (generatedCount != preloadCount) {
                generatedCount++;
            }

            if (generatedCount == preloadCount && isNavigation) {
                break;
            }
        }

        // A counter below preloadCount means there are fewer showable clients than blur images to
        // preload.
        if (!isNavigation || generatedCount == 0 || generatedCount != preloadCount) {
            return;
        }

        preloaded = true;
        // Once preloaded, the center stops listening for blur results, so onBlurGenerated no
        // longer re-runs this check until startCenter adds the listener again.
        CardMotionBlurManager.getInstance().removeListener(this);
        activity.notifyElementLoaded(LauncherElementController.LauncherElement.ELEMENT_CARD);
    }

    /**
     * 卡片模糊图片预加载是否已完成
     *
     * @return boolean true:已完成 false:未完成
     */
    public boolean isBlurPreloaded() {
        return preloaded;
    }

    /**
     * 销毁生命周期
     */
    public static void releaseInstance() {
        // destroyCenter cancels further posts, drops listeners and clients, and unregisters the
        // package and disconnect callbacks.
        if (instance != null) {
            instance.destroyCenter();
        }
        instance = null;
    }

    /**
     * 检查替换client，若是单例模式类型的卡片重复创建，则用新的client替换掉原有的client
     *
     * @param client 待添加的client
     * @return boolean true:可以添加 false:不添加
     */
    private boolean checkReplaceClient(AbstractDrasaFenDataClient client) {
        // The old single-instance client is removed through removeDrasaFen, which notifies
        // listeners, broadcasts the removal, asks the app side to remove the card and destroys the
        // client. For NAVIGATION, CarMapController.checkNavSwitch decides from the new and old
        // package names; if it refuses, the new client is rejected and the old one stays.
        DrasaFenClientType clientType = client.getClientType();
        Optional<AbstractDrasaFenDataClient> singleInstanceClient = findSingleInstanceClient(clientType);
        if (singleInstanceClient.isPresent()) {
            String packageName = client.getPackageName();
            DraleRiaLog.info("CardDataCenter ", "replace card, current package name is: " + packageName);
            AbstractDrasaFenDataClient oldClient = singleInstanceClient.get();

            if ((clientType.getValue() != DrasaFenClientType.NAVIGATION.getValue()) ||
                    CarMapController.getInstance().checkNavSwitch(packageName, oldClient.getPackageName())) {
                removeDrasaFen(oldClient.getCardId(), oldClient.getPackageName());

            } else { // 导航切换未通过，此处不更换client
                return false;
            }
        }

        return true;
    }

    private void notifyCardVisibleChanged(AbstractDrasaFenDataClient client) {
        // Clients that were removed, or temporary clients that were never stored, produce no
        // visibility notice.
        if (!cardClients.containsValue(client)) {
            DraleRiaLog.warn("CardDataCenter ", "This client does not exist");
            return;
        }
        for (DrasaFenListener listener : listeners) {
            listener.cardVisibleChanged(client);
        }
    }

    private static void applyStyleType(int styleType) {
        // Static, so it goes through getInstance; it is only reached from setStyleType when the
        // style is not 1, and it passes the raw style value to each stored client.
        for (AbstractDrasaFenDataClient client : CardDataCenter.getInstance().getAllClients()) {
            if (client == null) {
                continue;
            }
            client.changeStyleType(styleType);
        }
    }

    private void handleAppDisconnect(Intent intent) {
        // Removes the listed ongoing cards of the package first and then tells every listener with
        // the raw package name and ids, even when the removal step rejected them as empty.
        String pkgName = IntentWrapperUtils.getStringExtra(intent, "pkgName");
        int[] cardIds = IntentWrapperUtils.getIntArrayExtra(intent, "autoRemoveCardId");
        removeOngoingClients(pkgName, cardIds);

        for (DrasaFenListener listener : listeners) {
            listener.appDisconnect(pkgName, cardIds);
        }
    }

    private void notifyAppInstall(String pkgName) {
        for (DrasaFenListener listener : listeners) {
            listener.appInstall(pkgName);
        }
    }

    private void notifyAppChanged(String pkgName) {
        for (DrasaFenListener listener : listeners) {
            listener.appChanged(pkgName);
        }
    }

    private void notifyAppUninstall(String pkgName) {
        // Clients of the uninstalled package are destroyed and dropped before listeners hear of
        // it, so listeners see a map without them; no onRemoveCard is sent for these cards.
        removeClientsOfPkg(pkgName);

        for (DrasaFenListener listener : listeners) {
            listener.appUninstall(pkgName);
        }
    }

    /**
     * Registered with LocalBroadcastManager for the app disconnect action; it checks the action
     * again and moves the work onto mainHandler.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                return;
            }

            // An intent without an action, or with a different one, is ignored.
            if (IntentWrapperUtils.hasAction(intent) && "com.huawei.draleria.launcher.ACTION_APP_DISCONNECT"
                    .equals(intent.getAction())) {
                postAppDisconnect(intent);
            }
        }
    };

    private void postAppDisconnect(Intent intent) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(() -> handleAppDisconnect(intent));
    }

    /**
     * Merges refresh requests: if a refresh is already queued, a page change and a dock change
     * arriving in the same loop turn produce one updateViewState call.
     */
    private void scheduleRefresh() {
        if (mainHandler == null) {
            return;
        }

        if (!mainHandler.hasCallbacks(refreshRunnable)) {
            mainHandler.post(refreshRunnable);
        }
    }

    /**
     * Views refresh only while the display is resumed, the dock state is CAR_HOME and launcher
     * page 0 is current. A change from false to true makes each stored client redraw through
     * updateCard; a change from true to false is only recorded, and no change returns early.
     */
    private void updateViewState() {
        boolean isUpdate = displayResumed && DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME
                && LauncherPageManager.getInstance().getCurrentPage() == 0;
        if (updateView == isUpdate) {
            return;
        }

        updateView = isUpdate;

        DraleRiaLog.info("CardDataCenter ", "change update view." + "isUpdateView=" + updateView);

        if (updateView) {
            for (AbstractDrasaFenDataClient client : cardClients.values()) {
                client.updateCard();
            }
        }
    }

    /**
     * Builds an anonymous UNKNOWN client whose card data is its own params and whose view is a
     * plain DrasaFenView. It is never put into cardClients, so getClientById cannot find it, and
     * each update before startCenter builds a new one.
     */
    private AbstractDrasaFenDataClient createTempClient(int cardId, String pkgName, Bundle extras) {
        AbstractDrasaFenDataClient client = new AbstractDrasaFenDataClient() {
            @Override
            public Bundle getCardData() {
                return getParams();
            }

            @Override
            public DrasaFenClientType getClientType() {
                return DrasaFenClientType.UNKNOWN;
            }

            @Override
            protected Bundle getNewBundle() {
                return new Bundle();
            }

            @Override
            protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr attr) {
                return new DrasaFenView(CarApplication.getAppContext(), this, attr);
            }
        };
        client.init(cardId, pkgName, extras);
        return client;
    }

    /**
     * Removes and destroys only those listed card ids whose stored client belongs to pkgName; ids
     * of other packages, or ids not stored, are left alone. No onRemoveCard is sent here.
     */
    private void removeOngoingClients(String pkgName, int[] autoRemoveCardIds) {
        if (TextUtils.isEmpty(pkgName) || autoRemoveCardIds == null || autoRemoveCardIds.length == 0) {
            DraleRiaLog.warn("CardDataCenter ", "app disconnect remove ongoing card failed!");
            return;
        }

        DraleRiaLog.info("CardDataCenter ", "removeOngoingClient pkgName:" + pkgName);

        for (int cardId : autoRemoveCardIds) {
            AbstractDrasaFenDataClient client = cardClients.getOrDefault(cardId, null);
            if (client != null && TextUtils.equals(client.getPackageName(), pkgName)) {
                cardClients.remove(cardId);
                client.destroy();
            }
        }
    }

    private void removeClientsOfPkg(String pkgName) {
        // remove clients of uninstalled apk
        Iterator<Map.Entry<Integer, AbstractDrasaFenDataClient>> iterator = cardClients.entrySet().iterator();
        // Removing through the entry-set iterator is supported by ConcurrentHashMap; clients with
        // an empty package name never match.
        while (iterator.hasNext()) {
            AbstractDrasaFenDataClient client = iterator.next().getValue();
            if (client != null && !TextUtils.isEmpty(client.getPackageName()) && TextUtils.equals(pkgName,
                    client.getPackageName())) {
                iterator.remove();
                client.destroy();
            }
        }
    }

    private void destroyCenter() {
        if (!initialized) {
            return;
        }

        // mainHandler is set to null first, so any later posting call returns without queuing
        // work.
        initialized = false;
        mainHandler = null;

        // Listeners are cleared before the clients are destroyed, so no listener hears about this
        // teardown.
        listeners.clear();

        //删除所有远程卡片
        destroyClients();

        cardClients.clear();
        cardTypeConfig.clear();

        // Undoes the package callback added in registerListeners.
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).removeOnAppsChangedCallback(this);

        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(disconnectReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Destroys the stored clients that have a package name; callers clear the map afterwards, so
     * entries without a package name are dropped without destroy.
     */
    private void destroyClients() {
        for (Map.Entry<Integer, AbstractDrasaFenDataClient> entry : cardClients.entrySet()) {
            AbstractDrasaFenDataClient client = entry.getValue();
            if (client != null && !TextUtils.isEmpty(client.getPackageName())) {
                client.destroy();
            }
        }
    }

    /**
     * After a data change a multi client may resolve to a concrete client. If it does, that client
     * is stored under the same card id in place of the wrapper, and the method returns true so the
     * caller looks the client up again.
     */
    private boolean replaceWithRealityClient(AbstractDrasaFenDataClient client) {
        if (!(client instanceof AbstractMultiDrasaFenDataClient)) {
            return false;
        }

        Optional<AbstractDrasaFenDataClient> clientOpt =
                ((AbstractMultiDrasaFenDataClient) client)
                        .getRealityClient();
        if (clientOpt.isPresent()) {
            cardClients.put(client.getCardId(), clientOpt.get());
            return true;
        }

        return false;
    }

    /**
     * Runs on the main thread. It rejects a card id of -1, an empty package name or empty extras,
     * and drops the request when the package's task is no longer on top. It deep-copies the extras
     * so later changes to the caller's bundle do not reach the client.
     */
    private void registerCardInternal(int taskId, int cardId, String pkgName, Bundle extras) {
        if (cardId == -1 || TextUtils.isEmpty(pkgName) || BundleUtils2.isEmpty(extras)) {
            DraleRiaLog.warn("CardDataCenter ", "create card fail," + "invalid card id, cardId = " + cardId);
            return;
        }

        // 框架如果发现当前注册卡片的任务栈非最高任务栈则不创建
        if (CommonUtil.isTaskNotTop(pkgName, taskId)) {
            DraleRiaLog.warn("CardDataCenter ", "task change");
            return;
        }

        AbstractDrasaFenDataClient client;

        Bundle copyExtras = extras.deepCopy();

        // While the center is active, a card id that is already stored is ignored instead of
        // replacing the existing client.
        if (active) {
            if (cardClients.containsKey(cardId)) {
                DraleRiaLog.warn("CardDataCenter ", "This Card Id exists.");
                return;
            }

            Optional<AbstractDrasaFenDataClient> clientOpt = createClientForCard(cardId, pkgName, copyExtras);
            if (!clientOpt.isPresent()) {
                DraleRiaLog.warn("CardDataCenter ", "not find client packageName:" + pkgName);
                return;
            }
            client = clientOpt.get();

            DraleRiaLog.info("CardDataCenter ", "onCardRegister packageName:" + pkgName
                    + " cardId:" + cardId);

        } else {
            DraleRiaLog.info("CardDataCenter ", "onCardRegister create temp client,"
                    + "packageName:" + pkgName + " cardId:" + cardId);
            client = createTempClient(cardId, pkgName, copyExtras);
        }

        // A card that cannot show yet has its package's callback-event connector and its card id
        // recorded with ThirdAppControllerUtil for automatic removal.
        boolean canShow = client.canShow();
        if (!canShow) {
            ThirdAppControllerUtil.addAppConnector(client.getPackageName(),
                    "com.huawei.hicar.CALLBACK_EVENT");
            ThirdAppControllerUtil.addAutoRemoveCardId(client.getPackageName(), client.getCardId());
        }

        // Only real clients can complete the blur preload; temporary clients are not stored, so
        // they could not count anyway.
        if (active) {
            tryPreloadBlur();
        }

        // Listeners that need card data hear about every card, and the others hear only about
        // showable ones.
        for (DrasaFenListener listener : listeners) {
            if (listener.isNeedCardData() || canShow) {
                listener.onCreateCard(cardId, pkgName, client);
            }
        }
    }

    /**
     * Applies new data to a stored client on the main thread. Null extras are passed on as null
     * and are not copied. While active, an unknown card id is dropped; otherwise the client gets
     * onDataChange and may be swapped for its reality client before listeners are told.
     */
    private void updateCardInternal(int cardId, String pkgName, Bundle extras) {
        AbstractDrasaFenDataClient client;
        Bundle copyExtras;
        if (extras != null) {
            copyExtras = extras.deepCopy();
        } else {
            copyExtras = null;
        }
        if (active) {
            if (cardId == -1 || !cardClients.containsKey(cardId)) {
                DraleRiaLog.warn("CardDataCenter ", "updateCard fail," + "invalid card id, cardId = " + cardId);
                return;
            }

            client = cardClients.get(cardId);
            if (client == null) {
                DraleRiaLog.warn("CardDataCenter ", "updateCard fail,client is null, cardId = " + cardId);
                return;
            }

            client.onDataChange(cardId, pkgName, copyExtras);

            if (replaceWithRealityClient(client)) {
                DraleRiaLog.info("CardDataCenter ", "remote card,replace client");
                // Listeners receive the replacement client, not the multi-client wrapper that took
                // the data.
                client = cardClients.get(cardId);
            }
        } else {
            // While inactive, the update is wrapped in a new temporary client because nothing is
            // stored.
            client = createTempClient(cardId, pkgName, copyExtras);
        }

        boolean canShow = client.canShow();
        for (DrasaFenListener listener : listeners) {
            if (listener.isNeedCardData() || canShow) {
                listener.onUpdateCard(cardId, client);
            }
        }
    }

    private void removeDrasaFen(int cardId, String pkgName) {
        // Listeners are told first, even when the card id is unknown, so UI state is dropped
        // either way.
        for (DrasaFenListener listener : listeners) {
            listener.onRemoveCard(cardId, pkgName);
        }

        if (!cardClients.containsKey(cardId)) {
            DraleRiaLog.warn("CardDataCenter ", "The card ID does not exist.");
            return;
        }

        DraleRiaLog.info("CardDataCenter ", "removeDrasaFen, card=" + cardId + " pkgName=" + pkgName);
        BroadcastUtil.sendRemoveCard(CarApplication.getAppContext(), pkgName, cardId);
        // The app-side card removal runs through TaskExecutor, while the map removal and destroy
        // happen right away on the calling thread.
        TaskExecutor.getInstance().submit(() -> removeThirdAppCard(pkgName, cardId));
        AbstractDrasaFenDataClient client = cardClients.remove(cardId);
        if (client != null) {
            client.destroy();
        }
    }

    private static void removeThirdAppCard(String pkgName, int cardId) {
        ThirdAppControllerUtil.removeCard(pkgName, cardId);
    }

    /**
     * Runs updateViewState on the caller's thread; the event-driven path reaches it through
     * scheduleRefresh on the main looper instead.
     */
    public void refreshCards() {
        updateViewState();
    }

    /**
     * 根据cardId获取该卡片对应的client
     *
     * @param cardId int
     * @return AbstractDrasaFenDataClient client实例
     */
    public Optional<AbstractDrasaFenDataClient> getClientById(int cardId) {
        // Only stored clients are found; temporary clients created before startCenter are not.
        if (cardClients.containsKey(cardId)) {
            return Optional.of(cardClients.get(cardId));
        }
        return Optional.empty();
    }

    /**
     * 根据包名获取该包名对应的client
     *
     * @param pkgName String
     * @return List<AbstractDrasaFenDataClient> client实例列表
     */
    public List<AbstractDrasaFenDataClient> getClientsByPkg(String pkgName) {
        // Returns a new list each call and an empty list for an empty package name.
        List<AbstractDrasaFenDataClient> mapView = new ArrayList<>(0);

        if (TextUtils.isEmpty(pkgName)) {
            return mapView;
        }

        for (AbstractDrasaFenDataClient client : cardClients.values()) {
            if (client != null && pkgName.equals(client.getPackageName())) {
                mapView.add(client);
            }
        }

        return mapView;
    }

    /**
     * 根据卡片类型获取该卡片类型对应的client
     *
     * @param clientType DrasaFenClientType
     * @return List<AbstractDrasaFenDataClient> client实例列表
     */
    public List<AbstractDrasaFenDataClient> getClientsByType(DrasaFenClientType clientType) {
        List<AbstractDrasaFenDataClient> mapView = new ArrayList<>(0);
        if (clientType == null) {
            return mapView;
        }

        // Types are matched by their int value.
        for (AbstractDrasaFenDataClient client : cardClients.values()) {
            if (client != null && client.getClientType().getValue() == clientType.getValue()) {
                mapView.add(client);
            }
        }

        return mapView;
    }

    /**
     * 获取所有client的列表
     *
     * @return List<AbstractDrasaFenDataClient> client实例列表
     */
    public List<AbstractDrasaFenDataClient> getAllClients() {
        // A snapshot copy, so callers may walk it while the map changes.
        List<AbstractDrasaFenDataClient> clientList = new ArrayList<>(0);
        clientList.addAll(cardClients.values());
        return clientList;
    }

    /**
     * 框架删除app卡片
     *
     * @param cardId  卡片id
     * @param pkgName 应用包名
     */
    public void removeCardByThirdApp(int cardId, String pkgName) {
        // The removal runs later on the main thread, and the package name is forwarded to
        // listeners and the removal broadcast.
        if (mainHandler == null) {
            return;
        }
        DraleRiaLog.info("CardDataCenter ", "remove by third app");
        mainHandler.post(() -> removeCardInternal(cardId, pkgName));
    }

    /**
     * 卡片被其他应用的卡片挤出时，删除被替换卡片的client并通知其应用
     *
     * @param cardId  被替换的卡片id
     * @param pkgName 替换它的卡片所属应用包名
     */
    public void onCardReplaced(int cardId, String pkgName) {
        // The removal uses the replaced card's own package; the pkgName parameter is only logged.
        getClientById(cardId).ifPresent(client -> {
            DraleRiaLog.info("CardDataCenter ", "card " + cardId + " replaced by " + pkgName);
            removeCardByThirdApp(cardId, client.getPackageName());
        });
    }

    private void removeCardInternal(int cardId, String pkgName) {
        removeDrasaFen(cardId, pkgName);
    }

    /**
     * 删除所有app卡片
     *
     * @param pkgName 应用包名
     */
    public void removeAllCardsOfPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // Each card is removed by its own posted task after this loop, so the map is not changed
        // while this list is being walked.
        List<AbstractDrasaFenDataClient> clientList = getClientsByPkg(pkgName);
        if (CommonUtil.isCollectionEmpty(clientList)) {
            return;
        }

        for (AbstractDrasaFenDataClient client : clientList) {
            removeCardByThirdApp(client.getCardId(), pkgName);
        }
    }

    /**
     * 删除卡片变化监听器
     *
     * @param listener DrasaFenListener
     */
    public void removeCardListener(DrasaFenListener listener) {
        // Unknown or null listeners are ignored.
        if (listener == null || !listeners.contains(listener)) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * 启动中心
     */
    public void startCenter() {
        // From here new registrations create stored clients. The center also subscribes to
        // display, dock, page and blur callbacks, which drive updateViewState and tryPreloadBlur.
        active = true;
        displayResumed = true;
        styleOne = MapFreeFormCardManager.getInstance().isFloatSupported();
        ConnectionManager.getInstance().addDisplayCallback(this);
        DockStateManager.getInstance().registerDockCallback(this);
        LauncherPageManager.getInstance().addPageChangeListener(this);
        CardMotionBlurManager.getInstance().addListener(this);
    }

    /**
     * 销毁中心
     */
    public void stopCenter() {
        active = false;
        styleOne = false;

        ConnectionManager.getInstance().removeDisplayCallback(this);
        DockStateManager.unregisterDockCallback(this);
        LauncherPageManager.getInstance().removePageChangeListener(this);
        CardMotionBlurManager.getInstance().removeListener(this);

        // Clients are destroyed and cleared without onRemoveCard to listeners. Listeners, package
        // callbacks and the disconnect receiver stay in place, so later registrations get
        // temporary clients.
        destroyClients();
        cardClients.clear();
        cardTypeConfig.clear();

        // Lets the next startCenter run the blur preload check from scratch.
        preloaded = false;
    }

    /**
     * 更新卡片
     *
     * @param cardId 卡片ID
     * @param pkgName 包名
     * @param extras 数据
     */
    public void updateCard(int cardId, String pkgName, Bundle extras) {
        // The bundle is copied only when the posted task runs, so changes the caller makes before
        // then are seen.
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(() -> updateCardInternal(cardId, pkgName, extras));
    }

    /**
     * 添加卡片变化监听器
     *
     * @param listener DrasaFenListener
     */
    public void addCardListener(DrasaFenListener listener) {
        // A listener already in the list is not added again.
        if (listener == null || listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * 卡片显示状态变化发送消息
     *
     * @param client 卡片
     */
    public void postCardVisible(AbstractDrasaFenDataClient client) {
        // The visibility notice is sent on the main thread, after checking that the client is
        // still stored.
        if (client == null || mainHandler == null) {
            return;
        }
        mainHandler.post(() -> notifyCardVisibleChanged(client));
    }

    /**
     * 是否刷新卡片视图
     *
     * @return true 刷新
     */
    public boolean isUpdateView() {
        // Reflects the last updateViewState result, so it may lag until a queued refresh has run.
        return updateView;
    }

    /**
     * setStyleType 设置自由窗卡片展示状态
     *
     * @param style 卡片类型
     */
    public void setStyleType(int style) {
        // Style 1 only sets the flag; any other value clears it and posts that value to every
        // stored client.
        styleOne = style == 1;
        if (!styleOne) {
            if (mainHandler != null) {
                mainHandler.post(() -> applyStyleType(style));
            }
        }
    }

    /**
     * Page, dock and display changes only queue a refresh; updateViewState reads the current state
     * when it runs.
     */
    @Override
    public void onPageSelected(int page) {
        scheduleRefresh();
    }

    @Override
    public void onStateChanged(DockState state) {
        // A null dock state does not trigger a refresh.
        if (state == null) {
            return;
        }

        scheduleRefresh();
    }

    @Override
    public void onDisplayPause() {
        // A pause makes the next refresh turn view updates off.
        displayResumed = false;

        scheduleRefresh();
    }

    @Override
    public void onDisplayResume() {
        displayResumed = true;

        scheduleRefresh();
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        // Empty package names are dropped, and the notice is posted again on mainHandler so
        // listeners run in their own loop turn.
        if (!TextUtils.isEmpty(packageName) && mainHandler != null) {
            mainHandler.post(() -> notifyAppInstall(packageName));
        }
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        if (!TextUtils.isEmpty(packageName) && mainHandler != null) {
            mainHandler.post(() -> notifyAppChanged(packageName));
        }
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        if (!TextUtils.isEmpty(packageName) && mainHandler != null) {
            mainHandler.post(() -> notifyAppUninstall(packageName));
        }
    }

    /**
     * 创建卡片
     *
     * @param cardId 卡片ID
     * @param pkgName 包名
     * @param extras 数据
     */
    public void postRegisterCard(final int cardId, final String pkgName, final Bundle extras) {
        // The task id is looked up now on the caller's thread, and registerCardInternal checks it
        // later on the main thread with isTaskNotTop.
        if (mainHandler == null) {
            return;
        }
        int taskId = CommonUtil.getTaskIdByPkg(pkgName);
        mainHandler.post(() -> registerCardOnMain(taskId, cardId, pkgName, extras));
    }

    private void registerCardOnMain(int taskId, final int cardId, final String pkgName, final Bundle extras) {
        registerCardInternal(taskId, cardId, pkgName, extras);
    }

    /**
     * 刷新是否使用地图样式标志位
     */
    public void refreshStyleFlag() {
        // Re-reads float support, so a style set through setStyleType is overwritten.
        styleOne = MapFreeFormCardManager.getInstance().isFloatSupported();
    }

    /**
     * 是否为样式一
     *
     * @return true 是
     */
    public boolean isStyleOne() {
        // Returns the flag as last set by startCenter, stopCenter, setStyleType or
        // refreshStyleFlag.
        return styleOne;
    }
}
