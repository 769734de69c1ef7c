/*
 * Keeps the launcher's media card in step with the car's media sessions, installed media apps and
 * connection mode through one process-wide instance. init registers it with the launcher app
 * state, configuration changes, the media session service and the card data centre. It then seeds
 * controllers from the active sessions and binds controllers for the current mode. destroy undoes
 * those registrations and releases the shared media managers, and the nested mode-switch callbacks
 * decide when init and destroy run. Each card refresh reads the current card package from
 * MediaClientCardMgr, looks up its controller in MediaClientControllerMgr and pushes either an
 * empty bundle or one built from the session metadata.
 */
package mediacontrol;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.layout.ScreenCalculators;
import app.music.MediaUtils;
import app.router.ExternalUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import bitmap.util.BitmapHelper;
import com.huawei.draleria.R;
import mode.ModeSwitchContext;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.externalapps.media.client.MediaCardConnector;
import com.huawei.draleria.externalapps.media.client.MediaCardData;
import com.huawei.draleria.externalapps.media.client.MediaClientCardMgr;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;

/**
 * Implements the launcher model, mode switch and configuration callbacks so one object reacts to
 * app list changes, mode transitions and locale or theme changes.
 */
public class MediaControlCentre implements LauncherModel.Callbacks, IModeSwitchListener, ConfigurationCallbacks {
    /**
     * Created lazily by getInstance and kept for the life of the process; destroy clears
     * registrations but never this reference.
     */
    private static MediaControlCentre mediaControlCentre;

    /**
     * Guards init and destroy so each runs its body once per cycle; it is set true at the start of
     * init and false at the start of destroy.
     */
    private boolean initialized;

    private LauncherAppState launcherAppState;

    private ConfigurationStatusManager configurationStatusManager;

    /**
     * A single listener instance, so destroy removes exactly the object that init added to the
     * media session service.
     */
    private MediaSessionsListener sessionsChangedListener = new MediaSessionsListener();

    /**
     * Fetched lazily by init or getActiveMediaSessions and set back to null by destroy, so the
     * next use looks the service up again.
     */
    private MediaSessionManager mediaSessionManager;

    /**
     * Computed during init from the car display and passed into every metadata card bundle built
     * in refreshMediaCard; it stays false until then.
     */
    private boolean largeScreen;

    /**
     * Receives card events from CardDataCenter; only uninstall is acted on, and the create,
     * remove, update and disconnect hooks are empty.
     */
    private DrasaFenListener drasaFenListener = new DrasaFenListener() {
            @Override
            public void onCreateCard(int position, String packageName, AbstractDrasaFenDataClient cardDataClient) {
            }

            @Override
            public void onRemoveCard(int position, String packageName) {
            }

            @Override
            public void onUpdateCard(int position, AbstractDrasaFenDataClient cardDataClient) {
            }

            @Override
            public void appDisconnect(String packageName, int[] position) {
            }

            // When the package whose card is showing is uninstalled and is a supported media
            // package, the card falls back to the default media app; uninstalls of other packages
            // are only logged.
            @Override
            public void appUninstall(String packageName) {
                DraleRiaLog.info(":MediaControlCentre ", "appUninstall pkgName:" + packageName);
                if (TextUtils.equals(MediaClientCardMgr.getInstance().getCurrentPackage(), packageName) && ExternalUtils.isSupportedMediaPackage(packageName)) {
                    MediaControlCentre.this.addDefaultMediaCard();
                }
            }
        };

    /**
     * Returned by getModeSwitchCallbacks; every call hands out this same instance.
     */
    private final IModeSwitchCallbacks modeSwitchCallbacks = new ModeSwitchCallbacks();

    private MediaControlCentre() {
        this.initialized = false;
        this.largeScreen = false;
    }

    private static void putCardIcon(Bundle cardDataBundle, Bitmap cardIcon) {
        cardDataBundle.putParcelable("cardIcon", cardIcon);
    }

    private static MediaCardData createAppCardData(MediaMetadata mediaMetadata, AppInfo mediaApp) {
        return new MediaCardData(mediaApp, mediaMetadata);
    }

    private static MediaCardData createDefaultCardData(MediaMetadata mediaMetadata) {
        return new MediaCardData(null, mediaMetadata);
    }

    /**
     * Builds card data from the controller's current metadata. When CarDefaultAppManager knows the
     * package, the card carries its AppInfo; otherwise the AppInfo is null and only the metadata
     * is used.
     */
    private MediaCardData createCardData(String currentPkgName, MediaController controller) {
        MediaMetadata mediaMetadata = controller.getMetadata();
        return CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(currentPkgName).map(mediaApp -> createAppCardData(mediaMetadata, mediaApp)).orElseGet(() -> createDefaultCardData(mediaMetadata));
    }

    /**
     * Keeps only non-null apps whose type is 4, in input order; a list with no such apps gives an
     * empty list.
     */
    private List<AppInfo> filterMediaApps(List<AppInfo> apps) {
        List<AppInfo> mediaApps = new ArrayList<>(1);
        for (AppInfo app : apps) {
            if (app != null && app.getType() == 4) {
                mediaApps.add(app);
            }
        }
        return mediaApps;
    }

    /**
     * What gets bound depends on the current mode. PHONE_ALONE only creates the mobile continue
     * card. CAR_ALONE matches active sessions against the given media apps and refreshes the card.
     * CAR_WITH_PHONE does both, and any other mode does nothing.
     */
    private void bindMediaControllers(List<AppInfo> mediaApps) {
        ModeName mode = ModeSwitchContext.getInstance().getCurrentModeName();
        DraleRiaLog.info(":MediaControlCentre ", "bindAllApplications, currentMode: " + mode);
        switch (mode) {
            case PHONE_ALONE:
                MediaClientControllerMgr.getInstance().createMobileContinueCard();
                break;
            case CAR_ALONE:
                MediaClientControllerMgr.getInstance().checkAndAddMediaController(getActiveMediaSessions(), mediaApps);
                refreshMediaCard();
                break;
            case CAR_WITH_PHONE:
                MediaClientControllerMgr.getInstance().createMobileContinueCard();
                MediaClientControllerMgr.getInstance().checkAndAddMediaController(getActiveMediaSessions(), mediaApps);
                refreshMediaCard();
                break;
        }
    }

    /**
     * Looks the service up on first use and caches it. If the system returns something that is not
     * a MediaSessionManager, an empty list is returned and nothing is cached, so the next call
     * tries again.
     */
    private List<MediaController> getActiveMediaSessions() {
        if (this.mediaSessionManager == null) {
            Object mediaSessionService = CarApplication.getAppContext().getSystemService("media_session");
            if (!(mediaSessionService instanceof MediaSessionManager)) {
                DraleRiaLog.warn(":MediaControlCentre ", "get MediaSessionManager failed");
                return new ArrayList<>(0);
            }
            this.mediaSessionManager = (MediaSessionManager) mediaSessionService;
        }
        return this.mediaSessionManager.getActiveSessions(null);
    }

    /**
     * True only in landscape with a raw height at least the media_control_centre_large_screen
     * dimension. For example, if that dimension resolves to 720 px, a landscape display 1080 px
     * high counts as large, and a portrait display of any height does not.
     */
    private void updateLargeScreenFlag(Context carDisplayContext) {
        this.largeScreen = (CarDisplayUtils.isLandscape() && CarDisplayUtils.getRawHeight() >= carDisplayContext.getResources().getDimensionPixelSize(R.dimen.media_control_centre_large_screen));
    }

    /**
     * Shows an empty card for the default media app, and nothing at all when there are no media
     * apps. When no default app is set, the package name from CommonUtil.getMusicPkgName is used
     * instead.
     */
    private void addDefaultMediaCard() {
        if (CommonUtil.isCollectionEmpty(CarDefaultAppManager.getInstance().getMediaApps())) {
            DraleRiaLog.warn(":MediaControlCentre ", "there is no media app");
            return;
        }
        AppInfo appInfo = CarDefaultAppManager.getInstance().getDefaultMediaApp();
        String defaultPkgName = (appInfo == null) ? CommonUtil.getMusicPkgName() : appInfo.getPackageName();
        MediaClientCardMgr.getInstance().updateCardFull(MediaClientCardMgr.getInstance().createEmptyBundle(defaultPkgName), 2, defaultPkgName);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized MediaControlCentre getInstance() {
        if (mediaControlCentre == null)
            mediaControlCentre = new MediaControlCentre();
        return mediaControlCentre;
    }

    /**
     * Pushes a full card update for the current card package in one of two shapes. If no
     * controller is registered for the package, or the controller has no session or no metadata,
     * it sends an empty bundle with the fixed state 2. Otherwise it sends a metadata bundle sized
     * by largeScreen, with the session's playback state, or 0 when that state is null.
     */
    private void refreshMediaCard() {
        String pkgName = MediaClientCardMgr.getInstance().getCurrentPackage();
        Optional<IMediaClientControl> mediaClientControlOptional = MediaClientControllerMgr.getInstance().getController(pkgName);
        if (!mediaClientControlOptional.isPresent()) {
            DraleRiaLog.warn(":MediaControlCentre ", "mediaController is not present");
            MediaClientCardMgr.getInstance().updateCardFull(MediaClientCardMgr.getInstance().createEmptyBundle(pkgName), 2, pkgName);
            return;
        }
        if (mediaClientControlOptional.get().getMediaController() == null || mediaClientControlOptional.get().getMediaController().getMetadata() == null) {
            MediaClientCardMgr.getInstance().updateCardFull(MediaClientCardMgr.getInstance().createEmptyBundle(pkgName), 2, pkgName);
            return;
        }
        MediaCardData cardData = createCardData(pkgName, mediaClientControlOptional.get().getMediaController());
        if (cardData == null) {
            DraleRiaLog.warn(":MediaControlCentre ", "card data is null");
            return;
        }
        MediaClientCardMgr.getInstance().updateCardFull(cardData.getBundle(this.largeScreen, null), (mediaClientControlOptional.get().getPlaybackState() == null) ? 0 : mediaClientControlOptional.get().getPlaybackState().getState(), pkgName);
    }

    /**
     * Narrows the launcher's full app list to media apps and binds controllers for them; a null or
     * empty list returns before any manager is touched.
     */
    @Override
    public void bindAllApplications(List<AppInfo> infos) {
        if (CommonUtil.isCollectionEmpty(infos)) {
            DraleRiaLog.warn(":MediaControlCentre ", "bindAllApplications, no apps!");
            return;
        }
        bindMediaControllers(filterMediaApps(infos));
    }

    /**
     * If no media apps remain, the card is removed and the continue scene is reset. Otherwise, if
     * one of the removed apps owns the current card, the default media card replaces it. Removals
     * that do not touch the current card leave it unchanged.
     */
    @Override
    public void bindAppInfosRemoved(List<AppInfo> infos) {
        if (infos == null || infos.isEmpty())
            return;
        String currentPkgName = MediaClientCardMgr.getInstance().getCurrentPackage();
        DraleRiaLog.info(":MediaControlCentre ", "bindAppInfosRemoved : " + currentPkgName);
        if (CommonUtil.isCollectionEmpty(CarDefaultAppManager.getInstance().getMediaApps())) {
            MediaClientCardMgr.getInstance().removeCard(currentPkgName);
            MediaClientControllerMgr.getInstance().resetContinueScene();
            return;
        }
        for (AppInfo info : infos) {
            if (info != null && TextUtils.equals(currentPkgName, info.getPackageName())) {
                addDefaultMediaCard();
                return;
            }
        }
    }

    /**
     * Rebinds only when exactly one media app is known after the change, passing the media apps in
     * this update; with none or several known, the update changes nothing here.
     */
    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> infos) {
        DraleRiaLog.info(":MediaControlCentre ", "bindAppsAddedOrUpdated");
        if (CarDefaultAppManager.getInstance().getMediaApps().size() == 1)
            bindMediaControllers(filterMediaApps(infos));
    }

    /**
     * A locale change re-runs the same card refresh that a car-mode bind does, rebuilding the
     * bundle for the current package.
     */
    @Override
    public void onLocalChanged() {
        DraleRiaLog.info(":MediaControlCentre ", "onLocalChanged");
        refreshMediaCard();
    }

    /**
     * Sends only a layout change that carries the icon of the current package's media activity. It
     * returns early when no card package is set or no media activity resolves for it. If the icon
     * cannot be converted to a bitmap, the layout bundle is still sent, just without cardIcon.
     */
    @Override
    public void onPhoneThemeChanged() {
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        String currentCardPkgName = MediaClientCardMgr.getInstance().getCurrentPackage();
        DraleRiaLog.info(":MediaControlCentre ", "onPhoneThemeChanged currentCardPkgName = " + currentCardPkgName);
        if (TextUtils.isEmpty(currentCardPkgName))
            return;
        Optional<ResolveInfo> mediaActivityResolveInfo = MediaUtils.getMediaActivity(currentCardPkgName);
        ResolveInfo info = mediaActivityResolveInfo.orElse(null);
        if (info == null)
            return;
        Bundle appCustomBundle = new Bundle();
        Optional<Bitmap> mediaActivityIcon = BitmapHelper.drawableToBitmap(launcherAppsCompat.getActivityIcon(info));
        mediaActivityIcon.ifPresent(bitmap -> putCardIcon(appCustomBundle, bitmap));
        Bundle mediaCardChangeBundle = new Bundle();
        mediaCardChangeBundle.putBundle("cardLayout", appCustomBundle);
        CardDataCenter.getInstance().updateCard(MediaClientCardMgr.getInstance().getCardId(), "com.huawei.draleria.media", mediaCardChangeBundle);
    }

    /**
     * Replaces the controller set with the sessions active now, then creates the mobile continue
     * card; init calls this before binding for the current mode.
     */
    public void checkAndAddMediaController() {
        DraleRiaLog.info(":MediaControlCentre ", "checkAndAddMediaController");
        MediaClientControllerMgr.getInstance().updateMediaControllers(getActiveMediaSessions());
        MediaClientControllerMgr.getInstance().createMobileContinueCard();
    }

    /**
     * Unregisters from every source init registered with, then releases the shared media managers
     * and screen calculators; a second call before the next init only logs.
     */
    public void destroy() {
        if (!this.initialized) {
            DraleRiaLog.info(":MediaControlCentre ", "destroy, has destroy, return");
            return;
        }
        DraleRiaLog.info(":MediaControlCentre ", "destroy");
        this.initialized = false;
        // Each reference is nulled after it is unregistered, so the next init fetches and
        // registers fresh instances.
        if (this.mediaSessionManager != null) {
            this.mediaSessionManager.removeOnActiveSessionsChangedListener(this.sessionsChangedListener);
            this.mediaSessionManager = null;
        }
        if (this.launcherAppState != null) {
            this.launcherAppState.removeCallbacks(this);
            this.launcherAppState = null;
        }
        if (this.configurationStatusManager != null) {
            this.configurationStatusManager.unregisterCallback(this);
            this.configurationStatusManager = null;
        }
        MediaClientControllerMgr.getInstance().release();
        MediaClientCardMgr.getInstance().destroy();
        ScreenCalculators.release();
        StatusCacheManager.destroyInstance();
        MediaActivityManager.destroyInstance();
        CardDataCenter.getInstance().removeCardListener(this.drasaFenListener);
    }

    /**
     * Runs once until the next destroy. It resets the card manager and registers a media card
     * connector before hooking into the launcher and configuration callbacks.
     */
    public void init() {
        if (this.initialized) {
            DraleRiaLog.info(":MediaControlCentre ", "init start, has init, return");
            return;
        }
        DraleRiaLog.info(":MediaControlCentre ", "init start");
        this.initialized = true;
        MediaClientCardMgr.getInstance().reset();
        ThirdAppConnectorStore.addConnector(new MediaCardConnector());
        this.launcherAppState = LauncherAppState.getInstance();
        if (this.launcherAppState != null)
            this.launcherAppState.addCallbacks(this);
        // Registered only when not already held, since destroy is the only place that clears it.
        if (this.configurationStatusManager == null) {
            this.configurationStatusManager = ConfigurationStatusManager.getInstance();
            this.configurationStatusManager.registerCallback(this);
        }
        // If the media session service cannot be obtained, init stops here, and the session
        // listener, controller seeding, activity callbacks, card listener and large-screen flag
        // are all skipped.
        if (this.mediaSessionManager == null) {
            Object mediaSessionService = CarApplication.getAppContext().getSystemService("media_session");
            if (!(mediaSessionService instanceof MediaSessionManager)) {
                DraleRiaLog.warn(":MediaControlCentre ", "get MediaSessionManager failed");
                return;
            }
            this.mediaSessionManager = (MediaSessionManager) mediaSessionService;
        }
        // Session changes arrive on the background handler at MediaSessionsListener, which updates
        // MediaClientControllerMgr.
        this.mediaSessionManager.addOnActiveSessionsChangedListener(this.sessionsChangedListener, null, TaskExecutor.getInstance().getBackgroundHandler());
        checkAndAddMediaController();
        MediaActivityManager.getInstance().registerCallbacks();
        CardDataCenter.getInstance().addCardListener(this.drasaFenListener);
        // The large-screen flag is set before the bind below because refreshMediaCard passes it
        // into the card bundle.
        CarDisplayUtils.getCarDisplayContext().ifPresent(carDisplayContext -> updateLargeScreenFlag(carDisplayContext));
        // With an empty app list, the car-mode branches match active sessions against no media
        // apps.
        bindMediaControllers(new ArrayList<>(0));
    }

    @Override
    public Optional<String> getFilterCarType() {
        return CommonUtil.getOptionalStr();
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return this.modeSwitchCallbacks;
    }

    /**
     * Maps connection and mode events onto the singleton. Connecting to a car or starting the
     * phone driving scene runs init, while disconnecting, exiting both sides or stopping the
     * driving scene runs destroy.
     */
    private static class ModeSwitchCallbacks implements IModeSwitchCallbacks {
        private ModeSwitchCallbacks() {
        }

        @Override
        public void onCarConnected() {
            ScreenCalculators.getInstance().refresh();
            MediaControlCentre.getInstance().init();
        }

        @Override
        public void onSwitchToCar() {
            ScreenCalculators.getInstance().refresh();
        }

        /**
         * Returning to the phone clears card and continue-scene state and releases the screen
         * calculators, but keeps every registration made by init.
         */
        @Override
        public void onSwitchBackToPhone() {
            MediaClientCardMgr.getInstance().reset();
            MediaClientControllerMgr.getInstance().resetContinueScene();
            ScreenCalculators.release();
        }

        @Override
        public void onCarDisconnected() {
            MediaControlCentre.getInstance().destroy();
        }

        @Override
        public void onBothExit() {
            MediaControlCentre.getInstance().destroy();
        }

        @Override
        public void onPhoneDrivingSceneStart() {
            MediaControlCentre.getInstance().init();
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            MediaControlCentre.getInstance().destroy();
        }
    }
}
