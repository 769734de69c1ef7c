/*
 * Tracks, as a bitmask, which kinds of metadata the car has asked for on data channel 514, and
 * answers the car on that channel. Incoming bytes are parsed as JSON; the requested
 * "RequestAAData" mask is intersected with the locally supported mask, listeners hear about each
 * kind whose enabled state flips, and the new mask is stored. Then a response plus the cached data
 * of each enabled kind is sent back. The first non-zero request starts a background HandlerThread
 * that provideMetaDataHandler hands out; releaseDataChannel sends the granted list, clears the
 * mask and stops that thread.
 */
package com.huawei.hicar.mdmp.cardata.metadata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.cardata.share.InCallMetaDataAuthManager;
import app.socketlog.SocketDataChannel;
import app.theme2.ThemeUtils;
import app.transfer.AppTransManager;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IInCallMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMediaMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.INavigationMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.ISceneMetaDataOper;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * MetaData能力
 */
public class MetaDataAbilityImpl implements IMetaDataAbilityOper, ICarDataChannel {
    private static final String TAG = "MetaDataAbilityImpl ";

    /**
     * A copy-on-write list lets notifyAbilityChanged iterate while other threads register or
     * unregister, without a ConcurrentModificationException.
     */
    private List<MateDataAbilityCallBack> callbacks = new CopyOnWriteArrayList<>();

    // 能力位：1 MEDIA，2 CALL，4 NAVIGATION，8 CALENDAR，0x10 WEATHER，0x20 INTELLIGENT，0x40 IOT
    private int abilityMask = 0;

    /**
     * Null until the first non-zero request calls createHandler, and null again after
     * releaseDataChannel; provideMetaDataHandler treats null as "no handler available".
     */
    private HandlerThread handlerThread;

    /**
     * Stays empty when no thread was started or the thread returned no looper.
     */
    private Optional<Handler> handler = Optional.empty();

    @Override
    public void registerMetadataAbilityListener(MateDataAbilityCallBack callback) {
        // Null listeners are dropped. Duplicates are not checked, so a listener registered twice
        // is notified twice for each change.
        if (callback == null) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public void unRegisterMetaDataAbilityListener(MateDataAbilityCallBack callback) {
        // remove takes out only one occurrence, so a listener added twice needs two unregister
        // calls.
        if (callback == null || !callbacks.contains(callback)) {
            return;
        }
        callbacks.remove(callback);
    }

    @Override
    public boolean isNeedMediaMetaData() {
        return (abilityMask & 1) == 1;
    }

    /**
     * Needs only the call bit and a locked screen; unlike isNeedCallMetaData it does not ask
     * InCallMetaDataAuthManager whether metadata may be sent.
     */
    public boolean isCallAbilityActive() {
        return (abilityMask & 2) == 2
                && CommonWrapperUtil.isScreenLocked();
    }

    @Override
    public boolean isNeedCallMetaData() {
        // Re-evaluated on each call, so the answer can change with the screen-lock and auth state
        // even when no new request arrives.
        return isCallAbilityEnabled(abilityMask);
    }

    @Override
    public boolean isNeedNaviMetaData() {
        // Also needs ThemeUtils.isDayNightModeSupported(), so the navigation bit alone is not
        // enough.
        return isNavAbilityEnabled(abilityMask);
    }

    @Override
    public boolean isNeedCalenderMetaData() {
        return (abilityMask & 8) == 8;
    }

    @Override
    public boolean isNeedWeatherMetaData() {
        return (abilityMask & 0x10) == 0x10;
    }

    @Override
    public boolean isNeedIntelligentMetaData() {
        return (abilityMask & 0x20) == 0x20;
    }

    @Override
    public boolean isNeedIotMetaData() {
        return (abilityMask & 0x40) == 0x40;
    }

    @Override
    public int getDataChannelType() {
        // The same number that onDataReceive filters on and that sendAbilityResponse writes to.
        return 514;
    }

    @Override
    public void initDataChannel() {
        // Only the mask is reset; the handler thread is created later, when a non-zero request
        // arrives.
        abilityMask = 0;
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.d(TAG, "releaseDataChannel");
        // Runs before the mask is cleared, so the car receives the list of abilities granted up to
        // now.
        sendAbilityListToCar();
        abilityMask = 0;
        if (handler.isPresent()) {
            // Pending tasks are dropped; the Optional keeps its handler, but
            // provideMetaDataHandler still returns empty because handlerThread becomes null below.
            handler.get().removeCallbacksAndMessages(null);
        }
        if (handlerThread == null) {
            return;
        }
        handlerThread.quitSafely();
        handlerThread = null;
    }

    @Override
    public void onDataReceive(DMSDPDevice dorvotixDevice, int dataChannelType, byte[] bytes) {
        // Input is ignored for a null device, another channel type, or bytes that
        // CommonUtil.bytesToString cannot turn into a string.
        if (dorvotixDevice == null) {
            return;
        }
        if (dataChannelType != 514) {
            return;
        }
        Optional<String> bytesToStr = CommonUtil.bytesToString(bytes);
        if (!bytesToStr.isPresent()) {
            return;
        }
        handleAbilityRequest(bytesToStr.get());
    }

    @Override
    public void sendCurrentMetaDataAbilityToCar() {
        DraleRiaLog.d(TAG, "sendCurrentMetaDataAbilityToCar");
        // Sending the response also pushes the cached data of each enabled kind, through
        // sendCachedDataToCar.
        sendAbilityResponse(abilityMask);
    }

    @Override
    public Optional<Handler> provideMetaDataHandler() {
        // Both are checked so that a handler left over after releaseDataChannel, whose thread has
        // been dropped, is not handed out.
        if (!handler.isPresent() || handlerThread == null) {
            DraleRiaLog.d(TAG, "provideMetaDataHandler: Optional.empty()");
            return Optional.empty();
        }
        return handler;
    }

    private void createHandler() {
        // Later non-zero requests reuse the running thread.
        if (handlerThread != null) {
            return;
        }
        handlerThread = new HandlerThread("mdmp-MetaDataShare", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper can return null when the thread is not alive; the handler then stays empty.
        if (looper == null) {
            handler = Optional.empty();
        } else {
            handler = Optional.of(new Handler(looper));
        }
        DraleRiaLog.d(TAG, "createHandler " + handler.isPresent());
    }

    private void handleAbilityRequest(String command) {
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.w(TAG, "parseEngineData command null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(command);
            // Example: the supported mask is 0x7F, so a request of 0x85 becomes 0x85 & 0x7F =
            // 0x05, which is MEDIA and NAVIGATION. optInt yields 0 when the key is missing or not
            // numeric, which takes the cancel path below.
            int supportedAbility = getSupportedAbilityMask();
            // Listeners are notified before the field is overwritten, because each notify method
            // reads the field abilityMask as the old value.
            notifyAbilityChanged(jsonObject.optInt("RequestAAData") & supportedAbility);
            abilityMask = jsonObject.optInt("RequestAAData");
            DraleRiaLog.d(TAG, "ability=" + abilityMask);
            abilityMask = supportedAbility & abilityMask;
            // For a zero mask the socket channel is released, and no handler or response follows.
            // The isSupportNewChannel flag is read before the release and written back through
            // getInstance() afterwards, so it carries across the release.
            if (abilityMask == 0) {
                DraleRiaLog.d(TAG, "cancel request meta data");
                boolean channelFlag = SocketDataChannel.getInstance().isSupportNewChannel();
                SocketDataChannel.release();
                SocketDataChannel.getInstance().setSupportNewChannel(channelFlag);
                return;
            }
            // create handler
            createHandler();
            // With the call bit set, a locked screen, and a device that can show the auth dialog,
            // the auth manager takes over; the response is then not sent from here.
            if ((abilityMask & 2) == 2
                    && CommonWrapperUtil.isScreenLocked() && InCallMetaDataAuthManager
                    .getInstance().isCurrentDeviceCanShowAuthDialog()) {
                InCallMetaDataAuthManager.getInstance().handleRequestInCallData();
            } else {
                // 解锁或者 不需要需要弹窗时 direct response
                sendAbilityResponse(abilityMask);
            }
        } catch (JSONException e) {
            DraleRiaLog.e(TAG, "onDataReceive sensor data exception");
        }
    }

    /**
     * All seven bits, 1 through 0x40, giving 0x7F.
     */
    private int getSupportedAbilityMask() {
        int mask = 0;
        mask |= 1;
        mask |= 2;
        mask |= 4;
        mask |= 8;
        mask |= 0x10;
        mask |= 0x20;
        mask |= 0x40;
        return mask;
    }

    private void sendAbilityListToCar() {
        // Uses the raw bits with no screen-lock or theme checks. Each name except IOT is followed
        // by a comma: mask 0x41 gives "[MEDIA,IOT]", mask 0x05 gives "[MEDIA,NAVIGATION,]", and 0
        // gives "[]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if ((abilityMask & 1) == 1) {
            builder.append("MEDIA");
            builder.append(",");
        }
        if ((abilityMask & 2) == 2) {
            builder.append("CALL");
            builder.append(",");
        }
        if ((abilityMask & 4) == 4) {
            builder.append("NAVIGATION");
            builder.append(",");
        }
        if ((abilityMask & 8) == 8) {
            builder.append("CALENDAR");
            builder.append(",");
        }
        if ((abilityMask & 0x10) == 0x10) {
            builder.append("WEATHER");
            builder.append(",");
        }
        if ((abilityMask & 0x20) == 0x20) {
            builder.append("INTELLIGENT");
            builder.append(",");
        }
        if ((abilityMask & 0x40) == 0x40) {
            builder.append("IOT");
        }
        builder.append("]");
        try {
            AppTransManager appTransManager =
                    CarDataChannelManager.getInstance().getAcChannel();
            // With no AC channel nothing is sent; a CarChannelNotFoundException is only logged.
            if (appTransManager == null) {
                return;
            }
            appTransManager.sendDataToSdk(builder.toString());
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.e(TAG, "car channel not found");
        }
    }

    private void notifyAbilityChanged(int newAbilityMask) {
        // Each listener is checked kind by kind, in the order media, navigation, call, calendar,
        // weather, intelligent, IoT.
        for (MateDataAbilityCallBack callBack : callbacks) {
            if (callBack == null) {
                continue;
            }
            notifyMediaChanged(newAbilityMask, callBack);
            notifyNavChanged(newAbilityMask, callBack);
            notifyCallChanged(newAbilityMask, callBack);
            notifyCalendarChanged(newAbilityMask, callBack);
            notifyWeatherChanged(newAbilityMask, callBack);
            notifyIntelligentChanged(newAbilityMask, callBack);
            notifyIotChanged(newAbilityMask, callBack);
        }
    }

    private boolean isNavAbilityEnabled(int newAbilityMask) {
        return (newAbilityMask & 4) == 4 && ThemeUtils.isDayNightModeSupported();
    }

    private boolean isNeedSceneMetaData() {
        return isNeedCalenderMetaData() || isNeedWeatherMetaData() || isNeedIntelligentMetaData()
                || isNeedIotMetaData();
    }

    /**
     * Order is call, media, navigation, then scene. A null operator returns at once and skips the
     * kinds after it. Call data is sent here only when the device cannot show the auth dialog.
     */
    private void sendCachedDataToCar() throws CarChannelNotFoundException {
        if (isNeedCallMetaData() && !InCallMetaDataAuthManager.getInstance()
                .isCurrentDeviceCanShowAuthDialog()) {
            IInCallMetaDataOper inCallMetaDataOper =
                    CarDataChannelManager.getInstance().getInCallMetaDataOper();
            if (inCallMetaDataOper == null) {
                return;
            }
            inCallMetaDataOper.sendCurrentDataToCar();
        }
        if (isNeedMediaMetaData()) {
            IMediaMetaDataOper mediaMetaDataOper =
                    CarDataChannelManager.getInstance().getMediaMetaDataOper();
            if (mediaMetaDataOper == null) {
                return;
            }
            mediaMetaDataOper.sendCurrentDataToCar();
        }
        if (isNeedNaviMetaData()) {
            INavigationMetaDataOper navigationMetaDataOper =
                    CarDataChannelManager.getInstance().getNavigationMetaDataOper();
            if (navigationMetaDataOper == null) {
                return;
            }
            navigationMetaDataOper.sendCurrentDataToCar();
        }
        if (isNeedSceneMetaData()) {
            // Calendar, weather, intelligent and IoT share the one scene operator from
            // getChannel530.
            ISceneMetaDataOper sceneMetaDataOper =
                    CarDataChannelManager.getInstance().getChannel530();
            if (sceneMetaDataOper == null) {
                return;
            }
            sceneMetaDataOper.sendCurrentDataToCar();
        }
    }

    private void sendAbilityResponse(int abilityMask) {
        // The parameter shadows the field, so the response reflects the value passed in, not
        // necessarily the stored mask.
        if (abilityMask < 0) {
            return;
        }
        JSONObject originData = new JSONObject();
        JSONObject abilityData = new JSONObject();
        try {
            // Builds {"ResponseAAData":{"MEDIA":...,"CALL":...}}. CALL and NAVIGATION use the
            // conditional checks, so a requested bit can still be reported as false.
            abilityData.put("MEDIA", (abilityMask & 1) == 1);
            abilityData.put("CALL", isCallAbilityEnabled(abilityMask));
            abilityData.put("NAVIGATION", isNavAbilityEnabled(abilityMask));
            abilityData.put("CALENDAR", (abilityMask & 8) == 8);
            abilityData.put("WEATHER", (abilityMask & 0x10) == 0x10);
            abilityData.put("INTELLIGENT", (abilityMask & 0x20) == 0x20);
            abilityData.put("IOT", (abilityMask & 0x40) == 0x40);
            originData.put("ResponseAAData", abilityData);
        } catch (JSONException e) {
            DraleRiaLog.e(TAG, "set user active exception");
            return;
        }

        // The ability response goes out before the cached data, so the car gets its answer first.
        ConnectionManager.getInstance().notifyCommandToCar(
                514,
                originData.toString().getBytes(CommonUtil.UTF8));
        try {
            sendCachedDataToCar();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.e(TAG, "sendCachedDataToCar CarChannelNotFoundException");
        }
    }

    private void notifyMediaChanged(int newAbilityMask, MateDataAbilityCallBack callback) {
        boolean isNeedMediaMetaData = (newAbilityMask & 1) == 1;
        boolean oldValue = (abilityMask & 1) == 1;
        if (isNeedMediaMetaData != oldValue) {
            callback.mediaMetaDataAbilityChanged(isNeedMediaMetaData);
        }
    }

    private void notifyNavChanged(int newAbilityMask, MateDataAbilityCallBack callback) {
        boolean isEnabled = isNavAbilityEnabled(newAbilityMask);
        boolean oldValue = isNavAbilityEnabled(abilityMask);
        if (isEnabled != oldValue) {
            callback.navMetaDataAbilityChanged(isEnabled);
        }
    }

    /**
     * Call changes are reported through the no-argument hook, so the listener re-reads the state
     * itself.
     */
    private void notifyCallChanged(int newAbilityMask, MateDataAbilityCallBack callback) {
        boolean isEnabled = isCallAbilityEnabled(newAbilityMask);
        boolean oldValue = isCallAbilityEnabled(abilityMask);
        if (isEnabled != oldValue) {
            callback.callMetaDataAbilityChanged();
        }
    }

    /**
     * Calendar, weather, intelligent and IoT changes also go through callMetaDataAbilityChanged,
     * so a listener receives the same call whichever of these kinds flipped.
     */
    private void notifyCalendarChanged(int newAbilityMask, MateDataAbilityCallBack callback) {
        boolean isEnabled = (newAbilityMask & 8) == 8;
        boolean oldValue = (abilityMask & 8) == 8;
        if (isEnabled != oldValue) {
            callback.callMetaDataAbilityChanged();
        }
    }

    private void notifyWeatherChanged(int newAbilityMask, MateDataAbilityCallBack callback) {
        boolean isEnabled = (newAbilityMask & 0x10) == 0x10;
        boolean oldValue = (abilityMask & 0x10) == 0x10;
        if (isEnabled != oldValue) {
            callback.callMetaDataAbilityChanged();
        }
    }

    private void notifyIntelligentChanged(int newAbilityMask, MateDataAbilityCallBack callback) {
        boolean isEnabled = (newAbilityMask & 0x20) == 0x20;
        boolean oldValue = (abilityMask & 0x20) == 0x20;
        if (isEnabled != oldValue) {
            callback.callMetaDataAbilityChanged();
        }
    }

    private void notifyIotChanged(int newAbilityMask, MateDataAbilityCallBack callback) {
        boolean isEnabled = (newAbilityMask & 0x40) == 0x40;
        boolean oldValue = (abilityMask & 0x40) == 0x40;
        if (isEnabled != oldValue) {
            callback.callMetaDataAbilityChanged();
        }
    }

    /**
     * All three must hold: the call bit, a locked screen, and permission from
     * InCallMetaDataAuthManager.
     */
    private boolean isCallAbilityEnabled(int newAbilityMask) {
        return (newAbilityMask & 2) == 2
                && CommonWrapperUtil.isScreenLocked() && InCallMetaDataAuthManager.getInstance()
                .isCanSendMetadata();
    }

    /**
     * 回调接口
     */
    public interface MateDataAbilityCallBack {
        /**
         * The empty defaults let a listener override only the hooks it needs.
         */
        default void mediaMetaDataAbilityChanged(boolean isMusicMetaDataActive) {
        }

        default void navMetaDataAbilityChanged(boolean isNaviMetaDataActive) {
        }

        default void callMetaDataAbilityChanged() {
        }
    }
}
