/*
 * Singleton that holds the state of the single media card: its id, whether it exists, the package
 * it shows, cached button icons and the last layout sent for each package. createCard draws a
 * random id under cardIdLock and registers the card with CardDataCenter. updateCard adds buttons,
 * pushes the layout and remembers it, while updateProgress sends only progress and duration.
 * Updates are dropped while the id is -1, so createCard has to run first; reset and removeCard
 * return to that state, and destroy also clears listeners and caches. Play status changes reach
 * registered listeners under listenersLock.
 */
package com.huawei.draleria.externalapps.media.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import app.router.ExternalUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.card.CardButtonStyleEnum;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import app.music.MediaUtils;
import app.util3.BundleUtils2;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 媒体卡管理类
 */
public class MediaClientCardMgr {
    private static final String TAG = ":MediaCardMgr ";

    /**
     * Guards playStatusListeners for add, remove, clear and notification.
     */
    private static final Object listenersLock = new Object();

    // 按钮图标缓存
    private final Map<Integer, Bitmap> bitmapCache = new ConcurrentHashMap<>(0);

    // The last layout sent to the card per package, so that it can be shown again.
    private final Map<String, Bundle> cardBundles = new ConcurrentHashMap<>(0);

    // 卡片id锁
    private static final Object cardIdLock = new Object();

    private static MediaClientCardMgr instance;

    /**
     * Set only after the card is registered. The id is set earlier, so for a moment getCardId is
     * not -1 while this is still false; createCard checks both.
     */
    private AtomicBoolean cardCreated = new AtomicBoolean(false);

    // 卡片id
    private int cardId = -1;

    /**
     * Holds plain ArrayList entries, so every access is wrapped in listenersLock.
     */
    private List<IMediaPlayStatusListen> playStatusListeners = new ArrayList<>(0);

    // 媒体包名
    private String currentPackage = "";

    private MediaClientCardMgr() {}

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static synchronized MediaClientCardMgr getInstance() {
        if (instance == null) {
            instance = new MediaClientCardMgr();
        }
        return instance;
    }

    /**
     * Example: once the cache is filled, a reason other than FULL_UPDATE or UPDATE_PLAY_STATUS
     * returns false. Buttons and listeners are then skipped, but updateCard still sends the
     * layout.
     */
    private boolean shouldUpdate(CardClient.UpdateMediaCardReason reason) {
        // for the first time update card, bitmap cache count == 0.
        if (bitmapCache.size() == 0) {
            DraleRiaLog.info(TAG, "need init play status");
            return true;
        }
        if (reason == null) {
            return true;
        }
        return reason == CardClient.UpdateMediaCardReason.FULL_UPDATE
            || reason == CardClient.UpdateMediaCardReason.UPDATE_PLAY_STATUS;
    }

    private void notifyPlayStatusChange(int status) {
        // Callbacks run while the lock is held. A listener that adds or removes listeners from
        // inside onPlayStatusChange changes the list during iteration, which makes the loop throw
        // ConcurrentModificationException.
        synchronized (listenersLock) {
            // 通知播放状态改变
            for (IMediaPlayStatusListen l : playStatusListeners) {
                l.onPlayStatusChange(status);
            }
        }
    }

    /**
     * 创建按钮
     *
     * @param res          资源
     * @param actionBundle 点击事件
     * @param index        按钮位置
     * @param isEmptyCard  is Empty Card
     * @param packageName  packageName
     * @return bundle 按钮
     */
    private Bundle createButton(int res, final Bundle actionBundle, int index, boolean isEmptyCard, 
        String packageName) {
        Bundle bundle = new Bundle();
        bundle.putInt("style", CardButtonStyleEnum.WIDGET.getValue());
        // Bitmaps are drawn once per resource and reused; a recycled cached bitmap is drawn again
        // and replaces the entry.
        Bitmap bitmap = bitmapCache.get(Integer.valueOf(res));
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = DrawableUtil.drawableToBitmap(
                CarApplication.getAppContext().getDrawable(res));
            bitmapCache.put(Integer.valueOf(res), bitmap);
        }
        bundle.putParcelable("icon", bitmap);
        bundle.putInt("index", index);
        // On an empty card, each button carries the app's card intent under "activityIntent"
        // (isAction true) instead of the action bundle, so taps open the app rather than control
        // playback.
        if (isEmptyCard) {
            // fill card
            Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance()
                .getCarMediaInfoByPackageName(packageName);
            fillCardIntent(appInfo.orElse(null), bundle, true, true);
        } else {
            bundle.putParcelable("action", actionBundle);
        }
        return bundle;
    }

    private void createButtons(Bundle bundle, int status, String packageName) {
        Bundle actionPlayOrPause = new Bundle();
        actionPlayOrPause.putString("action", "ACTION_PLAY");
        boolean isEmptyCard = BundleUtils2.getBoolean(bundle, "emptyMediaCard", false);
        Bundle buttonPlayOrPause;
        // Statuses 3, 4 and 5 choose the first play/pause icon and also report a pending app
        // click; any other status uses the second icon.
        if (status == 3 || status == 4 || status == 5) {
            buttonPlayOrPause = createButton(R.drawable.media_client_card_mgr_button_play_or_pause, actionPlayOrPause, 2, isEmptyCard,
                packageName);
            ReportHelperForApps.reportPendingAppClick(packageName, 1);
        } else {
            buttonPlayOrPause = createButton(R.drawable.media_client_card_mgr_button_play_or_pause_2, actionPlayOrPause, 2, isEmptyCard,
                packageName);
        }
        Bundle actionPrev = new Bundle();
        actionPrev.putString("action", "ACTION_PREV");
        Bundle actionNext = new Bundle();
        actionNext.putString("action", "ACTION_NEXT");

        int buttonPrevRes;
        int buttonNextRes;
        // Empty cards use a separate pair of prev and next icons.
        if (isEmptyCard) {
            buttonPrevRes = R.drawable.media_client_card_mgr_button_prev_res_2;
            buttonNextRes = R.drawable.media_client_card_mgr_button_next_res_2;
        } else {
            buttonPrevRes = R.drawable.media_client_card_mgr_button_prev_res;
            buttonNextRes = R.drawable.media_client_card_mgr_button_next_res;
        }
        // Positions are prev 1, play/pause 2 and next 3. They are separate from the click indexes
        // that MediaCardConnector reports.
        Parcelable[] buttons = new Parcelable[] {
            createButton(buttonPrevRes, actionPrev, 1, isEmptyCard, packageName),
            buttonPlayOrPause,
            createButton(buttonNextRes, actionNext, 3, isEmptyCard, packageName),
        };
        bundle.putParcelableArray("buttons", buttons);
    }

    /**
     * 添加播放状态监听
     *
     * @param listener 播放状态
     */
    public void addPlayStatusListener(IMediaPlayStatusListen listener) {
        if (listener != null) {
            synchronized (listenersLock) {
                playStatusListeners.add(listener);
            }
        }
    }

    /**
     * 创建卡片
     *
     * @param packageName 包名
     * @param isForce     isForce
     */
    public void createCard(String packageName, boolean isForce) {
        // The quick check outside the lock skips most repeat calls; the id is checked again under
        // cardIdLock so that two racing callers register only one card.
        DraleRiaLog.info(TAG, "createCard:" + packageName + " Id:" + getCardId());
        if (cardCreated.get() || getCardId() != -1) {
            DraleRiaLog.warn(TAG, "media card is created!");
            return;
        }
        // isForce skips the focus check but not the empty-name check.
        if (TextUtils.isEmpty(packageName) || (!isForce
            && !MediaClientControllerMgr.getInstance().isFocus(packageName))) {
            DraleRiaLog.warn(TAG, "createCard, not focus");
            return;
        }
        synchronized (cardIdLock) {
            if (cardId != -1) {
                DraleRiaLog.warn(TAG, "media card is created!");
                return;
            }
            // The id is the hash of a random UUID and is kept until reset or destroy.
            cardId = UUID.randomUUID().hashCode();
        }
        Bundle cardClassInfoBundle = new Bundle();
        cardClassInfoBundle.putString("mediaAppPackageName", packageName);
        cardClassInfoBundle.putInt("cardType", 2);
        cardClassInfoBundle.putInt("priority", 0);
        CardDataCenter.getInstance().postRegisterCard(cardId,
            "com.huawei.draleria.media", cardClassInfoBundle);
        BdReporter.reportDrasaFenExistState(BdReporter.CardExistState.CARD_GENERATE,
            "com.huawei.draleria.media");
        // Marked as created only after registration and the report, just before the change
        // broadcast.
        cardCreated.set(true);
        ExternalUtils.sendMediaCardChangeBroadcast(packageName);
        currentPackage = packageName;
    }

    /**
     * 创建卡片
     *
     * @param packageName packageName
     */
    public void createCardFor(String packageName) {
        // Forced creation followed by a full update with status 2. The empty bundle's flag lets
        // updateCard skip the focus check for this package.
        createCard(packageName, true);
        updateCardFull(getInstance().createEmptyBundle(packageName),
            2, packageName);
    }

    /**
     * 销毁
     */
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        // Unlike reset, this also clears listeners and both caches.
        synchronized (cardIdLock) {
            cardId = -1;
            cardCreated.set(false);
            currentPackage = "";
        }
        synchronized (listenersLock) {
            playStatusListeners.clear();
        }
        bitmapCache.clear();
        cardBundles.clear();
    }

    /**
     * 获取卡片id
     *
     * @return 卡片id
     */
    public int getCardId() {
        synchronized (cardIdLock) {
            return cardId;
        }
    }

    /**
     * 创建bundle
     *
     * @param packageName packageName
     * @return bundle 媒体卡片
     */
    public Bundle createEmptyBundle(String packageName) {
        // Builds the layout shown when nothing is playing: the cached secondary status bitmap as
        // both background and info image, a no-media title, empty sub-text and zero duration.
        Bundle bundle = new Bundle();
        bundle.putInt("backgroundStyle", 0);
        Bitmap music = StatusCacheManager.getInstance().getSecondaryBitmap();
        bundle.putParcelable("background", music);
        bundle.putParcelable("infoImage", music);
        bundle.putInt("infoImageStyle", 0);
        bundle.putString("mainText",
            CarApplication.getAppContext().getResources().getString(R.string.media_card_no_media_title));
        bundle.putString("subText", "");
        bundle.putBoolean("emptyMediaCard", true);

        //Duration
        bundle.putInt("duration", 0);

        // fill card
        Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance().
            getCarMediaInfoByPackageName(packageName);
        // isAction false, so the app intent goes under "pendingIntent", and an app without a
        // launch intent gets the ACTION_CARD action.
        fillCardIntent(appInfo.orElse(null), bundle, false, true);
        return bundle;
    }

    /**
     * 移除卡片
     *
     * @param packageName packageName
     */
    public void removeCard(String packageName) {
        int tempCardId = getCardId();
        if (tempCardId == -1) {
            DraleRiaLog.warn(TAG, "removeCard, invalid Id");
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "removeCard, packageName is empty");
            return;
        }
        // Unregisters the card from the host first, then clears local state.
        CardDataCenter.getInstance().removeCardByThirdApp(tempCardId, "com.huawei.draleria.media");
        reset();
    }

    /**
     * 移除播放状态监听
     *
     * @param listener 播放状态
     */
    public void removePlayStatusListener(IMediaPlayStatusListen listener) {
        // Null or unknown listeners are ignored.
        synchronized (listenersLock) {
            if (listener == null) {
                return;
            }
            if (playStatusListeners.contains(listener)) {
                playStatusListeners.remove(listener);
            }
        }
    }

    /**
     * reset
     */
    public void reset() {
        DraleRiaLog.info(TAG, "reset");
        synchronized (cardIdLock) {
            cardId = -1;
            cardCreated.set(false);
            currentPackage = "";
        }
    }

    /**
     * fill intent
     *
     * @param info          appInfo
     * @param bundle        bundle
     * @param isAction      isAction
     * @param isEmptyCard   isEmptyCard
     */
    public void fillCardIntent(AppInfo info, Bundle bundle, boolean isAction, boolean isEmptyCard) {
        // Returns with the bundle unchanged if either argument is null.
        if (info == null || bundle == null) {
            return;
        }
        Bitmap cardIcon = DrawableUtil.drawableToBitmap(info.getmIcon());
        if (cardIcon != null) {
            bundle.putParcelable("cardIcon", cardIcon);
        }
        String forQQMusic = "";
        // One specific package name gets an extra string resource appended to its title.
        if ("com.tencent.qqmusiccar".equals(info.getPackageName())) {
            forQQMusic = CarApplication.getAppContext().getString(R.string.media_client_card_mgr_for_qqmusic);
        }
        String strTitle = info.getmName() + forQQMusic;
        bundle.putString("cardTitle", strTitle);
        Optional<Intent> intentOptional = info.getIntent();
        Intent intent = intentOptional.orElse(null);
        if (intent == null) {
            intent = new Intent();
            intent.putExtra("cardTitle", strTitle);
            if (!isAction) {
                bundle.putString("action", "ACTION_CARD");
                bundle.putBoolean("cardClickAction", true);
            }
        } else if (!isAction) {
            bundle.remove("action");
            bundle.putBoolean("cardClickAction", false);
        }
        // The empty-card flag is put on the intent in every case; MediaCardConnector reads it to
        // choose "startWhere".
        intent.putExtra("emptyMediaCard", isEmptyCard);
        bundle.putParcelable(isAction ? "activityIntent" : "pendingIntent", intent);
    }

    /**
     * update card
     *
     * @param bundle  bundle
     * @param status  status
     * @param reason  updateMediaCardReason
     * @param packageName packageName
     */
    public void updateCard(Bundle bundle, int status, CardClient.UpdateMediaCardReason reason,
        String packageName) {
        // Steps, in order: check that the card exists, check focus, optionally rebuild buttons,
        // send the layout, remember it, then start the media window once per controller.
        int tempCardId = getCardId();
        if (tempCardId == -1) {
            DraleRiaLog.warn(TAG, "updateCard, invalid Id");
            return;
        }
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "updateCard, bundle is null!");
            return;
        }
        boolean isEmptyCard = BundleUtils2.getBoolean(bundle, "emptyMediaCard", false);
        // Empty cards skip the focus check, so createCardFor can fill the card for a package that
        // has no focus.
        if (TextUtils.isEmpty(packageName) || (!isEmptyCard
            && !MediaClientControllerMgr.getInstance().isFocus(packageName))) {
            DraleRiaLog.warn(TAG, "updateCard:isEmptyMediaCard=" + isEmptyCard + "\t"
                + packageName + " not focus");
            return;
        }
        if (shouldUpdate(reason)) {
            notifyPlayStatusChange(status);
            createButtons(bundle, status, packageName);
            DraleRiaLog.info(TAG, "updateCard:" + packageName + " Id:" + tempCardId);
        }
        // The layout is wrapped under "cardLayout" and always tagged with card type 2.
        bundle.putInt("cardType", 2);
        Bundle data = new Bundle();
        data.putBundle("cardLayout", bundle);
        CardDataCenter.getInstance().updateCard(tempCardId, "com.huawei.draleria.media", data);
        // Stored whether or not buttons were rebuilt, so getCardBundle returns exactly what was
        // last sent.
        cardBundles.put(packageName, bundle);
        //call media window start when app card update
        Optional<IMediaClientControl> controlOption =
            MediaClientControllerMgr.getInstance().getController(packageName);

        // The controller's flag makes startCallMediaSimple run once per controller, on its first
        // card update.
        if (controlOption.isPresent() && !controlOption.get().isCallMediaStart()) {
            MediaUtils.startCallMediaSimple(packageName, null, false);
            controlOption.get().setCallMediaStart(true);
        }
        currentPackage = packageName;
    }

    /**
     * update duration
     *
     * @param progress progress
     * @param duration duration
     */
    public void updateProgress(int progress, int duration) {
        // Both checks are needed because the id is set before the created flag in createCard.
        if (!isCardCreated()) {
            DraleRiaLog.warn(TAG, " media card is not created!");
            return;
        }
        int tempCardId = getCardId();
        if (tempCardId == -1) {
            DraleRiaLog.warn(TAG, "updateCard, invalid Id");
            return;
        }
        Bundle data = new Bundle();
        // Sends a partial layout with only progress and duration. It is not stored in cardBundles.
        Bundle cardLayoutBundle = new Bundle();
        cardLayoutBundle.putInt("progress", progress);
        cardLayoutBundle.putInt("duration", duration);
        data.putBundle("cardLayout", cardLayoutBundle);
        CardDataCenter.getInstance().updateCard(tempCardId, "com.huawei.draleria.media", data);
    }

    /**
     * 获取当前媒体的包名
     *
     * @return 当前媒体的包名
     */
    public String getCurrentPackage() {
        // Returns "" while no card exists, even if a package was last set.
        return cardCreated.get() ? currentPackage : "";
    }

    /**
     * 判断卡片是否已经创建
     *
     * @return 是否已经创建
     */
    public boolean isCardCreated() {
        return cardCreated.get();
    }

    /**
     * 获取卡片最后显示的bundle
     *
     * @param packageName packageName
     * @return the last layout sent for the package, or the empty card's layout
     */
    public Bundle getCardBundle(String packageName) {
        Bundle bundle = cardBundles.get(packageName);
        // The empty fallback is built fresh on each call and is not cached.
        return bundle != null ? bundle : createEmptyBundle(packageName);
    }

    /**
     * 全参数更新
     *
     * @param bundle bundle
     * @param status  status
     * @param packageName packageName
     */
    public void updateCardFull(Bundle bundle, int status, String packageName) {
        // FULL_UPDATE makes shouldUpdate true, so buttons are always rebuilt and listeners
        // notified.
        updateCard(bundle, status, CardClient.UpdateMediaCardReason.FULL_UPDATE, packageName);
    }

    public interface IMediaPlayStatusListen {
        /**
         * callback on status change
         *
         * @param status status
         */
        void onPlayStatusChange(int status);
    }
}
