/*
 * Keeps one media app's card in step with its session. It holds the card data, the last playback
 * state code and a large-layout flag, and pushes bundles to MediaClientCardMgr. Metadata and
 * playback-state updates are filtered first: metadata that is unchanged apart from ignored lyrics
 * is dropped, and so is a repeated state. updateMediaCard then either creates the card with a full
 * bundle or sends a partial update tagged with a reason. Session events show or hide a dialog
 * keyed "media&" plus the package name. Dialog clicks, checkbox changes and cancels go back to the
 * app as a custom action through its IMediaClientControl.
 */
package com.huawei.draleria.externalapps.media.client;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.display6.CarDisplayUtils;
import app.music.MediaUtils;
import app.record.MediaAppRecorder;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import bitmap.util.BitmapHelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.hicar.launcher.app.model.AppInfo;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 音乐播放卡片客户端
 */
public class CardClient extends AbstractClient {
    /**
     * 卡片显示原因
     */
    public enum UpdateMediaCardReason {
        UPDATE_PLAY_STATUS, // 产生状态变更
        FULL_UPDATE, // 全量更新
        UPDATE_LYRICS // 歌词更新
    }

    /**
     * Fetched lazily by getMediaController. It stays null until the package has a controller and,
     * once set, is kept for the rest of this client's life.
     */
    private MediaController mediaController;

    /**
     * Computed only in the constructor, and only when a car display context exists. It turns
     * progress tracking on or off and selects the bundle layout.
     */
    private boolean isLargeLayout = false;

    /**
     * Last state code seen. It starts at STATE_NONE, and reset puts it back there, so any later
     * state other than NONE counts as a change in updatePlaybackState.
     */
    private int playState = PlaybackState.STATE_NONE;

    /**
     * Set in the constructor and never null afterward. AppInfo inside it may be null until
     * ensureAppInfo finds one.
     */
    private MediaCardData cardInfo;

    public CardClient(@NonNull String packageName, MediaMetadata data) {
        init(packageName);
        cardInfo = createCardInfo(packageName, data);
        // Without a display context, isLargeLayout stays false, so progress is never tracked for
        // this card.
        CarDisplayUtils.getCarDisplayContext()
                .ifPresent(context -> updateLargeLayoutFlag(context));
        // The key must match the one used by showOrHideDialog and by the unregister call in
        // onSessionDestroy. The dialogCallback field is already set here because field
        // initializers run before the constructor body.
        DialogWindowManager.getInstance()
                .registerCallback(dialogCallback, "media&" + packageName);
    }

    /**
     * When the default app manager has no entry for the package, the card starts without AppInfo.
     */
    private MediaCardData createCardInfo(String packageName, MediaMetadata data) {
        return CarDefaultAppManager.getInstance()
                .getCarMediaInfoByPackageName(packageName)
                .map(appInfo -> createCardInfoWithApp(data, appInfo))
                .orElseGet(() -> createCardInfoWithoutApp(data));
    }

    /**
     * The lookup runs only while no controller is cached and the package name is non-empty. On a
     * hit it records the package with MediaAppRecorder. If the manager has no controller, it
     * returns null and the next call tries again.
     */
    private MediaController getMediaController() {
        if (mediaController == null && !TextUtils.isEmpty(mPackageName)) {
            Optional<IMediaClientControl> mediaCon =
                    MediaClientControllerMgr.getInstance().getController(mPackageName);
            if (mediaCon.isPresent()) {
                DraleRiaLog.info(":MediaClient ", "getMediaCon success: " + mPackageName);
                IMediaClientControl clientControl = mediaCon.get();
                MediaAppRecorder.recordConnectedApp(mPackageName);
                mediaController = clientControl.getMediaController();
            }
        }
        return mediaController;
    }

    /**
     * Returns an empty string when MediaUtils resolves no media activity, so the dialog title is
     * blank rather than null.
     */
    private String getAppLabel(String packageName) {
        Context context = CarApplication.getAppContext();
        LauncherAppsCompat launcherAppsCompat = LauncherAppsCompat.getInstance(context);
        Optional<ResolveInfo> defaultMedia = MediaUtils.getMediaActivity(packageName);
        return defaultMedia.isPresent()
                ? launcherAppsCompat.getActivityLabel(defaultMedia.get())
                : "";
    }

    /**
     * Null on either side counts as different, which forces an update. Title, author, icon pixels
     * and the icon URL extra must all match. Lyrics are left to isLyricChanged.
     */
    private boolean isSameMetadata(MediaMetadata oldData, MediaMetadata newData) {
        if (oldData == null || newData == null) {
            return false;
        }
        if (!TextUtils.equals(
                MediaUtils.getTitle2(oldData), MediaUtils.getTitle2(newData))) {
            return false;
        }
        if (!TextUtils.equals(
                MediaUtils.getAuthor(oldData), MediaUtils.getAuthor(newData))) {
            return false;
        }
        if (!BitmapHelper.isSamePixels(
                oldData.getDescription().getIconBitmap(),
                newData.getDescription().getIconBitmap())) {
            return false;
        }

        // 判断图标地址
        return TextUtils.equals(
                oldData.getString("draleria.media.metadata.ICON_URL"),
                newData.getString("draleria.media.metadata.ICON_URL"));
    }

    /**
     * A lyric difference counts only while CommonUtil reports the lyric_switch setting open. With
     * it closed, a change to lyrics alone is ignored.
     */
    private boolean isLyricChanged(MediaMetadata oldData, MediaMetadata newData) {
        return CommonUtil.isSettingSwitchOpen("lyric_switch")
                && !TextUtils.equals(
                        MediaUtils.getLyrics(oldData), MediaUtils.getLyrics(newData));
    }

    /**
     * Large layout needs both a landscape display and a raw height at least the
     * media_card_large_layout_min_height dimension. A portrait display is never large, whatever
     * its height.
     */
    private void updateLargeLayoutFlag(Context context) {
        isLargeLayout =
                CarDisplayUtils.isLandscape()
                        && CarDisplayUtils.getRawHeight()
                                >= context.getResources()
                                        .getDimensionPixelSize(
                                                R.dimen.media_card_large_layout_min_height);
    }

    /**
     * Both dialog session events reach this method, so the IS_CANCEL flag in the bundle decides.
     * True removes the dialog. False or missing shows it, with the app label written into the
     * caller's bundle.
     */
    private void showOrHideDialog(Bundle extras) {
        if (extras == null) {
            DraleRiaLog.warn(":MediaClient ", "showOrHideNormalDialog, bundle is null");
            return;
        }
        if (BundleUtils2.getBoolean(
                extras, "draleria.media.bundle.IS_CANCEL", false)) {
            DialogWindowManager.getInstance().removeView("media&" + mPackageName);
            return;
        }

        // 设置dialog显示的标题（app名称）
        extras.putString("draleria.media.bundle.DIALOG_TITLE", getAppLabel(mPackageName));
        DialogWindowManager.getInstance().showViewWithBundle("media&" + mPackageName, extras);
    }

    private void ensureAppInfo() {
        // Tries the default app manager first, then createAppInfoNoAccessDraleRia. If both are empty,
        // AppInfo stays null and is tried again on the next card update.
        if (cardInfo.getAppInfo() == null) {
            Optional<AppInfo> appInfo = CarDefaultAppManager.getInstance()
                    .getCarMediaInfoByPackageName(getPackageName());
            if (appInfo.isPresent()) {
                cardInfo.setAppInfo(appInfo.get());
                return;
            }
            createAppInfoNoAccessDraleRia().ifPresent(appInfo2 -> setAppInfo(appInfo2));
        }
    }

    private static MediaCardData createCardInfoWithApp(MediaMetadata mediaData, AppInfo appInfo) {
        return new MediaCardData(appInfo, mediaData);
    }

    private static MediaCardData createCardInfoWithoutApp(MediaMetadata mediaData) {
        return new MediaCardData(null, mediaData);
    }

    private void setAppInfo(AppInfo appInfo) {
        cardInfo.setAppInfo(appInfo);
    }

    /**
     * If no card exists, only callers passing isCreate create one, and that first bundle is always
     * FULL_UPDATE whatever reason was given. Other callers just log. Once a card exists, the
     * bundle is built for the given reason and sent with the current playState.
     */
    private void updateMediaCard(boolean isCreate, UpdateMediaCardReason reason) {
        ensureAppInfo();
        DraleRiaLog.info(":MediaClient ", "updateMedia:" + getPackageName() + " playState: " + playState);
        if (!MediaClientCardMgr.getInstance().isCardCreated()) {
            if (isCreate) {
                MediaClientCardMgr.getInstance().createCard(getPackageName(), false);
                MediaClientCardMgr.getInstance()
                        .updateCardFull(
                                cardInfo.getBundle(isLargeLayout,
                                                UpdateMediaCardReason.FULL_UPDATE),
                                playState,
                                getPackageName());
            } else {
                DraleRiaLog.warn(":MediaClient ", " media card is not created!");
            }
        } else {
            Bundle bundle = cardInfo.getBundle(isLargeLayout, reason);
            MediaClientCardMgr.getInstance().updateCard(bundle, playState, reason, getPackageName());
        }
    }

    @Override
    public void onSessionDestroy() {
        DraleRiaLog.info(":MediaClient ", "onSessionDestroyed:" + getPackageName());
        MediaClientCardMgr clientCardMgr = MediaClientCardMgr.getInstance();
        if (clientCardMgr.isCardCreated() && MediaClientControllerMgr.getInstance().isFocus(mPackageName)) {
            clientCardMgr.updateCardFull(MediaClientCardMgr.getInstance().getCardBundle(mPackageName),
                            PlaybackState.STATE_PAUSED,
                            mPackageName);
        }
        DialogWindowManager.getInstance().unregisterCallback("media&" + mPackageName);
    }

    @Override
    protected void onExtrasChange(Bundle extras) {
        // Do Nothing
    }

    @Override
    protected void onSessionEvent(String event, Bundle extras) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        switch (event) {
            case "draleria.media.action.DIALOG":
            case "draleria.media.action.DIALOG_CANCEL":
                showOrHideDialog(extras);
                break;
            default:
                // no operate event
                break;
        }
    }

    @Override
    protected void onSongProgressChange() {
        super.onSongProgressChange();
        if (!isLargeLayout) {
            return;
        }
        if (mediaController == null) {
            mediaController = getMediaController();
        }
        int currentPositionMs =
                mediaController == null
                        ? 0
                        : MediaUtils.getCurrentPosition(mediaController.getPlaybackState());
        cardInfo.setProgress(currentPositionMs);
        MediaClientCardMgr.getInstance().updateProgress(currentPositionMs, cardInfo.getDuration());
    }

    @Override
    public void reset() {
        playState = PlaybackState.STATE_NONE;
    }

    /**
     * 媒体播放状态变更
     *
     * @param metadata 媒体元数据
     * @param state 播放状态
     */
    public void updateMediaState(MediaMetadata metadata, PlaybackState state) {
        // Unlike updateMediadata, this stores metadata with no comparison, including null, and may
        // create the card. A null state keeps the previous playState.
        cardInfo.setMetadata(metadata);
        if (state != null) {
            playState = state.getState();
        }
        updateMediaCard(true, UpdateMediaCardReason.FULL_UPDATE);
    }

    @Override
    public void updateMediadata(MediaMetadata newData) {
        if (newData == null) {
            DraleRiaLog.warn(":MediaClient ", "onDataChanged, mediaMetadata is null!");
            return;
        }
        if (mediaController == null) {
            mediaController = getMediaController();
        }
        // Progress is refreshed before the duplicate check, so it is stored even when the update
        // is then dropped as unchanged.
        if (isLargeLayout) {
            cardInfo.setProgress(
                    mediaController == null
                            ? 0
                            : MediaUtils.getCurrentPosition(mediaController.getPlaybackState()));
        }
        MediaMetadata oldData = cardInfo.getMetadata();
        boolean isSameMetada = isSameMetadata(oldData, newData);
        boolean isLyricChanged = isLyricChanged(oldData, newData);
        // 如果其他信息都相同且歌词未变化，则不更新
        if (isSameMetada && !isLyricChanged) {
            DraleRiaLog.info(":MediaClient ", "updateMediadata: same data");
            return;
        }
        // For example, the same title, author, icon and URL with new lyrics and the switch open
        // gives UPDATE_LYRICS. Any other difference gives FULL_UPDATE.
        UpdateMediaCardReason reason =
                (isSameMetada && isLyricChanged)
                        ? UpdateMediaCardReason.UPDATE_LYRICS
                        : UpdateMediaCardReason.FULL_UPDATE;
        cardInfo.setMetadata(newData);
        // false means a metadata change alone never creates the card.
        updateMediaCard(false, reason);
    }

    @Override
    public void updatePlaybackState(PlaybackState state) {
        if (state == null) {
            DraleRiaLog.warn(":MediaClient ", "PlaybackState is null!");
            return;
        }
        DraleRiaLog.info(":MediaClient ", "onStateChanged, old: " + playState + " new: " + state.getState()
                + ":" + getPackageName());
        // A repeated state is dropped before anything else, so playState always holds the last
        // distinct state received.
        if (playState == state.getState()) {
            return;
        }
        playState = state.getState();
        if (isLargeLayout) {
            // Here the position comes from the incoming state, not from the controller.
            cardInfo.setProgress(MediaUtils.getCurrentPosition(state));
        }
        // Only PLAYING may create the card. STOPPED or PAUSED updates an existing card, and only
        // for the focused package. Other states, such as buffering, are kept in playState but not
        // pushed.
        if (playState == PlaybackState.STATE_PLAYING) {
            updateMediaCard(true, UpdateMediaCardReason.UPDATE_PLAY_STATUS);
        } else if (playState == PlaybackState.STATE_STOPPED
                || playState == PlaybackState.STATE_PAUSED) {
            if (MediaClientControllerMgr.getInstance().isFocus(getPackageName())) {
                updateMediaCard(false, UpdateMediaCardReason.UPDATE_PLAY_STATUS);
            }
        } else {
            DraleRiaLog.info(":MediaClient ", "the state not need update");
        }
    }

    /**
     * Each handler writes CLICK_WHAT, plus IS_CHECKED where there is one, into the bundle it gets.
     * It then sends that bundle to the app's controller as the DIALOG custom action. Nothing is
     * sent when MediaClientControllerMgr has no controller for the package.
     */
    private DialogWindowManager.DialogCallback dialogCallback =
            new DialogWindowManager.DialogCallback() {
                @Override
                public void onButtonClick(String clickWhat, boolean isChecked, Bundle param) {
                    // A click with no name or no bundle is dropped and never reaches the app.
                    if (TextUtils.isEmpty(clickWhat) || param == null) {
                        DraleRiaLog.warn(":MediaClient ", "onButtonClick, param is null");
                        return;
                    }
                    param.putString("draleria.media.bundle.CLICK_WHAT", clickWhat);
                    param.putBoolean("draleria.media.bundle.IS_CHECKED", isChecked);
                    MediaClientControllerMgr.getInstance()
                            .getController(mPackageName)
                            .ifPresent(mediaController -> sendDialogAction(param, mediaController));
                }

                @Override
                public void onCheckedChanged(boolean isChecked, Bundle extras) {
                    if (extras == null) {
                        DraleRiaLog.warn(":MediaClient ", "onCheckedChanged, bundle is null");
                        return;
                    }
                    // Checkbox changes use the same keys as button clicks, with the fixed name
                    // checkbox.
                    extras.putString("draleria.media.bundle.CLICK_WHAT", "checkbox");
                    extras.putBoolean("draleria.media.bundle.IS_CHECKED", isChecked);
                    MediaClientControllerMgr.getInstance()
                            .getController(mPackageName)
                            .ifPresent(mediaController -> sendCheckedAction(extras, mediaController));
                }

                @Override
                public void onDialogCancel(Bundle extras) {
                    if (extras == null) {
                        DraleRiaLog.warn(":MediaClient ", "onDialogCancel, bundle is null");
                        return;
                    }
                    // Cancel writes only CLICK_WHAT, so the bundle carries no IS_CHECKED unless
                    // the caller supplied one.
                    extras.putString("draleria.media.bundle.CLICK_WHAT", "cancel");
                    MediaClientControllerMgr.getInstance()
                            .getController(mPackageName)
                            .ifPresent(mediaController -> sendCancelAction(extras, mediaController));
                }

                @Override
                public void onDialogDismiss(String clickWhat, boolean isChecked, String text) {
                    // no operation
                }

                private void sendDialogAction(Bundle param,
                        IMediaClientControl mediaController) {
                    mediaController.sendCustomAction("draleria.media.action.DIALOG", param);
                }

                private void sendCheckedAction(Bundle param,
                        IMediaClientControl mediaController) {
                    mediaController.sendCustomAction("draleria.media.action.DIALOG", param);
                }

                private void sendCancelAction(Bundle param,
                        IMediaClientControl mediaController) {
                    mediaController.sendCustomAction("draleria.media.action.DIALOG", param);
                }
            };
}
