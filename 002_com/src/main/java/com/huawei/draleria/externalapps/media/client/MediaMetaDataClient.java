/*
 * Builds a MediaMetaDataBean for one media package and pushes it through an operator obtained from
 * CarDataChannelManager. Playback updates set status and elapsed time, metadata updates fill
 * artist, title, duration, album and artwork, and the constructor adds app name and icon. A push
 * is sent only when the bean and operator exist and the package holds focus in
 * MediaClientControllerMgr. The operator is started when first obtained and dropped when the
 * focused package stops or pauses, so the next play obtains and starts it again. On session
 * destroy a STOPPED status is pushed, and the operator is released one second later on the
 * background handler.
 */
package com.huawei.draleria.externalapps.media.client;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.media.controller.IMediaClientControl;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMediaMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.MediaMetaDataBean;

import app.thread.TaskExecutor;

import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.Optional;

import bitmap.util.BitmapHelper;

import app.music.MediaUtils;

import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;
import com.huawei.hicar.common.CommonUtil;

/**
 * 发送媒体元数据
 */
public class MediaMetaDataClient extends AbstractClient {
    /**
     * Null until an operator is obtained and set back to null whenever transmission ends, which
     * lets initMetaDataOper fetch and start a new one.
     */
    private IMediaMetaDataOper metaDataOper;
    /**
     * Created lazily by several methods and cleared by reset; every update writes into this same
     * instance.
     */
    private MediaMetaDataBean metaDataBean;
    /**
     * Kept as one field so onSessionDestroy can remove a pending stop before posting a new one.
     */
    private final Runnable stopOperRunnable = this::stopMetaDataOper;

    /**
     * constructor
     *
     * @param packageName package name
     */
    public MediaMetaDataClient(String packageName) {
        // init(packageName) is called before the lookup, which reads getPackageName().
        init(packageName);
        findAppInfo().ifPresent(this::setupAppInfo);
    }

    @SuppressLint("WrongConstant")
    private void fillMetaDataBean(MediaMetadata mediaMetadata) {
        if (mediaMetadata == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "mediaMetadata is null");
            return;
        }
        if (metaDataBean == null) {
            metaDataBean = new MediaMetaDataBean();
        }

        // A null description is only logged; getAlbumArtBytes turns it into an empty artwork
        // array.
        MediaDescription mediaDescription = mediaMetadata.getDescription();
        if (mediaDescription == null) {
            DraleRiaLog.info(":MediaMetaDataClient ", "description is null");
        }
        metaDataBean.setArtist(MediaUtils.getAuthor(mediaMetadata));
        metaDataBean.setName(MediaUtils.getTitle2(mediaMetadata));

        long time = mediaMetadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
        // Milliseconds become whole seconds, e.g. 215500 ms gives 215.
        int second = (int) time / 1000;
        metaDataBean.setTotalTime(second);

        String iconUrl = mediaMetadata.getString("draleria.media.metadata.ICON_URL");
        // 先获取url写到元数据内，没有的话使用byte
        if (TextUtils.isEmpty(iconUrl)) {
            byte[] iconBytes = getAlbumArtBytes(mediaDescription);
            metaDataBean.setAlbumArtIcon(iconBytes);
        } else {
            // With a URL present, no bitmap is scaled or encoded and no artwork bytes are set.
            metaDataBean.setAlbumArtUrl(iconUrl);
        }

        String album = MediaUtils.getAlbum(mediaMetadata);
        metaDataBean.setAlbumName(album);
    }

    /**
     * Tries the car media app registry first and falls back to createAppInfoNoAccessDraleRia when
     * the package is not found there. It also makes sure metaDataBean exists, because the
     * constructor hands the result straight to setAppNameAndIcon, which writes into the bean.
     */
    private Optional<AppInfo> findAppInfo() {
        if (metaDataBean == null) {
            metaDataBean = new MediaMetaDataBean();
        }
        Optional<AppInfo> result =
                CarDefaultAppManager.getInstance().getCarMediaInfoByPackageName(getPackageName());
        if (result.isPresent()) {
            return result;
        }

        return createAppInfoNoAccessDraleRia();
    }

    /**
     * Scales the description's icon to 240 by 240 and encodes it. The result is an empty array,
     * never null, when there is no icon or the scaled bitmap is null or recycled. The scaled
     * bitmap is recycled after encoding.
     */
    private byte[] getAlbumArtBytes(MediaDescription mediaDescription) {
        Bitmap albumBitmap = mediaDescription == null ? null : mediaDescription.getIconBitmap();
        if (albumBitmap == null) {
            return new byte[0];
        }
        byte[] albumIconBytes = new byte[0];
        Bitmap bitmap =
                BitmapHelper.scaleBitmap(
                        albumBitmap,
                        240,
                        240);
        if (bitmap != null && !bitmap.isRecycled()) {
            DraleRiaLog.info(":MediaMetaDataClient ", "bitmap have data");
            albumIconBytes = CommonUtil.bitmapToBytes(bitmap);
            bitmap.recycle();
        }
        return albumIconBytes;
    }

    /**
     * Does nothing while an operator is held, so startTrans runs once per obtained operator. If
     * the manager returns null or throws, metaDataOper stays null and pushMediaMetaData skips
     * sending.
     */
    private void initMetaDataOper() {
        if (metaDataOper != null) {
            return;
        }
        try {
            IMediaMetaDataOper iMediaMetaDataOper =
                    CarDataChannelManager.getInstance().getMediaMetaDataOper();
            if (iMediaMetaDataOper != null) {
                metaDataOper = iMediaMetaDataOper;
                metaDataOper.startTrans();
                DraleRiaLog.info(":MediaMetaDataClient ", "initMediaMetaDataOper");
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(":MediaMetaDataClient ", "get media meta data share mgr error");
        }
    }

    /**
     * Asks the ability channel on every call whether the receiver wants media metadata; a null
     * operator or a channel exception counts as not needed.
     */
    private boolean isMediaMetaDataNeeded() {
        boolean isNeededMetaDataOper = false;
        try {
            IMetaDataAbilityOper metaDataAbilityOper =
                    CarDataChannelManager.getInstance().getMetaDataAbilityOper();
            if (metaDataAbilityOper != null && metaDataAbilityOper.isNeedMediaMetaData()) {
                isNeededMetaDataOper = true;
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(":MediaMetaDataClient ", "exception get media meta data ability mgr ");
        }
        return isNeededMetaDataOper;
    }

    /**
     * For one specific package name, a suffix string resource is appended to the app name. The
     * icon drawable is converted to a bitmap, encoded into the bean and then recycled. A null
     * package name is stored as an empty string.
     */
    private void setAppNameAndIcon(AppInfo appInfo) {
        String packageName = appInfo.getPackageName();
        String subAppName = "";
        if ("com.tencent.qqmusiccar".equals(packageName)) {
            subAppName = CarApplication.getAppContext().getString(R.string.app_unit_suff);
        }
        String appName = appInfo.getmName() + subAppName;
        metaDataBean.setAppName(appName);

        Bitmap bitmap = DrawableUtil.drawableToBitmap(appInfo.getmIcon());
        if (bitmap != null && !bitmap.isRecycled()) {
            metaDataBean.setAppIcon(CommonUtil.bitmapToBytes(bitmap));
            bitmap.recycle();
        }

        DraleRiaLog.info(
                ":MediaMetaDataClient ",
                "setAppNameAndIcon packageName="
                        + packageName
                        + " appName="
                        + appName
                        + " AppIcon is null?"
                        + (metaDataBean.getAppIcon() == null));
        metaDataBean.setPackageName(packageName == null ? "" : packageName);
    }

    /**
     * Runs from the delayed runnable. stopTrans is sent only if this package still holds focus,
     * but the reference is cleared either way.
     */
    private void stopMetaDataOper() {
        DraleRiaLog.info(":MediaMetaDataClient ", "stopMediaMetaDataOper");
        if (metaDataOper == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "mMediaMetaDataOper already is null");
            return;
        }

        if (MediaClientControllerMgr.getInstance().isFocus(getPackageName())) {
            metaDataOper.stopTrans();
        }

        metaDataOper = null;
    }

    /**
     * Three guards in order: a bean, an operator, and focus for this package. Failing any of them
     * only logs and sends nothing.
     */
    private void pushMediaMetaData() {
        if (metaDataBean == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "mMediaMetaDataBean is null");
            return;
        }

        if (metaDataOper == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "updateMediaMetaData mMediaMetaDataOper is null");
            return;
        }

        if (!MediaClientControllerMgr.getInstance().isFocus(getPackageName())) {
            DraleRiaLog.warn(
                    ":MediaMetaDataClient ", "current " + getPackageName() + " not have focus");
            return;
        }

        metaDataOper.updateMediaMetaData(metaDataBean);
    }

    /**
     * update media state
     *
     * @param mediaMetadata media metadata
     * @param playbackState playback state
     */
    public void updateMediaState(MediaMetadata mediaMetadata, PlaybackState playbackState) {
        if (metaDataBean == null) {
            metaDataBean = new MediaMetaDataBean();
        }
        // Status is recorded even when metadata is missing, but nothing is pushed in that case.
        if (playbackState == null) {
            return;
        }
        int state = playbackState.getState();
        DraleRiaLog.info(":MediaMetaDataClient ", "updateMedia:" + getPackageName() + " playState: " + state);
        metaDataBean.setStatus(state);

        if (mediaMetadata == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "mediaMetadata is null! " + getPackageName());
            return;
        }

        // Without demand from the receiver, the new status stays in the bean and no operator is
        // obtained.
        if (!isMediaMetaDataNeeded()) {
            return;
        }
        // Fill, then obtain the operator, then push, so the first push already carries the new
        // metadata.
        fillMetaDataBean(mediaMetadata);
        initMetaDataOper();
        pushMediaMetaData();

        // Once a paused, stopped or none state has been pushed for the focused package, the
        // operator is dropped. A later initMetaDataOper then obtains a fresh one and calls
        // startTrans again.
        if (isNotPlayingState(state) && MediaClientControllerMgr.getInstance().isFocus(getPackageName())) {
            DraleRiaLog.info(":MediaMetaDataClient ",
                    "updateMedia play state not playing , set mMediaMetaDataOper null!");
            metaDataOper = null;
        }
    }

    @Override
    protected void onSessionEvent(String event, Bundle extras) {
        // do nothing
    }

    @Override
    protected void onExtrasChange(Bundle extras) {}

    @Override
    protected void onSessionDestroy() {
        DraleRiaLog.info(":MediaMetaDataClient ", "onSessionDestroyed:" + getPackageName());
        if (metaDataBean != null) {
            metaDataBean.setStatus(PlaybackState.STATE_STOPPED);
        }
        // Stopped status is pushed at once; any earlier pending release is removed before posting,
        // so only one release runs, one second later.
        pushMediaMetaData();
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(stopOperRunnable);
        TaskExecutor.getInstance()
                .getBackgroundHandler()
                .postDelayed(stopOperRunnable, 1000L);
    }

    /**
     * Reads the position from the package's controller rather than from the bean. It sends only
     * when an operator is already held and never starts one.
     */
    @Override
    protected void onSongProgressChange() {
        Optional<IMediaClientControl> optionalMediaControl =
                MediaClientControllerMgr.getInstance().getController(getPackageName());
        if (!optionalMediaControl.isPresent()) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "mediaClientControl is null");
            return;
        }
        PlaybackState playbackState = optionalMediaControl.get().getPlaybackState();
        if (playbackState == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "playbackState is null");
            return;
        }
        // Milliseconds to whole seconds, e.g. 65900 ms gives 65.
        int position = (int) playbackState.getPosition() / 1000;

        if (metaDataOper == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "onSongProgressChange mMediaMetaDataOper is null");
            return;
        }

        metaDataOper.updatePositionChange(position);
    }

    @Override
    protected void updateMediadata(MediaMetadata mediaMetadata) {
        if (mediaMetadata == null) {
            DraleRiaLog.warn(":MediaMetaDataClient ", "updateMediadata, mediaMetadata is null!");
            return;
        }
        if (!isMediaMetaDataNeeded()) {
            return;
        }

        fillMetaDataBean(mediaMetadata);
        // 仅在播放状态下初始化元数据传输
        if (metaDataBean != null && metaDataBean.getStatus() == PlaybackState.STATE_PLAYING) {
            initMetaDataOper();
        }
        // The push runs in any status, but it is sent only if an operator is already held and the
        // package has focus.
        pushMediaMetaData();
    }

    @Override
    protected void updatePlaybackState(PlaybackState playbackState) {
        if (playbackState == null) {
            return;
        }
        int state = playbackState.getState();
        if (metaDataBean == null) {
            metaDataBean = new MediaMetaDataBean();
        }
        metaDataBean.setStatus(state);
        int position = (int) playbackState.getPosition() / 1000;
        metaDataBean.setElapsedTime(position);
        if (state == PlaybackState.STATE_PLAYING) {
            initMetaDataOper();
            pushMediaMetaData();
        } else if (isNotPlayingState(state)) {
            // Not-playing states are pushed and the operator is dropped only for the focused
            // package; otherwise the bean keeps the new status and nothing is sent.
            if (MediaClientControllerMgr.getInstance().isFocus(getPackageName())) {
            DraleRiaLog.info(":MediaMetaDataClient ",
                    "updatePlaybackState play state not playing , set mMediaMetaDataOper null!");
            pushMediaMetaData();
            metaDataOper = null;
            }
        } else {
            // buffing 状态不做处理
            DraleRiaLog.info(":MediaMetaDataClient ", "other play state,do nothing");
        }

    }

    /**
     * Buffering, connecting and any other state fall outside this set and leave the operator
     * untouched.
     */
    private boolean isNotPlayingState(int state) {
        return (state == PlaybackState.STATE_PAUSED
                || state == PlaybackState.STATE_STOPPED
                || state == PlaybackState.STATE_NONE);
    }

    private void setupAppInfo(AppInfo appInfo) {
        setAppNameAndIcon(appInfo);
    }

    /**
     * Only the bean is discarded; the operator and any pending stop are left as they are. App name
     * and icon are set only in the constructor, so they are not refilled afterwards.
     */
    @Override
    protected void reset() {
        metaDataBean = null;
    }
}
