/*
 * Drives the phone media card by choosing a media app package, binding to the media controller
 * handed in through onControllerInit, and passing play-state, song and album changes to registered
 * listeners on the main thread. Album art comes either as a bitmap in the controller's item data
 * or as a URL loaded through Glide. Both paths end in setSongAlbumsBitmap, which queues a blur job
 * on the background handler; the job hands its result back to the main handler, where it becomes
 * backgroundBitmap. The isCardEnabled flag is switched by visibility and by mode, and it gates
 * most refreshes. initPresenter returns early without registering unless a controller has already
 * been set.
 */
package media.card;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.theme.ThemeManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.client.control.media.IMediaClientChangeListener;
import com.huawei.hicar.client.control.media.IMediaController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.hicar.mobile.split.cardview.BaseCardPresenter;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;
import com.huawei.draleria.mobile.split.cardview.media.IMediaMsgChangeListener;
import com.huawei.draleria.mobile.split.cardview.media.IMediaPresenter;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.thread.TaskExecutor;


import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.PackageNameUtil;

import app.blur.BlurBuilderFactory;
import app.media2.MediaUtils;
import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.mediadata.MediaItemData;
import app.mediadata.PlayStateData;
import bitmap.util.BitmapHelper;
import broadcast.BroadcastUtil;
import drivemode2.DriveModeContext;
import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class MediaPhoneCardPresenter extends BaseCardPresenter implements IMediaClientChangeListener, IMediaPresenter {
    /**
     * Alpha value handed to the blur builder in dealBackgroundBitmap.
     */
    private static final int SMALL_ALPHA = 55;

    private static final String TAG = "MediaPhoneCardPresenter ";

    /**
     * Width in pixels of the center crop taken before blurring; set in initPresenter and zero
     * until then.
     */
    private int cropWidth;

    /**
     * Height in pixels of that crop, read from a dimension resource in initPresenter.
     */
    private int coverSize;

    /**
     * Assigned only in onControllerInit; the methods that use it check for null first and log and
     * back off when it is missing.
     */
    private IMediaController mediaController;

    /**
     * Created lazily on the first add and reset to null when the last listener is removed or the
     * presenter unregisters. Readers must therefore go through isCollectionEmpty rather than
     * assume a list exists.
     */
    private List<IMediaMsgChangeListener> mediaMsgChangeListeners;

    /**
     * Package of the media app the card shows; when empty, a click opens the download state
     * instead of a media action.
     */
    private String currentPackage;

    /**
     * Guards registerListener and unregisterListener, so the controller is initialised and
     * destroyed at most once per cycle.
     */
    private boolean isRegistered = false;

    /**
     * Written on the main handler and read through a getter from any thread, hence volatile.
     */
    private volatile Bitmap backgroundBitmap;

    /**
     * Written from Glide callbacks or the controller path and read by the blur job on the
     * background handler, hence volatile.
     */
    private volatile Bitmap songAlbumsBitmap;

    /**
     * Created once and reused so that removeCallbacks can find and cancel a blur job that is still
     * pending.
     */
    private Runnable refreshRunnable;

    /**
     * Whether the mobile media card is on or not.
     */
    private boolean isCardEnabled = true;

    public MediaPhoneCardPresenter() {
        this.cardType = 0;
        // Registers this presenter for the media card type; mediaController itself is assigned
        // only in onControllerInit.
        IBaseController.create(this, ConstantUtils.CardType.MEDIA);
        // Starts from the stored media package and falls back to the default one when the stored
        // app is not installed.
        String currentMedia = MediaUtils.getStoredMediaPackage();
        if (!mobile.app.MobileAppUtils.checkAppExist(currentMedia)) {
            currentMedia = MediaUtils.getDefaultMediaPackage();
        }
        currentPackage = currentMedia;
    }

    /**
     * Makes this presenter the controller's client listener and initialises the controller. With
     * no controller set, isRegistered stays false, so a later call can still register.
     */
    private void registerListener() {
        DraleRiaLog.info(TAG, "registerListener");
        if (isRegistered) {
            DraleRiaLog.info(TAG, "IsRegister true");
            return;
        }
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "mediaController null");
            return;
        }
        mediaController.registerClientListener(this);
        mediaController.initial();
        isRegistered = true;
    }

    /**
     * Tears down in order: cancels a queued blur, drops the message listeners, recycles the cached
     * bitmap in the status cache, then detaches and destroys the controller. With a null
     * controller the first steps still run, but isRegistered stays true.
     */
    private void unregisterListener() {
        DraleRiaLog.info(TAG, "unRegisterListener");
        if (!isRegistered) {
            DraleRiaLog.info(TAG, "IsRegister false");
            return;
        }
        // Cancels only a blur job still waiting in the queue; a job that is already running is not
        // stopped.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshRunnable);
        mediaMsgChangeListeners = null;
        StatusCacheManager.getInstance().recycleTertiaryBitmap();
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "mediaController null");
            return;
        }
        mediaController.unregisterClientListener();
        mediaController.destroy();
        isRegistered = false;
    }

    /**
     * Stores the new art (null clears it) and schedules dealBackgroundBitmap. Removing before
     * posting collapses bursts into one job: three calls in quick succession leave a single queued
     * blur, which reads whichever bitmap was stored last.
     */
    private void setSongAlbumsBitmap(@Nullable Bitmap bitmap) {
        this.songAlbumsBitmap = bitmap;
        if (refreshRunnable == null) {
            refreshRunnable = () -> dealBackgroundBitmap();
        }
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshRunnable);
        TaskExecutor.getInstance().getBackgroundHandler().post(refreshRunnable);
    }

    /**
     * Runs on the background handler and uses the album art as its source, or the current app's
     * icon when the art is null or recycled. It center-crops the source to cropWidth by coverSize,
     * blurs the crop in a style chosen by dark mode, recycles the crop and posts the result to the
     * main handler. A null or recycled intermediate, or an IllegalArgumentException, ends the job
     * and leaves the old background in place.
     */
    private void dealBackgroundBitmap() {
        Bitmap srcBitmap;
        if (songAlbumsBitmap == null || songAlbumsBitmap.isRecycled()) { // no media? set app icon
            DraleRiaLog.warn(TAG, "dealBackgroundBitmap::no SongBitmap");
            srcBitmap = BitmapHelper.drawableToBitmap(MobileAppUtils.getAppIcon(currentPackage).orElse(null))
                    .orElse(null);
        } else {
            srcBitmap = songAlbumsBitmap;
        }

        if (srcBitmap == null || srcBitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "dealBackgroundBitmap::srcBitmap null");
            return;
        }

        Bitmap blurIcon;
        try {
            srcBitmap.setDensity(CarApplication.getAppContext().getResources().getDisplayMetrics().densityDpi);

            Bitmap centerCropBitmap = BitmapHelper.centerCrop(srcBitmap, cropWidth, coverSize).orElse(null);
            if (centerCropBitmap == null || centerCropBitmap.isRecycled()) {
                DraleRiaLog.warn(TAG, "dealBackgroundBitmap::centerCropBitmap null");
                return;
            }

            blurIcon = BlurBuilderFactory.createBlurBuilder()
                    .style(ThemeManager.getInstance().isDarkMode() ? 3 : 2)
                    .alpha(SMALL_ALPHA)
                    .blurInPhone(centerCropBitmap)
                    .orElse(null);
            // The crop is only an intermediate, so it is recycled right after blurring, even when
            // the blur returned nothing.
            centerCropBitmap.recycle();
            if (blurIcon == null) {
                DraleRiaLog.warn(TAG, "dealBackgroundBitmap::blurIcon is null");
                return;
            }
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "IllegalArgumentException");
            return;
        }
        // The result is handed to the main thread, where the old background is recycled and
        // replaced.
        TaskExecutor.getInstance().getMainHandler().post(() -> applyBlurredBackground(blurIcon));
    }

    /**
     * Recycles the previous background before storing the new one and notifying listeners, so only
     * one blurred background is held at a time.
     */
    private void applyBlurredBackground(Bitmap blurIcon) {
        if (blurIcon == null || blurIcon.isRecycled()) {
            DraleRiaLog.warn(TAG, "dealBackgroundBitmap::blurIcon null");
            return;
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        backgroundBitmap = blurIcon;
        notifyAlbumChange();
    }

    /**
     * Each listener's onAlbumChange is posted to the main thread as a separate task.
     */
    private void notifyAlbumChange() {
        if (CommonUtil.isCollectionEmpty(mediaMsgChangeListeners)) {
            return;
        }
        for (IMediaMsgChangeListener changeListener : mediaMsgChangeListeners) {
            TaskExecutor.runOnMainThread(() -> changeListener.onAlbumChange());
        }
    }

    /**
     * Ignores duplicates, so a listener passed to init twice is still notified once per event.
     */
    private void addMediaMsgChangeListener(IMediaMsgChangeListener mediaMsgChangeListener) {
        if (mediaMsgChangeListeners == null) {
            mediaMsgChangeListeners = new ArrayList<>();
        }
        if (!mediaMsgChangeListeners.contains(mediaMsgChangeListener)) {
            mediaMsgChangeListeners.add(mediaMsgChangeListener);
        }
    }

    /**
     * Nulls the list once it is empty, matching the lazy creation in addMediaMsgChangeListener.
     */
    private void removeMediaMsgChangeListener(IMediaMsgChangeListener mediaMsgChangeListener) {
        if (mediaMsgChangeListeners == null) {
            DraleRiaLog.warn(TAG, "removeMediaMsgChangeListener::ViewChangeList null");
            return;
        }
        if (mediaMsgChangeListeners.contains(mediaMsgChangeListener)) {
            mediaMsgChangeListeners.remove(mediaMsgChangeListener);
            if (mediaMsgChangeListeners.size() == 0) {
                mediaMsgChangeListeners = null;
            }
        }
    }

    /**
     * Prefers the bitmap embedded in the controller's current item. If that bitmap is absent or
     * recycled, it loads the item's icon URL through Glide into target, whose callbacks also end
     * in setSongAlbumsBitmap. An embedded bitmap whose pixels match the current art is skipped,
     * which avoids a repeat blur.
     */
    private void updateSongAlbumsPic() {
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "updateSongAlbumsPic::MediaController null");
            return;
        }
        MediaItemData data = mediaController.getMediaItemData();
        if (data == null) {
            DraleRiaLog.warn(TAG, "updateSongAlbumsPic::mediaItemData null");
            return;
        }
        Optional<Bitmap> bitmap = data.getIcon();
        if (bitmap.isPresent() && !bitmap.get().isRecycled()) {
            Bitmap icon = bitmap.get();
            if (BitmapHelper.isSamePixels(songAlbumsBitmap, icon)) { // same as previous
                return;
            }
            DraleRiaLog.info(TAG, "updateSongAlbumsPic::getIcon");
            setSongAlbumsBitmap(icon);
        } else {
            String iconUrl = data.getIconUrl();
            DraleRiaLog.info(TAG, "updateSongAlbumsPic::getIconUrl");
            // Uses the application context, so the load is not tied to a view lifecycle; reusing
            // the one target lets a newer request replace an older one still in flight.
            Glide.with(CarApplication.getAppContext())
                    .asBitmap()
                    .load(iconUrl)
                    .dontAnimate()
                    .into(target);
        }
    }

    /**
     * One Glide target serves every URL load. A successful load sets the album art, and a failed
     * load clears it to null, so the blur falls back to the app icon. onLoadCleared does nothing,
     * leaving the current art in place.
     */
    private final Target<Bitmap> target = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            setSongAlbumsBitmap(resource);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            DraleRiaLog.info(TAG, "onLoadFailed");
            setSongAlbumsBitmap(null);
        }
    };

    /**
     * Rebuilds the list of switchable apps and pushes it to the app menu window.
     */
    private void updateDataList() {
        DraleRiaLog.info(TAG, "updateDataList");
        getAppList().ifPresent(MediaPhoneCardPresenter::updateAppList);
    }

    private static void updateAppList(List<SpinnerAdapterData> adapterDataList) {
        AppMenuWindowManager.updateAppList(adapterDataList, 0);
    }

    /**
     * Each package in the media_package resource array goes through getAvailablePackage; the
     * current package is skipped, and only installed ones are kept. The HashSet drops duplicates
     * when two entries map to the same package, so the result follows set order rather than array
     * order. Packages without a launcher activity are left out. Example: with entries A, B and C,
     * where B is current and C is not installed, the list holds only A. The returned Optional
     * always holds a list.
     */
    @Override
    public Optional<List<SpinnerAdapterData>> getAppList() {
        String[] mediaPkgList = CarApplication.getAppContext().getResources().getStringArray(R.array.media_package);
        Set<String> packageSet = new HashSet<>();
        for (String packageName : Arrays.asList(mediaPkgList)) {
            String mediaPackage = PackageNameUtil.getAvailablePackage(packageName);
            // skip current package name
            if (TextUtils.equals(currentPackage, mediaPackage)) {
                continue;
            }
            if (mobile.app.MobileAppUtils.checkAppExist(mediaPackage)) {
                packageSet.add(mediaPackage);
            }
        }

        List<SpinnerAdapterData> list = new ArrayList<>();
        for (String packageName : packageSet) {
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
            ResolveInfo resolveInfo = launcherApps.getLauncherActivity(packageName);
            if (resolveInfo == null) {
                DraleRiaLog.warn(TAG, "getAppList::resolveInfo == null");
                continue;
            }

            list.add(new SpinnerAdapterData(packageName, launcherApps.getActivityLabel(resolveInfo),
                    launcherApps.getActivityIcon(resolveInfo)));
        }
        DraleRiaLog.info(TAG, "getAppList::adapterDataList size: " + list.size());
        return Optional.ofNullable(list);
    }

    /**
     * Builds the menu entry for packageName and passes it to the controller's doCheckPauseMedia;
     * nothing is sent when the package has no launcher activity.
     */
    private void doCheckPauseMedia(String packageName) {
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(CarApplication.getAppContext());
        if (launcherApps == null) {
            DraleRiaLog.warn(TAG, "doCheckPauseMedia::launcherAppsCompat null");
            return;
        }
        ResolveInfo resolveInfo = launcherApps.getLauncherActivity(packageName);
        if (resolveInfo == null) { // resolveInfo in media pkg is null
            DraleRiaLog.warn(TAG, "doCheckPauseMedia::resolveInfo == null");
            return;
        }
        SpinnerAdapterData adapterData = new SpinnerAdapterData(packageName, launcherApps.getActivityLabel(resolveInfo),
                launcherApps.getActivityIcon(resolveInfo));
        if (mediaController != null) {
            mediaController.doCheckPauseMedia(adapterData);
        }
    }

    /**
     * Get the media item data of the current controller.
     *
     * @return Media item data, empty when there is no controller.
     */
    @Override
    public Optional<MediaItemData> getMediaItemData() {
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "getMediaItemData::MediaController null");
            return Optional.empty();
        }
        return Optional.ofNullable(mediaController.getMediaItemData());
    }

    /**
     * With no current package, any click moves drive mode into the download-app state and
     * reinitialises it. Otherwise the action string chooses between launching the app, play and
     * skip-next, and each is preceded by a usage report. Unknown actions do nothing.
     */
    @Override
    public void clickEvent(String action) {
        if (TextUtils.isEmpty(currentPackage)) {
            DraleRiaLog.info(TAG, "clickEvent::jump to media download page");
            MobileAppUtils.restoreDriveState(DriveConstant.DriveState.DOWNLOAD_APP_STATE);
            DriveModeContext.getInstance().setSessionCount(2);
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.INIT);
            return;
        }
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "clickEvent::null MediaController");
            return;
        }
        DraleRiaLog.info(TAG, "clickEvent: " + action);
        switch (action) {
            case "mobile media card detail layout": {
                CardOperationReporterHelper.reportCardAction(0, currentPackage, 4);
                MobileAppUtils.launchPackage(currentPackage);
            }
            break;
            case "play": {
                CardOperationReporterHelper.reportCardAction(0, currentPackage, 2);
                mediaController.play();
            }
            break;
            case "next": {
                CardOperationReporterHelper.reportCardAction(0, currentPackage, 3);
                mediaController.skipNext();
            }
            break;
            default: {
            }
        }
    }

    /**
     * Gets the play status.
     *
     * @return to play or not
     */
    @Override
    public boolean isPlayState() {
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "getPlayState::MediaController null");
            return false;
        }
        // Returns false when there is no controller or no play-state data. For example, state 4
        // gives true and state 2 gives false.
        PlayStateData playStateData = mediaController.getPlayStateData();
        if (playStateData == null) {
            DraleRiaLog.warn(TAG, "getPlayState::playStateData null");
            return false;
        }
        int state = playStateData.getState();
        // states 3, 4 and 5 count as playing
        return state == 5 || state == 4 || state == 3;
    }

    /**
     * Returns before reading any sizes when there is no controller, leaving cropWidth and
     * coverSize at zero on a first call. The card starts enabled only in PHONE_ALONE mode. The
     * final onCardChange(currentPackage) passes its first check only when currentPackage is empty,
     * because it compares the package with itself.
     */
    @Override
    public void initPresenter() {
        if (mediaController == null) {
            DraleRiaLog.warn(TAG, "initPresenter::mediaController is null");
            return;
        }
        DraleRiaLog.info(TAG, "initPresenter");
        Context context = CarApplication.getAppContext();
        coverSize = context.getResources().getDimensionPixelSize(R.dimen.media_background_cover_size);
        int cropWidth = ScreenUtils.getScreenWidth(context);
        // Example: a screen 2200 pixels wide in half-folded mode gives a crop width of 1100.
        if (FoldScreenUtils.isHalfFoldedMode()) {
            cropWidth = cropWidth >> 1;
        }
        this.cropWidth = cropWidth;
        isCardEnabled = ModeName.PHONE_ALONE == ModeSwitchContext.getInstance().getCurrentModeName();
        registerListener();
        onCardChange(currentPackage);
    }

    /**
     * Gives the controller the new package to check pausing before the card switches to it.
     */
    @Override
    public void updateCard(String pkgName) {
        DraleRiaLog.info(TAG, "updateCard");
        doCheckPauseMedia(pkgName);
        onCardChange(pkgName);
    }

    /**
     * Anchors the app-switch menu at the right edge of the tapped view's rectangle. If that
     * rectangle cannot be obtained, the menu stays closed, but the report is still sent.
     */
    @Override
    public void clickMobileApp(View view) {
        if (mediaController == null || view == null) {
            DraleRiaLog.warn(TAG, "clickMobileApp::null MediaController or view");
            return;
        }
        DraleRiaLog.info(TAG, "clickMobileApp");
        CommonWrapperUtil.getViewRect(view).ifPresent(this::showAppListFromView);
        CardOperationReporterHelper.reportCardAction(0, currentPackage, 7);
    }

    private void showAppListFromView(@NonNull RectF rect) {
        showAppListFromAnchor(rect.right);
    }

    private void showAppListFromAnchor(float anchorX) {
        getAppList().ifPresent(list -> showAppListWindow(anchorX, list));
    }

    /**
     * Shows nothing when no other media app is available.
     */
    private static void showAppListWindow(float rightAnchorX, List<SpinnerAdapterData> mediaAdapterDataList) {
        if (CommonUtil.isCollectionEmpty(mediaAdapterDataList)) {
            DraleRiaLog.warn(TAG, "showAppListWindow::not media list");
            return;
        }
        DraleRiaLog.info(TAG, "showAppListWindow");
        AppMenuWindowManager.getInstance().show(mediaAdapterDataList, rightAnchorX, 0);
    }

    /**
     * Pairs the view listener in the base class with the media message listener here; destroy
     * removes the same pair.
     */
    @Override
    public void init(ViewChangeListener viewChangeListener, IMediaMsgChangeListener changeListener) {
        DraleRiaLog.info(TAG, "init");
        super.init(viewChangeListener);
        addMediaMsgChangeListener(changeListener);
    }

    @Override
    public void destoryPresenter() {
        DraleRiaLog.info(TAG, "destoryPresenter");
        unregisterListener();
    }

    @Override
    public void destroy(ViewChangeListener changeListener, IMediaMsgChangeListener msgChangeListener) {
        DraleRiaLog.info(TAG, "destroy");
        super.destroy(changeListener);
        removeMediaMsgChangeListener(msgChangeListener);
    }

    /**
     * Accepts only an IMediaController; any other controller is ignored and leaves mediaController
     * unchanged.
     */
    @Override
    public void onControllerInit(IBaseController controller) {
        if (!(controller instanceof IMediaController)) {
            DraleRiaLog.warn(TAG, "onControllerInit::Not IContactsController");
            return;
        }
        mediaController = (IMediaController) controller;
    }

    /**
     * Drops updates while the card is disabled. Otherwise each listener gets onPlayStateChange
     * followed by onSongMsgChange in one main-thread task, so the song text refreshes together
     * with the play state.
     */
    @Override
    public void onPlayStateChange() {
        if (!isCardEnabled) {
            DraleRiaLog.info(TAG, "onPlayStateChange::IsCardEnable false");
            return;
        }

        if (CommonUtil.isCollectionEmpty(mediaMsgChangeListeners)) {
            return;
        }

        for (IMediaMsgChangeListener changeListener : mediaMsgChangeListeners) {
            TaskExecutor.runOnMainThread(() -> {
                changeListener.onPlayStateChange();
                changeListener.onSongMsgChange();
            });
        }
    }

    /**
     * The media data changes.
     */
    @Override
    public void onMediaDataChange() {
        // Song text listeners are notified before the album art update starts, since the art may
        // still need a Glide load or a blur.
        if (!isCardEnabled) {
            return;
        }

        DraleRiaLog.info(TAG, "onMediaDataChange");
        notifySongMsgChange();
        updateSongAlbumsPic();
    }

    private void notifySongMsgChange() {
        if (CommonUtil.isCollectionEmpty(mediaMsgChangeListeners)) {
            return;
        }
        for (IMediaMsgChangeListener changeListener : mediaMsgChangeListeners) {
            TaskExecutor.runOnMainThread(() -> changeListener.onSongMsgChange());
        }
    }

    /**
     * The song progress changes.
     */
    @Override
    public void onSongProgressChange() {
        // this card does not use progress bar
    }

    /**
     * The state of the SeekBar changes.
     */
    @Override
    public void onSeekBarStateChanged() {
        // this card does not use progress bar
    }

    /**
     * Clears the album art, which schedules a blur of the app icon as the fallback background.
     * Listeners are then called directly on the current thread, unlike the other notifications,
     * which are posted to the main thread.
     */
    @Override
    public void onMediaDestroy() {
        DraleRiaLog.info(TAG, "onMediaDestroy");
        if (mediaController != null) {
            mediaController.destroyMediaController();
        }
        setSongAlbumsBitmap(null);
        if (CommonUtil.isCollectionEmpty(mediaMsgChangeListeners)) {
            return;
        }
        for (IMediaMsgChangeListener changeListener : mediaMsgChangeListeners) {
            changeListener.onMediaDestroy();
        }
    }

    @Override
    public void onAppsLoaded() {
        DraleRiaLog.info(TAG, "onAppsLoaded");
        updateDataList();
        updateArrow();
    }

    /**
     * A change to some other package only refreshes the arrow and the menu. When the change
     * concerns the current package, or none is set, and that app is no longer installed, the card
     * switches to the default media package. Example: with A current, removing A switches the
     * card, while installing B only refreshes.
     */
    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType state, String pkgName) {
        if (state == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "onAppsChanged::param is null");
            return;
        }

        if (!TextUtils.isEmpty(currentPackage) && !currentPackage.equals(pkgName)) {
            DraleRiaLog.warn(TAG, "onAppsChanged::not current pkgName");
            updateArrow();
            updateDataList();
            return;
        }

        if (mobile.app.MobileAppUtils.checkAppExist(currentPackage)) {
            return;
        }

        DraleRiaLog.info(TAG, "onAppsChanged: " + state.toString() + " - " + pkgName);
        onCardChange(MediaUtils.getDefaultMediaPackage());
        updateDataList();
    }

    @Override
    public void updateArrow() {
        DraleRiaLog.info(TAG, "updateArrow");
        if (CommonUtil.isCollectionEmpty(mediaMsgChangeListeners)) {
            return;
        }
        for (IMediaMsgChangeListener changeListener : mediaMsgChangeListeners) {
            TaskExecutor.runOnMainThread(() -> changeListener.updateAppArrow());
        }
    }

    @Override
    public void onGoneState() {
        DraleRiaLog.info(TAG, "onGoneState");
        super.onGoneState();
        onDisableCard();
    }

    @Override
    public void onVisibleState() {
        DraleRiaLog.info(TAG, "onVisibleState");
        super.onVisibleState();
        onEnableCard();
    }

    /**
     * Steps run in order: store the package, point the controller at it, and broadcast it if
     * playing. Then, only while enabled, every view listener redraws and the album art is
     * refreshed. The package and controller are updated even while the card is disabled. A call
     * with the same non-empty package returns at once.
     */
    @Override
    public void onCardChange(String pkgName) {
        if (!TextUtils.isEmpty(currentPackage) && TextUtils.equals(currentPackage, pkgName)) {
            return;
        }
        DraleRiaLog.info(TAG, "onCardChange: " + currentPackage + " to " + pkgName);
        currentPackage = pkgName;
        if (mediaController != null) {
            mediaController.updateMediaClientController(pkgName);
        }
        if (isPlayState()) { // when the app card changes and the state is playing, broadcast current package name
            BroadcastUtil.sendRecentMediaPkgBroadcast(currentPackage);
        }
        if (!isCardEnabled) {
            DraleRiaLog.info(TAG, "onCardChange::IsCardEnable false");
            return;
        }

        if (!CommonUtil.isCollectionEmpty(listeners)) {
            for (ViewChangeListener changeListener : listeners) {
                TaskExecutor.runOnMainThread(() -> changeListener.updateView());
            }
        }

        updateSongAlbumsPic();
    }

    @Override
    public String getPackageName() {
        return currentPackage;
    }

    /**
     * Has no effect while already enabled, so repeated visible events do not repeat the refresh.
     */
    @Override
    public void onEnableCard() {
        if (isCardEnabled) {
            DraleRiaLog.warn(TAG, "onEnableCard::IsCardEnable true");
            return;
        }
        DraleRiaLog.info(TAG, "onEnableCard");
        isCardEnabled = true;
        onCardChange(currentPackage);
    }

    /**
     * Only clears the flag; queued blur jobs and controller registration are left as they are.
     */
    @Override
    public void onDisableCard() {
        DraleRiaLog.info(TAG, "onDisableCard");
        isCardEnabled = false;
    }

    /**
     * May be null until the first blur completes. The bitmap is recycled when the next one
     * replaces it, so callers should not keep it.
     */
    @Override
    public Bitmap getSongAlbumsBackgroundBitmap() {
        return backgroundBitmap;
    }

    @Override
    public Bitmap getSongAlbumsBitmap() {
        return songAlbumsBitmap;
    }
}
