/*
 * Mirrors media playback metadata to the car on channel type 515 while audio is routed to the car.
 * updateMediaMetaData and updatePositionChange start a one-second loop on a handler from the
 * metadata ability object. Each tick sends the full bean when name, album art, total time or
 * status differs from the last sent values, otherwise only the elapsed time, and the loop stops at
 * status 0, 1 or 2. When a media card is created and no loop is running, a card listener fills
 * default app name and icon from the package. Audio output changes gate the loop and push the
 * isAudioFromCar flag. Incoming payloads carry a Bluetooth A2DP status that is forwarded to the
 * audio change controller.
 */
package app.cardata.share;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.socketlog.SocketDataChannel;
import app.util3.BundleUtils2;
import app.util3.DrawableUtil;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.audio.AudioDeviceType;
import com.huawei.draleria.common.audio.change.AudioChangeController;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMediaMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.MediaMetaDataBean;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class MediaMetaDataShareImpl implements IMediaMetaDataOper, ICarDataChannel,
        AudioChangeController.AudioOutputChangeListener {
    private static final String TAG = "MediaMetaDataShareImpl ";
    /**
     * Used as the 1000 ms delay between loop ticks.
     */
    private static final int MILLISECOND_TO_SECOND = 1000;
    private static final int STOP_STATUS = 0;
    private static final String QQ_MUSIC_PACKAGE_NAME = "com.tencent.qqmusiccar";

    private Optional<Handler> handler = Optional.empty();
    /**
     * Last elapsed time seen by updatePositionChange, used only for its change threshold.
     */
    private int lastPosition;
    private int lastTotalTime;
    /**
     * Starts at 0, so a first bean with status 0 and matching other fields counts as unchanged.
     */
    private int lastStatus = 0;

    private MediaMetaDataBean mediaMetaData;
    private IMetaDataAbilityOper metaDataOper;
    private String lastName;
    /**
     * App name whose icon was last sent; a different name causes the icon to be sent again.
     */
    private String appName;
    private byte[] lastAlbumArt;
    private boolean audioFromCar = true;
    /**
     * True while the send loop is posted or running; set by startTrans and cleared by stopTrans,
     * release or a stopping tick.
     */
    private AtomicBoolean translating = new AtomicBoolean(false);
    /**
     * Per-tick copy, so clearing its icon never alters the stored bean.
     */
    private MediaMetaDataBean clonedMetaData;

    private DrasaFenListener cardListener = new DrasaFenListener() {
        @Override
        public void onCreateCard(int cardId, String packageName, AbstractDrasaFenDataClient bundle) {
            // Default data is only built when a bean exists, a package name is given and the car
            // wants media metadata.
            if (bundle == null || mediaMetaData == null || packageName == null
                    || !isNeedMediaMetaData()) {
                DraleRiaLog.warn(TAG, "bundle or mMediaMetaDataBean or packageName is null, "
                        + "or car not need media meta data");
                return;
            }
            if (BundleUtils2.getInt(bundle.getCardData(),
                    "cardType") != 2) { // 媒体卡片
                DraleRiaLog.warn(TAG, "not media type");
                return;
            }

            String appPackageName = BundleUtils2.getString(bundle.getCardData(),
                    "mediaAppPackageName");
            if (TextUtils.isEmpty(appPackageName)) {
                DraleRiaLog.warn(TAG, "appPackageName is empty");
                return;
            }
            // A running loop already sends real playback data, so defaults would overwrite it.
            if (translating.get()) {
                DraleRiaLog.warn(TAG, "has translated data， not need default data");
                return;
            }

            // fillMetaDataByPackage sets status 2 on the stored bean, which a later tick treats as
            // a stopping status.
            fillMetaDataByPackage(appPackageName);
            sendDefaultMetaData(mediaMetaData);
        }

        @Override
        public void onUpdateCard(int cardId, AbstractDrasaFenDataClient drasaFenDataClient) {
        }

        @Override
        public void onRemoveCard(int cardId, String packageName) {
        }

        @Override
        public void appDisconnect(String packageName, int[] id) {
        }

        @Override
        public void appUninstall(String packageName) {
        }
    };

    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if (!audioFromCar) {
                DraleRiaLog.warn(TAG, "sound is not from car");
                translating.set(false);
                return;
            }
            if (mediaMetaData == null) {
                DraleRiaLog.warn(TAG, "mMediaMetaDataBean is null");
                translating.set(false);
                return;
            }

            // Works on a clone because the icon may be cleared below for this send only.
            clonedMetaData = mediaMetaData.clone();
            // update status, name
            String appNameTmp = clonedMetaData.getAppName();
            // Icon goes only with the first tick after the app name changes: with app name "A"
            // after null, the icon is sent and appName becomes "A"; the next tick with "A" sends a
            // null icon.
            if (!TextUtils.isEmpty(appNameTmp) && !TextUtils.equals(appNameTmp, appName)) {
                // update icon
                DraleRiaLog.debug(TAG, "appName change, send app icon length:"
                        + clonedMetaData.getAppIcon().length);
                appName = appNameTmp;
            } else {
                clonedMetaData.setAppIcon(null);
            }

            // Full data is sent and the last-sent fields updated only on change; otherwise only
            // {"ElapsedTime":n} goes out.
            if (isMetaDataChanged(clonedMetaData)) {
                sendMediaMetaData(clonedMetaData);
                lastTotalTime = clonedMetaData.getTotalTime();
                lastStatus = clonedMetaData.getStatus();
                lastAlbumArt = clonedMetaData.getAlbumArtIcon();
                lastName = clonedMetaData.getName();
            } else {
                sendElapsedTime(clonedMetaData);
            }
            int currentStatus = clonedMetaData.getStatus();
            // Statuses 2, 1 and STOP_STATUS end the loop after this send; any other status
            // re-posts the tick.
            if (currentStatus == 2
                    || currentStatus == 1
                    || currentStatus == STOP_STATUS) {
                translating.set(false);
                return;
            }
            if (!handler.isPresent()) {
                DraleRiaLog.warn(TAG, " mHandle is null");
                translating.set(false);
                return;
            }
            // Removing first keeps a single pending copy of the runnable.
            handler.get().removeCallbacks(sendRunnable);
            handler.get().postDelayed(sendRunnable, MILLISECOND_TO_SECOND);
        }
    };

    @Override
    public int getDataChannelType() {
        return 515;
    }

    @Override
    public void initDataChannel() {
        DraleRiaLog.debug(TAG, "initDataChannel");
        // A fresh empty bean, so the card listener and audio changes have something to fill before
        // the first update.
        mediaMetaData = new MediaMetaDataBean();
        metaDataOper = null;
        try {
            metaDataOper = CarDataChannelManager.getInstance().getMetaDataAbilityOper();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get media meta data ability mgr error");
        }
        registerCardListener();
        AudioChangeController.getInstance().addAudioOutputChangeListener(this);
        audioFromCar = true;
        translating.set(false);
        // Clearing these makes the first tick after init count as changed and resend the icon;
        // lastTotalTime and lastStatus keep their values.
        appName = null;
        lastName = null;
        lastAlbumArt = null;
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.debug(TAG, "releaseDataChannel");
        // Stops card callbacks and the pending tick; mediaMetaData is kept until the next
        // initDataChannel replaces it.
        CardDataCenter.getInstance().removeCardListener(cardListener);
        translating.set(false);
        if (handler.isPresent()) {
            handler.get().removeCallbacks(sendRunnable);
        }
        AudioChangeController.getInstance().removeAudioOutputChangeListener(this);
    }

    public void onDataReceive(DMSDPDevice device, int type, byte[] payload) {
        // Only non-null devices on type 515 are decoded; parseEngineData handles the JSON.
        if (device == null || type != 515) {
            return;
        }
        Optional<String> optionalString = CommonUtil.bytesToString(payload);
        if (optionalString.isPresent()) {
            parseEngineData(optionalString.get());
        }
    }

    @Override
    public void sendCurrentDataToCar() {
        if (mediaMetaData == null) {
            DraleRiaLog.warn(TAG, "data is null");
            return;
        }
        DraleRiaLog.debug(TAG, "sendCurrentDataToCar");
        // Sends the stored bean as is, with its icon, and bypasses the change comparison and
        // last-sent fields.
        sendMediaMetaData(mediaMetaData);
    }

    @Override
    public void onAudioOutputChanged(AudioDeviceType deviceType) {
        if (deviceType == null) {
            DraleRiaLog.warn(TAG, "deviceType is null");
            return;
        }
        // The flag is true only for DEVICE_CAR, and only then does the loop restart.
        audioFromCar = deviceType == AudioDeviceType.DEVICE_CAR;
        // The loop is only restarted here; leaving the car is handled by the runnable stopping
        // itself on its next tick.
        if (audioFromCar && mediaMetaData != null && isNeedMediaMetaData()) {
            startTrans();
        }
        // An empty bean is created so the car still receives the audio-route flag when no media
        // data exists.
        if (mediaMetaData == null) {
            mediaMetaData = new MediaMetaDataBean();
        }
        mediaMetaData.setIsAudioFromCar(audioFromCar);
        sendMediaMetaData(mediaMetaData);
    }

    @Override
    public void startTrans() {
        if (translating.get()) {
            DraleRiaLog.warn(TAG, "has be translating state");
            return;
        }
        handler = getHandler();
        // Returns without setting translating, so a later call can try again once a handler exists
        // and audio is on the car.
        if (!handler.isPresent() || !audioFromCar) {
            DraleRiaLog.warn(TAG, "startTrans mHandle is null or sound is not from car");
            return;
        }

        DraleRiaLog.debug(TAG, "startTrans");
        translating.set(true);
        handler.get().removeCallbacks(sendRunnable);
        handler.get().post(sendRunnable);
    }

    @Override
    public void stopTrans() {
        if (!translating.get()) {
            return;
        }
        // Without a handler the flag stays set and nothing is removed.
        if (handler.isPresent()) {
            DraleRiaLog.debug(TAG, "removeCallbacks");
            handler.get().removeCallbacks(sendRunnable);
            translating.set(false);
        }
    }

    @Override
    public void updateMediaMetaData(MediaMetaDataBean mediaMetadataBean) {
        DraleRiaLog.debug(TAG, "onUpdateMediaMetaData");
        if (mediaMetadataBean == null) {
            DraleRiaLog.warn(TAG, "updateMediaMetaData mediaMetadataBean is null");
            return;
        }
        if (!isNeedMediaMetaData()) {
            DraleRiaLog.warn(TAG, "no need to send meta data");
            return;
        }
        // The bean is stored even while the loop runs, so the running loop sends it on its next
        // tick.
        mediaMetaData = mediaMetadataBean;
        mediaMetaData.setIsAudioFromCar(audioFromCar);
        if (translating.get()) {
            DraleRiaLog.warn(TAG, "is transfer state, return");
            return;
        }
        if (!audioFromCar) {
            DraleRiaLog.warn(TAG, "sound not from car, return");
            return;
        }
        // A new loop starts only for status 3 or a name that differs from the last one sent; other
        // updates wait for the next trigger.
        if (mediaMetadataBean.getStatus() == 3
                || !TextUtils.equals(mediaMetadataBean.getName(), lastName)) {
            DraleRiaLog.debug(TAG, "updateMediaMetaData startTrans");
            startTrans();
        }
    }

    @Override
    public void updatePositionChange(int elapsedTime) {
        if (mediaMetaData == null) {
            DraleRiaLog.warn(TAG, "updatePositionChange mMediaMetaDataBean is null");
            return;
        }
        if (elapsedTime < 0) {
            return;
        }
        mediaMetaData.setElapsedTime(elapsedTime);
        int leastDeltaTime = 2;
        // With lastPosition 10, a new value of 11 is only stored, while 12 starts the loop;
        // because lastPosition updates on every call, steps of 1 never trigger.
        if (Math.abs(elapsedTime - lastPosition) >= leastDeltaTime) {
            startTrans();
        }
        lastPosition = elapsedTime;
    }

    /**
     * Returns empty without touching the field when metaDataOper is null; otherwise stores and
     * returns the ability object's handler.
     */
    private Optional<Handler> getHandler() {
        if (metaDataOper == null) {
            DraleRiaLog.warn(TAG, "mMetaDataAlibityOper is null");
            return Optional.empty();
        }
        Optional<Handler> temp = metaDataOper.provideMetaDataHandler();
        if (handler.isPresent()) {
            if (handler != temp) {
                handler = temp;
            }
        } else {
            DraleRiaLog.warn(TAG, "getHandler MediaMeta");
            handler = temp;
        }
        return handler;
    }

    private void registerCardListener() {
        CardDataCenter.getInstance().addCardListener(cardListener);
    }

    private void fillMetaDataByPackage(String packageName) {
        if (mediaMetaData == null) {
            DraleRiaLog.warn(TAG, "in fillDataToMediaMetaBean mMediaMetaDataBean is null");
            return;
        }
        mediaMetaData.setPackageName(packageName);
        Optional<AppInfo> optionalAppInfo = CarDefaultAppManager.getInstance()
                .getCarMediaInfoByPackageName(packageName);
        if (optionalAppInfo.isPresent()) {
            AppInfo appInfo = optionalAppInfo.get();
            String addSuffixStr = "";
            // Only one specific package gets an extra suffix from a string resource appended to
            // its app name.
            if (QQ_MUSIC_PACKAGE_NAME.equals(packageName)) {
                addSuffixStr = CarApplication.getAppContext().getString(
                        R.string.card_qq_music_new_show_tips);
            }
            // 设置AppName
            String appNameWithSuffix = appInfo.getmName() + addSuffixStr;
            mediaMetaData.setAppName(appNameWithSuffix);
            Bitmap bitmap = DrawableUtil.drawableToBitmap(appInfo.getmIcon());
            // The icon is left unchanged when the drawable cannot be turned into a bitmap.
            if (bitmap != null) {
                mediaMetaData.setAppIcon(CommonUtil.bitmapToBytes(bitmap));
            }
        }
        // Status 2 is set whether or not app info was found for the package.
        mediaMetaData.setStatus(2);
    }

    private boolean isMetaDataChanged(MediaMetaDataBean mediaMetadataBean) {
        // Album art is compared by content with Arrays.equals; a null name or art matches only a
        // null last value.
        return !TextUtils.equals(mediaMetadataBean.getName(), lastName)
                || !Arrays.equals(mediaMetadataBean.getAlbumArtIcon(), lastAlbumArt)
                || lastTotalTime != mediaMetadataBean.getTotalTime()
                || lastStatus != mediaMetadataBean.getStatus();
    }

    /**
     * Queries the manager on each call; a missing channel counts as not needed.
     */
    private boolean isNeedMediaMetaData() {
        try {
            IMetaDataAbilityOper metaDataOperTemp = CarDataChannelManager.getInstance()
                    .getMetaDataAbilityOper();
            return metaDataOperTemp != null && metaDataOperTemp.isNeedMediaMetaData();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get media meta data ability mgr error");
            return false;
        }
    }

    private void parseEngineData(String command) {
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.warn(TAG, "parseEngineData command null");
            return;
        }
        try {
            JSONObject responseObject = new JSONObject(command);
            // 获取响应码
            int responseCode = responseObject.optInt("RespCode");
            DraleRiaLog.debug(TAG, "responseData=" + responseCode);
            JSONObject bluetoothStatue = responseObject.optJSONObject("BLUETOOTH_STATUS");
            if (bluetoothStatue == null) {
                DraleRiaLog.warn(TAG, "bluetoothStatue is null");
                return;
            }
            // getString throws when A2DP_STATUS is absent, which the catch below logs.
            String a2dpStatus = bluetoothStatue.getString("A2DP_STATUS");
            DraleRiaLog.debug(TAG, "a2dpStatus: " + a2dpStatus);
            // Passes true exactly when the status is the string "2", and false for any other
            // value.
            AudioChangeController.getInstance().notifyDefaultDeviceAudioChanged(
                    TextUtils.equals(a2dpStatus, "2"));
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "onDataReceive sensor data exception");
        }
    }

    /**
     * Builds {"MediaData":{...bean fields...}} and sends it only when the car wants media
     * metadata; a failed serialization returns silently.
     */
    private void sendMediaMetaData(MediaMetaDataBean bean) {
        if (bean == null) {
            return;
        }
        Optional<String> optionalString = GsonWrapperUtils.toJsonString(bean);
        if (!optionalString.isPresent()) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("MediaData", new JSONObject(optionalString.get()));
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "json exception");
            return;
        }

        if (!isNeedMediaMetaData()) {
            DraleRiaLog.warn(TAG, "no need to send meta data");
            return;
        }
        SocketDataChannel.getInstance().sendDataToRemote(515,
                jsonObj.toString());
    }

    private void sendDefaultMetaData(MediaMetaDataBean bean) {
        if (!isNeedMediaMetaData() || bean == null) {
            DraleRiaLog.warn(TAG, "sendDefaultMediaMetaData HMI no need media data "
                    + "or mMediaMetaDataBean is null");
            return;
        }
        DraleRiaLog.debug(TAG, "sendDefaultMediaMetaData, appIcon length:"
                + bean.getAppIcon().length + " AppName:" + bean.getAppName());
        sendMediaMetaData(bean);
    }

    /**
     * Sends only the elapsed time, for example {"ElapsedTime":42}, without checking whether the
     * car wants media metadata.
     */
    private void sendElapsedTime(MediaMetaDataBean bean) {
        if (bean == null) {
            return;
        }
        JSONObject elapsedTimeObject = new JSONObject();
        try {
            elapsedTimeObject.put("ElapsedTime", bean.getElapsedTime());
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "send elapsedTime json exception");
            return;
        }
        SocketDataChannel.getInstance().sendDataToRemote(515,
                elapsedTimeObject.toString());
    }
}
